package com.pritatix.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写，按默认值/值的类型（String、Integer、Boolean、Long、Float）存取；
 * 不指定文件时使用默认文件 BaseConstantUtil.PRITATIX_PREFERENCE
 */
public class SharedPreferencesUtil {

    public static Object get(Context context, String key, Object defaultValue) {
        return get(context, BaseConstantUtil.PRITATIX_PREFERENCE, key, defaultValue);
    }

    /**
     * 读取；类型由默认值决定，读取失败返回默认值
     */
    public static Object get(Context context, String fileName, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        try {
            if (defaultValue instanceof Integer) {
                return sp.getInt(key, (Integer) defaultValue);
            } else if (defaultValue instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defaultValue);
            } else if (defaultValue instanceof Long) {
                return sp.getLong(key, (Long) defaultValue);
            } else if (defaultValue instanceof Float) {
                return sp.getFloat(key, (Float) defaultValue);
            } else if (defaultValue == null) {
                return sp.getString(key, null);
            } else {
                return sp.getString(key, String.valueOf(defaultValue));
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static void put(Context context, String key, Object value) {
        put(context, BaseConstantUtil.PRITATIX_PREFERENCE, key, value);
    }

    /**
     * 保存；类型由值决定，null 删除该项
     */
    public static void put(Context context, String fileName, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }
}
