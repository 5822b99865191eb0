/*
 * Routes a game's calls into the SDK through one shared instance. initSDK stores the activity,
 * builds a PritatixService over the config singleton and asks SdkConfigManager to load the remote
 * config. That callback initializes the service and, when the load succeeded, PlugManager.
 * Account, pay, report, share and leaderboard calls and the lifecycle hooks pass to the service,
 * with most hooks also reaching PlugManager. start is the entry point for tool features: it tries
 * the permission request, then configured business helpers, then tool plugins. mActivity and
 * mService are set only in initSDK, so every other method needs it to have run.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.business.jumpothers.JumpOthersHelper;
import com.pritatix.sdk.business.picaudit.PicAuditHelper;
import com.pritatix.sdk.business.web.AutoLoginWebHelper;
import com.pritatix.sdk.business.web.ContributeHelper;
import com.pritatix.sdk.business.web.FeedBackHelper;
import com.pritatix.sdk.business.web.FeedBackWebHelper;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.PritatixService;
import com.pritatix.sdk.js.BaseObject;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK 对外接口（单例）。游戏调用转给渠道服务 PritatixService，工具功能转给 SDK 业务插件和 PlugManager。
 */
public class PritatixSDK {

    /** ShowPermissionTip 申请权限的请求码 */
    private static final int PERMISSION_REQUEST_CODE = 1024;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile PritatixSDK mInstance;

    /**
     * Context for business helpers, tool plugins, permission requests and showWebView; replaced on
     * each initSDK.
     */
    private Activity mActivity;
    private PritatixService mService;
    /** 等待权限申请结果的回调 */
    private Callable mPermissionCallback;

    /**
     * The instance is created on the first call; later calls return the same object.
     */
    public static PritatixSDK getInstance() {
        if (mInstance == null) {
            synchronized (PritatixSDK.class) {
                if (mInstance == null) {
                    mInstance = new PritatixSDK();
                }
            }
        }
        return mInstance;
    }

    private PritatixSDK() {
    }

