/*
 * Full-screen dialog made by its Builder, which copies the layout name, the orientation choice,
 * the status-bar padding, the cancel behaviour and a view callback into a new instance. The layout
 * is resolved by name only in onCreate, so the orientation is read when the dialog is first
 * created, not when it is built. The inflated root is padded if asked, stretched to fill the
 * window, and then handed with that orientation to the listener.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.ResUtil;

/**
 * 全屏的系统样式弹框，通过 Builder 创建：按名称加载布局，视图创建后回调 IOnCreateViewListener。
 */
public class SystemBaseDialog extends Dialog {

    private Activity mActivity;
    private String mLayoutName;
    /**
     * With the default of true the layout name is used unchanged unless the Builder's
     * setContentView says otherwise.
     */
    private boolean mAutoSelect = true;
    private boolean mNeedPaddingTop = false;
    private IOnCreateViewListener mOnCreateViewListener;

    public SystemBaseDialog(Activity activity) {
        super(activity, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        this.mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, since a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int orientation = mActivity.getResources().getConfiguration().orientation;
        String layoutName = mLayoutName;
        // autoSelect 为 false 时按屏幕方向选择 _portrait / _landscape 布局
        if (!mAutoSelect) {
            // Any orientation other than portrait, including undefined, takes the landscape
            // suffix. For example, "lt_login" in portrait becomes "lt_login_portrait".
            layoutName = mLayoutName + (orientation == Configuration.ORIENTATION_PORTRAIT ? "_portrait" : "_landscape");
        }
        View rootView = View.inflate(mActivity, ResUtil.getResId(mActivity, "layout", layoutName), null);
        // 内容下移状态栏的高度，避免被状态栏遮挡
        if (mNeedPaddingTop) {
            // Adds the status bar height on top of whatever top padding the layout already has,
            // rather than replacing it.
            rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop() + PhoneUtil.getStatusBarHeight(mActivity),
                    rootView.getPaddingRight(), rootView.getPaddingBottom());
        }
        setContentView(rootView);
        Window window = getWindow();
        if (window != null) {
            // Forces the window to fill the screen in both directions, whatever size the layout's
            // root asks for.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (mOnCreateViewListener != null) {
            // Called last, so the listener sees a root that is already the dialog's content and
            // already sized.
            mOnCreateViewListener.setViewAction(rootView, orientation);
        }
    }

    public static class Builder {
        private Activity mActivity;
        private String mLayoutName;
        private boolean mAutoSelect = true;
        private boolean mNeedPaddingTop = false;
        private boolean mCancelable = true;
        private IOnCreateViewListener mOnCreateViewListener;

        public Builder(Activity activity) {
            this.mActivity = activity;
        }

        /**
         * @param layoutName 布局名称
         * @param autoSelect true 直接使用该布局；false 按当前屏幕方向使用 layoutName_portrait / layoutName_landscape
         */
        public Builder setContentView(String layoutName, boolean autoSelect) {
            this.mLayoutName = layoutName;
            this.mAutoSelect = autoSelect;
            return this;
        }

        /**
         * 是否在顶部留出状态栏高度
         */
        public Builder setNeedPaddingTop(boolean needPaddingTop) {
            this.mNeedPaddingTop = needPaddingTop;
            return this;
        }

        public Builder setOnCreateViewListener(IOnCreateViewListener listener) {
            this.mOnCreateViewListener = listener;
            return this;
        }

        /**
         * 是否可以通过返回键、点击外部关闭
         */
        public Builder setCanceled(boolean cancelable) {
            this.mCancelable = cancelable;
            return this;
        }

        public SystemBaseDialog build() {
            SystemBaseDialog dialog = new SystemBaseDialog(mActivity);
            dialog.mLayoutName = mLayoutName;
            dialog.mAutoSelect = mAutoSelect;
            dialog.mNeedPaddingTop = mNeedPaddingTop;
            dialog.mOnCreateViewListener = mOnCreateViewListener;
            // One flag drives both back-key cancel and tap-outside cancel, so the Builder cannot
            // set them apart.
            dialog.setCancelable(mCancelable);
            dialog.setCanceledOnTouchOutside(mCancelable);
            return dialog;
        }
    }

    /**
     * 弹框视图创建完成的回调
     */
    public interface IOnCreateViewListener {
        /**
         * @param view     弹框根视图
         * @param orientation 当前屏幕方向（Configuration.ORIENTATION_PORTRAIT / ORIENTATION_LANDSCAPE）
         */
        void setViewAction(View view, int orientation);
    }
}
