/*
 * Collects SDK and game analytics events, adds device, channel and account fields to them, and
 * posts them as JSON form data to a reporting endpoint. initShushu reads the plugin config and the
 * properties to set the report switch, app ids, URLs and encrypted device identifiers, then
 * uploads any game events saved to a local file before the game settings were known. Each event
 * method builds a JSON property string and passes it through sdkReport or gameReport to
 * eventReport. eventReport builds the top-level fields on the caller's thread and finishes the
 * payload on a pooled worker thread; batchReport does the same for a saved list. doReport posts
 * the payload, retries failures using a shared counter, and tells an optional callback whether the
 * server answered with code 0.
 */
package com.pritatix.sdk.business.shushu;

import android.app.Activity;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SocketHelper;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.FileUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.NetUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Process-wide singleton, created lazily by the holder class. sdkReport, userSet and userUnset
 * send nothing while sdkReportSwitch is false, and it stays false until initShushu turns it on.
 */
public class ShushuLogHelper {

    private static final String TAG = "com.pritatix.sdk.shushu";

    /**
     * Decided once in initShushu from the game id, the packaging type and the config value. It
     * gates SDK events and user_set/user_unset, not game events.
     */
    private boolean sdkReportSwitch = false;
    /**
     * Default SDK app id, used when the config has no sdkAppId.
     */
    private static final String SDK_APP_ID = "b8a2694c4c964adc8c796ec7386aeb21";

    /**
     * Decrypted when the class loads. It is the fallback endpoint when the config gives no
     * sdkReportUrl.
     */
    private static final String SDK_REPORT_URL = AesUtil.aesDecrypt("NFwWxEvoxC961MfSSww6nCK6bP72P%2B4lVAzJi7RDgxXPj8bTmaVyC6bt7KWdV24jgfWk4dPI%2BN9LXiBE5dWl4w==");//sdk数数上报地址

    //上次首次打开游戏关键字
    private static final String SHUSHU_FIRST_LOGIN_KEY = "shushu_first_login";
    /**
     * Shared by eventReport and batchReport and created on first use by either one.
     */
    private static ThreadPoolExecutor mExecutor = null;
    /**
     * Name of the local file that holds game events queued before the game report settings are
     * known. It is read in pushGameReport and written in gameReport.
     */
    private static final String SAVE_SHUSHU_DATA = "shushu_report.txt";
    /**
     * Retry budget read and decremented by doReport. Each send resets it to 3 before posting.
     */
    private static int TIMES_PUSH = 3;

    //公共参数
    private String mChannelNo;
    private String mMedia;
    private String mSdkVersion;
    private String mAndroidId;
    private String mImei;
    private String mOaid;
    /**
     * Lazily cached in getPublicParams. After it becomes non-blank, it is not recomputed.
     */
    private String mDistinctId;
    /**
     * Cached the same way as mDistinctId, but in getCommonParams and independently of it.
     */
    private String mDeviceId;
    private String mOsVersion;
    private String mDeviceName;
    private String mSdkReportUrl;
    private String mGame;
    //数数游戏相关插件参数
    private String mGameAppId;
    private String mGameReportUrl;
    private String mSdkAppId;
    //当前登录用户
    private UserBean mUserBean;

    /**
     * 单例
     *
     * @return
     */
    public static ShushuLogHelper getInstance() {
        // The holder idiom makes the JVM create the instance on first access, with
        // class-initialisation locking.
        return ShushuLogHolder.INSTANCE;
    }

    private static class ShushuLogHolder {
        private static final ShushuLogHelper INSTANCE = new ShushuLogHelper();
    }