    /**
     * 初始化：获取 SDK 配置，配置就绪后初始化渠道服务和插件，再由配置通知渠道服务完成初始化
     *
     * @param activity     游戏主activity
     * @param callback     游戏回调
     * @param initCallback 初始化完成回调
     */
    public static void initSDK(final Activity activity, final IPritaTixCallback callback, final Callable<Boolean> initCallback) {
        // 最先读取 pritatix.properties
        PropertiesUtil.init(activity);
        final PritatixSDK sdk = getInstance();
        sdk.mActivity = activity;
        SdkConfigManager configManager = SdkConfigManager.getInstanse();
        // Each initSDK call builds a new service, so a second call replaces the earlier one and
        // the state it held.
        sdk.mService = new PritatixService(configManager, new CallBackService());
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "initSDK 开始获取SDK配置");
        // The load is asynchronous; the service and plugins are set up only in its callback, not
        // before initSDK returns.
        configManager.loadConfig(activity, new Callable<Boolean>() {
            @Override
            public void call(Boolean success) {
                // 渠道服务在配置就绪后初始化（电量记录等读取配置）
                sdk.mService.initSDK(activity, callback, initCallback);
                if (success) {
                    PlugManager.getInstance().init(activity);
                }
            }
        });
    }

    /**
     * The account methods below pass the callback through unchanged; their results come from
     * PritatixService.
     */
    public void login(IPritaTixCallback callback) {
        mService.login(callback);
    }

    public void qqLogin(IPritaTixCallback callback) {
        mService.qqLogin(callback);
    }

    public void wxLogin(IPritaTixCallback callback) {
        mService.wxLogin(callback);
    }

    public void pritatixLogin(IPritaTixCallback callback) {
        mService.pritatixLogin(callback);
    }

    public void fastRegister(IPritaTixCallback callback) {
        mService.fastRegister(callback);
    }

    public void logout(IPritaTixCallback callback) {
        mService.logout(callback);
    }

    public void switchAccount(IPritaTixCallback callback) {
        mService.switchAccount(callback);
    }

    public void accountCenter(IPritaTixCallback callback) {
        mService.accountCenter(callback);
    }

    /**
     * 客服
     */
    public void helper(String roleLevel, String roleName, String zone, IPritaTixCallback callback) {
        mService.helper(roleLevel, roleName, zone, callback);
    }

    public void activate(IPritaTixCallback callback) {
        mService.activate(callback);
    }

    public void quit(IPritaTixCallback callback) {
        mService.quit(callback);
    }

    public void pay(String paramsJson, IPritaTixCallback callback) {
        // paramsJson is passed as-is; reading its fields is left to the service.
        mService.pay(paramsJson, callback);
    }

    public void showHelpPage() {
        mService.showHelpPage();
    }

    public String getPropertiesValue(String key) {
        // Reads values loaded by PropertiesUtil.init at the start of initSDK.
        return PropertiesUtil.getPropertiesValue(key);
    }

    public void levelUpReport(String paramsJson, IPritaTixCallback callback) {
        mService.levelUpReport(paramsJson, callback);
    }

    public void loginReport(String paramsJson, IPritaTixCallback callback) {
        mService.loginReport(paramsJson, callback);
    }

    public void createRoleReport(String paramsJson, IPritaTixCallback callback) {
        mService.createRoleReport(paramsJson, callback);
    }

    /**
     * 事件上报
     *
     * @param manner   上报插件，如 ShushuLog
     * @param callback 结果回调，可能为 null
     */
    public void eventReport(String manner, String eventKey, String value, Callable<Object> callback) {
        // Goes straight to PlugManager without mService, and passes a null callback through as
        // given.
        PlugManager.getInstance().eventReport(manner, eventKey, value, callback);
    }

    /**
     * 调用工具功能：ShowPermissionTip 申请权限；SDK 业务插件（按插件配置名）；
     * 其次为 plugs 中同名的工具插件；都没有时回调 START_PLUG_NULL
     */
    @SuppressWarnings("unchecked")
    public void start(String method, Callable callback, String paramsJson) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "start " + method + "：" + paramsJson);
        // Checked first, so this name never reaches the helpers or plugins, even if something is
        // configured under it.
        if ("ShowPermissionTip".equals(method)) {
            requestPermissions(callback, paramsJson);
            return;
        }
        // Helpers run only when plugConfig has an entry for the name; otherwise a tool plugin with
        // the same name still gets the call.
        if (startHelper(method, callback, paramsJson)) {
            return;
        }
        ToolPlug toolPlug = PlugManager.getInstance().getToolPlug(method, mActivity);
        if (toolPlug != null) {
            // 调用方的回调同时作为插件的全局通知监听（如智齿未读消息）
            toolPlug.setGlobalNotificationListener(callback);
            toolPlug.start(mActivity, callback, paramsJson);
            return;
        }
        BaseUtil.logErrorMsg(ConstantUtil.TAG, "未找到插件：" + method);
        if (callback != null) {
            // When nothing handles the name the caller gets START_PLUG_NULL instead of a result;
            // with a null callback nothing is reported.
            callback.call(BaseConstantUtil.START_PLUG_NULL);
        }
    }

    /**
     * SDK 业务插件，有对应插件配置时调用
     *
     * @return 是否已处理
     */
    private boolean startHelper(String method, Callable callback, String paramsJson) {
        // getPlugConfig returns null until the config has loaded or when the name has no entry, so
        // in both cases every helper name falls through to the tool plugins.
        if (method == null || SdkConfigManager.getInstanse().getPlugConfig(method) == null) {
            return false;
        }
        // Names are matched case-sensitively, e.g. "feedbackweb", not "feedBackWeb".
        switch (method) {
            case "picAudit":
                PicAuditHelper.getInstance(mActivity).uploadPic(paramsJson, callback);
                return true;
            case "feedback":
                FeedBackHelper.getInstance().commit(mActivity, paramsJson, callback);
                return true;
            case "feedbackweb":
                FeedBackWebHelper.getInstance().showFeedBack(mActivity, paramsJson, callback);
                return true;
            case "contribute":
                ContributeHelper.getInstance().showContribute(mActivity, paramsJson, callback);
                return true;
            case "autologinweb":
                AutoLoginWebHelper.getInstance().showAutoLoginWeb(mActivity, paramsJson, callback);
                return true;
            case "openOtherApp":
                JumpOthersHelper.getInstance(mActivity).jumpOthers(paramsJson, callback);
                return true;
            default:
                return false;
        }
    }

    /**
     * 申请参数 {"permissions":[...]} 中的权限，结果在 onRequestPermissionsResult 中回调
     */
    @SuppressWarnings("unchecked")
    private void requestPermissions(Callable callback, String paramsJson) {
        List<String> permissions = new ArrayList<>();
        try {
            // optJSONArray gives null when the key is missing or is not an array. Malformed JSON
            // throws and is logged, leaving whatever entries were read.
            // {"permissions":["android.permission.CAMERA"]} gives one entry.
            JSONArray array = new JSONObject(paramsJson).optJSONArray("permissions");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    permissions.add(array.getString(i));
                }
            }
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "ShowPermissionTip 参数错误：" + paramsJson);
        }
        if (permissions.isEmpty()) {
            if (callback != null) {
                // An empty request is answered at once with an empty map, without the AGREE and
                // DISAGREE keys the other paths supply.
                callback.call(new HashMap<String, String[]>());
            }
            return;
        }
        String[] permissionArray = permissions.toArray(new String[0]);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 6.0 以下安装时已授予
            if (callback != null) {
                // Every requested permission is put in AGREE and DISAGREE is empty.
                callback.call(permissionResult(permissionArray, new String[0]));
            }
            return;
        }
        // Only one pending callback is kept; a second request before the answer replaces the
        // first, which then never hears back.
        mPermissionCallback = callback;
        // Activity.requestPermissions exists from API 23, guaranteed by the check above. The
        // answer reaches this class only if the activity forwards onRequestPermissionsResult to
        // it.
        mActivity.requestPermissions(permissionArray, PERMISSION_REQUEST_CODE);
    }

    /**
     * Builds the map shape callers receive: "AGREE" and "DISAGREE", each a String array of
     * permission names.
     */
    private Map<String, String[]> permissionResult(String[] agree, String[] disagree) {
        Map<String, String[]> result = new HashMap<>();
        result.put("AGREE", agree);
        result.put("DISAGREE", disagree);
        return result;
    }

    /**
     * 打开网页
     */
    public void showWebView(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        // Extras handed to SdkActivity: the page address and the fully qualified class name of
        // BaseObject.
        bundle.putString("objectName", BaseObject.class.getName());
        Intent intent = new Intent();
        intent.setClass(mActivity, SdkActivity.class);
        intent.putExtras(bundle);
        // Started without extra flags from the activity stored by initSDK.
        mActivity.startActivity(intent);
    }

    public void share(String platformType, String paramsJson, Callable<String> callback) {
        mService.share(platformType, paramsJson, callback);
    }

    public void invite(String platformType, String paramsJson, Callable<String> callback) {
        mService.invite(platformType, paramsJson, callback);
    }

    public void connect(String cpname, Callable<Integer> callback) {
        mService.connect(cpname, callback);
    }

    public void disconnect(String cpname, Callable<Integer> callback) {
        mService.disconnect(cpname, callback);
    }

    public void showLeaderboards(String leaderboardID) {
        mService.showLeaderboards(leaderboardID);
    }

    public void submitScore(String leaderboardID, String leaderboardName, long score) {
        mService.submitScore(leaderboardID, leaderboardName, score);
    }

    public void unlockAchievement(String achievementID, String achievementName, int percentComplete) {
        mService.unlockAchievement(achievementID, achievementName, percentComplete);
    }

    public void showAchievements(String achievementID) {
        mService.showAchievements(achievementID);
    }

    /**
     * 请求账号服务接口：accountUrl + urlApi 中 method 对应的路径，参数为 json 中的字段
     */
    public void request(String method, String paramsJson, Callable<String> callback) {
        // getUrlApi gives the relative path configured under this method name; it is null before
        // the config loads or when there is no entry.
        String api = SdkConfigManager.getInstanse().getUrlApi(method);
        String accountUrl = SdkConfigManager.getInstanse().getAccountUrl();
        if (PreCheck.isAnyBlankOrNull(api, accountUrl)) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "未配置接口：" + method);
            // A missing path or base address reports START_PLUG_NULL, the same code start uses for
            // an unknown feature.
            callback.call(BaseConstantUtil.START_PLUG_NULL);
            return;
        }
        Map<String, Object> params;
        try {
            // A blank paramsJson becomes an empty map, so the POST carries no fields.
            params = PreCheck.isAnyBlank(paramsJson) ? new HashMap<String, Object>() : JsonUtil.fromJson(paramsJson);
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "request 参数格式错误：" + paramsJson);
            callback.call(BaseConstantUtil.ERROR);
            return;
        }
        // Plain string concatenation, so the configured path must supply any separator the base
        // address lacks.
        HttpUtils.asyncPost(accountUrl + api, params, callback);
    }

    /**
     * 获取渠道扩展信息
     *
     * @param method     字段，如 adult
     * @param paramsJson 参数
     */
    public void getChannelExtInfo(String method, String paramsJson, Callable<String> callback) {
        // The service takes paramsJson before method, the reverse of this method's order.
        mService.getChannelExtInfo(paramsJson, method, callback);
    }

    /**
     * 查询订单支付状态，回调支付服务返回的结果
     */
    public void getPayOrderStatus(String orderId, Callable<String> callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("channelNo", PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE));
        map.put("pritatixNo", orderId);
        // The body is the JSON of channelNo and pritatixNo, AES-encrypted and posted as one
        // string, unlike request, which posts a map.
        String params = AesUtil.encrypt(JsonUtil.getInstance().toJson(map));
        // The status path is appended to the pay address from the loaded config.
        String url = SdkConfigManager.getInstanse().getPayUrl() + BaseConstantUtil.get_pay_result;
        HttpUtils.asyncPost(url, params, callback);
    }

    /**
     * 单项设备信息：model、osVersion、androidId、oaid、imei、mac，未知项返回空字符串
     */
    public String getDeviceInfo(String method) {
        if (method == null) {
            // null and unknown names both return "".
            return "";
        }
        switch (method) {
            case "model":
                return PhoneUtil.getDeviceMODEL();
            case "osVersion":
                return PhoneUtil.getOsVersion();
            case "androidId":
                return PhoneUtil.getAndroidId(mActivity);
            case "oaid":
                return SdkConfigManager.getInstanse().getOaid();
            case "imei":
                return PhoneUtil.getImei(mActivity);
            case "mac":
                return PhoneUtil.getMac(mActivity);
            default:
                return "";
        }
    }

    /**
     * 全部设备信息（json）
     */
    public String getDeviceInfo() {
        // A LinkedHashMap keeps these keys in this order in the JSON. null values become "", so
        // every key is always present.
        String[] keys = {"model", "osVersion", "androidId", "oaid", "imei", "mac"};
        Map<String, String> info = new LinkedHashMap<>();
        for (String key : keys) {
            String value = getDeviceInfo(key);
            info.put(key, value == null ? "" : value);
        }
        return JsonUtil.getInstance().toJson(info);
    }

    public void onPause() {
        mService.onPause();
        PlugManager.getInstance().onPause();
    }

    public void onResume() {
        mService.onResume();
        PlugManager.getInstance().onResume();
    }

    public void onRestart() {
        // Only the service gets onRestart, and only PlugManager gets onNewIntent below.
        mService.onRestart();
    }

    public void onDestroy() {
        mService.onDestroy();
        PlugManager.getInstance().onDestroy();
    }

    public void onNewIntent(Intent intent) {
        PlugManager.getInstance().onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mService.onActivityResult(requestCode, resultCode, data);
        PlugManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onStart() {
        mService.onStart();
        PlugManager.getInstance().onStart();
    }

    public void onStop() {
        mService.onStop();
        PlugManager.getInstance().onStop();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Only logs; neither the service nor the plugins hear about the change.
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "onConfigurationChanged orientation=" + newConfig.orientation);
    }

    /**
     * ShowPermissionTip 的申请结果：回调 {"AGREE":[...],"DISAGREE":[...]}
     */
    @SuppressWarnings("unchecked")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are ignored and leave the pending callback in place, so unrelated
        // permission requests pass through untouched.
        if (requestCode != PERMISSION_REQUEST_CODE || mPermissionCallback == null) {
            return;
        }
        List<String> agree = new ArrayList<>();
        List<String> disagree = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission without a matching result entry counts as denied; two permissions with
            // results [GRANTED] give one in AGREE and one in DISAGREE.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                agree.add(permissions[i]);
            } else {
                disagree.add(permissions[i]);
            }
        }
        Callable callback = mPermissionCallback;
        // Cleared before calling, so a repeated result is ignored and a callback that starts a new
        // request can store a fresh one.
        mPermissionCallback = null;
        callback.call(permissionResult(agree.toArray(new String[0]), disagree.toArray(new String[0])));
    }
}
