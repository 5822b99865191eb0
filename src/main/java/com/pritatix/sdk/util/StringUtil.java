package com.pritatix.sdk.util;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * 显示用的账号名：手机号中间4位显示为*，如 138****1234；其他账号原样显示
     */
    public static String getAccountName(String username) {
        if (username == null) {
            return "";
        }
        if (username.matches("^1\\d{10}$")) {
            return username.substring(0, 3) + "****" + username.substring(7);
        }
        return username;
    }
}
