package com.pritatix.sdk.util;

/**
 * 输入校验
 */
public class PreCheck {

    /**
     * 任一参数为null、空串或只含空白时返回true
     */
    public static boolean isAnyBlank(String... strs) {
        if (strs == null) {
            return true;
        }
        for (String str : strs) {
            if (str == null || str.trim().length() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 同 isAnyBlank，另外 "null" 文本（如 String.valueOf(null)）也视为空
     */
    public static boolean isAnyBlankOrNull(String... strs) {
        if (isAnyBlank(strs)) {
            return true;
        }
        for (String str : strs) {
            if ("null".equalsIgnoreCase(str.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 大陆手机号：1开头的11位数字
     */
    public static boolean isPhoneNum(String str) {
        return str != null && str.matches("^1\\d{10}$");
    }

    /**
     * 是否全为数字
     */
    public static boolean isNum(String str) {
        return str != null && str.matches("^\\d+$");
    }

    /**
     * 身份证号格式：18位（17位数字+数字或X）或15位数字
     */
    public static boolean isIdCard(String str) {
        return str != null && str.matches("^(\\d{17}[\\dXx]|\\d{15})$");
    }

    /**
     * 密码至少包含数字、字母、标点符号中的2种
     */
    public static boolean checkPwd(String pwd) {
        if (pwd == null) {
            return false;
        }
        int kinds = 0;
        if (pwd.matches(".*\\d.*")) {
            kinds++;
        }
        if (pwd.matches(".*[a-zA-Z].*")) {
            kinds++;
        }
        if (pwd.matches(".*\\p{Punct}.*")) {
            kinds++;
        }
        return kinds >= 2;
    }

    /**
     * 密码只能由数字、字母、英文标点符号组成（不含空格、中文等特殊字符）
     */
    public static boolean checkPwdChars(String pwd) {
        return pwd != null && pwd.matches("^[0-9a-zA-Z\\p{Punct}]*$");
    }
}
