package com.pritatix.sdk.util;

import android.content.Context;

/**
 * 按名称查找资源id（SDK以库的形式提供，不直接引用R）
 */
public class ResUtil {

    /**
     * @param type 资源类型，如 "id"、"layout"、"drawable"、"color"、"style"、"string"
     * @return 资源id，不存在返回0
     */
    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * 字符串资源，不存在返回空串
     */
    public static String getString(Context context, String name) {
        int id = getResId(context, "string", name);
        if (id == 0) {
            return "";
        }
        return context.getResources().getString(id);
    }

    public static int getLayoutId(Context context, String name) {
        return getResId(context, "layout", name);
    }

    public static int getMipmapId(Context context, String name) {
        return getResId(context, "mipmap", name);
    }

    public static int getId(Context context, String name) {
        return getResId(context, "id", name);
    }
}
