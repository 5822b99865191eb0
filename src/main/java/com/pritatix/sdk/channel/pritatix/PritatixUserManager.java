/*
 * Keeps the SDK's account state in one lazily created singleton: the logged-in UserBean in memory,
 * an AES-encrypted auto-login record in preferences, guest credentials and per-game
 * privacy-consent records in files, and saved accounts in two database helpers. Login requests,
 * results and quits are passed to the SDK user object set through setPritatixSdkUser, and the
 * login, quit and notify methods do nothing while it is unset. The remind and show methods build
 * alert dialogs or push panels onto DialogStack. Their buttons open identity-binding or password
 * presenters, return to the login panel, or report the outcome to a login listener or the SDK
 * user. The constructor loads the guest account so the history lists can leave it out from the
 * first call.
 */
package com.pritatix.sdk.channel.pritatix;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.NewBaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IOnLoginListener;
import com.pritatix.sdk.channel.pritatix.dialog.CommonLongPanelDialog;
import com.pritatix.sdk.channel.pritatix.dialog.CommonScaleDialog;
import com.pritatix.sdk.channel.pritatix.dialog.LoginIndexDialog;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.channel.pritatix.object.NoticeBean;
import com.pritatix.sdk.channel.pritatix.presenter.BindIdCardPresenter;
import com.pritatix.sdk.channel.pritatix.presenter.GuestBindIdCardPresenter;
import com.pritatix.sdk.channel.pritatix.presenter.PasswordPresenter;
import com.pritatix.sdk.channel.pritatix.view.CommonDialogFactory;
import com.pritatix.sdk.channel.pritatix.view.NoticeDialog;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.CookieUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.DbUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.FileUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PreferencesUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.util.UserNameDbUtil;
import com.pritatix.sdk.view.CustomAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PritatixUserManager {

    /**
     * Name of the preferences file that holds the encrypted auto-login record under
     * AUTO_LOGIN_USER.
     */
    private static final String CONFIG_FILE_NAME = "leitingdemo";
    private static final String AUTO_LOGIN_USER = "autoLoginUser";

    /**
     * Created on the first getInstance call, with no locking.
     */
    private static PritatixUserManager _instance;

    private static final String GUEST_STORE_FILE = ".leitingdemo.data";

    private boolean isOldGuestFormat = false;

    /**
     * Cached guest credentials, filled by packageInof while loading and by saveGuestUser while
     * saving. getUserHistory and getUserHistoryList use mGuestName to drop the guest from account
     * lists.
     */
    private String mGuestName;

    private String mGuestPwd;

    /**
     * Current session user. It is null before login and after userLogout, and saveNewUser fills it
     * in place.
     */
    private UserBean mUserBean;
    private PritatixSdkUser mPritatixSdkUser;

    private CommonScaleDialog guestCenterDialog;

    /**
     * Flag that is only stored and read here, through setChannelLogin and isChannelLogin.
     */
    private boolean mIsChannelLogin = false;

    /**
     * Built once, with the activity of the first showLoginIndexDialog call, and reused on later
     * calls.
     */
    private LoginIndexDialog loginIndexDialog;

    public static PritatixUserManager getInstance() {
        if (_instance == null) {
            _instance = new PritatixUserManager();
        }
        return _instance;
    }

    private PritatixUserManager() {
        // Loading here fills mGuestName before any history list is built, so the guest is filtered
        // out from the first call.
        loadGuestUser(); // 初始化游客信息
    }

    public void setPritatixSdkUser(PritatixSdkUser pritatixSdkUser) {
        this.mPritatixSdkUser = pritatixSdkUser;
    }

    /**
     * A session counts as logged in only when username, sid and checkStr are all non-blank and
     * checkStr equals the cookie recomputed from username, sid and G_1. saveNewUser stores exactly
     * that cookie, so its beans pass. A bean set through setUserBean passes only if it already
     * carries a matching checkStr.
     */
    public boolean isUserLogin() {
        if (mUserBean == null) {
            return false;
        }
        if (PreCheck.isAnyBlank(mUserBean.getUsername(), mUserBean.getSid(),
                mUserBean.getCheckStr())) {
            return false;
        }

        String cookie = CookieUtil.encryptLoginCookie(mUserBean.getUsername(),
                mUserBean.getSid(), BaseConstantUtil.G_1);
        return mUserBean.getCheckStr().equals(cookie);
    }

    /**
     * Reads the guest file again on every call rather than using the cached name. It throws if
     * currentUsername is null and a guest exists.
     */
    public boolean isGuestUser(String currentUsername) {
        UserBean userBean = loadGuestUser();
        return userBean != null && currentUsername.equals(userBean.getUsername());
    }

    public void saveLoginUser(Activity activity, UserBean userBean) {
        DbUtil.defaultDB().newUserLogin(activity, userBean);
    }

    /**
     * Copies the server's login result into the existing session bean, creating one only if none
     * exists, so other holders of mUserBean see the update. userId is taken from sid, and checkStr
     * is recomputed so that isUserLogin accepts the bean.
     */
    public void saveNewUser(Activity activity, UserBean newUserBean) {
        if (mUserBean == null) {
            mUserBean = new UserBean();
        }
        mUserBean.setGame(SdkConfigManager.getInstanse().getGame());
        mUserBean.setToken(newUserBean.getToken());
        mUserBean.setTimestamp(newUserBean.getTimestamp());
        mUserBean.setUsername(newUserBean.getUsername());
        mUserBean.setSid(newUserBean.getSid());
        mUserBean.setUserId(newUserBean.getSid());
        mUserBean.setIsFast(newUserBean.getIsFast()); // 是否为游客登录
        mUserBean.setStatus(newUserBean.getStatus());
        mUserBean.setMessage(newUserBean.getMessage());
        mUserBean.setRealNameAuth(newUserBean.getRealNameAuth());
        mUserBean.setAdult(newUserBean.getAdult());
        mUserBean.setAge(newUserBean.getAge());
        mUserBean.setChannelNo(newUserBean.getChannelNo());
        mUserBean.setBind(newUserBean.getBind());
        mUserBean.setRegistTime(newUserBean.getRegistTime());
        mUserBean.setCode(newUserBean.getCode());
        mUserBean.setIsSetPwd(newUserBean.getIsSetPwd());
        mUserBean.setIsRegister(newUserBean.getIsRegister());
        mUserBean.setUsableTime(newUserBean.getUsableTime());
        mUserBean.setDestroyTip(newUserBean.getDestroyTip());
        mUserBean.setTip(newUserBean.getTip());
        mUserBean.setNoticeId(newUserBean.getNoticeId());
        mUserBean.setShowProtocol(newUserBean.getShowProtocol());
        mUserBean.setCheckStr(CookieUtil.encryptLoginCookie(mUserBean.getUsername(), mUserBean.getSid(),
                BaseConstantUtil.G_1));

        // Only username, password, timestamp, token and sid are kept for auto-login. If JSON
        // building or AES encryption throws, the string stays null and the previous preference
        // entry is left as it was.
        String loginUserStr = null;
        try {
            JSONObject loginJsonMap = new JSONObject();
            loginJsonMap.put("username", newUserBean.getUsername());
            loginJsonMap.put("userpwd", newUserBean.getUserpwd());
            loginJsonMap.put("timestamp", newUserBean.getTimestamp());
            loginJsonMap.put("token", newUserBean.getToken());
            loginJsonMap.put("sid", newUserBean.getSid());

            loginUserStr = AesUtil.encrypt(loginJsonMap.toString());
        } catch (Exception e) {
        }

        if(!TextUtils.isEmpty(loginUserStr)){
            //存本地
            PreferencesUtil.savePreferences(activity, CONFIG_FILE_NAME, AUTO_LOGIN_USER, loginUserStr);
        }
    }

    public void updateUserAccount(Activity activity, UserBean bindUserBean) {
        //存本地
        saveNewUser(activity, bindUserBean);
    }

    /**
     * Prefers the encrypted preference record and rebuilds a bean from its five fields. If that
     * record is missing or fails to decrypt or parse, the code falls back to the database. It
     * passes a fresh bean to isUserLogin and returns it only when that reports true, otherwise
     * null.
     */
    public UserBean getAutoLoginUser(Activity activity) {
        String autoUser = PreferencesUtil.getPreferences(activity, CONFIG_FILE_NAME, AUTO_LOGIN_USER);
        if (!TextUtils.isEmpty(autoUser)) {
            try {
                String dataStr = AesUtil.decrypt(autoUser);
                JSONObject json = new JSONObject(dataStr);
                UserBean userBean = new UserBean();
                userBean.setUsername(json.optString("username"));
                userBean.setUserpwd(json.optString("userpwd"));
                userBean.setTimestamp(json.optString("timestamp"));
                userBean.setToken(json.optString("token"));
                userBean.setSid(json.optString("sid"));
                return userBean;
            } catch (Exception e) {
            }
        }
        UserBean userBean = new UserBean();
        boolean userLoginNew = DbUtil.defaultDB().isUserLogin(activity, userBean);
        if (userLoginNew) {
            return userBean;
        }
        return null;
    }

    public UserBean getLoginUser() {
        return mUserBean;
    }

    public void setUserBean(UserBean userBean) {
        this.mUserBean = userBean;
    }

    /**
     * Clears all three copies of the session: the auto-login preference, the database login state
     * and the in-memory bean. The guest file and privacy records are kept.
     */
    public void userLogout(Activity activity) {
        PreferencesUtil.deletePreferences(activity, CONFIG_FILE_NAME, AUTO_LOGIN_USER);
        DbUtil.defaultDB().userLogout(activity);
        mUserBean = null;
    }

    /**
     * 游客帐号存储
     *
     * @param userBean
     */
    public void saveGuestUser(UserBean userBean) {

        // Resets the old-format flag and writes the guest as AES-encrypted JSON to the new-format
        // file. The cache is updated only after the write succeeds, and any failure is printed and
        // ignored.
        try {
            isOldGuestFormat = false;

            JSONObject jsonMap = new JSONObject();
            jsonMap.put("username", userBean.getUsername());
            jsonMap.put("userpwd", userBean.getUserpwd());

            String guestString = AesUtil.encrypt(jsonMap.toString());
            FileUtil.savePritatixData(guestString, "leitingdata.txt");

            mGuestName = userBean.getUsername();
            mGuestPwd = userBean.getUserpwd();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 封装游客信息
     *
     * @param info
     * @return
     * @throws Exception
     */
    private UserBean packageInof(String info) throws Exception {
        // Side effect: also refreshes the cached guest name and password. Every guest bean built
        // here is marked isFast "1".
        JSONObject jsonObj = new JSONObject(info);
        mGuestName = jsonObj.optString("username");
        mGuestPwd = jsonObj.optString("userpwd");
        UserBean user = new UserBean();
        user.setUsername(mGuestName);
        user.setUserpwd(mGuestPwd);
        user.setIsFast("1");
        return user;
    }

    /**
     * 游客帐号获取
     *
     * @return
     */
    public UserBean loadGuestUser() {
        // The new AES file wins whenever it decrypts to non-empty text. The older DES file is
        // tried only otherwise, with a key built from G_1, the device model and the serial, so
        // that file can only be read back on the same device. Any exception ends the search and
        // returns null.
        try {
            // 新格式文件（saveGuestUser 保存的）优先，没有时再读旧格式
            String newGuestString = FileUtil.loadPritatixData("leitingdata.txt");
            if (newGuestString != null && !newGuestString.equals("")) {
                String decrypt = AesUtil.decrypt(newGuestString);
                if (decrypt != null && !decrypt.equals("")) {
                    return packageInof(decrypt);
                }
            }

            String guestString = FileUtil.loadPritatixData("data.txt");
            if (guestString != null && !guestString.equals("")) {
                String decrypt = DesUtil.decrypt(guestString, BaseConstantUtil.G_1 + PhoneUtil.getDeviceMODEL()
                        + PhoneUtil.getSerialno());
                if (decrypt != null && !decrypt.equals("")) {
                    return packageInof(decrypt);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the cached name when present. Otherwise it loads from file and caches the result,
     * and it returns null when no guest exists.
     */
    public String getGuestUserName() {
        if (!TextUtils.isEmpty(mGuestName)) {
            return mGuestName;
        }
        UserBean userBean = loadGuestUser();
        if (userBean != null) {
            mGuestName = userBean.getUsername();
        }
        return mGuestName;
    }

    /**
     * Builds a registration request with game, device and app details only. It has no username or
     * password; those come back from the server.
     */
    public UserBean createGuestUser(Activity activity) {
        UserBean userBean = new UserBean();
        userBean.setGame(SdkConfigManager.getInstanse().getGame());
        userBean.setImei(PhoneUtil.getImei(activity));
        userBean.setPhoneModel(Build.MODEL);
        userBean.setOs("1");
        userBean.setSerial(PhoneUtil.getUniqueSerial(activity));
        userBean.setMedia(PropertiesUtil.getPropertiesValue("media"));
        userBean.setVersionCode(ApkUtil.getVersionCode(activity));
        userBean.setVersionName(ApkUtil.getVersionName(activity));

        return userBean;
    }

    public void deleteByUsername(Activity activity, String username) {
        DbUtil.defaultDB().deleteByUsername(activity, username);
    }

    public UserBean loadUser(Activity activity, String username) {
        return DbUtil.defaultDB().queryByUsername(activity, username);
    }

    /**
     * Returns an empty string, not null, when the user is unknown or has no stored password. The
     * stored value is DES-decrypted before it is returned.
     */
    public String getPassword(Activity activity, String username) {
        String pwd = "";
        UserBean user = DbUtil.defaultDB().queryByUsername(activity, username);
        if (user != null && !TextUtils.isEmpty(user.getUserpwd())) {
            pwd = DesUtil.decrypt(user.getUserpwd());
        }
        return pwd;
    }

    /**
     * Returns null when the database gives no list, unlike getUserHistoryList, which returns an
     * empty list. The guest is removed through the iterator so that the list is not changed during
     * iteration.
     */
    public String[] getUserHistory(Activity activity) {
        List<UserBean> users = DbUtil.defaultDB().getSavedAccount(activity);
        if (users == null) {
            return null;
        }
        // 干掉游客
        if (mGuestName != null) {
            Iterator<UserBean> iterator = users.iterator();
            while (iterator.hasNext()) {
                if (mGuestName.equals(iterator.next().getUsername())) {
                    iterator.remove();
                }
            }
        }
        String[] lName = new String[users.size()];
        for (int i = 0; i < users.size(); i++) {
            lName[i] = users.get(i).getUsername();
        }
        return lName;
    }

    public List<String> getUserHistoryList(Activity activity) {
        List<UserBean> users = DbUtil.defaultDB().getSavedAccount(activity);
        List<String> userNames = new ArrayList<>();
        if (users == null) {
            return userNames;
        }
        // 除去游客账号
        for (UserBean user : users) {
            if (mGuestName != null && mGuestName.equals(user.getUsername())) {
                continue;
            }
            userNames.add(user.getUsername());
        }
        return userNames;
    }

    /**
     * Name-only history kept by UserNameDbUtil, separate from the full UserBean records in DbUtil
     * used above.
     */
    public void saveLoginUsername(Activity activity, String username) {
        UserNameDbUtil.defaultDB().newUserLogin(activity, username);
    }

    public List<String> getUsernameHistoryList(Activity activity) {
        return UserNameDbUtil.defaultDB().getSavedAccount(activity);
    }

    public void deleteUsername(Activity activity, String username) {
        UserNameDbUtil.defaultDB().deleteByUsername(activity, username);
    }

    /**
     * 游客登录成功后，弹窗提示用户绑定身份证
     */
    public void remindFastRegister(final Activity activity, final IOnLoginListener listener, final UserBean userBean, boolean isAutoLogin,
                                   final Handler handler) {
        // A non-null usableTime below 1 (for example 0) makes this a forced case. Then the server
        // tip, if present, replaces the default message, and the negative button sends the user
        // back to the login panel.
        boolean isForceUser = false;
        if (userBean.getUsableTime() != null && userBean.getUsableTime() < 1) {
            isForceUser = true;
        }

        // realNameAuth "0" selects the first toast text, and any other value selects the second.
        boolean hasRealName = "0".equals(userBean.getRealNameAuth());

        String toast = hasRealName ? SdkConfigManager.getInstanse().getResValue(activity, "lt_fast_login_toast_msg1") :
                SdkConfigManager.getInstanse().getResValue(activity, "lt_fast_login_toast_msg2");

        if (isForceUser && !TextUtils.isEmpty(userBean.getTip())){
            toast = userBean.getTip();
        }

        // Copied into an effectively final local so that the anonymous listeners below can read
        // it.
        boolean finalIsForce = isForceUser;
        CustomAlertDialog customAlertDialog = new CustomAlertDialog(activity)
                .setTitle(ResUtil.getString(activity, "lt_realname_auth"))
                .setMessage(toast)
                .setPositiveButton(ResUtil.getString(activity, "lt_register_and_auth"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                    GuestBindIdCardPresenter bindPresenter = new GuestBindIdCardPresenter(activity,
                                            userBean);
                                bindPresenter.setBackListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DialogStack.getInstance().pop(activity);
                                        // Leaving the binding screen returns to the login panel in
                                        // the forced case or while realNameAuth is still not "0".
                                        // Only a user whose value is "0" and who is not forced is
                                        // passed on to the listener.
                                        if (finalIsForce || !"0".equals(userBean.getRealNameAuth())){
                                            PritatixUserManager.getInstance().showLoginIndexDialog(activity);
                                        } else{
                                            if (listener != null) {
                                                listener.onLogin(null);
                                            }
                                        }
                                    }
                                });
                                bindPresenter.show();
                            }
                        })
                .setCancelable(false);


        // Either condition makes this label. For example, realNameAuth "2" with usableTime 5 still
        // gives it. The click handler then compares against this same literal to decide where to
        // go.
        String negativeBtnTip = isForceUser || "2".equals(userBean.getRealNameAuth()) ? "登录已有账号" : ResUtil
                .getString(activity, "lt_talk_next_time");

        customAlertDialog.setNegativeButton(negativeBtnTip, new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //登录已有账号时跳回登录首页弹窗
                if ("登录已有账号".equals(negativeBtnTip)){
                    PritatixUserManager.this.showLoginIndexDialog(activity);
                } else{
                    if (listener != null) {
                        listener.onLogin(null);
                    }
                }

            }
        });

        customAlertDialog.create().show();
    }

    /**
     * 游客获取游客的充值权限
     */
    public void remindGuestUserPay(final Activity activity, final Handler handler) {
         // Both buttons send message 6 to the handler before anything else. The positive one then
         // opens guest binding for the current session user, not for a bean passed in.
         new CustomAlertDialog(activity)
                 .setTitle(ResUtil.getString(activity, "lt_remind_text"))
                 .setMessage(SdkConfigManager.getInstanse().getResValue(activity,
                        "lt_fast_login_pay_toast_msg"))
                 .setPositiveButton(ResUtil.getString(activity, "lt_upgrade_account_text"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.sendEmptyMessage(6);
                                GuestBindIdCardPresenter bindPresenter = new GuestBindIdCardPresenter(activity,
                                        mUserBean);
                                bindPresenter.show();
                            }
                        })
                .setNegativeButton(ResUtil.getString(activity, "lt_next_time_text"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.sendEmptyMessage(6);
                            }
                        }).setCancelable(false).create().show();

    }

    public void remindRealNameAuth(final Activity activity, final IOnLoginListener listener, final UserBean userBean,
                                   final boolean isOtherLoginWay, final boolean isAutoLogin) {

        String defaultTipMsg = ResUtil.getString(activity, "lt_realname_account_toast");
        // Uses the server's re-auth tip when it is non-blank, and otherwise the default resource
        // string.
        String tipMsg = PreCheck.isAnyBlank(userBean.getReAuthTip()) ? defaultTipMsg : userBean.getReAuthTip();

        CommonScaleDialog setPwdAlert = CommonDialogFactory.getInstance().createRealNameTipDialog(activity, tipMsg, new Callable<Map<String, String>>() {
            @Override
            public void call(Map<String, String> arg) {
                    String action = arg.get("action");
                if ("submit".equals(action)) {
                    BindIdCardPresenter bindPresenter = new BindIdCardPresenter(activity, userBean, isOtherLoginWay);
                    bindPresenter.setBackListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // realNameAuth is checked again when leaving the binding screen.
                                // If it reads "0", the whole dialog stack is closed and the
                                // listener gets the login. Otherwise only the top panel is popped,
                                // so the tip panel is shown again, and a back click is reported.
                                if("0".equals(userBean.getRealNameAuth())) {
                                    DialogStack.getInstance().clear();
                                    if (listener != null) {
                                        listener.onLogin(null);
                                    }
                                } else {
                                    DialogStack.getInstance().pop(activity);
                                    //登录埋点
                                    ShushuLogHelper.getInstance().clickReport(activity, "返回");
                                }
                        }
                    });
                    bindPresenter.show();
                } else {
                    // Any action other than "submit" closes every panel. The login then goes ahead
                    // only when realNameAuth is "0", and otherwise it fails with code "-1".
                    DialogStack.getInstance().clear();
                    if("0".equals(userBean.getRealNameAuth())) {
                        if (listener != null) {
                            listener.onLogin(null);
                        }
                    } else {
                        String message = ResUtil.getString(activity, "lt_user_cancel_real_name_msg");
                        PritatixUserManager.this.mPritatixSdkUser.loginFailNotify("-1", message,
                                isAutoLogin);
                    }
                }
            }
        });
        DialogStack.getInstance().push(setPwdAlert,activity);
    }

    /**
     * 限玩提醒
     *
     * @param msg      提示信息
     * @param isGuest
     * @param userBean
     * @param handler
     */
    public void remindPayWallow(final Activity activity, String msg, final boolean isGuest, final UserBean userBean,
                                final Handler handler) {
        // Message 6 goes to the handler first. Guests always get guest binding, and others get
        // identity binding unless realNameAuth is "1" and adult is "0", in which case the click
        // does nothing more.
        CustomAlertDialog dialog = new CustomAlertDialog(activity)
                .setTitle(ResUtil.getString(activity, "lt_remind_text"))
                .setMessage(msg)
                .setPositiveButton(ResUtil.getString(activity, "lt_confirm_text"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.sendEmptyMessage(6);
                                if (isGuest) {
                                    new GuestBindIdCardPresenter(activity, mUserBean).show();
                                } else {
                                    if (!"1".equals(userBean.getRealNameAuth())) {
                                        new BindIdCardPresenter(activity, mUserBean, false).show();
                                    } else {
                                        // 未成年，且绑定了身份证时，不再进行实名认证
                                        if ("1".equals(userBean.getRealNameAuth()) && "0".equals(userBean.getAdult())) {
                                            return;
                                        } else {
                                            new BindIdCardPresenter(activity, mUserBean, false).show();
                                        }
                                    }
                                }
                            }
                        }).setCancelable(false);
        // 游客或未实名时可取消
        if (isGuest || !"1".equals(userBean.getRealNameAuth())) {
            dialog.setNegativeButton(ResUtil.getString(activity, "lt_cancel_text"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.sendEmptyMessage(6);
                        }
                    });
        }
        dialog.create().show();
    }

    /**
     * Both buttons send message 6 to the handler. Only the positive one then opens identity
     * binding for the session user.
     */
    public void remindUnAuthUserPay(final Activity activity, final Handler handler) {
        new CustomAlertDialog(activity)
                .setTitle(ResUtil.getString(activity, "lt_remind_text"))
                .setMessage(SdkConfigManager.getInstanse().getResValue(activity,
                        "lt_realname_auth_toast_msg1"))
                 .setPositiveButton(ResUtil.getString(activity, "lt_go_realname_auth_text"),
                         new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface dialog, int which) {
                                 handler.sendEmptyMessage(6);
                                 new BindIdCardPresenter(activity, mUserBean, false).show();
                             }
                         })
                .setNegativeButton(ResUtil.getString(activity, "lt_next_time_text"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.sendEmptyMessage(6);
                            }
                        }).setCancelable(false).create().show();
    }

    public void remindSetPwdAuth(final Activity activity, final IOnLoginListener listener, final UserBean userBean, final boolean isAutoLogin) {

        boolean isForceUser = false;
        // isSetPwd 3 marks the forced variant of the set-password panel. What that changes in the
        // panel is decided by the dialog factory.
        if (userBean.getIsSetPwd() == 3) {
            isForceUser = true;
        }
        CommonScaleDialog setPwdAlert = CommonDialogFactory.getInstance().createSetPwdTipDialog(activity, isForceUser, new Callable<Map<String, String>>() {
            @Override
            public void call(Map<String, String> arg) {
                String action = arg.get("action");
                // "submit" opens the password screen without closing the stack. Any other action
                // closes all panels and passes the login to the listener. Each branch reports its
                // own event.
                if ("submit".equals(action)) {
                    new PasswordPresenter(activity, userBean, "设置密码").show();
                    ShushuLogHelper.getInstance().viewReport(activity, "立即设置", "");
                } else {
                    DialogStack.getInstance().clear();
                    if (listener != null) {
                        listener.onLogin(null);
                    }
                    ShushuLogHelper.getInstance().viewReport(activity, "下次再说", "");
                }
            }
        });

        DialogStack.getInstance().push(setPwdAlert, activity);
        //登录打点
        ShushuLogHelper.getInstance().viewReport(activity, "引导设置密码", "");
    }

    /**
     * 密码泄露提示
     */
    public void passwordLeakReminder(final Activity activity,
                                     String username, final String date) {
        // Silently does nothing for an account not in the database or for a server date that
        // cannot be parsed.
        final UserBean vo = DbUtil.defaultDB().queryByUsername(activity, username);
        if (vo == null) { // 数据库数据为空
            return;
        }

        // 服务器下发的泄露密码警告日期
        Date warnEndDate = DateUtil.getDateFromString(date, "yyyy-MM-dd");
        if (warnEndDate == null) { // 服务器返回日期为空
            return;
        }
        // 本地记录的预警结束日期
        Date warnEndDate2 = DateUtil.getDateFromString(vo.getWarnEndDate(), "yyyy-MM-dd");
        // 本地预警结束日期为空或已过期时，以当前时间为准
        if (null == warnEndDate2 || warnEndDate2.before(new Date())) {
            warnEndDate2 = new Date();
        }
        // 服务器下发的警告日期晚于本地预警结束日期时，弹出密码泄露提示框
        if (warnEndDate.after(warnEndDate2)) {
            // 当前提示次数
            final int warnCount = Integer.parseInt(vo.getWarnCount());

            CustomAlertDialog dialog = new CustomAlertDialog(activity);
            dialog.setTitle(ResUtil.getString(activity, "lt_hint_text"));
            dialog.setMessage(SdkConfigManager.getInstanse().getResValue(activity,
                    "lt_password_leak_toast_msg"));
            dialog.setPositiveButton(ResUtil.getString(activity, "lt_confirm_text"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 提示次数加一并更新数据库
                            vo.setWarnCount(String.valueOf(warnCount + 1));
                            DbUtil.defaultDB().updateUserLogin(activity, vo);
                        }
                    });
            // 提示超过4次后可选择不再提醒
            if (warnCount > 4) {
                dialog.setNegativeButton(ResUtil.getString(activity, "lt_never_remind_text"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 记录预警结束日期并清零提示次数
                                vo.setWarnEndDate(date);
                                vo.setWarnCount(String.valueOf(0));
                                DbUtil.defaultDB().updateUserLogin(activity, vo);
                            }
                        });
            }
            dialog.create().show();
        } else {
            // When no warning is due, the counter goes back to 0, so a later leak date starts
            // counting from scratch.
            vo.setWarnCount(String.valueOf(0));  // 清零计数
            DbUtil.defaultDB().updateUserLogin(activity, vo);
        }
    }

    public void remindPayLogin(final Activity activity , final UserBean userBean ,final String payMessage , final boolean isAuto , boolean isGuest) {
        String positiveBtnMsg = "";
        String message = "";
        // Guest or regular wording is chosen here, and the same flag decides what the confirm
        // button does.
        if (isGuest){
            positiveBtnMsg = ResUtil.getString(activity, "lt_guest_pay_login");
            message = SdkConfigManager.getInstanse().getResValue(activity, "lt_guest_pay_login_tip");
        } else{
            positiveBtnMsg = ResUtil.getString(activity, "lt_pay_login");
            message = SdkConfigManager.getInstanse().getResValue(activity, "lt_pay_login_tip");
        }
        new CustomAlertDialog(activity)
                .setTitle(positiveBtnMsg)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(ResUtil.getString(activity, "lt_confirm_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Guests are sent to binding, and backing out of it fails the login with
                        // code "-2". Regular users are passed to payLogin with the pay message.
                        // Cancel fails with code "10019" for either kind of user.
                        if (isGuest){
                                GuestBindIdCardPresenter bindPresenter = new GuestBindIdCardPresenter(activity,
                                        userBean);
                                bindPresenter.setBackListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DialogStack.getInstance().pop(activity);
                                        String message = ResUtil.getString(activity, "lt_user_cancel_login_msg");
                                        PritatixUserManager.this.mPritatixSdkUser.loginFailNotify("-2", message, false);
                                    }
                                });
                                bindPresenter.show();
                        } else{
                            PritatixUserManager.this.mPritatixSdkUser.payLogin(payMessage,userBean, isAuto);

                        }
                    }
                }).setNegativeButton(ResUtil.getString(activity, "lt_cancel_text"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PritatixUserManager.this.mPritatixSdkUser.loginFailNotify("10019", ResUtil.getString(activity, "lt_pay_login_fail"), isAuto);
            }
        }).setCancelable(false).create().show();
    }

    /**
     * Passes the target URL, the function class name and the serialized user (empty when null) to
     * SdkActivity. The activity is started for a result with request code 1.
     */
    protected void openSDKActivity(Activity activity, String funClass, UserBean userBean, String url) {

        String userInfo = "";
        if (userBean != null) {
            userInfo = userBean.objToStr();
        }
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("objectName", funClass);
        bundle.putString("userInfo", userInfo);
        Intent intent = new Intent();
        intent.setClass(activity, SdkActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * The activity argument is not read. Like the methods below, this forwards to the SDK user and
     * does nothing when none has been set.
     */
    public void login(Activity activity, String username, String password) {
        if (mPritatixSdkUser == null) return;
        mPritatixSdkUser.doSdkLogin(username, password);
    }

    public void autoLogin(UserBean autoLoginUser) {
        if (mPritatixSdkUser == null) return;
        mPritatixSdkUser.doSdkLogin(autoLoginUser, true);
    }

    public void loginByPwd(String username, String pwd) {
        if (mPritatixSdkUser == null) return;
        mPritatixSdkUser.doSdkLogin(username, pwd);
    }

    public void initiativeQuit() {
        if (mPritatixSdkUser == null) return;
        mPritatixSdkUser.quitNotify();
    }

    /**
     * 添加隐私记录
     *
     * @param userBean
     */
    public void addAgreePrivacyPolicyRecord(UserBean userBean) {
        // The deadline is two years from now in yyyy-MM-dd. A blank sid returns before the bean is
        // touched.
        String game = SdkConfigManager.getInstanse().getGame();
        String targetFile = game + "_PrivacyPolicyData.txt";
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(new Date());
        calendar.add(Calendar.YEAR, 2);
        String deadline = DateUtil.getTimeFormat(calendar.getTime(), "yyyy-MM-dd");
        if (PreCheck.isAnyBlankOrNull(userBean.getSid())) {
            return;
        }

        // A record is the sid followed directly by the deadline, with no separator. Records are
        // joined by commas and the whole list is DES-encrypted into one per-game file. A new
        // record is appended even if one exists for the same sid.
        String privacyRecord = userBean.getSid() + deadline;
        userBean.setPrivacyEndDate(deadline);

        try {
            String originalData = FileUtil.loadPritatixData(targetFile);

            String decryptData = null;
            if (!TextUtils.isEmpty(originalData)) {
                decryptData = DesUtil.decrypt(originalData);
            }

            String data = null;
            if (!TextUtils.isEmpty(decryptData)) {
                data = decryptData + "," + privacyRecord;
            } else {
                data = privacyRecord;
            }

            data = DesUtil.encrypt(data);

            FileUtil.savePritatixData(data, targetFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 查询隐私策略的时间是否过期
     *
     * @param userBean
     * @return
     */
    public boolean isPrivacyPolicyValid(UserBean userBean) {
        Date currentDate = new Date();

        // 无效的记录
        boolean invalidRecord = false;
        // A future end date on the bean answers at once. A past one is cleared and the file record
        // is then removed below. No date at all means the file must be looked up.
        if (!TextUtils.isEmpty(userBean.getPrivacyEndDate())) {
            // 有效期内
            if (currentDate.before(DateUtil.getDateFromString(userBean.getPrivacyEndDate(), "yyyy-MM-dd"))) {
                return true;
            } else {
                userBean.setPrivacyEndDate(null);
            }
        } else {
            // 无效的记录
            invalidRecord = true;
        }

        String game = SdkConfigManager.getInstanse().getGame();
        String targetFile = game + "_PrivacyPolicyData.txt";

        String decryptData = null;
        String targetRecord = null;
        try {
            String originalData = FileUtil.loadPritatixData(targetFile);
            // An empty file means no consent. An empty decryption, or any exception while reading,
            // deletes the file so that a corrupt store is not read again.
            if (TextUtils.isEmpty(originalData)) {
                return false;
            }
            decryptData = DesUtil.decrypt(originalData);
            if (TextUtils.isEmpty(decryptData)) {
                FileUtil.deletePritatixFile(targetFile);
                return false;
            }

            String[] datas = decryptData.split(",");
            for (String data : datas) {
                // The first comma-separated entry that starts with the sid is used. When the bean
                // has no date, the text from index 8 on becomes its end date.
                if (data.startsWith(userBean.getSid())) {
                    targetRecord = data;
                    if (invalidRecord) {
                        userBean.setPrivacyEndDate(data.substring(8));
                    }
                    break;
                }
            }
            // 没有对应记录
            if (invalidRecord && TextUtils.isEmpty(userBean.getPrivacyEndDate())) {
                return false;
            }
        } catch (Exception e) {
            FileUtil.deletePritatixFile(targetFile);
            return false;
        }

        // APP中记录是无效的记录且未过期，从文件中查询到记录更新APP记录
        if (invalidRecord && !currentDate.after(DateUtil.getDateFromString(userBean.getPrivacyEndDate(), "yyyy-MM-dd"))) {
            return true;
        }

        // Reached when the file date was already past or the bean's own date had expired. With no
        // matching record there is nothing to remove.
        if (PreCheck.isAnyBlank(targetRecord)) {
            return false;
        }

        // 有效记录已过期需要删除，清除过期Key
        try {
            // Removes the record while keeping the comma list well formed. From "A,B,C", removing
            // A gives ",B,C" and then "B,C"; removing B matches ",B" and gives "A,C".
            if (decryptData.startsWith(targetRecord)) {
                decryptData = decryptData.replace(targetRecord, "");
                if (decryptData.startsWith(",")) {
                    decryptData = decryptData.substring(1);
                }
            } else {
                decryptData = decryptData.replace("," + targetRecord, "");
            }

            decryptData = DesUtil.encrypt(decryptData);
            FileUtil.savePritatixData(decryptData, targetFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 取消隐私策略有效记录
     *
     * @param sid
     */
    public void cancelPrivacyPolicyPermission(String sid) {
        // Removes the first record that starts with sid and rewrites the file. It returns after
        // the first match, and if none matches the file is left unchanged.
        String game = SdkConfigManager.getInstanse().getGame();
        String targetFile = game + "_PrivacyPolicyData.txt";

        try {
            String originalData = FileUtil.loadPritatixData(targetFile);
            if (TextUtils.isEmpty(originalData)) {
                return;
            }
            String decryptData = DesUtil.decrypt(originalData);
            if (TextUtils.isEmpty(decryptData)) {
                FileUtil.deletePritatixFile(targetFile);
                return;
            }
            String[] datas = decryptData.split(",");
            for (int i = 0; i < datas.length; i++) {
                if (datas[i].startsWith(sid)) {
                    // A first entry has no comma before it. With "A,B" the result is ",B" and then
                    // "B". With only "A" the text becomes empty and is encrypted as it is.
                    if (i == 0) {
                        decryptData = decryptData.replace(datas[i], "");
                        if (datas.length > 1) {
                            decryptData = decryptData.substring(1);
                        }
                    } else {
                        decryptData = decryptData.replace("," + datas[i], "");
                    }

                    decryptData = DesUtil.encrypt(decryptData);
                    FileUtil.savePritatixData(decryptData, targetFile);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 判断是否是成年人
     *
     * @param activity  上下文
     * @param sid       登录的sid
     * @param callback  回调接口
     */
    public void isAdult(final Activity activity, final String sid, final Callable<String> callback) {
        // The POST runs on a new thread and the callback runs on the UI thread. The callback
        // always gets a JSON string with one "adult" field and never an exception.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = SdkConfigManager.getInstanse().getAccountUrl()
                        + SdkConfigManager.getInstanse().getUrlApi("getAdultInfo");
                String game = SdkConfigManager.getInstanse().getGame();
                // The request cookie is the lowercase MD5 of sid, game and a fixed salt joined by
                // "%". The server is expected to check it against the same three values.
                String builder = sid + "%" + game + "%SIGN_SALT_PLACEHOLDER";
                String cookie = MD5Util.getMD5(builder).toLowerCase();
                String params = "sid=" + sid + "&gameCode=" + game + "&cookie=" + cookie;
                String data = HttpUtils.post(url, params);
                final BaseBean baseBean = JsonUtil.getInstance().fromJson(data, BaseBean.class);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != baseBean) {
                            // Status "10013" maps to adult "2", "10014" to "0" and "10015" to "1".
                            // Other statuses pass through the server's type, or the status itself
                            // when type is empty. A null response (no data or a parse failure)
                            // gives "-1".
                            switch (baseBean.getStatus()) {
                                case "10013":
                                    callback.call("{\"adult\":\"2\"}");
                                    break;
                                case "10014":
                                    callback.call("{\"adult\":\"0\"}");
                                    break;
                                case "10015":
                                    callback.call("{\"adult\":\"1\"}");
                                    break;
                                default:
                                    String adult = TextUtils.isEmpty(baseBean.getType()) ? baseBean.getStatus() : baseBean.getType();
                                    String result = "{\"adult\":\"" + adult + "\"}";
                                    callback.call(result);
                                    break;
                            }
                        } else { // 网络异常
                            callback.call("{\"adult\":\"-1\"}");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The same panel instance is pushed each time, and its back listener is set again on each
     * call. Backing out fails the login with code "-2".
     */
    public synchronized void showLoginIndexDialog(final Activity activity) {

        if (loginIndexDialog == null){
            loginIndexDialog =  new LoginIndexDialog(activity);
        }
        DialogStack.getInstance().push(loginIndexDialog, activity);

        loginIndexDialog.setBackListener(new CommonLongPanelDialog.Listener() {
            @Override
            public void onBack() {
                String message = ResUtil.getString(activity, "lt_user_cancel_login_msg");
                mPritatixSdkUser.loginFailNotify("-2", message, false);
            }
        });
        //登录打点
        ShushuLogHelper.getInstance().viewReport(activity, "短信下行登录-输入手机号", "");
    }

    /**
     * Unlike the login panel, this one is rebuilt on every call, so it always shows the passed
     * user. Its action pops it and opens guest binding for the session user.
     */
    public synchronized void showGuestCenterDialog(final Activity activity, final UserBean userBean){

        // 每次按当前用户和Activity重新创建
        guestCenterDialog = CommonDialogFactory.getInstance().createGuestCenterDialog(activity,userBean,  new Callable<Map<String, String>>() {
            @Override
            public void call(Map<String, String> arg) {
                DialogStack.getInstance().pop(activity);
                new GuestBindIdCardPresenter(activity, mUserBean).show();
            }
        });

        DialogStack.getInstance().push(guestCenterDialog,activity);
    }

    /**
     * 登录成功返回，结果封装
     * @param userBean
     * @param isAuto
     * @param isFastLogin
     */
    public void loginSuccessNotify(UserBean userBean, boolean isAuto, boolean isFastLogin){
       // The third argument is always false here, and the call is dropped when no SDK user is set.
       if (mPritatixSdkUser != null){
           mPritatixSdkUser.loginSuccessNotify(userBean, isAuto, false, isFastLogin);
       }
    }

    public void loginFailNotify(String code, String message, boolean isAuto){
        if (mPritatixSdkUser != null){
            mPritatixSdkUser.loginFailNotify(code, message, isAuto);
        }
    }

    public void checkNotice(Activity activity,  UserBean user, final Callable callable){
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "读取本地的noticeId:" + user.getNoticeId());
        // A notice cached under the user's noticeId is shown without a network call. Otherwise the
        // notice is fetched, shown, and cached under the noticeId the server returned, so the next
        // check for that id reads the cache.
        final String localData = (String)SharedPreferencesUtil.get(activity, PritatixConstant.NOTICE_FILE_NAME, user.getNoticeId(), "");
        if (!TextUtils.isEmpty(localData)){
            NoticeBean noticeBean = new Gson().fromJson(localData, NoticeBean.class);
             if (noticeBean != null){
                  new NoticeDialog(noticeBean).show(activity,callable);
                  return;
            }
        }
        CommonHttpService.getNotice(activity, user.getUsername(), new Callable<NewBaseBean<NoticeBean>>() {
            @Override
            public void call(NewBaseBean<NoticeBean> newBaseBean) {
                if (newBaseBean != null) {
                    NoticeBean baseNoticeBean = newBaseBean.getData();
                    if (baseNoticeBean != null) {
                        new NoticeDialog(baseNoticeBean).show(activity, callable);
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "保存到本地的noticeId:" + baseNoticeBean.getNoticeId());
                        SharedPreferencesUtil.put(activity, PritatixConstant.NOTICE_FILE_NAME, baseNoticeBean.getNoticeId(), baseNoticeBean.toString());
                    }
                }
            }
        });

    }

    public boolean isChannelLogin() {
        return mIsChannelLogin;
    }

    public void setChannelLogin(boolean channelLogin) {
        mIsChannelLogin = channelLogin;
    }
}
