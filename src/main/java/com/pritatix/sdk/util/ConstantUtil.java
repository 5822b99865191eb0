package com.pritatix.sdk.util;

/**
 * SDK常量；其余常量见 BaseConstantUtil
 */
public class ConstantUtil {

    /** 日志TAG */
    public static final String TAG = "com.pritatix.sdk";
}
