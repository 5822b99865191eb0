package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.VipResultBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IOnLoginListener;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.receiver.UnReadMsgReceiver;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.sobot.chat.SobotApi;
import com.sobot.chat.ZCSobotApi;
import com.sobot.chat.api.apiUtils.GsonUtil;
import com.sobot.chat.api.apiUtils.SobotApp;
import com.sobot.chat.api.enumtype.SobotChatAvatarDisplayMode;
import com.sobot.chat.api.enumtype.SobotChatTitleDisplayMode;
import com.sobot.chat.api.model.Information;
import com.sobot.chat.api.model.SobotTransferAction;
import com.sobot.chat.listener.HyperlinkListener;
import com.sobot.chat.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Sobot extends ToolPlug implements IOnLoginListener, PlugManager.IActivityActionListener {

    private static final String EXTRA_NOTIFY_CONTENT = "sobot_data";
    private static final String WD_VIP_URL = "WXDVP4ck6QZVSZqIQ/BMKgw7sb8PTw+yrXFQn9sbjAfTboNDY46DL93pit0BClLl";
    private static final String TITLE = "客服小助手";
    private Activity mActivity;
    private boolean openUnlogin = false;
    private String mUserId;
    private String mRealName;
    private String mAppKey;
    private Information mInfo;
    private Map<String, Object> configMap;
    private String mGameName;
    private Callable<Object> mGlobalCallback;
    private String mGame;

    @Override
    public void setGlobalNotificationListener(Callable<Object> callback) {
        mGlobalCallback = callback;
        UnReadMsgReceiver.setGlobalNotificationListener(callback);
    }

    @Override
    public void init(final Context context) {
        // The context must be an Activity, or this cast throws.
        mActivity = (Activity) context;
        mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        mGameName = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME_NAME);
        configMap = SdkConfigManager.getInstanse().getPlugConfig("sobot");
        String appKey = String.valueOf(configMap.get("appKey"));
        mAppKey = appKey;
        // 初始化
        SobotApi.initSobotSDK(context, appKey, "");
        SobotApi.setHyperlinkListener(new HyperlinkListener() {
            @Override
            public void onUrlClick(String url) {
                try {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "点击了超链接：" + url);
                    if (url.startsWith("http")) {

                    } else {
                        url = "https://" + url;
                    }
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onEmailClick(String email) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "点击了邮件，email=" + email);
            }

            @Override
            public void onPhoneClick(String phoneNum) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "点击了电话，phone=" + phoneNum);
            }
        });
        //设置标题是否显示标签、和标题文字设置
        SobotApi.setChatTitleDisplayMode(context, SobotChatTitleDisplayMode.ShowFixedText, "", true);
        //设置聊天界面顶部logo显示方式
        SobotApi.setChatAvatarDisplayMode(context, SobotChatAvatarDisplayMode.Default, "", true);
        //评价完成后不退出
        SobotApi.setEvaluationCompletedExit(context, false);
        //设置转人工按钮隐藏
        SobotApi.setSwitchMarkStatus(2, false);
        //设置横屏转人工按钮隐藏
        if ("0".equals(PropertiesUtil.getPropertiesValue("screenOrientation"))) {
            SobotApi.setSwitchMarkStatus(1, true);
            SobotApi.setSwitchMarkStatus(4, true);
        }
        //首次进入与上次进入间隔时间，控制会话超时
        SobotApi.setScope_time(context, 60 * 60 * 2);
        //消息盒子-是否打开未读消息提示
        SobotApi.setNotificationFlag(context, true, ApkUtil.getAppIcon(context), ApkUtil.getAppIcon(context));
        // Registration comes before restoreDialog so login, logout and onNewIntent events reach
        // this plug.
        PlugManager.getInstance().registerLoginListener(this);
        PlugManager.getInstance().registerActivityActionListener(this);

        //处理通过通知栏点击启动的意图
        restoreDialog(mActivity, mActivity.getIntent());

        SharedPreferencesUtil.saveBooleanData(SobotApp.getApplicationContext(), "sobot_config_support", true);
    }

    @Override
    public void start(final Context context, Callable callable, final String param) {
        //带参数且设置了全局回调时，只回调未读消息数（点击通知的 "notification" 除外，打开会话）
        try {
            // Any other non-empty param only reports the unread count and returns, and only when a
            // global callback is set. Without a callback, or if the lookup throws, execution falls
            // through and opens the help center.
            if (null != param && !param.isEmpty() && !"notification".equals(param)) {
                // mUserId is null until a login has been parsed.
                int noReadMessage = ZCSobotApi.getUnReadMessage(context, mUserId);

                BaseUtil.logErrorMsg(ConstantUtil.TAG, "未读消息数:" + noReadMessage);
                if (mGlobalCallback != null) {
                    Map<String, Object> callResult = new HashMap<>();
                    callResult.put("cType", "Sobot");
                    Map<String, Object> data = new HashMap<>();
                    data.put("noReadNum", noReadMessage);
                    data.put("newContent", "");
                    callResult.put("data", data);
                    mGlobalCallback.call(callResult);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Before any login there is no Information, so a guest one is built. The openUnlogin flag
        // makes onLogout leave this guest session alone.
        if (mInfo == null) {
            openUnlogin = true;
            setUserInfo("");
        }
        // For "wd" the chat opens only after the async VIP lookup answers. Any failure passes
        // null, so the chat still opens without VIP routing. Other games open immediately.
        if ("wd".equals(mGame)) {
            setWdVip(new Callable<VipResultBean.DataBean>() {
                @Override
                public void call(VipResultBean.DataBean data) {
                    setKefuId(data);
                    if (!TextUtils.isEmpty(param) && "notification".equals(param)) {
                        SobotApi.startSobotChat(context, mInfo);
                    } else {
                        SobotApi.openSobotHelpCenter(context, mInfo);
                    }
                }
            });
        } else {
            setKefuId(null);
            if (!TextUtils.isEmpty(param) && "notification".equals(param)) {
                SobotApi.startSobotChat(context, mInfo);
            } else {
                SobotApi.openSobotHelpCenter(context, mInfo);
            }
        }
    }

    @Override
    public void onLogout(String result) {
        // While the guest session opened by start is active, logout keeps it and its info.
        if (!openUnlogin) {
            SobotApi.exitSobotChat(mActivity);
            mInfo = null;
            mUserId = "";
        }
    }

    @Override
    public void onLogin(String data) {
        // A guest session is closed before the logged-in identity replaces it.
        if (openUnlogin) {
            SobotApi.exitSobotChat(mActivity);
        }
        openUnlogin = false;
        setUserInfo(data);
        //检测长连接
        ZCSobotApi.checkIMConnected(SobotApp.getApplicationContext(), mUserId);
    }

    private void setUserInfo(String data) {
        String mPartnerid;
        if (TextUtils.isEmpty(data)) {
            String deviceId = MD5Util.getMD5(PhoneUtil.getUniqueSerial(mActivity));
            mPartnerid = null;
            // The guest nickname uses the last 10 characters of the device hash, so the hash must
            // be at least 10 characters long. Guests get a null partnerid.
            mRealName = mGameName + "guest" + deviceId.substring(deviceId.length() - 10);
        } else {
            try {
                JSONObject jo = new JSONObject(data);
                // getString throws if "userId" or "isGuest" is missing. The partnerid then falls
                // back to the device hash.
                mUserId = jo.getString("userId");
                mPartnerid = mUserId;
                // isGuest is compared as the string "1". Any other value gives the plain nickname.
                if ("1".equals(jo.getString("isGuest"))) {
                    mRealName = mGameName + "游客" + mUserId;
                } else {
                    mRealName = mGameName + mUserId;
                }
            } catch (Exception e) {
                mPartnerid = MD5Util.getMD5(PhoneUtil.getUniqueSerial(mActivity));
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "数据解析失败");
            }
        }
        mInfo = new Information();
        mInfo.setApp_key(mAppKey);
        //partnerid 这个字段不能为固定值，必须动态传入
        mInfo.setPartnerid(mPartnerid);
        //用户昵称; 用于显示用户名称
        mInfo.setUser_nick(mRealName);
        //机器人语音开关
        mInfo.setUseVoice(true);
        //显示智能机器人一问一答
        mInfo.setArtificialIntelligence(false);
        //三次问答之后，显示转人工按钮，不传，默认是转人工按钮一直可见
        mInfo.setArtificialIntelligenceNum(3);
        //使用语音输入
        mInfo.setUseRobotVoice(false);
        //设置转人工模式
        mInfo.setService_mode(3);
        // The set holds exact strings, so each letter-case spelling of "rg" and "r" is listed
        // separately.
        final HashSet<String> mTransferKeyWord = new HashSet<>();
        mTransferKeyWord.add("转人工");
        mTransferKeyWord.add("人工");
        mTransferKeyWord.add("r");
        mTransferKeyWord.add("R");
        mTransferKeyWord.add("rg");
        mTransferKeyWord.add("rG");
        mTransferKeyWord.add("Rg");
        mTransferKeyWord.add("RG");
        mInfo.setTransferKeyWord(mTransferKeyWord);
        //右上角关闭按钮 隐藏01/显示02
        mInfo.setShowCloseBtn(false);
        //留言后关闭页面  隐藏01/显示02
        mInfo.setShowCloseSatisfaction(true);
        //转人工显示关闭页面
        mInfo.setShowLeftBackPop(true);
        //设置评价管理界面不显示差
        mInfo.setShowSatisfaction(true);
        //跳转到人工时，检查是否有评价选项，有评价选项，则会先提示评价
        mInfo.setCanBackWithNotEvaluation(false);
        //1.传0：在机器人机器人页面-转人工，显示该客人有多少个会话在排队,不传默认是0
        //2.传1：不转人工客服直接留言。
        mInfo.setTranReceptionistFlag(0);
    }

    /**
     * A null data leaves the transfer action unset. Non-null data marks the user VIP and tries
     * routes in list order: the designated agent, then the VIP skill group, then the default
     * group.
     */
    private void setKefuId(VipResultBean.DataBean data) {
        if (data != null) {
            mInfo.setIsVip("1");
            List<SobotTransferAction> action_list = new ArrayList<>();
            SobotTransferAction transferAction = new SobotTransferAction.ServiceBuilder()
                    .conditionIntelligentudgement().overflow()
                    .designatedServiceId(data.getZhichiKfId()).ServiceBuilder();
            SobotTransferAction transferVipAction;
            // "2" makes the VIP group step non-overflowing. Any other value lets it overflow to
            // the default group.
            if ("2".equals(data.getAndroid_overflow())) {
                transferVipAction = new SobotTransferAction.Builder()
                        .designatedSkillId(String.valueOf(configMap.get("vipGroupId")))
                        .conditionIntelligentudgement().no_overflow()
                        .Build();
            } else {
                transferVipAction = new SobotTransferAction.Builder()
                        .designatedSkillId(String.valueOf(configMap.get("vipGroupId")))
                        .conditionIntelligentudgement().overflow()
                        .Build();
            }

            SobotTransferAction transferDefaultAction = new SobotTransferAction.Builder()
                    .designatedSkillId(String.valueOf(configMap.get("groupId")))
                    .conditionIntelligentudgement().overflow()
                    .Build();
            action_list.add(transferAction);//开始节点是配置客服，所以以配置客服为优先，但是客服不在线策略为排队，则直接排队
            action_list.add(transferVipAction);
            action_list.add(transferDefaultAction);

            JSONArray jsonArray = GsonUtil.praseList2Json(action_list);
            mInfo.setTransferAction(jsonArray.toString());
        }
    }

    /**
     * 意图来自通知栏点击时打开客服聊天，并清除该意图
     *
     * @param activity
     * @param intent
     * @return 是否已处理
     */
    private boolean restoreDialog(Activity activity, Intent intent) {
        if (intent.hasExtra(EXTRA_NOTIFY_CONTENT)) {
            // "notification" skips the unread-count shortcut in start and opens the chat directly
            // instead of the help center.
            start(activity, null, "notification");
            // Replacing the intent drops the notification extra, so the same launch intent cannot
            // reopen the chat a second time if it is checked again.
            activity.setIntent(new Intent());
            return true;
        }
        return false;
    }

    /**
     * Posts the lookup and always answers the callable exactly once: the data on status 100,
     * otherwise null.
     */
    public void setWdVip(final Callable<VipResultBean.DataBean> callable) {
        Map<String, Object> params = new HashMap<>();
        params.put("sid", mUserId);
        String today = DateUtil.getTimeFormat(new Date(), "yyyyMMdd");
        // The sign is MD5 of userId, the device's local date as yyyyMMdd, and a constant, joined
        // by "%". It therefore changes every day.
        String sign = MD5Util.getMD5(mUserId + "%" + today + "%" + BaseConstantUtil.G_1);
        params.put("sign", sign);
        HttpUtils.asyncPost(AesUtil.decrypt(WD_VIP_URL), params, new Callable<String>() {
            @Override
            public void call(String data) {
                VipResultBean vipResultBean;
                try {
                    vipResultBean = JsonUtil.getInstance().fromJson(data, VipResultBean.class);
                } catch (Exception e) {
                    vipResultBean = null;
                    e.printStackTrace();
                }
                // A parse failure and any status other than 100 are treated alike.
                if (vipResultBean == null || vipResultBean.getStatus() != 100) {
                    callable.call(null);
                } else {
                    callable.call(vipResultBean.getData());
                }
            }
        });
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onNewIntent(Intent intent) {
        // Returns true only when the intent came from a chat notification.
        return restoreDialog(mActivity, intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onStart() {

    }
}
