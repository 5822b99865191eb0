/*
 * Sends a one-time activation report to the log monitor server. On init it reads the game and
 * channel properties, then checks a stored activation flag. If the flag is unset, it builds a
 * signed parameter map of encrypted device identifiers, SDK plugin details and app info,
 * serializes it to JSON, and posts it on a background pool. Failed server responses are re-posted
 * until a shared retry counter runs out, and the stored flag records the outcome.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SdkConstant;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.PlugBase;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class LogMonitor extends PlugBase {

    /**
     * Path appended to the configured log monitor base URL to form the activation endpoint.
     */
    public static final String LOG_MONITOR_ACTIVATE = "/api/mg_log!addMgActivateLog.action";  // 日志监测上报激活接口

    private static ThreadPoolExecutor mExecutor;

    /**
     * Retry budget shared by every report through the static doReport; activateLog resets it
     * before each new activation attempt.
     */
    private static int TIMES_PUSH = 3;
    private String mGame;
    private String mChannelNo;


    /**
     * 激活接口上报
     */
    public void doActivate(Context context){
        // Stored activation state: 0 means never attempted, 1 means an attempt has started, and 2
        // means the server answered success or the retries ran out. Any non-zero value skips
        // reporting here.
        int activate = (int) SharedPreferencesUtil.get(context, "activate_report_file", "activate_reported_type", 0);
        if (activate == 0) {
            // 立即更新上报激活状态，避免重复上报
            SharedPreferencesUtil.put(context, "activate_report_file", "activate_reported_type", 1);
            activateLog(context, mGame, mChannelNo);
            // The context is cast to Activity, so a non-Activity context reaching this branch
            // throws ClassCastException after the flag has already been set to 1.
            ShushuLogHelper.getInstance().activateReport((Activity) context);
        }
    }

    @Override
    public void init(Context context) {
        super.init(context);
        mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);

        // mGame and mChannelNo must be loaded above before doActivate, because activateLog
        // receives them as arguments.
        doActivate(context);
    }

    /**
     * 激活接口
     */
    public void activateLog(final Context context, String game, String cpsNo) {

        // With a budget of 3 and repeated non-success answers, the check sees 3, 2, 1 and retries
        // each time, then sees 0 and stops, so at most four posts are made.
        TIMES_PUSH = 3;  // 设置重试次数默认3次
        final String params;
        // Arguments follow getSDKParams' parameter order, so game fills both the signing slot and
        // gameCode, and cpsNo becomes the channel field. A null map means building the parameters
        // threw, and nothing is sent.
        final Map map = getSDKParams(context, game, game, cpsNo);
        if (map == null) {
            return;
        }
        String media = PropertiesUtil.getPropertiesValue("media");
        // An empty or missing "media" property falls back to the "channelType" property value.
        if(media == null || "".equals(media)){
            media = PropertiesUtil.getPropertiesValue("channelType");
        }
        map.put("media", media);
        map.put("clientVer", ApkUtil.getVersionName(context));
        Gson gson = new Gson();
        params = gson.toJson(map);
        final String url = SdkConfigManager.getInstanse().getLogmonitorUrl() + LOG_MONITOR_ACTIVATE;
        doReport(context, url, params, game);


    }


    private static void doReport(final Context context, final String url, final String params, final String game) {
        if (mExecutor == null) {
            // Created lazily on first use. No core threads and a SynchronousQueue mean each task
            // either reuses an idle thread or starts a new one, and idle threads end after 60
            // seconds.
            mExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L,
                    TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The body is form-style text: the literal prefix "params=" followed by the JSON
                // string.
                HttpUtils.asyncPost(url, "params=" + params, new Callable<String>() {
                    @Override
                    public void call(String result) {
                        // A blank result or the network-failure message returns without touching
                        // the flag, so it stays at 1 and no retry is made.
                        if (PreCheck.isAnyBlank(result) || result.contains("您当前网络不佳，请稍后再试")) {
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "logMonitor report result is null ! ");
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if ("success".equals(jsonObject.getString("status"))) {
                                BaseUtil.logDebugMsg(ConstantUtil.TAG, "logMonitor report success");
                                SharedPreferencesUtil.put(context, "activate_report_file", "activate_reported_type", 2);
                            } else {
                                // Post-decrement: the comparison uses the value before
                                // subtracting, so the counter ends at -1 when this branch finally
                                // marks the state as 2.
                                if(TIMES_PUSH-- < 1){
                                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "logMonitor report fail " + jsonObject.getString("message"));
                                    SharedPreferencesUtil.put(context, "activate_report_file", "activate_reported_type", 2);
                                    return;
                                }
                                // A retry submits a fresh task to the pool with the same URL and
                                // body, and the same createDate and sign built earlier.
                                doReport(context, url, params, game);
                            }
                        } catch (Exception e) {
                            // A response that is not valid JSON or has no "status" key lands here,
                            // leaving the stored state unchanged.
                            e.printStackTrace();
                        }
                    }

                });
            }
        });

    }


    /**
     * 日志监测接口数据
     */
    public static Map getSDKParams(final Context context, String game, String cpsNo, String
            appchannelNo) {
        try {
            Map map = new HashMap();
            Date date = new Date();
            // createDate is sent as a field and also hashed into sign with game and the
            // SdkConstant.G_2 constant, in that concatenation order.
            String createDate = DateUtil.getTimeFormat(date, "yyyy-MM-dd HH:mm:ss");
            // 生成签名
            String sign = MD5Util.getMD5(game + SdkConstant.G_2 + createDate);


            map.put("gameType", 1);
            map.put("gameCode", cpsNo);
            map.put("sign", sign);
            map.put("createDate", createDate);
            map.put("channel", appchannelNo);    //渠道号
            map.put("osVer", AesUtil.aesEncrypt(PhoneUtil.getOsVersion()));
            map.put("terminInfo", AesUtil.aesEncrypt(PhoneUtil.getDeviceMODEL()));
            String imei;
            String mac;
            // cpsNo "wd" uses dedicated IMEI and Wi-Fi MAC readers. Otherwise the standard IMEI is
            // used, and the MAC source depends on whether cpsNo is listed in
            // SdkConstant.NEW_MAC_GAMES.
            if ("wd".equals(cpsNo)) {
                imei = PhoneUtil.getWdImei(context);
                mac = PhoneUtil.getLocalMacAddressFromWifiInfo(context);
            } else {
                imei = PhoneUtil.getImei(context);
                if (Arrays.asList(SdkConstant.NEW_MAC_GAMES).contains(cpsNo)) {
                    mac = PhoneUtil.getLogmonitorMac();
                } else {
                    mac = PhoneUtil.getMac(context);
                }
            }

            map.put("imei", AesUtil.aesEncrypt(imei));
            map.put("mac", AesUtil.aesEncrypt(mac));

            Map mapInfo = new HashMap();
            // 添加插件信息 plug
            StringBuffer sb = new StringBuffer();
            // Only configured plugs that also appear in SdkConstant.MONITOR_PLUGS are recorded,
            // each as name_value followed by a full-width comma. For example, plugs a and b with
            // property values 1 and 2 give "a_1，b_2，" before trimming.
            String[] plugs = PropertiesUtil.getPropertiesValues("plugs", ",");
            if (plugs != null) {
                for (String plug : plugs) {
                    if (Arrays.asList(SdkConstant.MONITOR_PLUGS).contains(plug)) {
                        sb.append(plug + "_" + PropertiesUtil.getPropertiesValue(plug) + "，");
                    }
                }
                String strPlug = sb.toString();
                if (!TextUtils.isEmpty(strPlug)) {
                    // Drops the trailing full-width comma, which is a single character. No "plug"
                    // key is added when nothing matched.
                    mapInfo.put("plug", strPlug.substring(0, strPlug.length() - 1));
                }
            }
            mapInfo.put("oaid", AesUtil.aesEncrypt(SdkConfigManager.getInstanse().getOaid()));
            // 标识字段已加密
            mapInfo.put("encode", "1");
            mapInfo.put("androidId", AesUtil.aesEncrypt(PhoneUtil.getAndroidId(context)));
            mapInfo.put("sdkVer", PropertiesUtil.getPropertiesValue("sdkVersionName"));
            mapInfo.put("package_name", context.getPackageName());

            Gson gson = JsonUtil.getInstance();
            String jsonExt = gson.toJson(mapInfo);
            // extend holds the nested map as a JSON string, so the final request contains JSON
            // embedded inside a JSON string field.
            map.put("extend", jsonExt);
            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any exception while gathering or encrypting identifiers produces null, and the caller
        // treats that as "do not report".
        return null;
    }

}
