package com.pritatix.sdk.util;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 读取打包在 assets/pritatix.properties 中的SDK配置（UTF-8，key=value）。
 * 须先调用 init(Context)（SDK初始化时最先调用），之后 getPropertiesValue 可在任何地方使用。
 */
public class PropertiesUtil {

    private static final String PROPERTIES_FILE = "pritatix.properties";

    /** 游戏号 */
    public static final String GAME = "game";
    /** 渠道号 */
    public static final String CHANNEL_TYPE = "channelType";
    /** 游戏名称 */
    public static final String GAME_NAME = "gameName";
    /** SDK版本名 */
    public static final String SDK_VERSION_NAME = "sdkVersionName";

    private static volatile Properties sProperties;

    /**
     * 从应用的assets读取配置文件，只读一次
     */
    public static synchronized void init(Context context) {
        if (sProperties != null) {
            return;
        }
        Properties properties = new Properties();
        try {
            InputStream in = context.getApplicationContext().getAssets().open(PROPERTIES_FILE);
            try {
                properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } finally {
                in.close();
            }
            sProperties = properties;
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "读取" + PROPERTIES_FILE + "失败", e);
        }
    }

    /**
     * 配置值，不存在（或未初始化）时返回null
     */
    public static String getPropertiesValue(String key) {
        Properties properties = sProperties;
        if (properties == null || key == null) {
            return null;
        }
        String value = properties.getProperty(key);
        return value == null ? null : value.trim();
    }

    /**
     * 按分隔符拆分的配置值，不存在时返回null
     */
    public static String[] getPropertiesValues(String key, String separator) {
        String value = getPropertiesValue(key);
        if (value == null) {
            return null;
        }
        String[] values = value.split(java.util.regex.Pattern.quote(separator));
        for (int i = 0; i < values.length; i++) {
            values[i] = values[i].trim();
        }
        return values;
    }
}
