/*
 * Builds and sends the SDK's account requests: SMS codes, code login, username checks, password
 * set and reset, guest upgrades, phone and ID-card binding, account destruction and notice text.
 * Each public method fills a parameter map, usually with the configured game value and often with
 * a lowercase MD5 sign over chosen fields, a timestamp and KEY. It then hands the map to one of
 * two private senders, with a base URL from SdkConfigManager plus a path constant. The senders
 * post through HttpUtils.asyncPost, can show and dismiss a progress tip, turn empty or
 * poor-network replies into toasts, and parse the rest with Gson into a NewBaseBean for the
 * caller's callable.
 */
package com.pritatix.sdk.channel.pritatix.model;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.NewBaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.object.MtCodeBean;
import com.pritatix.sdk.channel.pritatix.object.NoticeBean;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no instance state: every field is a static final constant and every method is static, so
 * the calls can be made in any order.
 */
public class CommonHttpService {

    /**
     * 正常返回码
     */
    public static final int NEW_STATUS_SUCCESS = 0;
    /**
     * The same success code as NEW_STATUS_SUCCESS, kept as a String.
     */
    public static final String STATUS_SUCCESS = "0";

    //签名密钥
    public static final String KEY = "SIGN_KEY_PLACEHOLDER";

    //绑定验证码类型
    public final static String BIND_ACCOUNT_SEND_CODE = "BIND";
    //绑定身份证验证码类型
    public final static String BIND_IDCARD_SEND_CODE = "BIND_ID_CARD_DYNAMIC";
    //接口返回码：已绑定
    public final static String STATUS_HAVE_BINGED = "10011";

    /**
     * These paths are relative; each is appended to getAccountUrl() or getLoginUrl() at call time,
     * so SdkConfigManager chooses the host.
     */
    private final static String GET_IDCARD_BIND_STATUS_URL = "/sdk/id_card/get_bind_status";
    private final static String BIND_IDCARD_URL = "/sdk/id_card/bind_idcard";

    //渠道绑定身份证
    private final static String CHANNEL_BIND_IDCARD_URL = "/sdk/channel/bind_idcard";

    private final static String GET_PHONE_BIND_STATUS_URL = "/sdk/phone/get_bind_status";
    private final static String BIND_PHONE_URL = "/sdk/phone/bind";
    private final static String FAST_REGISTER_URL = "/sdk/register/common";
    private final static String CHECK_USER_EXISTS_URL = "/sdk/user/check_user_exists";
    private final static String SET_PWD_URL = "/sdk/user/set_pwd";
    private final static String RESET_PWD_BY_PHONE_URL = "/sdk/user/modify_pwd";
    private final static String GUEST_BIND_IDCARD_URL = "/sdk/register/quick_upgrade";
    private final static String GUEST_BIND_ACCOUNT_URL = "/sdk/user/bind_account";
    private final static String PHONE_CODE_LOGIN_URL = "/login/sdk_code_login";
    private final static String DESTROY_ACCOUNT_RUL = "/sdk/user/destroy";

