package com.pritatix.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SdkConstant;
import com.pritatix.sdk.callback.Callable;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 日志监测上报（与 LogMonitor 的参数和上报方式相同）
 */
public class LogReportHttpUtils {

    /** 失败重试次数 */
    private static final int TIMES_PUSH = 3;

    private static ThreadPoolExecutor mExecutor;

    /**
     * 日志监测接口公共数据
     *
     * @param game         游戏编码（用于签名）
     * @param cpsNo        游戏编码
     * @param appChannelNo 渠道号
     * @return 参数，异常时返回 null
     */
    public static Map<String, Object> getSDKParams(Context context, String game, String cpsNo, String appChannelNo) {
        try {
            Map<String, Object> map = new HashMap<>();
            String createDate = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
            // 生成签名
            String sign = MD5Util.getMD5(game + SdkConstant.G_2 + createDate);

            map.put("gameType", 1);
            map.put("gameCode", cpsNo);
            map.put("sign", sign);
            map.put("createDate", createDate);
            map.put("channel", appChannelNo);    //渠道号
            map.put("osVer", AesUtil.aesEncrypt(PhoneUtil.getOsVersion()));
            map.put("terminInfo", AesUtil.aesEncrypt(PhoneUtil.getDeviceMODEL()));
            String imei;
            String mac;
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

            Map<String, Object> mapInfo = new HashMap<>();
            // 添加插件信息 plug
            StringBuilder sb = new StringBuilder();
            String[] plugs = PropertiesUtil.getPropertiesValues("plugs", ",");
            if (plugs != null) {
                for (String plug : plugs) {
                    if (Arrays.asList(SdkConstant.MONITOR_PLUGS).contains(plug)) {
                        sb.append(plug + "_" + PropertiesUtil.getPropertiesValue(plug) + "，");
                    }
                }
                if (sb.length() > 0) {
                    mapInfo.put("plug", sb.substring(0, sb.length() - 1));
                }
            }
            mapInfo.put("oaid", AesUtil.aesEncrypt(SdkConfigManager.getInstanse().getOaid()));
            // 标识字段已加密
            mapInfo.put("encode", "1");
            mapInfo.put("androidId", AesUtil.aesEncrypt(PhoneUtil.getAndroidId(context)));
            mapInfo.put("sdkVer", PropertiesUtil.getPropertiesValue("sdkVersionName"));
            mapInfo.put("package_name", context.getPackageName());
            map.put("extend", new Gson().toJson(mapInfo));
            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 上报（params=json），失败时重试
     */
    public static void doReport(Context context, String url, String json, String game) {
        doReport(url, json, TIMES_PUSH);
    }

    private static void doReport(final String url, final String json, final int leftTimes) {
        if (mExecutor == null) {
            mExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L,
                    TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpUtils.asyncPost(url, "params=" + json, new Callable<String>() {
                    @Override
                    public void call(String result) {
                        if (TextUtils.isEmpty(result) || result.contains("您当前网络不佳，请稍后再试")) {
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "log report result is null ! ");
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if ("success".equals(jsonObject.optString("status"))) {
                                BaseUtil.logDebugMsg(ConstantUtil.TAG, "log report success");
                            } else if (leftTimes > 0) {
                                doReport(url, json, leftTimes - 1);
                            } else {
                                BaseUtil.logDebugMsg(ConstantUtil.TAG, "log report fail " + jsonObject.optString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}
