/*
 * Keeps three fixed key strings in private constants and exposes each only through its own static
 * accessor, so callers never reach the fields directly.
 */
package com.pritatix.sdk;

/**
 * 本版本的密钥（明文常量）
 */
public class SocketHelper {

    private static final String KEY_1 = "ptx3Kq8Lm2Vw9Rz4";
    private static final String KEY_4 = "ptxPayOrd7Hn5Ts1";
    private static final String KEY_5 = "ptxShushu6Bc0Yj8";

    /**
     * 主签名密钥（BaseConstantUtil.G_1）
     */
    public static String G1() {
        return KEY_1;
    }

    /**
     * 默认支付订单密钥
     */
    public static String G4() {
        return KEY_4;
    }

    /**
     * 数数上报账号名哈希盐值
     */
    public static String G5() {
        return KEY_5;
    }
}
