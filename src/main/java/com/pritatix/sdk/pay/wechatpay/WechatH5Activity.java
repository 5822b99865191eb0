package com.pritatix.sdk.pay.wechatpay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信H5支付页面：用WebView打开下单返回的mweb_url（带Referer请求头），页面跳转weixin://时拉起微信客户端。
 * 从微信返回或按返回键时setResult并关闭，由WechatpayService.onActivityResult（请求码8）查询支付结果。
 * Intent参数：webUrl、referer（另有isJys、pritatixNo、channelNo，结果查询由WechatpayService完成，这里不用）
 */
public class WechatH5Activity extends Activity {

    private WebView mWebView;
    private final Map<String, String> mHeaders = new HashMap<>();
    // 是否已拉起微信客户端
    private boolean isWechatOpened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String webUrl = getIntent().getStringExtra("webUrl");
        String referer = getIntent().getStringExtra("referer");
        if (TextUtils.isEmpty(webUrl)) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "微信支付链接为空");
            finishWithResult(RESULT_CANCELED);
            return;
        }
        if (!TextUtils.isEmpty(referer)) {
            // 微信H5支付校验Referer，必须是下单时登记的域名
            mHeaders.put("Referer", referer);
        }

        mWebView = new WebView(this);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // 页面内跳转同样带上Referer
                    view.loadUrl(url, mHeaders);
                } else {
                    // weixin://等协议交给微信客户端
                    openWechat(url);
                }
                return true;
            }
        });
        setContentView(mWebView);
        mWebView.loadUrl(webUrl, mHeaders);
    }

    private void openWechat(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            isWechatOpened = true;
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "拉起微信失败", e);
            finishWithResult(RESULT_CANCELED);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从微信返回，支付页面结束，回到支付页查询结果
        if (isWechatOpened) {
            finishWithResult(RESULT_OK);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult(RESULT_CANCELED);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void finishWithResult(int resultCode) {
        if (isFinishing()) {
            return;
        }
        setResult(resultCode, new Intent());
        finish();
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
