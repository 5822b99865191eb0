package com.pritatix.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.LogMonitor;

import org.json.JSONObject;

import java.util.Map;

/**
 * 日志监测上报（公共数据与 LogMonitor 相同）
 */
public class LogReportHttpUtils {

    /** 失败重试次数 */
    private static final int TIMES_PUSH = 3;

    /**
     * 日志监测接口公共数据
     *
     * @param game         游戏编码（用于签名）
     * @param cpsNo        游戏编码
     * @param appChannelNo 渠道号
     * @return 参数，异常时返回 null
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getSDKParams(Context context, String game, String cpsNo, String appChannelNo) {
        return LogMonitor.getSDKParams(context, game, cpsNo, appChannelNo);
    }

    /**
     * 上报（params=json），失败时重试
     */
    public static void doReport(Context context, String url, String json, String game) {
        doReport(url, json, TIMES_PUSH);
    }

    private static void doReport(final String url, final String json, final int leftTimes) {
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
}
