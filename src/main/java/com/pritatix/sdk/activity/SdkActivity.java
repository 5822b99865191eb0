/*
 * Shows a single WebView page driven by Intent extras, reading only url, layout and objectName.
 * onCreate picks the view, configures it, optionally injects a reflectively created JavaScript
 * bridge, then loads the url. The mWebView field is shared by every method: it is set once in
 * onCreate, consulted by back navigation, and detached, destroyed and nulled in onDestroy.
 */
package com.pritatix.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.LWebView;

/**
 * SDK 网页页面。
 * 参数：url 打开的地址；layout 布局名称（可选，使用布局中 id 为 lt_web_view 的 WebView）；
 * objectName JS 对象类名（可选，以 BaseConstantUtil.JS_OBJECT 注入）；userInfo 用户信息 json（可选）。
 */
public class SdkActivity extends Activity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        String layout = getIntent().getStringExtra("layout");
        String objectName = getIntent().getStringExtra("objectName");

        // The custom layout is used only when the name resolves to a non-zero resource id and the
        // inflated tree holds the lt_web_view view. In any other case mWebView stays null and the
        // fallback below takes over.
        if (!TextUtils.isEmpty(layout)) {
            int layoutId = ResUtil.getLayoutId(this, layout);
            if (layoutId != 0) {
                // Inflated with no parent because setContentView attaches it afterwards.
                View root = LayoutInflater.from(this).inflate(layoutId, null);
                mWebView = root.findViewById(ResUtil.getId(this, "lt_web_view"));
                if (mWebView != null) {
                    setContentView(root);
                }
            }
        }
        // Fallback for a missing or unusable layout, so mWebView is never null past this point.
        if (mWebView == null) {
            mWebView = new LWebView(this);
            setContentView(mWebView);
        }

        // Settings and the bridge object are applied before loadUrl, because an added JavaScript
        // interface is only visible to pages loaded after it is added.
        initWebView();
        addJsObject(objectName);

        BaseUtil.logDebugMsg(ConstantUtil.TAG, "SdkActivity 打开网页：" + url);
        // An empty or absent url leaves the page blank instead of loading anything.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // 页面内的链接在当前页面打开
        mWebView.setWebViewClient(new WebViewClient());
    }

    /**
     * 按类名创建 JS 对象（构造方法参数为 Activity）
     */
    @SuppressLint("JavascriptInterface")
    private void addJsObject(String objectName) {
        // Without an objectName no bridge is added and the page still loads.
        if (TextUtils.isEmpty(objectName)) {
            return;
        }
        try {
            // The named class needs a public constructor taking an Activity. For example
            // "a.b.Bridge" becomes new Bridge(this). Any reflection failure is caught and logged,
            // and the page opens without the bridge.
            Object jsObject = Class.forName(objectName).getConstructor(Activity.class).newInstance(this);
            mWebView.addJavascriptInterface(jsObject, BaseConstantUtil.JS_OBJECT);
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "创建JS对象失败：" + objectName);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and closes the activity only when there is nothing
        // to go back to.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // The view is taken out of its parent before destroy(). Nulling the field afterwards
            // lets onBackPressed skip it.
            if (mWebView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
