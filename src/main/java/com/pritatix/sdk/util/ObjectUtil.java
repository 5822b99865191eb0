package com.pritatix.sdk.util;

/**
 * 对象工具
 */
public class ObjectUtil {

    /**
     * 对象（Map或Bean）转JSON
     */
    public static String toJson(Object obj) {
        return JsonUtil.getInstance().toJson(obj);
    }
}
