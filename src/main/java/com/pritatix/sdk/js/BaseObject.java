/*
 * Exposes closePage and getUserInfo to the SDK web page; both act on the Activity that hosts the
 * WebView.
 */
package com.pritatix.sdk.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

/**
 * SDK 网页使用的 JS 对象（以 BaseConstantUtil.JS_OBJECT 注入 SdkActivity 的 WebView）
 */
public class BaseObject {

    protected Activity mActivity;

    public BaseObject(Activity activity) {
        mActivity = activity;
    }

    /**
     * 关闭页面
     */
    @JavascriptInterface
    public void closePage() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "网页调用 closePage");
        // JavaScript interface calls arrive off the UI thread, so finish is posted to the UI
        // thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.finish();
            }
        });
    }

    /**
     * 获取打开页面时传入的用户信息（json），没有时返回空字符串
     */
    @JavascriptInterface
    public String getUserInfo() {
        // Reads the userInfo extra that BaseService.openSDKActivity puts into the Intent.
        String userInfo = mActivity.getIntent().getStringExtra("userInfo");
        return userInfo == null ? "" : userInfo;
    }
}
