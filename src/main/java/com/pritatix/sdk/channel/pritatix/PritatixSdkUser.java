/*
 * Runs this channel's account login, guest registration and payment requests, and reports each
 * outcome only by posting Messages to the Handler given at construction. Login and registration
 * build signed parameter maps and post them asynchronously. Each reply is parsed as a NewBaseBean
 * wrapping a UserBean, and its status code is mapped to success (what 0), failure (what 2), or,
 * for status 10019, a pay-before-login reminder that can lead to payLogin, which pays and then
 * retries the login. Payment results go out as what 5 or 6, and quit goes out as 8. Login waits,
 * retrying every second, until SdkConfigManager has a login URL.
 */
package com.pritatix.sdk.channel.pritatix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.NewBaseBean;
import com.pritatix.sdk.bean.PayLoginBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.pay.IPayCallback;
import com.pritatix.sdk.pay.PritatixPay;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.CookieUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.ObjectUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PritatixSdkUser {

    /**
     * Source of string resources, device identifiers and the version code, and the host Activity
     * for the payment flow.
     */
    private Activity mActivity;
    /**
     * Receives every result: what 0 is login success, 2 login failure, 5 pay success, 6 pay
     * failure, 8 quit, and 12 is sent just before a pay-login reminder. It also runs the delayed
     * retry while the login URL is missing.
     */
    private Handler mHandler;

    public PritatixSdkUser(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }


    /**
     * Manual login entry. It trims both inputs and DES-encrypts the password. If encryption yields
     * an empty string, it reports failure -3 without sending any request. A null username or pwd
     * throws on trim.
     */
    public void doSdkLogin(String username, String pwd) {
        UserBean userBean = new UserBean();
        userBean.setUsername(username.trim());
        String userPwd = DesUtil.encrypt(pwd.trim());
        if (TextUtils.isEmpty(userPwd)) {
            loginFailNotify("-3", ResUtil.getString(mActivity, "lt_encrypt_fail_msg"), false);
            return;
        }
        userBean.setUserpwd(userPwd);
        doSdkLogin(userBean, false);
    }

    /**
     * Shared by manual and auto login. While the config has no login URL, it reposts itself on the
     * Handler every 1000 ms with no retry limit. Once the URL is set, it uses the check-login path
     * for auto login and the plain login path otherwise.
     */
    public void doSdkLogin(final UserBean bean, final boolean isAutoLogin) {
        String url;
        if (SdkConfigManager.getInstanse().getLoginUrl() == null) {
            // 登录地址尚未就绪，稍后重试
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doSdkLogin(bean, isAutoLogin);
                }
            }, 1000);
        } else {
            url = SdkConfigManager.getInstanse().getLoginUrl() + PritatixConstant.PRITATIX_LOGIN;
            if (isAutoLogin) {
                url = SdkConfigManager.getInstanse().getLoginUrl() + PritatixConstant.PRITATIX_CHECKLOGIN;
            }
            Map<String, Object> loginParams = getLoginParam(bean, isAutoLogin);
            handleLogin(url, loginParams, isAutoLogin);
        }
    }

    /**
     * 组装登录参数
     */
    public Map getLoginParam(UserBean bean, boolean isAutoLogin) {
        Map map = new HashMap<>();
        String username = bean.getUsername();
        String userpwd = bean.getUserpwd();
        String game = SdkConfigManager.getInstanse().getGame();
        String loginChannelNo = SdkConfigManager.getInstanse().getChannelNo();
        String date = DateUtil.getDateStrCompact(new Date());

        map.put("username", username);
        map.put("userpwd", bean.getUserpwd());
        map.put("game", game);
        map.put("channelNo", loginChannelNo);
        map.put("versionCode", ApkUtil.getVersionCode(mActivity));
        map.put("serial", PhoneUtil.getUniqueSerial(mActivity));
        map.put("checkAuth", "1");
        map.put("os", "1"); // 0 ios 1 安卓
        String sign;
        if (isAutoLogin) {
            String sid = bean.getSid();
            map.put("sid", sid);
            map.put("token", bean.getToken());
            sign = MD5Util.getMD5(username + sid + game + loginChannelNo + date + BaseConstantUtil.G_1).toLowerCase();
        } else {
            sign = MD5Util.getMD5(username + userpwd + game + loginChannelNo + date + BaseConstantUtil.G_1).toLowerCase();
        }
        map.put("sign", sign);
        return map;
    }

    //处理登录
    private void handleLogin(String url, final Map<String, Object> params, final boolean isAutoLogin) {
        // String.valueOf turns a missing entry into the text "null", not a null reference.
        final String username = String.valueOf(params.get("username"));
        final String userpwd = String.valueOf(params.get("userpwd"));

        ProgressUtil.showTip(mActivity, "");
        HttpUtils.asyncPost(url, params, new Callable<String>() {
            @Override
            public void call(String data) {
                ProgressUtil.dismiss();
                // A blank reply counts as a network error and is reported as -3 with the suffix
                // -1001 on the message.
                if (PreCheck.isAnyBlank(data)) {
                    String memo = ResUtil.getString(mActivity, ResId.string.lt_network_abnormal_msg) + "：-1001";
                    loginFailNotify("-3", memo, isAutoLogin);
                    return;
                }
                // A reply containing the server's "poor network, try later" text is passed through
                // unchanged as the failure memo.
                if (data.contains("您当前网络不佳，请稍后再试")) {
                    loginFailNotify("-3", data, isAutoLogin);
                    return;
                }
                Type type = new TypeToken<NewBaseBean<UserBean>>() {
                }.getType();
                // A null result means the body did not match the envelope, and it is reported as a
                // data format error.
                NewBaseBean<UserBean> baseBean = JsonUtil.getInstance().fromJson(data, type);
                if (baseBean == null) {
                    loginFailNotify("-3", ResUtil.getString(mActivity, "lt_data_format_msg"), isAutoLogin);
                    return;
                }
                int code = baseBean.getStatus();
                // Statuses 0 and 9 both count as success. Status 0 is stored on the user as "1"
                // and 9 stays "9", so receivers can tell them apart.
                if (code == 0 || code == 9) {
                    if (!isAutoLogin) {
                        SdkConfigManager.getInstanse().firstLoginLog(mActivity, "10");
                    }
                    UserBean userBean = baseBean.getData();
                    // A success status that carries no data is reported as -4.
                    if (userBean == null) {
                        loginFailNotify("-4", ResUtil.getString(mActivity, "lt_login_fail_msg"), isAutoLogin);
                        return;
                    }
                    userBean.setUsername(username);
                    userBean.setUserpwd(userpwd);
                    // After a manual login, the account is marked as having a password set, and a
                    // fast (guest) account is saved again as the local guest user.
                    if (!isAutoLogin) {
                        userBean.setIsSetPwd(1);
                        if ("1".equals(userBean.getIsFast())) {
                            PritatixUserManager.getInstance().saveGuestUser(userBean);
                        }
                    }
                    if (code == 0) {
                        userBean.setStatus("1");
                    } else {
                        userBean.setStatus(String.valueOf(code));
                    }
                    loginSuccessNotify(userBean, false, false, isAutoLogin);
                } else if (code == 10019) {// 10019 支付登录
                    UserBean userBean = baseBean.getData();
                    if (userBean == null) {
                        loginFailNotify("-4", ResUtil.getString(mActivity, "lt_login_fail_msg"), isAutoLogin);
                        return;
                    }
                    mHandler.sendEmptyMessage(12);
                    if (userBean.getUsername().equals(PritatixUserManager.getInstance().getGuestUserName())
                            || "1".equals(userBean.getIsFast())) {
                        PritatixUserManager.getInstance().remindPayLogin(mActivity, userBean, baseBean.getMessage(), isAutoLogin, true);
                    } else {
                        PritatixUserManager.getInstance().remindPayLogin(mActivity, userBean, baseBean.getMessage(), isAutoLogin, false);
                    }
                } else {
                    // 删除本地保存的该账号
                    if (code == 10001) {
                        PritatixUserManager.getInstance().deleteByUsername(mActivity, username);
                    }
                    loginFailNotify("-1", baseBean.getMessage(), isAutoLogin);
                }
            }
        });
    }

    /**
     * 支付登录
     */
    public void payLogin(String msg, final UserBean userBean, final boolean isAutoLogin) {
        PayLoginBean payLoginBean = new Gson().fromJson(msg, PayLoginBean.class);
        JSONObject itemObj;
        try {
            itemObj = new JSONObject();
            itemObj.put("game", userBean.getGame());
            itemObj.put("username", userBean.getUsername());
            itemObj.put("money", payLoginBean.getAmount());
            itemObj.put("isPayLogin", payLoginBean.getMsg());
            PritatixPay.getInstance().pay(mActivity, getPayParams(itemObj.toString()), new IPayCallback() {
                @Override
                public void success() {
                    PritatixSdkUser.this.doSdkLogin(userBean, isAutoLogin);
                }

                @Override
                public void fail(String msg) {
                    loginFailNotify("10019", ResUtil.getString(mActivity, "lt_pay_login_fail"), isAutoLogin);
                }
            });
        } catch (JSONException e) {
            loginFailNotify("10019", ResUtil.getString(mActivity, "lt_pay_login_fail"), isAutoLogin);
        }

    }

    // 登录成功该返回数据
    public void loginSuccessNotify(UserBean userBean, boolean isRegister, boolean isOtherWayLogin, boolean isAutoLogin) {
        Message message = mHandler.obtainMessage();
        message.obj = userBean;
        Bundle bundle = new Bundle();
        bundle.putBoolean("isRegister", isRegister);
        bundle.putBoolean("isOtherLoginWay", isOtherWayLogin);
        bundle.putBoolean("isAuto", isAutoLogin);
        message.setData(bundle);
        message.what = 0;
        mHandler.sendMessage(message);
    }

    //失败返回数据
    public void loginFailNotify(String status, String memo, boolean isAutoLogin) {
        Message msg = mHandler.obtainMessage();
        Bundle data = new Bundle();
        data.putString("status", status);
        data.putString("memo", memo);
        data.putBoolean("isAuto", isAutoLogin);
        msg.what = 2;
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    /**
     * Only logs and sends what 8; nothing is cleared here.
     */
    public void quitNotify() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "sdk主动回调退出接口");
        mHandler.sendEmptyMessage(8);
    }

    // 快速注册
    public void fastRegister(UserBean bean) {
        bean.setUrl(SdkConfigManager.getInstanse().getAccountUrl() + PritatixConstant.PRITATIX_FAST_REGISTER);
        bean.setChannelNo(SdkConfigManager.getInstanse().getChannelNo());
        Map<String, Object> map = new HashMap<>();
        String game = SdkConfigManager.getInstanse().getGame();
        String channelNo = SdkConfigManager.getInstanse().getChannelNo();
        // media comes from PropertiesUtil rather than from SdkConfigManager.
        String media = PropertiesUtil.getPropertiesValue("media");
        String timestamp = String.valueOf(new Date().getTime());
        //注册签名：game、channelNo、timestamp、%、G_1
        map.put("game", game);
        map.put("channelNo", channelNo);
        map.put("serial", PhoneUtil.getUniqueSerial(mActivity));
        map.put("phoneModel", PhoneUtil.getDeviceMODEL());
        map.put("media", media);
        map.put("versionCode", ApkUtil.getVersionCode(mActivity));
        map.put("timestamp", timestamp);
        map.put("os", "1"); // 0 ios 1 安卓
        map.put("sign", MD5Util.getMD5(game + channelNo + timestamp + "%" + BaseConstantUtil.G_1).toLowerCase());
        register(SdkConfigManager.getInstanse().getAccountUrl() + PritatixConstant.PRITATIX_FAST_REGISTER, map);
    }

    // 注册
    public void register(String url, Map<String, Object> param) {
        // Unlike login, this posts with explicit 5000, 5000 arguments and shows no progress tip.
        // The reply checks that follow match handleLogin's, always with isAuto false.
        HttpUtils.asyncPost(url, param, null, 5000, 5000, new Callable<String>() {
            @Override
            public void call(String data) {
                if (PreCheck.isAnyBlank(data)) {
                    String memo = ResUtil.getString(mActivity, ResId.string.lt_network_abnormal_msg) + "：-1001";
                    loginFailNotify("-3", memo, false);
                    return;
                }
                if (data.contains("您当前网络不佳，请稍后再试")) {
                    loginFailNotify("-3", data, false);
                    return;
                }
                Type type = new TypeToken<NewBaseBean<UserBean>>() {
                }.getType();
                NewBaseBean<UserBean> baseBean = JsonUtil.getInstance().fromJson(data, type);
                if (baseBean == null) {
                    loginFailNotify("-3", ResUtil.getString(mActivity, "lt_data_format_msg"), false);
                    return;
                }
                int code = baseBean.getStatus();
                if (code == 0 || code == 9) {
                    UserBean userBean = baseBean.getData();
                    if (userBean == null) {
                        loginFailNotify("-4", ResUtil.getString(mActivity, "lt_login_fail_msg"), false);
                        return;
                    }
                    // Unless the server confirms real-name auth with "1", the user is marked adult
                    // "2" with age 0.
                    if (!"1".equals(userBean.getRealNameAuth())) {
                        userBean.setAdult("2");
                        userBean.setAge(0);
                    }
                    if (code == 0) {
                        userBean.setStatus("1");
                    } else {
                        userBean.setStatus("9");
                    }
                    // Every successful registration is saved as the guest user and reported with
                    // isRegister true.
                    PritatixUserManager.getInstance().saveGuestUser(userBean);
                    loginSuccessNotify(userBean, true, false, false);
                } else {
                    // Registration rejections use status 2, where login rejections use -1.
                    loginFailNotify("2", baseBean.getMessage(), false);
                }
            }
        });
    }


    /**
     * Starts PritatixPay with ready-made params. On success, it reads the pay info PritatixPay
     * holds after paying and sends what 5 with the order number, money, currency and channel, plus
     * a reportData JSON of channel, product name, product id and user id. Any missing entry
     * becomes the text "null". On failure, it sends what 6 with the result message.
     */
    public void doSdkPay(Map<String, Object> params) {
        PritatixPay.getInstance().pay(mActivity, params, new IPayCallback() {
            @Override
            public void success() {
                Map<String, Object> payInfo = PritatixPay.getInstance().getPayInfo();
                Message msg = mHandler.obtainMessage();
                msg.what = 5;
                Bundle data = new Bundle();
                data.putString("pritatixNo", String.valueOf(payInfo.get("pritatixNo")));
                data.putString("money", String.valueOf(payInfo.get("money")));
                data.putString("currency", String.valueOf(payInfo.get("currency")));
                data.putString("payChannel", String.valueOf(payInfo.get("chargeChannel")));

                Map<String, String> reportInfo = new HashMap<>();
                reportInfo.put("chargeChannel", String.valueOf(payInfo.get("chargeChannel")));
                reportInfo.put("productName", String.valueOf(payInfo.get("productName")));
                reportInfo.put("productId", String.valueOf(payInfo.get("productId")));
                reportInfo.put("userId", String.valueOf(payInfo.get("userId")));
                data.putString("reportData", new Gson().toJson(reportInfo));
                msg.setData(data);
                mHandler.sendMessage(msg);
            }

            @Override
            public void fail(String msg) {
                Message msgm = mHandler.obtainMessage();
                msgm.what = 6;
                Bundle data = new Bundle();
                data.putString("resultMsg", msg);
                msgm.setData(data);
                mHandler.sendMessage(msgm);
            }
        });
    }


    /**
     * Turns the game's pay JSON into the request map.
     */
    public Map<String, Object> getPayParams(String msg) {

        Map<String, Object> msgMap = JsonUtil.getInstance().fromJson(msg, Map.class);
        String channelNo = SdkConfigManager.getInstanse().getChannelNo();
        Map<String, Object> params = new HashMap<>();
        String game = SdkConfigManager.getInstanse().getGame();
        params.put("channelNo", channelNo);
        params.put("game", game);
        params.put("imei", PhoneUtil.getImei(mActivity));
        params.put("apkSign", "");
        params.put("apkSize", 1);

        // Game code "wd" always gets the fixed product name 金元宝. Other games use the given name,
        // or the lt_product_name resource when the name is missing or empty.
        if ("wd".equals(game)) {
            params.put("productName", "金元宝");
        } else {
            Object productNameObj = msgMap.get("productName");
            if (productNameObj == null || "".equals(productNameObj)) {
                params.put("productName", ResUtil.getString(mActivity, "lt_product_name"));
            } else {
                params.put("productName", productNameObj);
            }
        }

        params.put("gameName", PropertiesUtil.getPropertiesValue("gameName"));
        // Gson reads JSON numbers as doubles, so money 6 arrives as 6.0, and 6.9 would become 6.
        // The int is written back so the sign, cookie, money and amount all use it. A missing
        // money parses "null" and throws NumberFormatException.
        msgMap.put("money", Double.valueOf(String.valueOf(msgMap.get("money"))).intValue());
        // A missing currency falls back to CNY.
        String currency = msgMap.get("currency") == null ? "CNY" : String.valueOf(msgMap.get("currency"));

        // MD5 of channelNo#game#orderId#money#G_1. Unlike the login and register signs, it is not
        // lowercased here.
        params.put("sign", MD5Util.getMD5(channelNo + "#" + game + "#" + msgMap.get("orderId") + "#" + msgMap.get("money") + "#" + BaseConstantUtil.G_1));
        params.put("cookie", CookieUtil.createPayCookie(String.valueOf(msgMap.get("userId")), game, String.valueOf(msgMap.get("money"))));
        // The logged-in user's name takes precedence over the username in the game's JSON.
        params.put("username", PritatixUserManager.getInstance().getLoginUser() != null ? PritatixUserManager.getInstance().getLoginUser().getUsername() : String.valueOf(msgMap.get("username")));
        // The game's userId is sent as both sid and userId.
        params.put("sid", msgMap.get("userId"));
        params.put("userId", msgMap.get("userId"));
        params.put("roleId", msgMap.get("roleId"));
        params.put("money", msgMap.get("money"));
        params.put("amount", msgMap.get("money"));
        params.put("currency", currency);
        params.put("gameOrderNo", msgMap.get("orderId"));
        params.put("gameArea", msgMap.get("zoneId"));
        params.put("notifyUrl", msgMap.get("notifyUri"));
        params.put("extInfo", msgMap.get("extInfo"));
        params.put("showGameArea", msgMap.get("showGameArea"));
        params.put("productId", msgMap.get("productId"));
        params.put("pageMode", msgMap.get("pageMode"));
        params.put("isPayLogin", msgMap.get("isPayLogin"));

        return params;
    }

    /**
     * 上报政策是否同意
     */
    public void reportPrivacyPolicyPermission(Map<String, String> params, final Callable callback) {
        String date = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
        params.put("updateTime", date);
        params.put("version", "1.0");
        params.put("sign", MD5Util.getMD5(date + "lt_report_log"));
        String data = String.format("params=%s", ObjectUtil.toJson(params));
        final String url = SdkConfigManager.getInstanse().getLogmonitorUrl() + "/api/log_report!gdprAgreeLog.action";

        HttpUtils.asyncPost(url, data, new Callable<String>() {
            @Override
            public void call(String result) {
                if (PreCheck.isAnyBlank(result)) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "reportPrivacyPolicyPermission fail");
                } else {
                    BaseBean baseBean = JsonUtil.getInstance().fromJson(result, BaseBean.class);
                    if (baseBean != null && "success".equals(baseBean.getStatus())) {
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "reportPrivacyPolicyPermission success");
                    } else {
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "reportPrivacyPolicyPermission fail");
                    }
                }
                if (callback != null) {
                    callback.call(null);
                }
            }
        });
    }

}
