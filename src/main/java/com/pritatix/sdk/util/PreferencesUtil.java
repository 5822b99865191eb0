package com.pritatix.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 指定文件的SharedPreferences字符串读写
 */
public class PreferencesUtil {

    /**
     * 读取，不存在返回空串
     */
    public static String getPreferences(Context context, String fileName, String key) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    public static void savePreferences(Context context, String fileName, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        sp.edit().putString(key, value).apply();
    }

    public static void deletePreferences(Context context, String fileName, String key) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        sp.edit().remove(key).apply();
    }
}
