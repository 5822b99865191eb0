/*
 * Holds the SDK's remote config and sends monitoring and privacy-policy reports. loadConfig posts
 * game, channel and SDK version to sdkConfigUrl. parseConfig copies the service addresses and the
 * urlApi, channelConfig, plugConfig and resValue maps into fields. onConfigLoaded then resends
 * stored failed policy reports, calls back true and notifies the Observable's observers. Until a
 * load succeeds the address getters return null and map lookups find nothing. Reports go through
 * LogReportHttpUtils and PolicyReportUtil; first-login and policy flags are kept in
 * SharedPreferences and data files.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.content.Context;

import com.pritatix.sdk.bean.PolicyReportTypeItemBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.FileUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.LogReportHttpUtils;
import com.pritatix.sdk.util.PolicyReportUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * SDK 配置管理：初始化时从 pritatix.properties 的 sdkConfigUrl 获取 SDK 配置
 * （服务地址、渠道配置、插件配置、接口路径、文案等），获取完成后在主线程通知观察者（PritatixService）。
 * 同时负责日志监测上报和隐私政策记录。
 */
public class SdkConfigManager extends Observable {

    /** 日志监测上报接口（录屏上报） */
    public static final String LOG_MONITOR_SCREEN = "/api/sdk_log!addScreenLog.action";

    /** 首次登录上报记录 */
    private static final String FIRST_LOGIN_LOG_FILE = "first_login_log_file";
    /** 隐私政策撤回时清除的同意记录（PrivacyPolicyDialog） */
    private static final String POLICY_EXIST_KEY = "policy_exist_type_23";
    /** 隐私政策上报账号 */
    private static final String POLICY_REPORT_ACCOUNT_KEY = "policy_report_account_key";

    /**
     * volatile makes the double-checked locking in getInstanse publish a fully built instance.
     */
    private static volatile SdkConfigManager mInstance;

    /**
     * Set by loadConfig and used as the Context for policy reports, so those need loadConfig to
     * have run.
     */
    private Activity mActivity;
    /**
     * Set at the start of each loadConfig, before the request, so it marks when init began rather
     * than when it finished.
     */
    private long mInitTime;
    /**
     * Never null: it starts as "" and setOaid maps null to "".
     */
    private String mOaid = "";

    /**
     * Address fields stay null until a successful parse; a key absent from data also leaves null.
     */
    private String mLoginUrl;
    private String mAccountUrl;
    private String mPayUrl;
    private String mBackupPayUrl1;
    private String mBackupPayUrl2;
    private String mLogmonitorUrl;
    private String mRecordBattery;
    /**
     * The maps start empty, so lookups made before a load return nothing instead of throwing.
     */
    private Map<String, Object> mUrlApi = new HashMap<>();
    private Map<String, Object> mChannelConfig = new HashMap<>();
    private Map<String, Object> mPlugConfig = new HashMap<>();
    private Map<String, Object> mResValue = new HashMap<>();

    public static SdkConfigManager getInstanse() {
        if (mInstance == null) {
            synchronized (SdkConfigManager.class) {
                if (mInstance == null) {
                    mInstance = new SdkConfigManager();
                }
            }
        }
        return mInstance;
    }

    private SdkConfigManager() {
    }

