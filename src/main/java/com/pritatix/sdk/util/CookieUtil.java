package com.pritatix.sdk.util;

/**
 * 登录状态及支付请求的校验串
 */
public class CookieUtil {

    /**
     * 登录校验串：MD5(username + sid + key)
     */
    public static String encryptLoginCookie(String username, String sid, String key) {
        return MD5Util.getMD5(username + sid + key);
    }

    /**
     * 支付校验串：MD5(userId#game#money#G_1)
     */
    public static String createPayCookie(String userId, String game, String money) {
        return MD5Util.getMD5(userId + "#" + game + "#" + money + "#" + BaseConstantUtil.G_1);
    }
}
