package com.pritatix.sdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

/**
 * 设备信息及界面相关工具。需要权限或系统不再提供的信息取不到时返回空串。
 */
public class PhoneUtil {

    private static final String UNIQUE_SERIAL_KEY = "pritatix_unique_serial";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    /** 系统不允许读取MAC时返回的固定值 */
    private static final String INVALID_MAC = "02:00:00:00:00:00";

    private static String sUniqueSerial;

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * wd 游戏使用：IMEI 取不到时使用 ANDROID_ID
     */
    public static String getWdImei(Context context) {
        String imei = getImei(context);
        if (PreCheck.isAnyBlank(imei)) {
            return getAndroidId(context);
        }
        return imei;
    }

    /**
     * MAC地址：优先读取网卡，取不到时读取WifiInfo
     */
    public static String getMac(Context context) {
        String mac = getLogmonitorMac();
        if (PreCheck.isAnyBlank(mac)) {
            mac = getLocalMacAddressFromWifiInfo(context);
        }
        return mac;
    }

    /**
     * wd 游戏使用：优先读取WifiInfo，取不到时读取网卡
     */
    public static String getWdMac(Context context) {
        String mac = getLocalMacAddressFromWifiInfo(context);
        if (PreCheck.isAnyBlank(mac)) {
            mac = getLogmonitorMac();
        }
        return mac;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getLocalMacAddressFromWifiInfo(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return "";
            }
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info == null || info.getMacAddress() == null || INVALID_MAC.equals(info.getMacAddress())) {
                return "";
            }
            return info.getMacAddress();
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * 读取 wlan0 网卡的MAC地址
     */
    public static String getLogmonitorMac() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(networkInterface.getName())) {
                    continue;
                }
                byte[] bytes = networkInterface.getHardwareAddress();
                if (bytes == null || bytes.length == 0) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : bytes) {
                    if (sb.length() > 0) {
                        sb.append(":");
                    }
                    sb.append(String.format("%02X", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return androidId == null ? "" : androidId;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * 设备唯一标识：首次生成UUID后保存（SharedPreferences 及 SDK目录下的 uuid.txt），之后一直不变
     */
    public static synchronized String getUniqueSerial(Context context) {
        if (!PreCheck.isAnyBlank(sUniqueSerial)) {
            return sUniqueSerial;
        }
        String serial = (String) SharedPreferencesUtil.get(context, UNIQUE_SERIAL_KEY, "");
        if (PreCheck.isAnyBlank(serial)) {
            serial = FileUtil.loadPritatixData(BaseConstantUtil.PRITATIX_FILE_NAME_UUID);
        }
        if (PreCheck.isAnyBlank(serial)) {
            serial = UUID.randomUUID().toString().replace("-", "");
            FileUtil.savePritatixData(serial, BaseConstantUtil.PRITATIX_FILE_NAME_UUID);
        }
        serial = serial.trim();
        SharedPreferencesUtil.put(context, UNIQUE_SERIAL_KEY, serial);
        sUniqueSerial = serial;
        return serial;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSerialno() {
        try {
            String serial = Build.SERIAL;
            return serial == null ? "" : serial;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceMODEL() {
        return Build.MODEL;
    }

    /**
     * 电量，0~1
     */
    public static float getBattery(Context context) {
        try {
            Intent intent = context.getApplicationContext()
                    .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (intent == null) {
                return 0;
            }
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (level < 0 || scale <= 0) {
                return 0;
            }
            return level / (float) scale;
        } catch (Throwable e) {
            return 0;
        }
    }

    /**
     * 是否为刘海屏（需要避开顶部）
     */
    public static boolean needFitNotchInScreen(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        try {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            return insets != null && insets.getDisplayCutout() != null;
        } catch (Throwable e) {
            return false;
        }
    }

    public static int getStatusBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static void hideSoftInput(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 切换应用语言
     */
    public static void setLanguage(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * 是否安装了微信
     */
    public static boolean isWechatAvilible(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