    /**
     * 获取 SDK 配置。成功后在主线程先回调 callable(true)，再通知观察者；
     * 失败时回调 callable(false)，不通知观察者。
     */
    public void loadConfig(Activity activity, final Callable<Boolean> callable) {
        mActivity = activity;
        mInitTime = System.currentTimeMillis();
        String url = PropertiesUtil.getPropertiesValue("sdkConfigUrl");
        if (PreCheck.isAnyBlank(url)) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "未配置 sdkConfigUrl，无法获取SDK配置");
            // Without an address the failure is reported synchronously, before loadConfig returns.
            callable.call(false);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("game", getGame());
        params.put("channelNo", getChannelNo());
        params.put("sdkVersion", PropertiesUtil.getPropertiesValue(PropertiesUtil.SDK_VERSION_NAME));
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "获取SDK配置：" + url);
        HttpUtils.asyncPost(url, params, new Callable<String>() {
            @Override
            public void call(String result) {
                if (parseConfig(result)) {
                    onConfigLoaded(callable);
                } else {
                    BaseUtil.logErrorMsg(ConstantUtil.TAG, "获取SDK配置失败");
                    callable.call(false);
                }
            }
        });
    }

    /**
     * 解析配置 {"status":"success","data":{...}}
     */
    private boolean parseConfig(String result) {
        // A blank answer, or one containing that poor-network message, counts as failure without
        // trying to parse it.
        if (PreCheck.isAnyBlank(result) || result.contains("您当前网络不佳，请稍后再试")) {
            return false;
        }
        try {
            Map<String, Object> map = JsonUtil.fromJson(result);
            // status is compared as text, so only the exact value "success" is accepted.
            if (map == null || !"success".equals(String.valueOf(map.get("status")))) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "SDK配置返回错误：" + result);
                return false;
            }
            // getMap gives an empty map when data or a section is missing or not an object, so a
            // missing section clears the earlier values instead of keeping them.
            Map<String, Object> data = getMap(map, "data");
            mLoginUrl = getString(data, "loginUrl");
            mAccountUrl = getString(data, "accountUrl");
            mPayUrl = getString(data, "payUrl");
            mBackupPayUrl1 = getString(data, "backupPayUrl1");
            mBackupPayUrl2 = getString(data, "backupPayUrl2");
            mLogmonitorUrl = getString(data, "logmonitorUrl");
            mRecordBattery = getString(data, "recordBattery");
            mUrlApi = getMap(data, "urlApi");
            mChannelConfig = getMap(data, "channelConfig");
            mPlugConfig = getMap(data, "plugConfig");
            mResValue = getMap(data, "resValue");
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "获取SDK配置成功");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "SDK配置解析异常：" + e.getMessage());
            return false;
        }
    }

    private void onConfigLoaded(Callable<Boolean> callable) {
        // 重新上报之前失败的隐私政策记录
        resendPolicyReport();
        // The caller's callback runs before the observers are told, so the service is initialized
        // before it handles the notification.
        callable.call(true);
        // notifyObservers does nothing unless setChanged was called first; it clears the flag
        // again afterwards.
        setChanged();
        notifyObservers();
    }

    private static String getString(Map<String, Object> map, String key) {
        Object value = map.get(key);
        // Non-string values such as numbers are turned into text; a missing key gives null, not
        // the string "null".
        return value == null ? null : String.valueOf(value);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> getMap(Map<String, Object> map, String key) {
        // A null outer map is accepted and treated like a missing key.
        Object value = map == null ? null : map.get(key);
        if (value instanceof Map) {
            return (Map<String, Object>) value;
        }
        return new HashMap<>();
    }

    /**
     * 插件配置
     *
     * @return 未配置时返回 null
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getPlugConfig(String plugName) {
        Object value = mPlugConfig.get(plugName);
        // A value that is not an object, such as a string or true, counts as not configured.
        if (value instanceof Map) {
            return (Map<String, Object>) value;
        }
        return null;
    }

    /**
     * 渠道配置
     *
     * @return 未配置时返回空 Map
     */
    public Map<String, Object> getChannelConfig(String channelName) {
        // Never null: a missing channel gives an empty map.
        return getMap(mChannelConfig, channelName);
    }

    public String getLoginUrl() {
        return mLoginUrl;
    }

    public String getAccountUrl() {
        return mAccountUrl;
    }

    public String getPayUrl() {
        return mPayUrl;
    }

    public String getBackupPayUrl1() {
        return mBackupPayUrl1;
    }

    public String getBackupPayUrl2() {
        return mBackupPayUrl2;
    }

    public String getLogmonitorUrl() {
        return mLogmonitorUrl;
    }

    /**
     * 接口相对路径
     *
     * @return 未配置时返回 null
     */
    public String getUrlApi(String key) {
        return getString(mUrlApi, key);
    }

    public String getRecordBattery() {
        return mRecordBattery;
    }

    public String getGame() {
        return PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
    }

    public String getChannelNo() {
        return PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
    }

    /**
     * 初始化开始时间（毫秒）
     */
    public long getInitTime() {
        return mInitTime;
    }

    /**
     * MdidSdk 获取到的 OAID，未获取到时为空字符串
     */
    public String getOaid() {
        return mOaid;
    }

    public void setOaid(String oaid) {
        mOaid = oaid == null ? "" : oaid;
    }

    /**
     * 当前登录用户的 sid，未登录时返回 null
     */
    public String getLoginSid() {
        PritatixUserManager userManager = PritatixUserManager.getInstance();
        // Returns the sid only while PritatixUserManager reports a logged-in user.
        if (userManager.isUserLogin()) {
            return userManager.getLoginUser().getSid();
        }
        return null;
    }

    /**
     * 配置的文案，未配置时使用同名字符串资源
     */
    public String getResValue(Activity activity, String key) {
        String value = getString(mResValue, key);
        // A blank configured value counts as unset, so the string resource is used.
        if (!PreCheck.isAnyBlankOrNull(value)) {
            return value;
        }
        return ResUtil.getString(activity, key);
    }

    /**
     * 首次登录流程上报（录屏上报），每个步骤只上报一次
     *
     * @param type 步骤：8 显示登录页，9 验证码登录，10 账号登录，12 回调游戏登录成功，16 上行短信登录
     */
    public void firstLoginLog(Activity activity, String type) {
        // One flag per step, e.g. type "8" gives key "first_login_8".
        String key = "first_login_" + type;
        if ((boolean) SharedPreferencesUtil.get(activity, FIRST_LOGIN_LOG_FILE, key, false)) {
            return;
        }
        // The flag is stored before the report is sent, so a step whose report fails is not
        // reported again.
        SharedPreferencesUtil.put(activity, FIRST_LOGIN_LOG_FILE, key, true);
        screenLog(activity, type, null);
    }

    /**
     * 实名认证上报
     *
     * @param type 4 显示实名认证，5 实名认证成功
     */
    public void logmonitorVerified(Activity activity, String type) {
        screenLog(activity, type, null);
    }

    /**
     * 登录失败上报
     */
    public void loginErrorLog(Activity activity, String memo) {
        screenLog(activity, "loginError", memo);
    }

    private void screenLog(Activity activity, String type, String error) {
        // Also skips before the config has loaded, since the address is null until then.
        if (PreCheck.isAnyBlank(mLogmonitorUrl)) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "日志监测地址未配置，跳过上报：" + type);
            return;
        }
        String game = getGame();
        Map<String, Object> params = LogReportHttpUtils.getSDKParams(activity, game, game, getChannelNo());
        if (params == null) {
            // Without the base parameters the report is dropped silently.
            return;
        }
        params.put("type", type);
        if (error != null) {
            params.put("error", error);
        }
        String json = JsonUtil.getInstance().toJson(params);
        // The full endpoint is the configured monitor address followed by LOG_MONITOR_SCREEN.
        LogReportHttpUtils.doReport(activity, mLogmonitorUrl + LOG_MONITOR_SCREEN, json, game);
    }

    /**
     * 是否已同意隐私政策（撤回后记录失效）
     */
    public boolean isPrivacyPolicyExist(Activity activity, String fileName, String key) {
        boolean agree = (boolean) SharedPreferencesUtil.get(activity, fileName, key, false);
        // Both flags must be true; a missing shared flag defaults to true, meaning not revoked.
        boolean notRevoked = (boolean) SharedPreferencesUtil.get(activity, POLICY_EXIST_KEY, true);
        return agree && notRevoked;
    }

    /**
     * 记录同意隐私政策
     */
    public void addAgreePrivacyPolicy(Activity activity, String fileName, String key) {
        SharedPreferencesUtil.put(activity, fileName, key, true);
        // Also sets the shared flag back to true, so records kept under other keys count again.
        SharedPreferencesUtil.put(activity, POLICY_EXIST_KEY, true);
    }

    /**
     * 该政策的勾选状态是否已上报
     */
    public boolean isPrivacyPolicyReport(String fileName) {
        // The file holds the save timestamp; any non-blank content counts as reported.
        return !PreCheck.isAnyBlank(FileUtil.loadPritatixData(fileName));
    }

    /**
     * 记录该政策的勾选状态已上报
     */
    public void addAgreePrivacyPolicyRecord(String fileName) {
        // Stores the current time as "yyyy-MM-dd HH:mm:ss" text in the record file.
        FileUtil.savePritatixData(DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss"), fileName);
    }

    /**
     * 上报隐私政策/用户协议的同意状态，失败的上报保存在本地，下次初始化时重新上报
     *
     * @param userBean   用户
     * @param isRegister 是否新注册
     * @param status     1 同意，2 拒绝
     * @param type       1 用户协议，2 隐私政策
     * @param callback   上报结果回调（success / fail）
     */
    @SuppressWarnings("unchecked")
    public void reportPrivacyPolicyPermission(UserBean userBean, boolean isRegister, String status, String type,
                                              final Callable callback) {
        Context context = mActivity;
        if (userBean != null && !PreCheck.isAnyBlank(userBean.getSid())) {
            // The sid is stored only when a user with a non-blank sid is given.
            SharedPreferencesUtil.put(context, POLICY_REPORT_ACCOUNT_KEY, userBean.getSid());
        }
        Map<String, Object> params = PolicyReportUtil.getPolicyReportParams(context, getGame(), getChannelNo(),
                isRegister ? 1 : 2, userBean, new ArrayList<PolicyReportTypeItemBean>());
        if (params == null) {
            if (callback != null) {
                callback.call("fail");
            }
            return;
        }
        // 本次上报的政策类型和勾选状态
        Map<String, Object> item = new HashMap<>();
        item.put("type", type);
        item.put("status", status);
        List<Map<String, Object>> types = new ArrayList<>();
        types.add(item);
        params.put("types", types);
        // Whether a user was given decides which failure list a failed send goes to.
        sendPolicyReport(JsonUtil.getInstance().toJson(params), userBean != null, callback);
    }

    private void sendPolicyReport(final String json, final boolean isLogin, final Callable callback) {
        final Context context = mActivity;
        // The policy endpoint path is appended to the monitor address from the loaded config.
        String url = mLogmonitorUrl + PolicyReportUtil.POLICY_REPORT_URL;
        PolicyReportUtil.getInstance().report(context, url, json, new Callable<String>() {
            @Override
            public void call(String result) {
                // Anything other than exactly "success" counts as failure, and the JSON is stored
                // for the next config load to resend.
                if (!"success".equals(result)) {
                    // 上报失败，保存到本地
                    if (isLogin) {
                        PolicyReportUtil.getInstance().setFailLoginDatas(context, json);
                    } else {
                        PolicyReportUtil.getInstance().setFailDatas(context, json);
                    }
                }
                if (callback != null) {
                    // The callback gets the raw result after any failure has been stored.
                    callback.call(result);
                }
            }
        });
    }

    /**
     * 重新上报本地保存的失败记录
     */
    private void resendPolicyReport() {
        PolicyReportUtil util = PolicyReportUtil.getInstance();
        List<String> failDatas = util.getFailDatas(mActivity);
        if (failDatas != null && !failDatas.isEmpty()) {
            // The loop walks a copy, whatever cleanFailDatas does to the stored list, and a send
            // that fails again is stored anew rather than lost.
            List<String> datas = new ArrayList<>(failDatas);
            // 清空内存和本地记录，再次失败的会重新保存
            util.cleanFailDatas(mActivity);
            for (String data : datas) {
                sendPolicyReport(data, false, null);
            }
        }
        List<String> failLoginDatas = util.getFailLoginDatas(mActivity);
        if (failLoginDatas != null && !failLoginDatas.isEmpty()) {
            List<String> datas = new ArrayList<>(failLoginDatas);
            util.cleanFailLoginDatas(mActivity);
            for (String data : datas) {
                // Login records are resent with isLogin true, so repeat failures return to the
                // login list.
                sendPolicyReport(data, true, null);
            }
        }
    }
}
