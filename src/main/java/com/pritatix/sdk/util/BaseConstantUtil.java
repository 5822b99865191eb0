/*
 * Gathers the SDK's shared constants: handler message codes, outcome and status strings, file
 * names, server paths, timeouts, orientation modes and login status codes. Most are compile-time
 * finals. Several are plain mutable statics, and G_1 is computed by SocketHelper.G1() during class
 * initialisation. Address values come in two forms: relative paths starting with "/" and opaque
 * encoded strings.
 */
package com.pritatix.sdk.util;

import com.pritatix.sdk.SocketHelper;

/**
 * Every member is static. The MSG_* message codes are MSG_LOGIN_SUCCESS at 0 and the rest from 2
 * to 16, with no code 1.
 */
public class BaseConstantUtil {

    /** 登录失败 */
    public final static int MSG_LOGIN_FAIL = 2;
    /** 获取订单成功 */
    public final static int MSG_ORDER_GENERATE_SUCCESS = 3;
    /** 获取订单失败 */
    public final static int MSG_ORDER_GENERATE_FAIL = 4;
    /** 支付成功 */
    public final static int MSG_PAY_SUCCESS = 5;
    /** 支付失败 */
    public final static int MSG_PAY_FAIL = 6;
    /** 登出 */
    public final static int MSG_LOGOUT = 7;
    /** 退出 */
    public final static int MSG_QUIT = 8;
    /** 展示悬浮窗 */
    public static final int MSG_NOTIFY = 9;
    /** 隐藏悬浮窗 */
    public static final int MSG_ACTION = 10;
    /** 激活失败 */
    public static final int MSG_ACTIVATE_FAIL = 11;
    /** 隐藏登陆弹窗 */
    public static final int MSG_FINISH_LOGINDIALOG = 12;
    /** 实名认证失败 */
    public static final int MSG_BIND_IDCARD_FAIL = 13;
    /** 实名通过 */
    public static final int MSG_BIND_IDCARD_SUCCESS = 14;
    //区域限制错误码
    public static final int MSG_AREA_STINT = 15;

    //账号已被停用
    public static final int MSG_ACCOUNT_STOP_USE = 16;
    /**
     * 登录成功
     */
    public final static int MSG_LOGIN_SUCCESS = 0;

    /**
     * Being final String literals, ERROR, SUCCESS and CANCEL are inlined into calling classes at
     * compile time, so changing one requires recompiling its users.
     */
    public static final String ERROR = "error";

    public static final String SUCCESS = "success";

    public static final String CANCEL = "cancel";

    public static final String PRITATIX_PREFERENCE = "pritatixConfig";

    public static final String PRITATIX_DATA_FILE_NAME = "leitingdata.txt";

    public static final String PRITATIX_FILE_NAME = "data.txt";

    public static final String PRITATIX_FILE_NAME_UUID = "uuid.txt";
    public static final String CHECK_IP_FILE = "ipCheck.txt";

    public static final String PRITATIX_FILE_PATH = "pritatixSdk";

    public static final String PROTOCOL_RECORD_FILE = "ProtocolData.txt";

    public static final String PRIVACY_RECORD_FILE = "PrivacyPolicyData.txt";

    /**
     * G_1 is not a compile-time constant, so its value comes from running SocketHelper.G1() when
     * this class is first initialised. That happens on first access to any non-inlined static
     * field here. An exception thrown there fails initialisation of the whole class.
     */
    public static final String G_1 = SocketHelper.G1();


    /**
     * RESULT, STATUS and the STATUS_* strings lack final, so they are not inlined. Any code can
     * reassign them, and every reader sees the current value.
     */
    public static String RESULT = "result";

    public static String STATUS = "status";

    /**
     * Two success markers exist and are not interchangeable: STATUS_SUCCESS is "1", while
     * SUCCESS_STATUS is "0".
     */
    public static String STATUS_SUCCESS = "1";

    public static String STATUS_NEED_ACTIVATE = "9";

    public static String STATUS_FAIL = "2";

    public static final String SUCCESS_STATUS = "0";

    /**
     * The trailing slash means a name is appended directly, e.g. "/mobile/sdk/" plus "x" gives
     * "/mobile/sdk/x".
     */
    public static final String PAGE = "/mobile/sdk/";

    /**
     * Server codes are kept as strings, so they must be compared with equals against response
     * text, not as numbers.
     */
    public static final String PWD_ERROR_TYPE = "10001";

    public static final String START_PLUG_NULL = "10";

    public static final String NOTPAY = "10019";

    public static final String UPGRADE_LOGIN_FAIL = "10024";

    public static String HTTP_RESULT_SUC = "1";

    public static final int TIMEOUT_LOGIN = 5000;

    public static final int TIMEOUT_DEFAULT = 5000;

    public final static int ORIENTATION_LANDSCAPE = 0;
    public final static int ORIENTATION_PORTRAIT = 1;
    public final static int ORIENTATION_LANDSCAPE_PORTRAIT = 2;

    /**
     * Not final, so the currency code can be reassigned at runtime.
     */
    public static String MONEY_CNY = "CNY";

    public static final String JS_OBJECT = "jsObject";


