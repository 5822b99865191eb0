package com.sobot.chat.utils;

import android.content.Context;

/**
 * Stand-in for the Sobot SDK's preference helper: values go to the SharedPreferences "sobot_config".
 */
public class SharedPreferencesUtil {

    private static final String NAME = "sobot_config";

    public static void saveBooleanData(Context context, String key, boolean value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
