/*
 * Runs the SDK service for the "pritatix" channel: the game calls initSDK, login, pay, logout,
 * quit and the account pages, and gets its results as JSON through mIPritaTixCallback and, where
 * one is set, mCallBackService. PritatixSdkUser and this class post login, pay, logout and quit
 * outcomes as messages to mHandler, whose codes 0, 2, 5, 6, 7 and 8 become those callbacks. A
 * successful login can pass through guest, real-name or password reminders, then the privacy
 * dialog and an optional notice, before loginComplete. Initialization finishes in update(), which
 * the Observable given to the constructor invokes; a login requested before that is held in
 * unInitLogin and replayed there. A second handler samples the battery every 15 minutes and, an
 * hour after initSDK, reports the samples when the level rose by less than 5 points.
 */
package com.pritatix.sdk.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.custom.toast.ToastUtils;
import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.LoginBackBean;
import com.pritatix.sdk.bean.PayBackBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.callback.IOnLoginListener;
import com.pritatix.sdk.channel.base.BaseService;
import com.pritatix.sdk.channel.pritatix.PritatixConstant;
import com.pritatix.sdk.channel.pritatix.PritatixSdkUser;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.dialog.AccountCenterDialog;
import com.pritatix.sdk.channel.pritatix.dialog.ChannelAccountCenterDialog;
import com.pritatix.sdk.channel.pritatix.dialog.CommonLongPanelDialog;
import com.pritatix.sdk.channel.pritatix.view.CommonDialogFactory;
import com.pritatix.sdk.channel.pritatix.view.WelcomeBar;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.filter.CommonFilter;
import com.pritatix.sdk.js.BaseObject;
import com.pritatix.sdk.pay.PritatixPay;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.LogReportHttpUtils;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.view.ActivateDialog;
import com.pritatix.sdk.view.PrivacyPolicyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class PritatixService extends BaseService implements Observer{
    /**
     * Path appended to the log-monitor base URL from SdkConfigManager; reportPower posts the
     * battery record to it.
     */
    public static final String LOG_MONITOR_ACTIVATE = "/api/sdk_log!addScreenLog.action";
    //支付等级    0 游客    1 未实名      2 已实名
    private String mPayLevel = "1";
    /**
     * Kept unless update() finds gmPhoneNum in the channel config; showHelpPage passes it to the
     * help telephone dialog.
     */
    private String mGmPhoneNum = "0000-0000000";
    /**
     * Created in initSDK. fastRegister, login, pay and the TapLogin callback use it without a null
     * check, so initSDK must run before them; loginNotify returns early while it is null.
     */
    private PritatixSdkUser mPritatixSdkUser;
    private CallBackService mCallBackService;
    /**
     * Set by login() when it is called before isServiceInit; update() then calls login with the
     * stored callback and clears the flag.
     */
    private boolean unInitLogin = false;

    /**
     * 15 × 60 × 1000 = 900000 ms between samples; POWER_TIME_HOUR is four of these, 3600000 ms,
     * one hour.
     */
    private static final long POWER_TIME_MIN= 15 * 60 * 1000;
    private static final long POWER_TIME_HOUR= POWER_TIME_MIN * 4;
    /**
     * Baseline level for the rise check; 0 means no baseline yet, so the first sample in message 1
     * fills it and message 2 moves it to the newest sample.
     */
    private float mPowerLastHour;
    /**
     * Created lazily by message 1; one value is appended per sample and the list is emptied only
     * after a report is sent.
     */
    private List<Float> mPowerRecords;

    /**
     * Message 1 takes a sample and reschedules itself every 15 minutes; message 2 is posted once
     * by initSDK with a one hour delay, stops sampling and decides whether to report. onDestroy
     * clears its queue and sets the field to null.
     */
    private Handler handler  = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){

                case 1:
                {
                    //每隔15分钟记录一次电量状况
                    removeMessages(1);
                    if(mPowerRecords == null)
                        mPowerRecords =new ArrayList<>();

                    // The reading is multiplied by 100 before it is stored; these stored values
                    // are what the 5-point threshold in message 2 compares.
                    float power = PhoneUtil.getBattery(mActivity)*100;
                    mPowerRecords.add(power);
                    // 第一次采样作为电量基准
                    if (mPowerLastHour == 0) {
                        mPowerLastHour = power;
                    }

                    BaseUtil.logErrorMsg("com.pritatix.sdk", ">>>>>>>>>>>>>>>>>电量:" + mPowerRecords.get(mPowerRecords.size() - 1));
                    // Sampling continues until message 2 or onDestroy removes the pending message
                    // 1.
                    sendEmptyMessageDelayed(1, POWER_TIME_MIN);

                    break;
                }

                case 2:
                {

                    // Removing message 1 ends periodic sampling, and nothing here reposts either
                    // message, so the check and report run at most once after each initSDK.
                    removeMessages(1);
                    removeMessages(2);
                    //一小时内电量上升不足5时上报电量记录
                    float power = mPowerRecords.get(mPowerRecords.size() - 1);
                    // mPowerLastHour starts as the first sample, so the first check measures the
                    // rise since sampling began. A rise under 5 points, including a drop, sends the
                    // comma-joined samples, such as "80.0,78.0,76.0".
                    if((power - mPowerLastHour) < 5) {
                        StringBuilder sb = new StringBuilder();
                        for(int i = 0; i<mPowerRecords.size(); i++) {
                            sb.append(mPowerRecords.get(i));
                             if(i < mPowerRecords.size() -1 )
                                 sb.append(",");
                        }

                        BaseUtil.logErrorMsg("com.pritatix.sdk", ">>>>>>>>>>>>>>>【battery】:" + sb.toString());
                        reportPower(mActivity, sb.toString());
                        // Only a sent report empties the list; when the rise is 5 points or more
                        // the samples stay in memory.
                        mPowerRecords.clear();
                    }
                    // The baseline moves to the newest sample in both branches.
                    mPowerLastHour = power;
                    break;
                }
            }
        }
    };

    /**
     * Builds the common report parameters from LogReportHttpUtils.getSDKParams, passing mGame
     * twice and mChannelNo, adds three fields that mark the record as a battery report, serializes
     * them with Gson and posts them to the log-monitor URL. When getSDKParams returns null,
     * nothing is sent.
     */
    private void reportPower(Context context, String battery){
        Map<String, Object> params = LogReportHttpUtils.getSDKParams(context, mGame, mGame, mChannelNo);
        if(params == null)
            return;

        params.put("type", "battery");
        params.put("error", "battery");
        params.put("battery", battery);

        String json = new Gson().toJson(params);
        LogReportHttpUtils.doReport(context, SdkConfigManager.getInstanse().getLogmonitorUrl() + LOG_MONITOR_ACTIVATE, json, mGame);
    }

    private ActivateDialog activateDialog;
    private CommonLongPanelDialog accountCenterDialog;
    private ChannelAccountCenterDialog channelAccountCenterDialog;

    /**
     * Registering as an Observer is what lets update() run and finish initialization.
     * callBackService may be null; every use of mCallBackService checks for that.
     */
    public PritatixService(Observable observable, CallBackService callBackService) {
        super();
        observable.addObserver(this);
        mCallBackService = callBackService;
    }

    /**
     * 未设置密码登录次数相加 1
     * @param userBean
     * @return 更新前的登录次数
     */
    private int updateLoginNum(UserBean userBean) {
        int loginNum = (int) SharedPreferencesUtil.get(mActivity, PritatixConstant.NO_PWD_FILE_NAME, userBean.getUserId(), 0);
        int newLoginNum = loginNum < 5 ? loginNum + 1 : 1;
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "更新未设置密码用户登录的次数：" + newLoginNum);
        SharedPreferencesUtil.put(mActivity, PritatixConstant.NO_PWD_FILE_NAME, userBean.getUserId(), newLoginNum);
        return loginNum;
    }

    /**
     * Builds the LoginBackBean the game receives, converts it to the resultData JSON and logs it
     * with the token masked. It then shows the privacy policy dialog if needed before
     * finalAfterLoginSuccess. isRegister later selects the register or login callback on
     * mCallBackService, and showWelcomeTip controls the welcome bar.
     */
    private void doAfterLoginSuccess(UserBean userBean, boolean isRegister, boolean showWelcomeTip) {
        //登录成功，清除弹窗栈
        DialogStack.getInstance().clear();
        userBean.setGame(mGame);
        userBean.setChannelNo(mChannelNo);
        // 回调游戏登录成功的信息
        LoginBackBean backBean = new LoginBackBean();
        // The game's userId is the user's sid; getUserId is used only for the local no-password
        // counter.
        backBean.setUserId(userBean.getSid());
        backBean.setChannelNo(mChannelNo);
        backBean.setGame(mGame);
        backBean.setUserName(userBean.getUsername());
        backBean.setStatus(userBean.getStatus());
        backBean.setMemo(ResUtil.getString(mActivity, "lt_login_success_msg"));
        backBean.setStatusCode("0");
        backBean.setBind(userBean.getBind());
        backBean.setToken(userBean.getToken());
        backBean.setTimestamp(userBean.getTimestamp());
        backBean.setAdult(userBean.getAdult());
        backBean.setAge(String.valueOf(userBean.getAge()));
        String registTime = userBean.getRegistTime();
        // 处理注册时间
        if(!TextUtils.isEmpty(registTime) && registTime.matches("^\\d{10,}$"))
            backBean.setRegistTime(String.valueOf(Long.parseLong(registTime) / 1000));
        backBean.setIsGuest(userBean.getIsFast());

        // 游戏端回调的登录数据
        final String resultData = backBean.objToStr();
        // 日志中隐藏登录token
        String token = userBean.getToken();
        // The masking applies only to this log line; resultData still carries the token to the
        // game.
        BaseUtil.logDebugMsg(ConstantUtil.TAG, TextUtils.isEmpty(token) ? resultData : resultData.replace(token, "***"));

        // 登录完成弹出隐私政策弹窗。
        if(!SdkConfigManager.getInstanse().isPrivacyPolicyExist(mActivity, "protocol_exist_file", "protocol_exist_type")){
            if(PreCheck.isAnyBlank(userBean.getShowProtocol()) || !userBean.getShowProtocol().equals("2")){
                new PrivacyPolicyDialog(mActivity, true, false).show(3, new Callable() {
                    @Override public void call(Object arg) {
                        // Any argument other than "cancel" counts as agreement. On refusal the
                        // game gets no login callback; after the refusal report's callback runs,
                        // the activity finishes and the process exits.
                        if ("cancel".equals(String.valueOf(arg))) {
                            // 不同意隐私政策，上报拒绝状态后退出游戏
                            SdkConfigManager.getInstanse().reportPrivacyPolicyPermission(userBean, false, "2", "1", new Callable() {
                                @Override public void call(Object arg) {
                                    // 游戏退出
                                    mActivity.finish();
                                    System.exit(0);
                                }
                            });
                        } else {
                            // 隐私政策文件
                            SdkConfigManager.getInstanse().addAgreePrivacyPolicy(mActivity, "protocol_exist_file", "protocol_exist_type");
                            finalAfterLoginSuccess(userBean, resultData, isRegister, showWelcomeTip);
                        }
                    }
                });
            }else{
                finalAfterLoginSuccess(userBean, resultData, isRegister, showWelcomeTip);
            }
        }else{
            finalAfterLoginSuccess(userBean, resultData, isRegister, showWelcomeTip);
        }
    }
    /**
     * When the user has a noticeId, PritatixUserManager.checkNotice runs first and loginComplete
     * runs from its callback; without one, loginComplete runs at once.
     */
    private void finalAfterLoginSuccess(UserBean userBean, final String resultData, final boolean isRegister, final boolean showWelcomeTip){
        if(TextUtils.isEmpty(userBean.getNoticeId())){
            loginComplete(userBean, resultData, isRegister, showWelcomeTip);
        }else{
            PritatixUserManager.getInstance().checkNotice(mActivity, userBean, new Callable() {
                @Override
                public void call(Object arg) {
                    loginComplete(userBean, resultData, isRegister, showWelcomeTip);
                }
            });
        }
    }

    /**
     * 登陆完成后
     * @param userBean
     * @param resultData
     */
    private void loginComplete(UserBean userBean, final String resultData, final boolean isRegister, boolean showWelcomeTip) {
        // Channel logins, which update() enables when the TapLogin plug is supported, are not
        // written to the local new-user or login-user stores.
        if (!PritatixUserManager.getInstance().isChannelLogin()) {
            PritatixUserManager.getInstance().saveNewUser(mActivity, userBean);
            PritatixUserManager.getInstance().saveLoginUser(mActivity, userBean);
        }
        // 隐私政策勾选状态上报
        if(!SdkConfigManager.getInstanse().isPrivacyPolicyReport("PrivacyPolicyData.txt"))
            SdkConfigManager.getInstanse().reportPrivacyPolicyPermission(userBean, isRegister, "1", "2", new Callable() {
                @Override
                public void call(Object arg) {
                    SdkConfigManager.getInstanse().addAgreePrivacyPolicyRecord("PrivacyPolicyData.txt");
                }
            });
        // 隐私协议勾选状态上报
        if(!SdkConfigManager.getInstanse().isPrivacyPolicyReport("ProtocolData.txt"))
            SdkConfigManager.getInstanse().reportPrivacyPolicyPermission(userBean, isRegister, "1", "1", new Callable() {
                @Override
                public void call(Object arg) {
                    SdkConfigManager.getInstanse().addAgreePrivacyPolicyRecord("ProtocolData.txt");
                }
            });
        // A registration sends registerCallBack to mCallBackService but still sends loginCallBack
        // to the game's callback below; both receive the same resultData, filtered by CommonFilter
        // for the game.
        if (mCallBackService != null) {
            if (isRegister) {
                // 回调（注册成功）
                mCallBackService.registerCallBack(resultData, mIPritaTixCallback);
            } else {
                // 回调（登录成功）
                mCallBackService.loginCallBack(resultData, mIPritaTixCallback);
            }
        }
        if (mIPritaTixCallback != null) {
            mIPritaTixCallback.loginCallBack(CommonFilter.getInstanse().loginCallBackFilter(resultData));

            ShushuLogHelper.getInstance().loginReport(mActivity,"登录成功", "回调成功给游戏");
            //首次登陆上报（录屏上报）
            SdkConfigManager.getInstanse().firstLoginLog(mActivity, "12");
        }

        // 密码泄露提醒
        if(userBean.getWarnEndDate() != null){
            PritatixUserManager.getInstance().passwordLeakReminder(mActivity, userBean.getUsername(), userBean.getWarnEndDate());
        }
        //账号欢迎
        if(showWelcomeTip){
            int idDialog = ResUtil.getResId(mActivity, "style", "CustomDialog");
            if(!ProgressUtil.isDestroyed(mActivity)) {
                new WelcomeBar(mActivity, idDialog).show(userBean.getUsername());
            }
        }

        // The null check on usableTime comes before the comparison so the boxed value is not
        // unboxed when absent; a non-empty destroyTip alone is also enough to push the dialog.
        if( (userBean.getUsableTime() != null && userBean.getUsableTime() > 0 ) || !TextUtils.isEmpty(userBean.getDestroyTip())){
            DialogStack.getInstance().push(CommonDialogFactory.getInstance().createTimeLeftTipDialog(mActivity, userBean), mActivity);
            ShushuLogHelper.getInstance().viewReport(mActivity, "提示", "");
        }

        ShushuLogHelper.getInstance().userSet(mActivity, userBean);
    }


    /**
     * 需要激活码激活的账号，回调游戏登录信息
     * @param userBean
     */
    private void dealActivate(UserBean userBean){
        //清除弹窗栈
        DialogStack.getInstance().clear();
        userBean.setGame(mGame);
        userBean.setChannelNo(mChannelNo);
        // 回调游戏的登录信息
        LoginBackBean backBean = new LoginBackBean();
        backBean.setUserId(userBean.getSid());
        backBean.setChannelNo(mChannelNo);
        backBean.setGame(mGame);
        backBean.setUserName(userBean.getUsername());
        backBean.setStatus(userBean.getStatus());
        backBean.setMemo("需要激活码激活");
        backBean.setStatusCode("0");
        backBean.setBind(userBean.getBind());
        backBean.setToken(userBean.getToken());
        backBean.setTimestamp(userBean.getTimestamp());
        backBean.setAdult(userBean.getAdult());
        backBean.setAge(String.valueOf(userBean.getAge()));
        String registTime = userBean.getRegistTime();
        // 处理注册时间
        if(!TextUtils.isEmpty(registTime) && registTime.matches("^\\d{10,}$"))
            backBean.setRegistTime(String.valueOf(Long.parseLong(registTime) / 1000));
        backBean.setIsGuest(userBean.getIsFast());

        // 游戏端回调的登录数据
        final String resultData = backBean.objToStr();
        // 日志中隐藏登录token
        String token = userBean.getToken();
        BaseUtil.logDebugMsg(ConstantUtil.TAG, TextUtils.isEmpty(token) ? resultData : resultData.replace(token, "***"));

        PritatixUserManager.getInstance().saveNewUser(mActivity, userBean);

        if (mIPritaTixCallback != null) {
            mIPritaTixCallback.loginCallBack(CommonFilter.getInstanse().loginCallBackFilter(resultData));
        }
    }

    /**
     * 初始化
     *
     * @param activity         游戏主activity
     * @param pritaTixCallback  游戏回调
     * @param initCallback     初始化回调
     */
    @Override
    public void initSDK(Activity activity, IPritaTixCallback pritaTixCallback, Callable<Boolean> initCallback) {
        super.initSDK(activity, pritaTixCallback, initCallback);

        // mHandler gets the login, pay, logout and quit results that mPritatixSdkUser posts.
        mPritatixSdkUser = new PritatixSdkUser(mActivity, mHandler);
        PritatixUserManager.getInstance().setPritatixSdkUser(mPritatixSdkUser);

        String power = SdkConfigManager.getInstanse().getRecordBattery();
        if(!PreCheck.isAnyBlank(power)) {
            //初始化时记录电量
            handler.sendEmptyMessage(1);
            //1个小时后记录电量
            handler.sendEmptyMessageDelayed(2, POWER_TIME_HOUR);
        }
    }

    /**
     * 获取服务结果回调
     * @param o
     * @param obj 回调结果
     */
    @Override
    public void update(Observable o, Object obj) {
        // The arguments are ignored. Each notification re-reads the "pritatix" channel config,
        // sets isServiceInit and calls mCallback again, so a repeated notification repeats the
        // init callback.
        Map<String, Object> channelConfig = SdkConfigManager.getInstanse().getChannelConfig("pritatix");
        // Missing keys leave the defaults or previously read values in place.
        if (channelConfig.get("payLevel") != null) {
            mPayLevel = String.valueOf(channelConfig.get("payLevel"));
        }
        if (channelConfig.get("gmPhoneNum") != null) {
            mGmPhoneNum = String.valueOf(channelConfig.get("gmPhoneNum"));
        }

        if (PlugManager.getInstance().isPlugSupport("TapLogin")) {
            PritatixUserManager.getInstance().setChannelLogin(true);
        }

        isServiceInit = true;
        if (mCallback != null) {
            mCallback.call(true);
        }

        //初始化数数上报
        ShushuLogHelper.getInstance().initReport(mActivity);

        BaseUtil.logDebugMsg(ConstantUtil.TAG, "回调游戏initSDK 完成");

        // login runs while unInitLogin is still true, so firstLoginReport receives true for the
        // deferred call; the flag is cleared only afterwards.
        if (unInitLogin) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "初始化完成时自动执行login");
            login(mIPritaTixCallback);
            unInitLogin = false;
        }
    }

    /**
     * 获取渠道扩展参数
     *
     * @param data
     * @param field
     * @param callback
     */
    @Override
    public void getChannelExtInfo(String data, String field, Callable<String> callback) {
        // Only the "adult" field is handled; any other field returns without calling callback.
        // When no user is logged in, the answer is adult "-1".
        if ("adult".equals(field)) {
            if (PritatixUserManager.getInstance().isUserLogin()) {
                PritatixUserManager.getInstance().isAdult(mActivity, PritatixUserManager.getInstance().getLoginUser().getSid(), callback);
            } else {
                callback.call("{\"adult\":\"-1\"}");
            }
        }
    }

    /**
     * 注销登录
     */
    @Override
    public boolean logout(IPritaTixCallback callback) {

        // A failure to close the TapLogin plug is printed and does not stop the logout.
        if (PritatixUserManager.getInstance().isChannelLogin()) {
            try {
                PlugManager.getInstance().getToolPlug("TapLogin", mActivity).close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Message 7 then sends the logout callbacks and dismisses any open account-center dialog;
        // the method returns true in every case.
        PritatixUserManager.getInstance().userLogout(mActivity);

        mHandler.sendEmptyMessage(7);

        return true;
    }

    @Override
    public void fastRegister(IPritaTixCallback callback) {
        // A null callback keeps the one already stored.
        if(callback != null){
            mIPritaTixCallback = callback;
        }

        // A saved guest account is logged in again with doSdkLogin(user, false); otherwise a new
        // guest is created and registered. If createGuestUser returns null, nothing further
        // happens and no callback is sent.
        UserBean user = PritatixUserManager.getInstance().loadGuestUser();
        if (null != user) {
            mPritatixSdkUser.doSdkLogin(user, false);
            return;
        }

        user = PritatixUserManager.getInstance().createGuestUser(mActivity);
        if (null != user) {
            mPritatixSdkUser.fastRegister(user);
        }
    }



    /**
     * 登录
     */
    @Override
    public void login(IPritaTixCallback callback) {
        // The callback is stored before any check, so it is kept even when the call is deferred or
        // dropped below.
        mIPritaTixCallback = callback;
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用 login");

        if (! isServiceInit) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "==============未初始化完成时调用了登录==============");
            unInitLogin = true;
            return;
        }

        //首次登录接口
        ShushuLogHelper.getInstance().firstLoginReport(mActivity,unInitLogin);
        // When BaseUtil.isFastClick reports a repeat, the call is dropped with no callback to the
        // game.
        if (BaseUtil.isFastClick()) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "请勿重复调用login");
            return;
        }

        if (PritatixUserManager.getInstance().isChannelLogin()) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用 login  触发tap登录");
            LoginByTap();

            SdkConfigManager.getInstanse().firstLoginLog(mActivity,"8");
        }else {
            UserBean autoLoginUser = PritatixUserManager.getInstance().getAutoLoginUser(mActivity);
            // Auto-login needs a saved user with a non-empty token; otherwise the login dialog
            // opens.
            if (null != autoLoginUser && !TextUtils.isEmpty(autoLoginUser.getToken())) {
                mPritatixSdkUser.doSdkLogin(autoLoginUser, true);
            } else {
                PritatixUserManager.getInstance().showLoginIndexDialog(mActivity);
                //首次登陆上报（录屏上报）
                SdkConfigManager.getInstanse().firstLoginLog(mActivity, "8");
            }
        }
    }

    /**
     * 通过TapTap登录
     */
    private void LoginByTap() {
        try {
            PlugManager.getInstance().getToolPlug("TapLogin", mActivity).start(mActivity, new Callable<Object>() {
                @Override
                public void call(Object arg) {
                    try {
                        Map<String, String> map = JsonUtil.getInstance().fromJson(String.valueOf(arg), Map.class);
                        if (map.containsKey("error")) {
                            mPritatixSdkUser.loginFailNotify("2", map.get("error"), false);
                        } else if (map.containsKey("cancel")) {
                            mPritatixSdkUser.loginFailNotify("2", "取消登录", false);
                        } else {
                            String userJson = map.get("data");
                            if (PreCheck.isAnyBlankOrNull(userJson)) {
                                mPritatixSdkUser.loginFailNotify("-4", ResUtil.getString(mActivity, "lt_login_fail_msg"), false);
                            } else {
                                UserBean userBean = JsonUtil.getInstance().fromJson(userJson, UserBean.class);
                                mPritatixSdkUser.loginSuccessNotify(userBean, false, true, false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mPritatixSdkUser.loginFailNotify("-3", ResUtil.getString(mActivity, "lt_login_fail_msg"), false);
                    }
                }
            }, null);
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "拉起Tap登录失败");
            mPritatixSdkUser.loginFailNotify("-1", "拉起Tap登录失败", false);
        }
    }

    @Override
    public void pay(String data, IPritaTixCallback callback) {
        // Stores the callback, drops fast repeat calls and requires a logged-in user (a toast
        // otherwise). Non-official channels pay directly. On the official channel, guests, users
        // whose realNameAuth is not "1" and users whose adult is "0" go through the server wallow
        // check first, and all others go straight to doPay.
        mIPritaTixCallback = callback;
        if (BaseUtil.isFastClick()) {
            return;
        }
        if (!PritatixUserManager.getInstance().isUserLogin()) {
            ToastUtils.show(ResUtil.getString(mActivity, "lt_no_login_msg"));
            return;
        }
        Map<String, Object> params = mPritatixSdkUser.getPayParams(data);
        // 判断渠道，如果不是官宣，直接进行支付
        if (! BaseUtil.isOfficial(mChannelNo)) {
            mPritatixSdkUser.doSdkPay(params);
            return;
        }

        //游客、未实名或未成年用户需先进行防沉迷检测
        UserBean userBean = PritatixUserManager.getInstance().getLoginUser();
        boolean isGuestUser = PritatixUserManager.getInstance().isGuestUser(userBean.getUsername());
        if (isGuestUser || !"1".equals(PritatixUserManager.getInstance().getLoginUser().getRealNameAuth()) || 
                "0".equals(PritatixUserManager.getInstance().getLoginUser().getAdult())) {
            // The cast needs getPayParams to store money as an Integer; any other type throws
            // ClassCastException here.
            int money = (int) params.get("money");
            String wallowUrl = SdkConfigManager.getInstanse().getPayUrl() + "/sdk/pay!checkWallow.action";
            payCheckWallowAccess(userBean, params, isGuestUser, money, wallowUrl);
        } else {
            doPay(userBean.getUsername(), params);
        }
    }

    /**
     * 拉起支付功能
     *
     * @param userName 用户名
     * @param params   支付信息参数
     */
    private void doPay(String userName, Map<String, Object> params) {
        // 支付等级为0时允许游客支付
        boolean isSupportPayGuest = "0".equals(mPayLevel);
        // 支付等级为0或1时允许未实名用户支付
        boolean isSupportPayUnAuth = isSupportPayGuest || "1".equals(mPayLevel);
        if (! isSupportPayGuest && PritatixUserManager.getInstance().isGuestUser(userName)) {
            // 游客支付错误
            PritatixUserManager.getInstance().remindGuestUserPay(mActivity, mHandler);
        }else if( ! isSupportPayUnAuth && !"1".equals(PritatixUserManager.getInstance().getLoginUser().getRealNameAuth())) {
            // 未实名支付错误
            PritatixUserManager.getInstance().remindUnAuthUserPay(mActivity, mHandler);
        } else {
            // 满足支付等级要求，拉起支付
            mPritatixSdkUser.doSdkPay(params);
        }
    }

    /**
     * 防沉迷检测接口
     * @param userBean
     * @param params
     * @param isGuestUser
     * @param money
     * @param wallowUrl
     */
    private void payCheckWallowAccess(UserBean userBean, Map<String, Object> params, 
                                                   boolean isGuestUser, int money, String wallowUrl) {
        String userName = userBean.getUsername();
        String plainText = userName + mGame + money+ BaseConstantUtil.G_1;
        String token = MD5Util.getMD5(plainText).toLowerCase();

        Map<String, Object> paramsWallow = new HashMap<>();
        paramsWallow.put("username", userName);
        paramsWallow.put("game", mGame);
        paramsWallow.put("isFast", isGuestUser ? 1 : 0);
        paramsWallow.put("amount", money);
        paramsWallow.put("token", token);

        //请求防沉迷检测
        HttpUtils.asyncPost(wallowUrl, paramsWallow, null, 5000, 5000, new Callable<String>() {

            @Override
            public void call(String obj) {
                if (PreCheck.isAnyBlank(obj)) {
                    payFailNotify("-13",
                            ResUtil.getString(mActivity, ResId.string.lt_network_abnormal_msg) + "：-1001");
                    return;
                }

                // This check comes before JSON parsing, so a reply containing this text is passed
                // to the game as the failure message unchanged.
                if(obj.contains("您当前网络不佳，请稍后再试")){
                    payFailNotify("-13", obj);
                    return;
                }

                BaseBean bean = JsonUtil.getInstance().fromJson(obj, BaseBean.class);
                if (bean == null) {
                    // 返回的数据格式有误
                    payFailNotify("-13", ResUtil.getString(mActivity, "lt_data_format_msg"));
                    return;
                }
                if ("1".equals(bean.getStatus())) {
                    // 成功拉取支付
                    doPay(userName, params);
                } else {
                    // 弹窗提醒防沉迷
                    PritatixUserManager.getInstance().remindPayWallow(mActivity, bean.getMessage(), isGuestUser, userBean, mHandler);
                }
            }
        });
    }
    /**
     * 支付失败的回调
     *
     * @param resultCode 错误码
     * @param resultMsg  错误信息
     */
    public void payFailNotify(String resultCode, String resultMsg) {
        Message msg = mHandler.obtainMessage();
        msg.what = 6;
        Bundle bundle = new Bundle();
        bundle.putString("resultCode", resultCode);
        bundle.putString("resultMsg", resultMsg);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }



    /**
     * 退出游戏
     */
    @Override
    public boolean quit(IPritaTixCallback callback) {
        // Message 8 is posted empty, so the quit callback gets status "1" and the default quit
        // memo.
        mIPritaTixCallback = callback;

        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用  quit 接口");
        mHandler.sendEmptyMessage(8);
        return true;
    }

    /**
     * 应用权限，隐私查询网页
     */
    @Override
    public void protocol(IPritaTixCallback callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用 protocol 接口");
        // Opens PAGE_URL_PROTOCOL under the account URL with the logged-in user's JSON, or an
        // empty user's JSON when nobody is logged in.
        openSDKActivity(PritatixConstant.PAGE_URL_PROTOCOL);
    }

    /**
     * 个人中心
     */
    @Override
    public void accountCenter(IPritaTixCallback callback) {
        // Guests (isFast "1") get the guest center; channel logins get ChannelAccountCenterDialog;
        // others get AccountCenterDialog. The dialogs are kept in fields so message 7 can dismiss
        // them on logout. When nobody is logged in, logout runs first and the game receives a
        // logout callback before the login flow.
        if (callback != null) {
            mIPritaTixCallback = callback;
        }
        if (PritatixUserManager.getInstance().isUserLogin()) {
            UserBean userBean = PritatixUserManager.getInstance().getLoginUser();
            if ("1".equals(userBean.getIsFast())) {
                PritatixUserManager.getInstance().showGuestCenterDialog(mActivity, userBean);
            } else {
                // 渠道登录弹出个人中心页面
                if (PritatixUserManager.getInstance().isChannelLogin()) {
                    channelAccountCenterDialog = new ChannelAccountCenterDialog(mActivity);
                    DialogStack.getInstance().push(channelAccountCenterDialog, mActivity);
                } else {
                    accountCenterDialog = new AccountCenterDialog(mActivity);
                    DialogStack.getInstance().push(accountCenterDialog, mActivity);
                    //数数 查看上报
                    ShushuLogHelper.getInstance().viewReport(mActivity, "个人中心", "");
                }
            }
        } else {
            logout(callback);
            login(callback);
        }
    }

    /**
     * 客服
     */
    @Override
    public void helper(String roleId, String roleName, String serverId, IPritaTixCallback callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用  helper 接口");
        // The Sobot plug opens only when it is supported, a tool is returned and its "sobot"
        // config is non-empty; a missing config shows a toast, and the other failed checks do
        // nothing.
        if(PlugManager.getInstance().isPlugSupport("Sobot")){
            if(PlugManager.getInstance().getToolPlug("Sobot", mActivity) != null){
                if(SdkConfigManager.getInstanse().getPlugConfig("sobot") != null && SdkConfigManager.getInstanse().getPlugConfig("sobot").size() > 0){
                    PlugManager.getInstance().getToolPlug("Sobot", mActivity).start(mActivity,null, null);
                }else{
                    ToastUtils.show("该游戏暂未开放客服功能");
                }
            }
        }
    }

    /**
     * 切换账号
     */
    @Override
    public void switchAccount(IPritaTixCallback callback) {
        // After logout the login dialog opens directly, so auto-login and the TapLogin path in
        // login() are not used here.
        if (callback != null) {
            mIPritaTixCallback = callback;
        }
        logout(mIPritaTixCallback);
        PritatixUserManager.getInstance().showLoginIndexDialog(mActivity);
    }

    /**
     * 渠道账号激活
     */
    @Override
    public void activate(IPritaTixCallback callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用 activate 接口");
        final UserBean userBean = PritatixUserManager.getInstance().getLoginUser();
        // The dialog is built once and reused, so the callback from the first call stays in it;
        // only its user is refreshed on each call.
        if (activateDialog == null) {
            activateDialog = new ActivateDialog(mActivity, callback);
        }
        activateDialog.setUserBean(userBean);

        activateDialog.showActivatePage();
    }

    /**
     * 创建角色上报
     *
     * @param extraData 角色信息
     * @param callback  回调
     */
    @Override
    public void createRoleReport(String extraData, IPritaTixCallback callback) {
        // Only logs extraData; nothing is sent and the callback is not called.
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用createRoleReport 接口--》" + extraData);
    }

    /**
     * 角色升级上报
     *
     * @param roleInfo 角色信息
     * @param callback 回调
     */
    @Override
    public void levelUpReport(String roleInfo, IPritaTixCallback callback) {
        // Only logs roleInfo; nothing is sent and the callback is not called.
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用levelUpReport 接口--》" + roleInfo);
    }

    /**
     * Builds the page URL as the account URL + "/mobile/sdk/" + page and opens it in the SDK
     * activity with BaseObject's class name. An empty UserBean stands in when nobody is logged in,
     * so userJson is never null.
     */
    private void openSDKActivity(String page) {
        UserBean user = PritatixUserManager.getInstance().getLoginUser();
        if (user == null) {
            user = new UserBean();
        }
        String userJson = user.objToStr();
        String url = SdkConfigManager.getInstanse().getAccountUrl() + "/mobile/sdk/" + page;
        openSDKActivity(BaseObject.class.getName(), url, userJson, null);
    }

    /**
     * Same URL as the overload above, but the caller supplies the user JSON.
     */
    private void openSDKActivity(String userJson, String page) {
        String url = SdkConfigManager.getInstanse().getAccountUrl() + "/mobile/sdk/" + page;
        openSDKActivity(BaseObject.class.getName(), url, userJson, null);
    }

    /**
     * 登录通知
     * @param userJson SDK登录服务接口返回的json
     */
    @Override
    public void loginNotify(String userJson) {
        // Parses the service's JSON with Gson. A null result or any exception fails with "-3".
        // STATUS_SUCCESS goes to loginSuccessNotify; any other status fails with that status, and
        // the manager's user is cleared.
        try {
            //防止未调用接口却调用到父类该方法
            if(mPritatixSdkUser == null ){
                return;
            }

            UserBean userBean = new Gson().fromJson(userJson, UserBean.class);
            if (userBean == null) {
                mPritatixSdkUser.loginFailNotify("-3", ResUtil.getString(mActivity, "lt_data_format_msg"), false);
                return;
            }
            if (BaseConstantUtil.STATUS_SUCCESS.equals(userBean.getStatus())) {
                mPritatixSdkUser.loginSuccessNotify(userBean, false, false, false);
            } else {
                mPritatixSdkUser.loginFailNotify(userBean.getStatus(), "登录失败", false);
                //登录失败时，需要清除mUserBean
                PritatixUserManager.getInstance().setUserBean(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mPritatixSdkUser.loginFailNotify("-3", ResUtil.getString(mActivity, "lt_data_format_msg"), false);
        }
    }

    @Override
    public void showHelpPage() {
        // The dialog shows mGmPhoneNum, which comes from the channel config once update() has run.
        DialogStack.getInstance().push(CommonDialogFactory.getInstance().createHelpTelDialog(mActivity, mGmPhoneNum), mActivity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Lifecycle and activity results are forwarded to PritatixPay only in channel-pay-only
        // mode.
        if (PritatixPay.getInstance().isChannelPayOnly()) {
            PritatixPay.getInstance().onActivityResult(mActivity, requestCode, resultCode, data);
        }
        // PritatixPay is forwarded to before super here and in onPause, onStop and onDestroy, and
        // after super in onStart, onResume and onRestart.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (PritatixPay.getInstance().isChannelPayOnly()) {
            PritatixPay.getInstance().onStart();
        }
    }

    @Override
    public void onDestroy() {
        // Clearing and nulling the battery handler stops any queued sample or report from running
        // after destroy.
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (PritatixPay.getInstance().isChannelPayOnly()) {
            PritatixPay.getInstance().onDestroy();
        }
        // Pending login, pay, logout and quit results still queued are dropped, so the game gets
        // no callback for them.
        if(mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }


        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (PritatixPay.getInstance().isChannelPayOnly()) {
            PritatixPay.getInstance().onResume();
        }
    }

    @Override
    public void onPause() {
        if (PritatixPay.getInstance().isChannelPayOnly()) {
            PritatixPay.getInstance().onPause();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (PritatixPay.getInstance().isChannelPayOnly()) {
            PritatixPay.getInstance().onStop();
        }
        super.onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (PritatixPay.getInstance().isChannelPayOnly()) {
            PritatixPay.getInstance().onRestart();
        }
    }

    // 0 登录成功，2 登录失败，5 支付成功，6 支付失败，7 注销成功，8 退出游戏
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = null;
            switch (msg.what) {
                case 0:
                    bundle = msg.getData();
                    // isRegister arrives as isFirst and decides, in loginComplete, between the
                    // register and login callbacks on mCallBackService.
                    boolean isAuto = bundle.getBoolean("isAuto");
                    boolean isOtherLoginWay = bundle.getBoolean("isOtherLoginWay");
                    boolean isFirst = bundle.getBoolean("isRegister");
                    final UserBean user = (UserBean) msg.obj;
                    // Status "9" bypasses every guest, real-name and password check.
                    if ("9".equals(user.getStatus())) {
                        // 需要激活码激活
                        dealActivate(user);
                    } else {
                        //新注册的用户
                        if(user.getIsRegister() == 1)
                            PlugManager.getInstance().register(user.objToStr());

                        // Reminder dialogs call onLogin to resume the login, always with the
                        // welcome tip shown.
                        IOnLoginListener iOnLoginListener = new IOnLoginListener() {
                            @Override
                            public void onLogin(String userName) {
                                doAfterLoginSuccess(user, isFirst, true);
                            }

                            @Override
                            public void onLogout(String userName) {

                            }
                        };

                        // A user counts as a guest when the name matches the stored guest name or
                        // isFast is "1"; isFast is forced to "1" so later checks such as
                        // accountCenter treat the user as a guest. When the visitorRemind property
                        // is "1", the reminder and welcome bar are skipped.
                        if(user.getUsername().equals(PritatixUserManager.getInstance().getGuestUserName()) 
                                || "1".equals(user.getIsFast())){
                            user.setIsFast("1");
                            //游客信息提醒
                            if(!TextUtils.isEmpty(PropertiesUtil.getPropertiesValue("visitorRemind")) && "1".equals(PropertiesUtil.getPropertiesValue("visitorRemind"))){
                                doAfterLoginSuccess(user, isFirst, false);
                            }else{
                                PritatixUserManager.getInstance().remindFastRegister(mActivity, iOnLoginListener, user, isAuto, mHandler);
                            }
                        }else{
                            // Only the official channel checks real-name status. realNameAuth "1"
                            // with a blank reAuthTip moves on to the password checks; every other
                            // case shows remindRealNameAuth.
                            if (BaseUtil.isOfficial(mChannelNo)) {
                                //官宣渠道检查实名信息
                                if ("1".equals(user.getRealNameAuth())) {
                                    if (PreCheck.isAnyBlank(user.getReAuthTip())) {
                                        if (user.getIsSetPwd() == 1) {
                                            // 已设置密码
                                            doAfterLoginSuccess(user, isFirst, true);
                                        } else {
                                            // 未设置密码
                                            int loginNum = updateLoginNum(user);
                                            // The counter advances even for other login ways, but
                                            // the reminder shows only for the standard way; per
                                            // updateLoginNum, that is on the sixth login and every
                                            // fifth login after that.
                                            if(loginNum == 5 && !isOtherLoginWay) {
                                                // 登录次数达到 5 次，提醒未设置密码的用户去设置密码
                                                PritatixUserManager.getInstance().remindSetPwdAuth(mActivity, iOnLoginListener, user, isAuto);
                                            } else {
                                                doAfterLoginSuccess(user, isFirst, true);
                                            }
                                        }
                                    } else {
                                        // 需要重新进行实名认证
                                        PritatixUserManager.getInstance().remindRealNameAuth(mActivity, iOnLoginListener, user, isOtherLoginWay, isAuto);
                                    }
                                } else {
                                    // 未实名，提醒实名认证
                                    PritatixUserManager.getInstance().remindRealNameAuth(mActivity, iOnLoginListener, user, isOtherLoginWay, isAuto);
                                }
                            } else {
                                // 非官宣渠道
                                doAfterLoginSuccess(user, isFirst, true);
                            }
                        }
                    }
                    break;

                case 2:
                    bundle = msg.getData();
                    // The status defaults to "2". The memo is sent to the game, shown as a toast
                    // and logged. For an auto-login failure, the saved user is logged out so the
                    // login dialog that follows starts fresh.
                    String status = bundle.getString("status", "2");
                    String memo = bundle.getString("memo");
                    isAuto = bundle.getBoolean("isAuto");

                    LoginBackBean bean = new LoginBackBean();
                    bean.setStatus(status);
                    bean.setMemo(memo);
                    String json = bean.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, json);
                    if (mIPritaTixCallback != null) {
                        mIPritaTixCallback.loginCallBack(json);
                    }
                    ShushuLogHelper.getInstance().loginReport(mActivity, "登录失败", memo);

                    ToastUtils.show(memo);

                    if(isAuto){
                        //自动登录失败，显示登录页
                        PritatixUserManager.getInstance().userLogout(mActivity);
                        PritatixUserManager.getInstance().showLoginIndexDialog(mActivity);
                    }

                    SdkConfigManager.getInstanse().loginErrorLog(mActivity,memo);
                    break;
                case 8:
                    bundle = msg.getData();
                    LoginBackBean quitBean = new LoginBackBean();
                    // An empty bundle gives status "1" and lt_quit_success_msg; a posted status or
                    // memo overrides them.
                    quitBean.setStatus(bundle != null && !TextUtils.isEmpty(bundle.getString("status")) ? bundle.getString("status") : "1");
                    quitBean.setMemo(bundle != null && !TextUtils.isEmpty(bundle.getString("memo")) ? bundle.getString("memo")
                            : ResUtil.getString(mActivity, "lt_quit_success_msg"));
                    String quitResultData = quitBean.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, quitResultData);
                    if (mIPritaTixCallback != null) {
                        mIPritaTixCallback.quitCallBack(quitResultData);
                    }
                    break;
                case 7:
                    bundle = msg.getData();
                    LoginBackBean logoutBean = new LoginBackBean();
                    logoutBean.setStatus(bundle != null && !TextUtils.isEmpty(bundle.getString("status")) ? bundle.getString("status") : "1");
                    // The default logout memo is used for a null bundle and also for an empty memo
                    // on the next line.
                    String memoStr = bundle == null ? ResUtil.getString(mActivity, "lt_logout_success_msg") : bundle.getString("memo");
                    logoutBean.setMemo(TextUtils.isEmpty(memoStr) ? ResUtil.getString(mActivity, "lt_logout_success_msg") : memoStr);
                    String logoutResultData = logoutBean.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, logoutResultData);

                    //退出登录 - 用户解绑
                    ShushuLogHelper.getInstance().userUnset(mActivity);

                    if (mCallBackService != null) {
                        mCallBackService.logoutCallBack(logoutResultData, mIPritaTixCallback);
                    }
                    if (mIPritaTixCallback != null) {
                        mIPritaTixCallback.loginOutCallBack(logoutResultData);
                    }

                    if (accountCenterDialog != null) {
                        accountCenterDialog.dismiss();
                    }

                    if (channelAccountCenterDialog != null) {
                        channelAccountCenterDialog.dismiss();
                    }
                    break;
                case 6:
                    ProgressUtil.dismissPayTip();
                    bundle = msg.getData();
                    // A missing or empty resultMsg falls back to lt_pay_fail_msg; the status is
                    // always "2".
                    String resultMsg = bundle != null && !TextUtils.isEmpty(bundle.getString("resultMsg")) ? bundle
                            .getString("resultMsg") : ResUtil.getString(mActivity, "lt_pay_fail_msg");
                    PayBackBean backBean = new PayBackBean();
                    backBean.setStatus("2");
                    backBean.setResultMsg(resultMsg);
                    //用户取消支付时设置结果码
                    if ("支付取消".equals(resultMsg) || "用户取消".equals(resultMsg)) {
                        backBean.setResultCode("-1");
                    }
                    String payResultData = backBean.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, payResultData);
                    if (mIPritaTixCallback != null) {
                        mIPritaTixCallback.payCallBack(payResultData);
                    }
                    break;
                case 5:
                    ProgressUtil.dismissPayTip();
                    bundle = msg.getData();
                    PayBackBean payBackBean = new PayBackBean();
                    payBackBean.setStatus("1");
                    // pritatixNo, money and currency are copied from the bundle the payer posted;
                    // the status is always "1".
                    payBackBean.setPritatixNo(bundle.getString("pritatixNo"));
                    payBackBean.setMoney(bundle.getString("money"));
                    payBackBean.setCurrency(bundle.getString("currency"));
                    payBackBean.setResultMsg(ResUtil.getString(mActivity, "lt_pay_success_msg"));
                    String payResultData1 = payBackBean.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, payResultData1);
                    if (mCallBackService != null) {
                        String reportData = bundle.getString("reportData");
                        // The report data is spliced into the JSON object: {"status":"1"} with
                        // {"a":1} becomes {"status":"1","a":1}. Only mCallBackService gets the
                        // merged text; the game callback below gets the plain result.
                        String data = TextUtils.isEmpty(reportData) ? payResultData1
                                : payResultData1.replace("}", ",") + reportData.substring(1);
                        mCallBackService.payCallBack(data, mIPritaTixCallback);
                    }
                    if (mIPritaTixCallback != null) {
                        mIPritaTixCallback.payCallBack(payResultData1);
                    }
                    break;
            }
        }
    };
}