    //注销账号
    public static void destroyAccount(final Activity activity,String sid, String token,final Callable<NewBaseBean> callable) {
        // Unlike the signed calls, only game, channelNo, sid and token are sent, with no timestamp
        // or sign.
        Map paramsMap = new HashMap();
        paramsMap.put("game", PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME));
        paramsMap.put("channelNo", PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE));
        paramsMap.put("sid",sid);
        paramsMap.put("token",token);
        // A null jsonType makes startRequestTask parse the reply as NewBaseBean<Map>; no progress
        // tip is shown.
        startRequestTask(activity, paramsMap, false, null, callable, SdkConfigManager.getInstanse().getAccountUrl() + DESTROY_ACCOUNT_RUL);
    }


    // --------------------------------------------注册相关接口 开始----------------------------


    //注册\变更手机验证码接口
    public final static String REGISTER_SEND_CODE = "REGISTER_DYNAMIC";
    //修改密码时接口验证码接口（忘记密码短信）
    public final static String MODIFY_PWD_SEND_CODE = "PWD_BACK";
    //游客升级短信接口
    public final static String GUEST_UPGRADE_SEND_CODE = "GUEST_UPGRADE";
    //短信登录接口验证码
    public final static String LOGIN_MT_SEND_CODE = "LOGIN_MT";
    public final static int STATUS_LOGIN_MT = 70023;

    //------------根据短信获取验证码接口 start----------
    public final static String SMS_TYPE_MO = "mo";
    public final static String SMS_TYPE_MT = "mt";

    public static void sendPhoneMtCode(final Activity activity, Map paramsMap, boolean showProgress, final Callable callable){
        // Same endpoint as sendPhoneCode, but the reply is parsed as NewBaseBean<MtCodeBean>
        // instead of the generic map form.
        Type jsonType = new TypeToken<NewBaseBean<MtCodeBean>>(){}.getType();
        // Writes into the caller's map, so any game value the caller set is replaced by the
        // configured one.
        paramsMap.put("game", PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME));
        // SEND_CODE_URL is declared further down; a static final String constant can be used in a
        // method body wherever it is declared.
        startRequestTask(activity,paramsMap,showProgress,jsonType,callable, SdkConfigManager.getInstanse().getAccountUrl() + SEND_CODE_URL);
    }

    //------------根据短信获取验证码接口 end----------




    //------------发送验证码接口 start-----------
    private final static String SEND_CODE_URL = "/message/send_sdk_phone_code";

    public static void sendPhoneCode(final Activity activity, Map paramsMap, boolean showProgress, final Callable<NewBaseBean> callable) {
        // The caller supplies every field except game; no sign or timestamp is added here.
        paramsMap.put("game", PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME));
        // Reply is parsed as NewBaseBean<Map> because jsonType is null.
        startRequestTask(activity, paramsMap, showProgress, null, callable, SdkConfigManager.getInstanse().getAccountUrl() + SEND_CODE_URL);
    }
    //------------发送验证码接口 end-----------





    //------------手机号验证码登录接口 start----------
    public static void phoneCodeLogin(Activity activity, String uphone, String code, String type, Callable callable) {
        Date date = new Date();
        // Uses DateUtil's compact date string, not the millisecond count used by most of the
        // account calls below.
        String timestamp = DateUtil.getDateStrCompact(date);
        String game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        String channelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        // Sign is MD5 over phone, code, game, channelNo, timestamp and KEY in that order,
        // lowercased; e.g. uphone "u", code "9", game "g", channelNo "c", timestamp "t" hashes
        // "u9gct" + KEY.
        String sign = MD5Util.getMD5(uphone + code + game + channelNo + timestamp + KEY).toLowerCase();

        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("username", uphone);
        paramsMap.put("code", code);
        paramsMap.put("game", game);
        paramsMap.put("channelNo", channelNo);
        paramsMap.put("os", "1"); //平台 1：Android
        paramsMap.put("type", type);
        paramsMap.put("serial", PhoneUtil.getUniqueSerial(activity));
        paramsMap.put("versionCode", ApkUtil.getVersionCode(activity));
        // Read under the literal key "media" rather than a PropertiesUtil constant.
        paramsMap.put("media", PropertiesUtil.getPropertiesValue("media"));
        paramsMap.put("sign", sign);

        Type jsonType = new TypeToken<NewBaseBean<UserBean>>() {
        }.getType();
        // Goes through phoneLoginRequestTask with the progress tip shown; jsonType here is never
        // null, which matters because that sender hands it to Gson with no fallback.
        phoneLoginRequestTask(activity, paramsMap, true, jsonType, callable, SdkConfigManager.getInstanse().getLoginUrl() + PHONE_CODE_LOGIN_URL);
    }
    //------------手机号验证码登录接口 end----------





    //------------校验用户名是否可用 start----------
    public static void checkUserExists(Activity activity, String username, final Callable<NewBaseBean<Map>> callable) {
        // Epoch milliseconds as a decimal string, used both in the sign and in the timestamp field
        // so the two match.
        String timestamp = String.valueOf(new Date().getTime());
        // Sign pattern of the account calls: signed fields, then the timestamp, then a literal
        // "%", then KEY; e.g. username "abc" and timestamp "123" hash "abc123%" + KEY.
        String sign = MD5Util.getMD5(username + timestamp + "%" + KEY).toLowerCase();

        Map paramsMap = new HashMap();
        paramsMap.put("game", PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME));
        paramsMap.put("username", username);
        paramsMap.put("timestamp", timestamp);
        paramsMap.put("sign", sign);

        // The null jsonType yields NewBaseBean<Map>, which fits the callable's declared type.
        startRequestTask(activity, paramsMap, false, null, callable, SdkConfigManager.getInstanse().getAccountUrl() + CHECK_USER_EXISTS_URL);
    }
    //------------校验用户名是否可用 end----------




    //------------设置密码 start-----------
    public static void setPwd(Activity activity, String username, String pwd, String code, String token, final Callable<NewBaseBean> callable) {
        // The password is DES-encrypted through DesUtil first; only the encrypted form goes into
        // the map.
        String password = DesUtil.encrypt(pwd);

        // No sign or timestamp is sent; code and token go with the new password.
        Map paramsMap = new HashMap();
        paramsMap.put("game", PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME));
        paramsMap.put("username", username);
        paramsMap.put("password", password);
        paramsMap.put("code", code);
        paramsMap.put("token", token);

        startRequestTask(activity, paramsMap, false, null, callable, SdkConfigManager.getInstanse().getAccountUrl() + SET_PWD_URL);

    }

    //------------设置密码（修改密码） end-----------




    //------------忘记密码 start-------
    public static void resetPwdByPhone(Activity activity, String username, String pwd, String phone, String code, final Callable<NewBaseBean> callable) {
        String timestamp = String.valueOf(new Date().getTime());
        String game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        String password = DesUtil.encrypt(pwd);
        // The sign uses the encrypted password, the same value that is sent; phone is sent but not
        // part of the sign.
        String sign = MD5Util.getMD5(username + code + game + password + timestamp + "%" + KEY).toLowerCase();
        Map paramsMap = new HashMap();
        paramsMap.put("game", game);
        paramsMap.put("username", username);
        paramsMap.put("phone", phone);
        paramsMap.put("password", password);
        paramsMap.put("code", code);
        paramsMap.put("timestamp", timestamp);
        paramsMap.put("sign", sign);

        startRequestTask(activity, paramsMap, false, null, callable, SdkConfigManager.getInstanse().getAccountUrl() + RESET_PWD_BY_PHONE_URL);
    }

    //------------忘记密码 end-----------




    //------------游客升级身份证绑定 start-------
    public static void guestBindIdcard(Activity activity, String username, String sid, String code, String idCard, String realname, final Callable<NewBaseBean> callable) {
        String timestamp = String.valueOf(new Date().getTime());
        String game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        // Sign covers username, code, game, idCard and timestamp; sid and realname are sent but
        // not signed.
        String sign = MD5Util.getMD5(username + code + game + idCard + timestamp + "%" + KEY).toLowerCase();
        Map paramsMap = new HashMap();
        paramsMap.put("game", game);
        paramsMap.put("username", username);
        paramsMap.put("sid", sid);
        paramsMap.put("code", code);
        paramsMap.put("idCard", idCard);
        paramsMap.put("realname", realname);
        paramsMap.put("timestamp", timestamp);
        paramsMap.put("sign", sign);

        startRequestTask(activity, paramsMap, false, null, callable, SdkConfigManager.getInstanse().getAccountUrl() + GUEST_BIND_IDCARD_URL);

    }

    //------------游客绑定账号 start-------
    public static void guestBindAccount(Activity activity, String username, String sid, String game, String code, final Callable<NewBaseBean> callable) {
        String timestamp = String.valueOf(new Date().getTime());
        // Here game comes from the caller, not from properties, and the sign covers only username,
        // sid and timestamp.
        String sign = MD5Util.getMD5(username + sid + timestamp + "%" + KEY).toLowerCase();
        Map paramsMap = new HashMap();
        paramsMap.put("username", username);
        paramsMap.put("sid", sid);
        paramsMap.put("game", game);
        paramsMap.put("code", code);
        // Adds the device serial from PhoneUtil, which is not part of the sign.
        paramsMap.put("serial", PhoneUtil.getUniqueSerial(activity));
        paramsMap.put("timestamp", timestamp);
        paramsMap.put("sign", sign);

        startRequestTask(activity, paramsMap, false, null, callable, SdkConfigManager.getInstanse().getAccountUrl() + GUEST_BIND_ACCOUNT_URL);
    }

    //------------游客绑定账号 end-----------





    //--------------------------------------------注册相关接口 结束----------------------------


    //--------------------------------------------绑定手机相关接口 开始----------------------------

    //查询绑定手机接口     查询是否绑定手机时，账号名，签名，时间戳
    public static void getPhoneBindStatus(Activity activity, String username, final Callable callable) {
        String timestamp = String.valueOf(new Date().getTime());
        // Same sign pattern as checkUserExists: username, timestamp, "%", KEY.
        String sign = MD5Util.getMD5(username + timestamp + "%" + KEY).toLowerCase();
        Map paramsMap = new HashMap();
        paramsMap.put("game", PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME));
        paramsMap.put("username", username);
        paramsMap.put("timestamp", timestamp);
        paramsMap.put("sign", sign);

        // Parsed as NewBaseBean<Map>, so the bind status comes back as map entries.
        startRequestTask(activity, paramsMap, false, null, callable, SdkConfigManager.getInstanse().getAccountUrl() + GET_PHONE_BIND_STATUS_URL);
    }

    //绑定手机接口     绑定手机时，账号名，手机号，验证码，签名，时间戳
    public static void bindPhone(Activity activity, String username, String phone, String code, final Callable<NewBaseBean> callable) {
        String timestamp = String.valueOf(new Date().getTime());
        String game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        // Sign order is username, code, game, phone, timestamp, "%", KEY; changing the order
        // changes the hash.
        String sign = MD5Util.getMD5(username + code + game + phone + timestamp + "%" + KEY).toLowerCase();

        Map paramsMap = new HashMap();
        paramsMap.put("game", game);
        paramsMap.put("username", username);
        paramsMap.put("phone", phone);
        paramsMap.put("code", code);
        paramsMap.put("timestamp", timestamp);
        paramsMap.put("sign", sign);

        startRequestTask(activity, paramsMap, false, null, callable, SdkConfigManager.getInstanse().getAccountUrl() + BIND_PHONE_URL);
    }
    //--------------------------------------------绑定手机相关接口 结束----------------------------


    //--------------------------------------------绑定身份证相关接口 start----------------------------

    //获取绑定身份证状态
    public static void getIdcardBindStatus(Activity activity, String username, final Callable<NewBaseBean> callable) {
        String timestamp = String.valueOf(new Date().getTime());
        // Same username-and-timestamp sign as the phone bind status query.
        String sign = MD5Util.getMD5(username + timestamp + "%" + KEY).toLowerCase();

        Map paramsMap = new HashMap();
        paramsMap.put("game", PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME));
        paramsMap.put("username", username);
        paramsMap.put("timestamp", timestamp);
        paramsMap.put("sign", sign);

        startRequestTask(activity, paramsMap, false, null, callable, SdkConfigManager.getInstanse().getAccountUrl() + GET_IDCARD_BIND_STATUS_URL);
    }

    //绑定身份证   系统和渠道区别请求参数字段、接口地址
    public static void bindIdCard(Activity activity, UserBean userBean, String idcard, String realname, boolean isChan, final Callable<NewBaseBean> callable) {

            // An exception while building the map is printed and swallowed, such as a null
            // userBean or, on the non-channel path, a sid that is not a decimal long. In that case
            // no request is sent and the callable is never called.
            try {
                String game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
                String channelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);

                Map paramsMap = new HashMap();
                paramsMap.put("idCard", idcard);
                paramsMap.put("realName", realname);
                paramsMap.put("channelNo", channelNo);
                paramsMap.put("game", game);
                // No timestamp or sign here; the user's token goes with the ID-card fields.
                paramsMap.put("token", userBean.getToken());


                // isChan picks both the uid encoding and the endpoint: the channel path sends the
                // sid through AesUtil.transStr as a string, the other path sends it as a Long.
                if (isChan) {
                    paramsMap.put("uid", AesUtil.transStr(String.valueOf(userBean.getSid())));//加密
                    String bindUrl = SdkConfigManager.getInstanse().getAccountUrl() + CHANNEL_BIND_IDCARD_URL;

                    startRequestTask(activity, paramsMap, false, null, callable, bindUrl);
                } else {
                    //系统uid为String类型，需要转成长整型
                    paramsMap.put("uid", Long.parseLong(userBean.getSid()));
                    String idCardBindurl = SdkConfigManager.getInstanse().getAccountUrl() + BIND_IDCARD_URL;

                    startRequestTask(activity, paramsMap, false, null, callable, idCardBindurl);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


    }

    //--------------------------------------------绑定身份证相关接口 end----------------------------

    public final static String GET_SDK_NOTICE_URL = "/login/mobile/get_sdk_notice.do";

    //获取公告文字
    public static void getNotice(Activity activity, String username, Callable callable) {
        // Compact date string from DateUtil, as in phoneCodeLogin.
        String timeStamp = DateUtil.getDateStrCompact(new Date());
        String channelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        String gameNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("username", username);
        paramsMap.put("game", gameNo);
        paramsMap.put("channelNo", channelNo);

        // Sign order here is channelNo, game, username, timestamp, KEY, which differs from
        // phoneCodeLogin's order; there is no "%" separator.
        paramsMap.put("sign", MD5Util.getMD5(channelNo + gameNo + username + timeStamp + KEY).toLowerCase());
        // The reply is parsed into NoticeBean inside NewBaseBean.
        Type jsonType = new TypeToken<NewBaseBean<NoticeBean>>() {
        }.getType();
        // The progress tip is shown, and the host comes from getLoginUrl().
        startRequestTask(activity, paramsMap, true, jsonType, callable, SdkConfigManager.getInstanse().getLoginUrl() + GET_SDK_NOTICE_URL);
    }


    /**
     * Same flow as startRequestTask, except jsonType is passed to Gson directly with no
     * NewBaseBean<Map> fallback.
     */
    private static void phoneLoginRequestTask(final Activity activity, Map paramsMap, final boolean showProgress, final Type jsonType, final Callable callable, String url) {
        if (showProgress) {
            // The tip is opened before the post so the dismiss in the reply handler pairs with it.
            ProgressUtil.showTip(activity, "");
        }
        HttpUtils.asyncPost(url, paramsMap, new Callable<String>() {
            @Override
            public void call(String obj) {
                // Dismiss runs before any early return, so every path below has already closed the
                // tip.
                if (showProgress) {
                    ProgressUtil.dismiss();
                }
                // A null or empty reply shows the network-error text plus the suffix "：-1001", and
                // the callable is not called.
                if (TextUtils.isEmpty(obj)) {
                    String nerworkError = ResUtil.getString(activity, ResId.string.lt_network_abnormal_msg);
                    nerworkError += "：-1001";
                    Toast.makeText(activity, nerworkError, Toast.LENGTH_SHORT).show();
                    return;
                }

                // A reply containing this poor-network text is shown as-is in a toast and is never
                // parsed.
                if (obj.contains("您当前网络不佳，请稍后再试")) {
                    Toast.makeText(activity, obj, Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    Gson gson = new Gson();
                    // An exception thrown by callable.call itself is also caught below and shows
                    // the data-format toast.
                    callable.call(gson.fromJson(obj, jsonType));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, ResUtil.getString(activity, ResId.string.lt_data_format_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Common sender for every request except code login; jsonType may be null.
     */
    private static void startRequestTask(final Activity activity, Map paramsMap, final boolean showProgress, final Type jsonType, final Callable callable, String url) {
        if (showProgress) {
            // Shows the tip before posting; the reply handler closes it.
            ProgressUtil.showTip(activity, "");
        }

        HttpUtils.asyncPost(url, paramsMap, new Callable<String>() {
            @Override
            public void call(String obj) {
                // Closed first so no early return leaves the tip on screen.
                if (showProgress) {
                    ProgressUtil.dismiss();
                }
                // Empty or null reply: toast with the network-error text plus "：-1001", and the
                // callable is not called.
                if (TextUtils.isEmpty(obj)) {
                    String nerworkError = ResUtil.getString(activity, ResId.string.lt_network_abnormal_msg);
                    nerworkError += "：-1001";
                    Toast.makeText(activity, nerworkError, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The poor-network reply is shown as-is in a toast and is not parsed.
                if (obj.contains("您当前网络不佳，请稍后再试")) {
                    Toast.makeText(activity, obj, Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    Gson gson = new Gson();
                    // A non-null jsonType is used as given, e.g. NewBaseBean<NoticeBean> from
                    // getNotice.
                    if (jsonType != null) {
                        callable.call(gson.fromJson(obj, jsonType));
                    } else {
                        // The anonymous TypeToken subclass keeps the generic type NewBaseBean<Map>
                        // at runtime so Gson can fill data as a map.
                        callable.call(gson.fromJson(obj, new TypeToken<NewBaseBean<Map>>() {
                        }.getType()));
                    }
                } catch (Exception e) {
                    // Gson parse errors and exceptions from the callable both end here, so the
                    // callable gets nothing and the user sees the data-format toast.
                    e.printStackTrace();
                    Toast.makeText(activity, ResUtil.getString(activity, ResId.string.lt_data_format_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