    /**
     * These paths carry no host and only form a full address once joined to one.
     */
    public static final String CREATE_ORDER_URL = "/sdk/pay!createOrder.action";
    public static final String PRITATIX_CHECK_WALLOW = "/sdk/pay!checkWallow.action";
    public static final String PRITATIX_CHECK_WALLOW_DEMO = "/terrace/phone_charge!checkWallowAccess.action";

    public static final String PRITATIX_ACTIVATE_GAME_URL = "/aes/user/activate";
    public static final String get_pay_result = "/sdk/pay!getResult.action";
    /**
     * Unlike the relative paths, these values are stored as encoded text with no readable host or
     * path, so they cannot be used as addresses as stored.
     */
    public static final String CHANNEL_REPORT_URL = "ODg6Cj290jF/9jyHyIBlUMSNAKBjGokglGCSe/f1gkFu392lGFqFO++ntOao0ungtrhBrKVncyqMtKveVSEF5fA1u27YVZvxW+RD6Vi9zOM=";
    public static final String LOGIN_BACKUP_URL1 = "0hi6OfIZ8pUoDrEyOZZXZYSGvbvTft1XwG6SjFLPlmQ=";
    public static final String LOGIN_BACKUP_URL2 = "JKtR2hBFuQHPvcwmkmfkotDsnos8zZGXLltuIvHaK2E=";
    public static final String PAY_BACKUP_URL1 = "jd5qhuy0MYUesyBcPYhuK+5PKFrIUOswRqB9OquSkyE=";
    public static final String PAY_BACKUP_URL2 = "MPRlRf6jWBZB5DxMhFnc2NGhRdcuFrmECvnaO6cW4ng=";
    public static final String PRITATIX_SDK_CONFIG_URL = "l0o+sf9jL0J6xYkhMqOHIuskVyzZ52W9hmBhoYvw9cM=";//用于获取sdk配置信息
    public static final String PRITATIX_PAY_RECORD = "/terrace/notify_back!payRecord.action";
    public static final String PRITATIX_LOGMONITOR_URL = "ODg6Cj290jF/9jyHyIBlUAGueup2F6kMRBqfDMdcwLI=";//用于发送日志
    public static final String LT_LOGOUT_URL = "Hry/SNqn/FTLgtsR5TZtaKtm5hZz4+IyGsMp34Z3FtjXS1nylDcWsq7SohlljW+h";
    public static final String LT_SURVEY_URL = "Jm9tBPZ2%2BQKWqkIxXFGz6aQqe/FaeRGahni3zrM4KEAPb%2Ba8CUSwnF85m5ws3yO9";
    public static final String LT_WEB_KF_URL = "C3vDPGE45unVk1gTBXS9xB5XP26MkZtdK7y66r17hPk8TEXw5Nds9GsEhWgz4Ei4PS85tglmEnvQxajYYwcYOQ==";
    public static final String LT_FORGET_ACCOUNT_URL = "2WhwEmQPPrtwSVDDfabpw2hhgfRn9vIM9tgRf9gKWXNCfeIbVGUJQpEHhUEel1Xw8/oKjEjCn3FlcrcwwRAmsA==";

    public static final String REPORT_VIOLATION_APP_API = "/api/plugin_check_log!report.action";
    public static final String REPORT_SIGN_KEY = "lt_report_log";
    public static final String VIOLATION_APP_INFO_URL = "QeXKdtKzTKeb5IW5sq72gWXZN8vEMZ8C8sXIWevxuhx3eSFNKvGIOrEwOjTP+PytEHp9+u5OKXUHY1CLZJkOMw==";
    public static final String LT_SDK_HELPER = "lt_sdk_helper";

    /**
     * A negative status held as a string, so it is matched by string comparison.
     */
    public static final String STATUS_CHECK_WALLOW_ACCESS_PAY_FAIL = "-13";
    /**
     * Fixed relative paths to individual article pages; each needs a host prefix.
     */
    public static final String LT_PROTOCOL_HTML = "/terrace/news/news_detail_ff80808171a5bad00171a64e53870006.html";
    public static final String LT_CHILD_PROTOCOL_HTML = "/terrace/news/news_detail_ff80808171a5bad00171a64f785b0007.html";
    public static final String LT_PRIVACY_HTML = "/terrace/news/news_detail_ff8080816f6510d4016f9e532924003e.html";
    public static final String LT_PRIVACY_PROTOCOL_HTML_URL = "gmXsjz/zBogzBob2N6RTehjD5kHFcLMaksek/LLdZL0=";

    /**
     * As an activity request code, 100 must not clash with other request codes handled by the same
     * activity.
     */
    public static final int PERMISSION_GOTO_SETTING_LOGIN_CODE = 100;

    /**
     * Login status codes run from -1 to -6, all negative. They therefore never equal any MSG_*
     * code (0 to 16) if carried in the same int.
     */
    public static final int STATUS_LOGIN_ERROR = -5;
    public static final int STATUS_LOGIN_UN_INIT = -6;
    public static final int STATUS_LOGIN_RETURN_NULL = -4;
    public static final int STATUS_LOGIN_DATA_PARSE_EXCEPTION = -3;
    public static final int STATUS_LOGIN_AUTH_CANCLE = -2;
    public static final int STATUS_LOGIN_AUTH_FAIL = -1;

    /**
     * A mutable static int starting at 0, shared by all readers and changeable by any code.
     */
    public static int REQUEST_CODE_NO_BACK = 0;

}