    /**
     * Must run before the report methods can send anything, because it sets the switch and every
     * common field. Any exception is logged and leaves the fields as far as they got.
     */
    public void initShushu(Activity activity) {
        try {
            Map<String, Object> shushuConfig = SdkConfigManager.getInstanse().getPlugConfig("shushu");
            mGameReportUrl = String.valueOf(shushuConfig.get("gameReportUrl"));
            mGameAppId = String.valueOf(shushuConfig.get("gameAppId"));

            // Config values go through String.valueOf, so a non-string value such as a number 1 is
            // compared as its text "1".
            String sdkReportSwitchStr = String.valueOf(shushuConfig.get("sdkReportSwitch"));
            String sdkCpType = PropertiesUtil.getPropertiesValue("sdkCp");
            mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
            // A non-numeric GAME property means no game id has been issued. Only demo packaging
            // then reports, and it does so unless the config says "2". For example, sdkCp=demo
            // with no switch value turns reporting on.
            if (!PreCheck.isNum(mGame)) {//未申请游戏id
                if ("demo".equals(sdkCpType)) {//demo打包
                    if (PreCheck.isAnyBlankOrNull(sdkReportSwitchStr) || !"2".equals(sdkReportSwitchStr)) {//默认开启，除非明确选择不使用
                        sdkReportSwitch = true;
                    } else {
                        sdkReportSwitch = false;
                    }
                } else {//非demo打包
                    sdkReportSwitch = false;
                }
            } else {//已申请游戏id
                // With a numeric game id, only an explicit "1" turns reporting on. Any other value
                // leaves the switch as it was, which is false on first initialisation.
                if (!PreCheck.isAnyBlankOrNull(sdkReportSwitchStr) && "1".equals(sdkReportSwitchStr)) {//明确选择使用
                    sdkReportSwitch = true;
                }
            }

            // Blank config values fall back to the built-in app id and URL defaults.
            mSdkAppId = String.valueOf(shushuConfig.get("sdkAppId"));
            if (PreCheck.isAnyBlankOrNull(mSdkAppId)) {
                mSdkAppId = SDK_APP_ID;
            }
            mSdkReportUrl = String.valueOf(shushuConfig.get("sdkReportUrl"));
            if (PreCheck.isAnyBlankOrNull(mSdkReportUrl)) {
                mSdkReportUrl = SDK_REPORT_URL;
            }

            //渠道信息配置
            mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
            mMedia = PropertiesUtil.getPropertiesValue("media");
            mSdkVersion = PropertiesUtil.getPropertiesValue("sdkVersionName");
            mOsVersion = PhoneUtil.getOsVersion();
            mDeviceName = PhoneUtil.getDeviceMODEL();
            // The device identifiers are stored encrypted and sent in that form, both as
            // properties and as the source for #distinct_id and device_id.
            mAndroidId = AesUtil.aesEncrypt(PhoneUtil.getAndroidId(activity));
            mImei = AesUtil.aesEncrypt(PhoneUtil.getImei(activity));
            mOaid = AesUtil.aesEncrypt(SdkConfigManager.getInstanse().getOaid());
            BaseUtil.logDebugMsg(TAG, "初始化数数完成：" + mGame + "|" + mChannelNo + "|" + mMedia + "|" + mSdkVersion + "|" + mOsVersion + "|" + mDeviceName);
            // Uploads game events saved before this point, now that mGameAppId and mGameReportUrl
            // may be set.
            pushGameReport(activity);
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logDebugMsg(TAG, "初始化数数异常");
        }

    }

