package com.pritatix.sdk.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 系统、进程相关工具
 */
public class SystemUtils {

    /**
     * 包名对应的应用进程是否存活
     */
    public static boolean isAppAlive(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        if (processInfos == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.processName != null && info.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
