package com.pritatix.sdk.util;

import android.util.Log;

/**
 * 通用工具：日志、防重复点击、官方渠道判断
 */
public class BaseUtil {

    /** 官方渠道号 */
    private static final String OFFICIAL_CHANNEL_NO = "110001";
    /** 两次点击的最小间隔（毫秒） */
    private static final long FAST_CLICK_INTERVAL = 500;

    private static long sLastClickTime = 0;

    public static void logDebugMsg(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        logDebugMsg(tag, msg);
    }

    public static void logErrorMsg(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logErrorMsg(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }

    /**
     * 是否为快速重复点击：距上一次调用不足500毫秒时返回true
     */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean isFast = sLastClickTime != 0 && now - sLastClickTime < FAST_CLICK_INTERVAL;
        sLastClickTime = now;
        return isFast;
    }

    /**
     * 是否为官方渠道
     */
    public static boolean isOfficial(String channelNo) {
        return OFFICIAL_CHANNEL_NO.equals(channelNo);
    }
}