    /**
     * 激活事件上报
     *
     * @param activity
     */
    public void activateReport(Activity activity) {
        try {
            // Passes true so the event includes the encrypted network IP. The empty value means no
            // extra properties.
            sdkReport(activity, true, "activate_ltsdk", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化时间上报
     *
     * @param activity
     */
    public void initReport(Activity activity) {
        try {
            JSONObject properties = new JSONObject();
            // Elapsed milliseconds since the SDK recorded its init time. For example, an init time
            // of 1000 and a current time of 3500 give init_time 2500.
            properties.put("init_time", System.currentTimeMillis() - SdkConfigManager.getInstanse().getInitTime());
            sdkReport(activity, false, "init_ltsdk", properties.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 首次打开上报
     *
     * @param activity
     */
    public void firstLoginReport(Activity activity, boolean isShowWelcome) {
        try {
            // The flag lives in shared preferences, so this event is queued at most once until the
            // preferences are cleared.
            if (!(boolean) SharedPreferencesUtil.get(activity, SHUSHU_FIRST_LOGIN_KEY, false)) {
                JSONObject properties = new JSONObject();
                // action is "2" when the welcome screen is shown and "1" otherwise.
                if (isShowWelcome) {
                    properties.put("action", "2");
                } else {
                    properties.put("action", "1");
                }
                sdkReport(activity, false, "first_login_ltsdk", properties.toString());
                // Set even when the switch is off and sdkReport returned early, so a later
                // switch-on will not send this event.
                SharedPreferencesUtil.put(activity, SHUSHU_FIRST_LOGIN_KEY, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录事件上报
     *
     * @param activity
     * @param action
     * @param failReason
     */
    public void loginReport(Activity activity, String action, String failReason) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("action", action);
            properties.put("fail_reason", failReason);
            // Login, pay, real-name and password events ask for the IP. View, click, init and
            // first-login events do not.
            sdkReport(activity, true, "login_ltsdk", properties.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 支付事件上报
     *
     * @param activity
     * @param action
     * @param orderId
     * @param money
     * @param currencyType
     * @param failReason
     */
    public void payReport(Activity activity, String action, String orderId, String money, String currencyType, String failReason) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("action", action);
            properties.put("order_id", orderId);
            properties.put("money", money);
            properties.put("currency", currencyType);
            properties.put("fail_reason", failReason);
            sdkReport(activity, true, "charge_ltsdk", properties.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 实名认证事件上报
     *
     * @param activity
     * @param action
     * @param failReason
     */
    public void realNameReport(Activity activity, String action, String failReason) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("action", action);
            properties.put("fail_reason", failReason);
            sdkReport(activity, true, "realname_auth_ltsdk", properties.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 密码修改事件上报
     *
     * @param activity
     * @param action
     * @param failReason
     */
    public void passwordReport(Activity activity, String action, String failReason) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("action", action);
            properties.put("fail_reason", failReason);
            sdkReport(activity, true, "passcode_change_ltsdk", properties.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 页面浏览事件上报
     *
     * @param activity
     * @param name
     * @param url
     */
    public void viewReport(Activity activity, String name, String url) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("screen_name", name);
            properties.put("url", url);
            sdkReport(activity, false, "view_ltsdk", properties.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按钮点击事件上报
     *
     * @param activity
     * @param name
     */
    public void clickReport(Activity activity, String name) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("element_name", name);
            sdkReport(activity, false, "click_ltsdk", properties.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void userSet(Activity activity, UserBean userBean) {
        // Stored before the switch check, so later game events still get the account even when SDK
        // reporting is off.
        mUserBean = userBean;
        if (!sdkReportSwitch) {
            return;
        }
        BaseUtil.logDebugMsg(TAG, "数数上报用户登录");
        // The account is read when the report is queued, so a userUnset right after this does not
        // take it out of the event.
        eventReport(activity, false, mSdkReportUrl, mSdkAppId, "user_set", "", "", null);
    }

    public void userUnset(Activity activity) {
        if (!sdkReportSwitch) {
            // Clears the account with no event when SDK reporting is off.
            mUserBean = null;
            return;
        }
        BaseUtil.logDebugMsg(TAG, "数数上报用户注销");
        // Queued before the account is cleared, so the user_unset payload still has the outgoing
        // #account_id.
        eventReport(activity, false, mSdkReportUrl, mSdkAppId, "user_unset", "", "", null);
        mUserBean = null;
    }

    /**
     * 上报sdk事件
     *
     * @param activity
     * @param eventKey
     * @param eventValue
     */
    public void sdkReport(Activity activity, boolean isUploadNetIp, String eventKey, String eventValue) {
        // Logged and dropped; nothing is queued for later.
        if (!sdkReportSwitch) {
            BaseUtil.logDebugMsg(TAG, "数数上报开关未打开");
            return;
        }
        BaseUtil.logDebugMsg(TAG, "数数上报sdk事件：" + eventKey + "-" + eventValue);
        // The empty type makes getPublicParams use "track".
        eventReport(activity, isUploadNetIp, mSdkReportUrl, mSdkAppId, "", eventKey, eventValue, null);
    }

    /**
     * 初始化后上报本地游戏数数数据
     *
     * @param activity
     */
    public void pushGameReport(Activity activity) {
        try {
            // Without the game plugin settings, the saved file is left for a later call.
            if (PreCheck.isAnyBlankOrNull(mGameAppId) || PreCheck.isAnyBlankOrNull(mGameReportUrl)) {
                BaseUtil.logDebugMsg(TAG, "初始化完成后批量上报游戏数据失败：sdk配置中未配置数数插件");
                return;
            }
            String dataStr = FileUtil.loadData(SAVE_SHUSHU_DATA);
            if (PreCheck.isAnyBlankOrNull(dataStr)) {
                BaseUtil.logDebugMsg(TAG, "本地不存在待上传的事件");
                return;
            }
            BaseUtil.logDebugMsg(TAG, "本地待上报的批量数据：" + dataStr);
            // The file is deleted only on a confirmed success. On failure or an exception it stays
            // and is sent again at the next init.
            batchReport(activity, true, mGameReportUrl, mGameAppId, "", dataStr, new Callable<Boolean>() {
                @Override
                public void call(Boolean data) {
                    if (data) {
                        FileUtil.deletePritatixFile(SAVE_SHUSHU_DATA);
                        BaseUtil.logDebugMsg(TAG, "数数上报本地数据成功，删除本地记录");
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logDebugMsg(TAG, "数数上报本地数据异常");
        }
    }

    /**
     * 上报
     *
     * @param eventKey   事件标识
     * @param eventValue json字符串
     */
    public void gameReport(Activity activity, String eventKey, String eventValue, Callable callable) {
        try {
            // With no game settings, the event is appended to the local file instead of sent; the
            // callable is not called on this path.
            if (PreCheck.isAnyBlankOrNull(mGameAppId) || PreCheck.isAnyBlankOrNull(mGameReportUrl)) {//未初始化前则保存本地，待初始化后上报
                List<String> dataList = new ArrayList<>();
                String history = FileUtil.loadData(SAVE_SHUSHU_DATA);
                if (!PreCheck.isAnyBlankOrNull(history)) {//之前已经有存储数据
                    BaseUtil.logDebugMsg(TAG, "本地已有数据：" + history);
                    // The file holds a JSON array of strings, each one a serialised event map.
                    dataList = JsonUtil.getInstance().fromJson(history, List.class);
                }
                //按照数数上报数据的格式存储
                String timeStr = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
                Map<String, Object> commonMap = new HashMap<>();
                // The save-time timestamp is stored so that batchReport reports when the event
                // happened rather than when it was uploaded.
                commonMap.put("#time", timeStr);
                // Kept as eventKey here; batchReport renames it to #event_name.
                commonMap.put("eventKey", eventKey);
                // Flattens the event's JSON properties into the same map. A property named
                // eventKey or #time would replace the two fields set above.
                if (!PreCheck.isAnyBlankOrNull(eventValue)) {
                    JSONObject jsonObject = new JSONObject(eventValue);
                    Iterator iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        commonMap.put(key, jsonObject.opt(key));
                    }
                }
                dataList.add(JsonUtil.getInstance().toJson(commonMap));
                String newHistory = JsonUtil.getInstance().toJson(dataList);
                // Rewrites the whole file with the old entries plus the new one.
                FileUtil.saveData(newHistory, SAVE_SHUSHU_DATA);
                BaseUtil.logDebugMsg(TAG, "未初始化完成前的上报保存到本地：" + newHistory);
            } else {//已经初始化后则直接上报
                // Direct reports include the IP.
                eventReport(activity, true, mGameReportUrl, mGameAppId, "", eventKey, eventValue, callable);
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logDebugMsg(TAG, "数数上报异常");
        }
    }

    /**
     * 事件上报
     *
     * @param type       数数上报类型
     * @param eventKey   事件标识
     * @param eventValue
     * @param isNetIp    是否上传ip
     */
    public void eventReport(Activity activity, boolean isNetIp, String reportUrl, String appId, String type, String eventKey, String eventValue, Callable callable) {

        // No core threads, an unbounded maximum and a SynchronousQueue, so each task starts or
        // reuses a thread, and idle threads end after 60 seconds.
        if (mExecutor == null) {
            mExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        }
        // Built on the caller's thread, so #time and #account_id reflect the moment of the call,
        // not of the send.
        final Map<String, Object> resultMap = getPublicParams(activity, type);
        // Copied into a local before queuing, so the properties use the account current at call
        // time.
        final UserBean user = mUserBean;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A blank eventKey, as in user_set/user_unset, leaves #event_name out of the
                    // payload.
                    if (!PreCheck.isAnyBlankOrNull(eventKey)) {
                        resultMap.put("#event_name", eventKey);
                    }
                    Map<String, Object> properties = getCommonParams(activity, isNetIp, user);

                    if (!PreCheck.isAnyBlankOrNull(eventValue)) {
                        JSONObject jsonObject = new JSONObject(eventValue);
                        Iterator iterator = jsonObject.keys();
                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            // A #time key in the event value replaces the top-level time. All
                            // other keys become properties and can overwrite common ones such as
                            // version.
                            if ("#time".equals(key)) {
                                resultMap.put("#time", jsonObject.opt(key));
                            } else {
                                properties.put(key, jsonObject.opt(key));
                            }
                        }
                    }
                    resultMap.put("properties", properties);//加入properties

                    //上报
                    Map<String, String> postData = new HashMap<>();
                    // Sent as two form fields: appid, and data holding the whole payload map as
                    // JSON.
                    postData.put("appid", appId);
                    postData.put("data", JsonUtil.getInstance().toJson(resultMap));
                    // Resets the retry budget before the first attempt.
                    TIMES_PUSH = 3;
                    doReport(reportUrl, postData, callable);
                } catch (Exception e) {
                    e.printStackTrace();
                    BaseUtil.logDebugMsg(TAG, "数数上报异常");
                }
            }
        });
    }

    /**
     * 批量上报
     *
     * @param type      数数上报类型
     * @param batchData 批量json data 格式：[{"eventKey":"buy_item","#time":"2022-09-01 11:54:14","equipment_id":"f186c476b40d1820","domain":"【'item':'sword','itemID','1','same':'ok'】,【'item':'weapon','itemID','2','same':'ok'】"}]
     */
    public void batchReport(Activity activity, boolean isNetIp, String reportUrl, String appId, String type, String batchData, Callable callable) {
        // Lazy executor creation, as in eventReport.
        if (mExecutor == null) {
            mExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Map<String, Object>> mapList = new ArrayList<>();
                    // Built once per batch and copied into each entry. The time is the upload time
                    // unless an entry supplies #time.
                    Map<String, Object> publicParams = getPublicParams(activity, type);
                    // Reads the current account when the task runs, not when the batch was queued.
                    Map<String, Object> commParams = getCommonParams(activity, isNetIp, mUserBean);
                    // Expects a JSON array of strings, as written by gameReport.
                    List<String> dataList = JsonUtil.getInstance().fromJson(batchData, ArrayList.class);
                    for (String s : dataList) {
                        // Blank entries are skipped rather than sent as empty events.
                        if (PreCheck.isAnyBlankOrNull(s)) {
                            continue;
                        }
                        Map<String, Object> resultMap = new HashMap<>();
                        // Fresh maps per entry keep one entry's keys from leaking into the next.
                        resultMap.putAll(publicParams);
                        Map<String, Object> properties = new HashMap<>();
                        properties.putAll(commParams);

                        // For example, {"eventKey":"buy_item","#time":"t","equipment_id":"x"}
                        // becomes {#event_name:buy_item, #time:t, properties:{common fields…,
                        // equipment_id:x}}.
                        JSONObject jsonObject = new JSONObject(s);
                        Iterator iterator = jsonObject.keys();
                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            if ("#time".equals(key)) {
                                resultMap.put("#time", jsonObject.opt(key));
                            } else if ("eventKey".equals(key)) {
                                resultMap.put("#event_name", jsonObject.opt(key));
                            } else {
                                properties.put(key, jsonObject.opt(key));
                            }
                        }
                        resultMap.put("properties", properties);
                        mapList.add(resultMap);
                    }

                    //上报
                    Map<String, String> postData = new HashMap<>();
                    postData.put("appid", appId);
                    // Batch payloads go in data_list as a JSON array instead of data.
                    postData.put("data_list", JsonUtil.getInstance().toJson(mapList));
                    TIMES_PUSH = 3;
                    doReport(reportUrl, postData, callable);
                } catch (Exception e) {
                    e.printStackTrace();
                    BaseUtil.logDebugMsg(TAG, "数数上报异常");
                }
            }
        });
    }

    /**
     * 请求上报
     *
     * @param url
     * @param postData
     * @param callable
     */
    private void doReport(String url, Map<String, String> postData, Callable callable) {
        // Runs on the executor thread, since both report paths call it from their runnables.
        String response = HttpUtils.post(url, postData);
        BaseUtil.logDebugMsg(TAG, "数数上报返回：" + response);
        try {
            // Success requires a non-blank response, no network-busy text, and a JSON body whose
            // "code" is 0. A body without "code" or not in JSON throws, and the catch below then
            // answers false.
            if (!PreCheck.isAnyBlankOrNull(response) && !response.contains("您当前网络不佳，请稍后再试") && new JSONObject(response).getInt("code") == 0) {
                BaseUtil.logDebugMsg(TAG, "shushu report success");
                if (callable != null) {
                    callable.call(true);
                }
            } else {
                // TIMES_PUSH is one static counter, set back to 3 before each report is sent, so a
                // failed report is retried up to 3 times (reports sent at the same moment share
                // it). The retry is a recursive, immediate call on the same worker thread.
                if (TIMES_PUSH-- < 1) {
                    BaseUtil.logDebugMsg(TAG, "shushu report fail");
                    if (callable != null) {
                        callable.call(false);
                    }
                } else {
                    doReport(url, postData, callable);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callable != null) {
                callable.call(false);
            }
        }
    }

    /**
     * 构造公共参数
     *
     * @return
     */
    private Map<String, Object> getPublicParams(Activity activity, String type) {
        // Top-level fields of one event. An exception leaves whichever fields were already added.
        Map<String, Object> result = new HashMap<>();
        try {
            String timeStr = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
            //account_id
            result.put("#account_id", mUserBean != null ? (!PreCheck.isAnyBlankOrNull(mUserBean.getSid()) ? mUserBean.getSid() : mUserBean.getUserId()) : "");
            result.put("#time", timeStr);
            // A blank type defaults to "track"; user_set and user_unset are passed explicitly.
            if (PreCheck.isAnyBlankOrNull(type)) {
                result.put("#type", "track");
            } else {
                result.put("#type", type);
            }
            // The first non-blank of the encrypted IMEI, OAID and Android ID is chosen. The
            // assignments inside the conditions store each candidate. If all are blank, the field
            // keeps the Android ID value and is tried again on the next call.
            if (PreCheck.isAnyBlankOrNull(mDistinctId)) {
                if (PreCheck.isAnyBlankOrNull(mDistinctId = mImei)) {
                    if (PreCheck.isAnyBlankOrNull(mDistinctId = mOaid)) {
                        mDistinctId = mAndroidId;
                    }
                }
            }
            result.put("#distinct_id", mDistinctId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 构造事件通用属性
     *
     * @return
     */
    private Map<String, Object> getCommonParams(Activity activity, boolean isNetIp, UserBean user) {
        // Properties shared by every event. The account comes from the user passed in, not from
        // mUserBean.
        Map<String, Object> result = new HashMap<>();
        try {
            //pritatix_account
            String defaultAccId = "";
            // The username is used only after hashing.
            if (user != null) {
                defaultAccId = user.getUsername();
            }
            if (PreCheck.isAnyBlankOrNull(defaultAccId)) {
                result.put("pritatix_account", "");
            } else {
                // The MD5 of the username followed by the text returned from SocketHelper.G5().
                // With no user or a blank username, the value is an empty string.
                result.put("pritatix_account", MD5Util.getMD5(defaultAccId + SocketHelper.G5()));
            }

            result.put("version", mSdkVersion);
            result.put("game_code", mGame);
            result.put("channel", mChannelNo);
            result.put("os_version", mOsVersion);
            result.put("device_name", mDeviceName);
            result.put("media", mMedia);
            result.put("androidid", mAndroidId);
            result.put("imei", mImei);
            result.put("oaid", mOaid);
            //device_id
            if (PreCheck.isAnyBlankOrNull(mDeviceId)) {
                if (PreCheck.isAnyBlankOrNull(mDeviceId = mImei)) {
                    if (PreCheck.isAnyBlankOrNull(mDeviceId = mOaid)) {
                        mDeviceId = mAndroidId;
                    }
                }
            }
            result.put("device_id", mDeviceId);
            //ip
            if (isNetIp) {
                // Added only when isNetIp is true, and encrypted like the device identifiers.
                result.put("ip", AesUtil.aesEncrypt(NetUtil.getNetIp(activity)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
