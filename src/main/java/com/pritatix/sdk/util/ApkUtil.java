package com.pritatix.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * 宿主APK信息：版本号、版本名、应用图标
 */
public class ApkUtil {

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 应用图标的资源id
     */
    public static int getAppIcon(Context context) {
        return context.getApplicationInfo().icon;
    }
}
