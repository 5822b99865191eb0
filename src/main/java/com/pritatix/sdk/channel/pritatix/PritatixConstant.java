/*
 * Holds the string constants this channel shares: a path segment for pages, HTML page file names,
 * endpoint paths (three of which PritatixSdkUser appends to configured base URLs), and the names
 * of local cache files.
 */
package com.pritatix.sdk.channel.pritatix;

public class PritatixConstant {

    // 创建页面通用标识
    public static final String OVERSEA = "oversea/";

    // 页面路径
    public static final String PAGE_URL_ACCOUNT_CENTER = "account_center.html";
    public static final String PAGE_URL_GUEST_ACCOUNT_CENTER = "guest_account_center.html";
    public static final String PAGE_URL_PROTOCOL = "protocol.html";
    // 自动登录校验接口
    public static final String PRITATIX_CHECKLOGIN = "/login/sdk_check_login";
    // 账号登录接口
    public static final String PRITATIX_LOGIN = "/login/sdk_login";
    // 快速注册
    public static final String PRITATIX_FAST_REGISTER = "/sdk/register/guest_register";
    // 获取账号绑定手机号信息
    public static final String PRITATIX_GET_BIND_PHONE = "/terrace/mobile/getPhoneBindMessage.do";

    // 公告缓存文件
    public static final String NOTICE_FILE_NAME = "lt_notice_data";
    // 无密码数据缓存文件
    public static final String NO_PWD_FILE_NAME = "no_pwd_data";

}
