/*
 * Defines the channel service contract. initSDK stores the game Activity, the game callback and
 * the init-finished callback, and reads the game code and channel number from properties; each
 * channel's abstract login, pay, report and account methods then work on that shared state.
 * Features a channel lacks log an error and, when a callback is given, answer with the
 * START_PLUG_NULL code. openSDKActivity starts SdkActivity from the stored Activity, so initSDK
 * must run before it.
 */
package com.pritatix.sdk.channel.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.bean.LoginBackBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PropertiesUtil;

/**
 * 渠道服务基类：保存游戏 Activity、回调、游戏编码和渠道号，定义各渠道实现的 SDK 接口。
 * 本渠道未提供的功能（QQ/微信登录、分享、邀请、排行榜、成就等）在这里统一回复“不支持”。
 */
public abstract class BaseService {

    /** 不支持的功能提示 */
    private static final String NOT_OFFERED_MSG = "当前渠道不支持该功能";

    /**
     * Set only by initSDK, and openSDKActivity starts activities from it, so it is null until
     * initSDK has run.
     */
    protected Activity mActivity;
    /** 初始化完成回调 */
    protected Callable<Boolean> mCallback;
    /** 游戏回调 */
    protected IPritaTixCallback mIPritaTixCallback;
    protected String mGame;
    protected String mChannelNo;
    /** 是否初始化完成 */
    protected boolean isServiceInit = false;

    public BaseService() {
    }

    /**
     * 初始化
     *
     * @param activity     游戏主activity
     * @param callback     游戏回调
     * @param initCallback 初始化完成回调
     */
    public void initSDK(Activity activity, IPritaTixCallback callback, Callable<Boolean> initCallback) {
        mActivity = activity;
        mIPritaTixCallback = callback;
        mCallback = initCallback;
        // Both values are read again on every initSDK call and logged, so a second call replaces
        // the earlier ones.
        mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "initSDK game=" + mGame + " channelNo=" + mChannelNo);
    }

    public abstract void getChannelExtInfo(String data, String field, Callable<String> callback);

    public abstract boolean logout(IPritaTixCallback callback);

    public abstract void fastRegister(IPritaTixCallback callback);

    public abstract void login(IPritaTixCallback callback);

    public abstract void pay(String data, IPritaTixCallback callback);

    public abstract boolean quit(IPritaTixCallback callback);

    public abstract void protocol(IPritaTixCallback callback);

    public abstract void accountCenter(IPritaTixCallback callback);

    public abstract void helper(String roleId, String roleName, String serverId, IPritaTixCallback callback);

    public abstract void switchAccount(IPritaTixCallback callback);

    public abstract void activate(IPritaTixCallback callback);

    public abstract void createRoleReport(String extraData, IPritaTixCallback callback);

    public abstract void levelUpReport(String roleInfo, IPritaTixCallback callback);

    public abstract void loginNotify(String userJson);

    public abstract void showHelpPage();

    /**
     * 本渠道的登录
     */
    public void pritatixLogin(IPritaTixCallback callback) {
        // Delegates to the channel's own login, so a subclass that overrides login changes this
        // path as well.
        login(callback);
    }

    /**
     * 登录上报
     */
    public void loginReport(String roleInfo, IPritaTixCallback callback) {
        // Only logs the role info; nothing is reported unless a subclass overrides this.
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用loginReport 接口--》" + roleInfo);
    }

    public void qqLogin(IPritaTixCallback callback) {
        // Answers the game's login callback with a not-supported LoginBackBean instead of starting
        // a login.
        notOfferedLogin("qqLogin", callback);
    }

    public void wxLogin(IPritaTixCallback callback) {
        notOfferedLogin("wxLogin", callback);
    }

    /**
     * share and invite hand the callback START_PLUG_NULL in place of a result; with a null
     * callback only the log line is written.
     */
    public void share(String platformType, String data, Callable<String> callback) {
        notOffered("share");
        if (callback != null) {
            callback.call(BaseConstantUtil.START_PLUG_NULL);
        }
    }

    public void invite(String platformType, String data, Callable<String> callback) {
        notOffered("invite");
        if (callback != null) {
            callback.call(BaseConstantUtil.START_PLUG_NULL);
        }
    }

    /**
     * connect and disconnect pass the same code wrapped by Integer.valueOf to fit their
     * Callable<Integer> type.
     */
    public void connect(String cpname, Callable<Integer> callback) {
        notOffered("connect");
        if (callback != null) {
            callback.call(Integer.valueOf(BaseConstantUtil.START_PLUG_NULL));
        }
    }

    public void disconnect(String cpname, Callable<Integer> callback) {
        notOffered("disconnect");
        if (callback != null) {
            callback.call(Integer.valueOf(BaseConstantUtil.START_PLUG_NULL));
        }
    }

    /**
     * Leaderboard and achievement calls take no callback, so they only log the not-supported
     * error.
     */
    public void showLeaderboards(String leaderboardID) {
        notOffered("showLeaderboards");
    }

    public void submitScore(String leaderboardID, String leaderboardName, long score) {
        notOffered("submitScore");
    }

    public void unlockAchievement(String achievementID, String achievementName, int percentComplete) {
        notOffered("unlockAchievement");
    }

    public void showAchievements(String achievementID) {
        notOffered("showAchievements");
    }

    /**
     * Logs at error level as the method name, a full-width colon and NOT_OFFERED_MSG, so a share
     * call logs share：当前渠道不支持该功能.
     */
    private void notOffered(String method) {
        BaseUtil.logErrorMsg(ConstantUtil.TAG, method + "：" + NOT_OFFERED_MSG);
    }

    /**
     * 不支持的登录方式，登录回调状态为 START_PLUG_NULL
     */
    private void notOfferedLogin(String method, IPritaTixCallback callback) {
        notOffered(method);
        if (callback != null) {
            // The bean carries status START_PLUG_NULL and the not-supported memo; objToStr turns
            // it into the string passed to loginCallBack.
            LoginBackBean bean = new LoginBackBean();
            bean.setStatus(BaseConstantUtil.START_PLUG_NULL);
            bean.setMemo(NOT_OFFERED_MSG);
            callback.loginCallBack(bean.objToStr());
        }
    }

    /**
     * 打开 SDK 网页
     *
     * @param objectName JS 对象类名
     * @param url        网页地址
     * @param userJson   用户信息
     * @param layout     布局名称，null 时使用默认 WebView
     */
    protected void openSDKActivity(String objectName, String url, String userJson, String layout) {
        // Passes url, objectName and userInfo under these keys; BaseObject.getUserInfo reads the
        // userInfo extra back inside the page.
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("objectName", objectName);
        bundle.putString("userInfo", userJson);
        // layout is added only when given, so without it the key is absent from the extras.
        if (layout != null) {
            bundle.putString("layout", layout);
        }
        Intent intent = new Intent();
        intent.setClass(mActivity, SdkActivity.class);
        intent.putExtras(bundle);
        // Request code 1 is what the host Activity receives in onActivityResult when SdkActivity
        // finishes.
        mActivity.startActivityForResult(intent, 1);
    }

    /**
     * The lifecycle hooks do nothing by default; a channel overrides only the ones it needs.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onStart() {
    }

    public void onDestroy() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }
}
