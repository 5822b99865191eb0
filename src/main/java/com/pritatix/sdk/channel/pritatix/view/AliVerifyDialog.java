/*
 * Shows a web page inside a non-cancelable scaled dialog fragment and passes its result back to a
 * Callable. showAliVerify stores the callback, builds the dialog and adds it with a fragment
 * transaction. When the dialog's view is created, initViewAction finds the WebView, configures it
 * and loads the address that AesUtil decrypts from ALI_VERIFY_URL. Page script then calls
 * onComplete or onClose on the object exposed as jsObject, and both paths post dismiss to the UI
 * thread, which tears the WebView down.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import com.google.gson.Gson;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.dialog.CustomScaleDialog;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.LWebView;

import java.lang.ref.WeakReference;
import java.util.Map;

public class AliVerifyDialog {

    /**
     * Encrypted form of the page address; it is decrypted with AesUtil each time it is needed,
     * once for the view report and once for loading, and is not kept in plain form here.
     */
    private static final String ALI_VERIFY_URL = "uq9YR+2KUWTSP1E8c6odjjpuW6v2X2imOfpJl0mTXYLjc+09USRFh5Pko1/IwYY+dFYH1/ECe+f13Wol36QhyQ==";

    private CustomScaleDialog mDialog;
    /**
     * Set when the dialog view is created and cleared by dismiss; the JavaScript callbacks treat
     * null here as "already torn down" and do nothing.
     */
    private LWebView mWebView;
    private Activity mActivity;
    /**
     * Must be assigned before the dialog view is created, because initWebview hands the current
     * value to the JavaScript bridge at that moment.
     */
    private Callable mCallable;

    public AliVerifyDialog(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Shows the verification page in a non-cancelable dialog. A second call dismisses the previous
     * dialog and destroys its WebView before creating a new one, so only the latest dialog is
     * tracked.
     */
    public void showAliVerify(Callable aliVerify) {
        dismiss();
        this.mCallable = aliVerify;
        mDialog = CustomScaleDialog.newInstance(mActivity, CustomScaleDialog.TYPE_SCALE);
        mDialog.setLayoutRatio(0.8f, 0.3f, 0.45f, 0.5f);
        mDialog.setContentView("lt_ali_verify_dialog", true);
        // Back press and outside touches cannot cancel the dialog, so it closes only through the
        // page callbacks or an explicit dismiss.
        mDialog.setCancelable(false);
        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
            @Override
            public void setViewAction(View mainView, int rotation) {
                initViewAction(mainView, rotation);
            }
        });
        FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();
        ft.add(mDialog, "aliVerifyDialog");
        // Commits even if the activity has already saved its state, instead of throwing, at the
        // cost of the add not being restored with that state.
        ft.commitAllowingStateLoss();
        ShushuLogHelper.getInstance().viewReport(mActivity, "阿里验证码", AesUtil.decrypt(ALI_VERIFY_URL));
    }

    public void initViewAction(View mainView, int rotation) {
        mWebView = mainView.findViewById(ResUtil.getResId(mActivity, "id", "ali_verify_webview"));

        // Settings and the jsObject bridge are installed before loadUrl so that they are in place
        // when the page's script runs.
        initWebview();
        mWebView.loadUrl(AesUtil.decrypt(ALI_VERIFY_URL));
        mWebView.setCanScroll(false, false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebview() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        //设置缩放比例自适应屏幕
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setBuiltInZoomControls(false);
        settings.setSavePassword(false);
        // Page script reaches the bridge under the name jsObject; the bridge captures mCallable as
        // it is at this point.
        mWebView.addJavascriptInterface(new AliVerifyObject(mActivity, mCallable), "jsObject");
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }


    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismissAllowingStateLoss();
        }
        if (mWebView != null) {
            // The WebView is detached from its parent first, then loading is stopped and
            // JavaScript disabled, and only then is it destroyed.
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(mWebView);
            }
            mWebView.stopLoading();
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(false);
            mWebView.clearHistory();
            mWebView.clearView();
            mWebView.removeAllViews();

            // mWebView becomes null only after destroy returns; a Throwable from destroy is caught
            // and ignored.
            try {
                mWebView.destroy();
                mWebView = null;
            } catch (Throwable ex) {

            }
        }
    }

    /**
     * Bridge exposed to page script. It reaches the activity and callback only through weak
     * references, so the bridge alone does not keep them reachable.
     */
    private final class AliVerifyObject {
        private WeakReference<Callable> mWeakCallback;
        private WeakReference<Activity> mActivityWeakReference;

        public AliVerifyObject(Activity activity, Callable callback) {
            mActivityWeakReference = new WeakReference<Activity>(activity);
            mWeakCallback = new WeakReference<>(callback);
        }

        /**
         * Runs on a WebView thread rather than the UI thread, hence dismiss is posted with
         * runOnUiThread. A non-empty result is parsed by Gson from JSON into a Map and handed to
         * the callback before dismissal. An empty result, or a callback that has been collected,
         * skips the callback but still dismisses. Any exception, such as malformed JSON, is caught
         * and printed.
         */
        @JavascriptInterface
        public void onComplete(String result) {
            if (mWebView == null) {
                return;
            }

            try {
                Callable callback = mWeakCallback.get();
                if (callback != null && !TextUtils.isEmpty(result)) {
                    BaseUtil.d(ConstantUtil.TAG, "aliVerify :" + result);
                    callback.call(new Gson().fromJson(result, Map.class));
                }

                mActivityWeakReference.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
                ShushuLogHelper.getInstance().clickReport(mActivity, "确认");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Closes the dialog without invoking the callback, and returns early if the WebView is
         * already gone.
         */
        @JavascriptInterface
        public void onClose() {
            try {
                if (mWebView == null) {
                    return;
                }
                mActivityWeakReference.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
                ShushuLogHelper.getInstance().clickReport(mActivity, "关闭");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
