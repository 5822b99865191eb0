/*
 * Base for account flows: subclasses build their dialog in init, open it in show and close it in
 * dismiss, all sharing the Activity and the current user.
 */
package com.pritatix.sdk.channel.pritatix.presenter;

import android.app.Activity;

import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.util.PhoneUtil;

/**
 * 账号相关流程（绑定手机、实名认证、密码、短信登录等）的基类：持有 Activity 与当前用户，
 * 子类在 init() 中创建弹框，show() 显示，dismiss() 关闭。
 */
public abstract class BasePresenter {

    protected Activity mActivity;
    protected UserBean mUserBean;

    /**
     * 只传 Activity 时不自动调用 init()，子类设置好自己的参数后再调用
     */
    public BasePresenter(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * 保存用户后立即调用 init()，userBean 可以为 null（如找回密码）
     */
    public BasePresenter(Activity activity, UserBean userBean) {
        this.mActivity = activity;
        this.mUserBean = userBean;
        // init runs inside this constructor, before any subclass field initializers have run, so
        // it must not rely on subclass fields.
        init();
    }

    public abstract void init();

    public abstract void show();

    /**
     * 关闭时收起软键盘，子类在此基础上关闭自己的弹框
     */
    public void dismiss() {
        if (mActivity == null) {
            return;
        }
        PhoneUtil.hideSoftInput(mActivity, mActivity.getCurrentFocus());
    }
}
