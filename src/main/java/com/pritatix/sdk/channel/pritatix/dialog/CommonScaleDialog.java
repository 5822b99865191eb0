/*
 * Builds a reusable scale-type dialog from a common frame layout. The frame has a title bar with
 * back, close and help icons, an optional underlined top tip, a version label, a bind-account
 * link, a submit row, an optional custom bottom view and a content area filled from a named
 * layout. Each setter only stores a value or listener. setSubContentView then creates the
 * CustomScaleDialog and registers a view-creation callback, which runs initCommonView to apply the
 * stored values and then initSubView to inflate the content. Layout ratios reach the dialog only
 * if setLayoutRatio is called before setSubContentView, while the other settings are read when the
 * callback runs.
 */
package com.pritatix.sdk.channel.pritatix.dialog;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatix.sdk.channel.pritatix.view.CommonViewUtil;
import com.pritatix.sdk.dialog.IDialog;
import com.pritatix.sdk.util.ResUtil;

/**
 * 公共弹框，底部带提交按钮
 */
public class CommonScaleDialog implements IDialog {

    private Activity mActivity;
    private CustomScaleDialog mDialog;
    private LinearLayout contentViewGroup;

    private ImageView iv_close;
    private ImageView iv_back;
    private ImageView iv_help;
    private Button btn_submit;
    private TextView tv_bind_account;
    private LinearLayout ltBottomBtnLy;

    //按钮配置相关参数
    private int closeVisible = View.GONE;
    /**
     * Defaults: every icon, the top tip, the version and the bind-account link start hidden, while
     * the bottom button row starts visible.
     */
    private int backVisible = View.GONE;
    private int helpVisible = View.GONE;
    private int versionVisible = View.GONE;
    private int bottomBtnVisible = View.VISIBLE;
    private int topTipVisible = View.GONE;
    private int bindAccountVisible = View.GONE;
    private String mTitle;
    /**
     * Submit label used unless setSubmitText replaces it.
     */
    private String mSubmitText = "确认";
    private String mVersion;
    private String mTopTipText;
    private String mSubContentView;
    /**
     * True uses mSubContentView as the layout name as it is; false makes initSubView add an
     * orientation suffix.
     */
    private boolean mSubContentAuto = true;
    private String mBottomView;

    //弹框布局ratio
    private float mPorttaitWidthRatio = 0.85F;
    private float mPorttaitHeightRatio = -1.0F;
    private float mLandscapeWidthRatio = 0.5F;
    private float mLandscapeHeightRatio = -1.0F;
    /**
     * Set only by setLayoutRatio; while false, setSubContentView leaves the dialog's own ratio
     * untouched and the four ratio fields above are never sent.
     */
    private boolean isCustomize = false;

    //添加底部自定义view
    private LinearLayout ly_bottom_view;

    /**
     * Called from initSubView after the content view has been added.
     */
    private IOnCreateSubViewListener mOnCreateSubViewListener;
    private IBottomViewListener mBottomViewListener;

    /**
     * Stored by the setters and bound in initCommonView; any listener left null leaves that view
     * without a click handler.
     */
    private OnClickListener mBackListener;
    private OnClickListener mCloseListener;
    private OnClickListener mHelpListener;
    private OnClickListener mSubmitListener;
    private OnClickListener mTopTipListener;
    private OnClickListener mBindAccountListener;

    public CommonScaleDialog(Activity activity) {
        this.mActivity = activity;
        isCustomize = false;
    }

    public void setBottomBtnVisible(int bottomBtnVisible) {
        this.bottomBtnVisible = bottomBtnVisible;
    }

    public void setBackVisible(int backVisible, OnClickListener backListener) {
        this.backVisible = backVisible;
        mBackListener = backListener;
    }

    public void setCloseVisible(int closeVisible, OnClickListener closeListener) {
        this.closeVisible = closeVisible;
        this.mCloseListener = closeListener;
    }

    public void setHelpVisible(int helpVisible, OnClickListener helpListener) {
        this.helpVisible = helpVisible;
        this.mHelpListener = helpListener;
    }

    public void setVersionVisible(int versionVisible, String version) {
        this.versionVisible = versionVisible;
        this.mVersion = version;
    }

    /**
     * Unlike the other visibility setters, this always makes the tip VISIBLE, and it takes no
     * parameter to hide it again.
     */
    public void setTopTipVisible(String topTipText, OnClickListener topTipListener) {
        this.topTipVisible = View.VISIBLE;
        this.mTopTipText = topTipText;
        this.mTopTipListener = topTipListener;
    }

    public void setBindAccountVisible(int bindAccountVisible, OnClickListener bindAccountListener) {
        this.bindAccountVisible = bindAccountVisible;
        this.mBindAccountListener = bindAccountListener;
    }

    public void setBottomView(String bottomView) {
        this.mBottomView = bottomView;
    }

    public void setLtTitle(String title) {
        this.mTitle = title;
    }

    public void setSubmitText(String submitText, OnClickListener submitListener) {
        this.mSubmitText = submitText;
        this.mSubmitListener = submitListener;
    }

    /**
     * Call setLayoutRatio before this, because the ratios are copied into the new dialog here and
     * later changes are not applied to it. Each call creates a fresh CustomScaleDialog and
     * replaces the previous one in mDialog.
     */
    public void setSubContentView(String layoutName, boolean autoSelect) {
        this.mSubContentView = layoutName;
        this.mSubContentAuto = autoSelect;
        mDialog = CustomScaleDialog.newInstance(mActivity, CustomScaleDialog.TYPE_SCALE);
        if (isCustomize) {
            mDialog.setLayoutRatio(mPorttaitWidthRatio, mPorttaitHeightRatio, mLandscapeWidthRatio, mLandscapeHeightRatio);
        }
        mDialog.setContentView("lt_common_scale_dialog", true);
        mDialog.setCancelable(false);

        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
            @Override
            public void setViewAction(View rootView, int requestOrientation) {
                // initCommonView runs before initSubView, so the frame's visibilities, texts and
                // listeners are already applied when the sub-view callback sees the content.
                initCommonView(rootView,mActivity);
                initSubView(rootView, requestOrientation);
            }
        });
    }

    /**
     * 自定义弹框布局器宽高
     */
    public void setLayoutRatio(float porttaitWidthRatio, float porttaitHeightRatio,
                               float landscapeWidthRatio, float landscapeHeightRatio) {
        this.mPorttaitWidthRatio = porttaitWidthRatio;
        this.mPorttaitHeightRatio = porttaitHeightRatio;
        this.mLandscapeWidthRatio = landscapeWidthRatio;
        this.mLandscapeHeightRatio = landscapeHeightRatio;
        // Checked in setSubContentView; nothing sets it back to false after this.
        isCustomize = true;
    }

    public void setBottomViewListener(IBottomViewListener listener) {
        this.mBottomViewListener = listener;
    }

    public void setOnCreateSubViewListener(IOnCreateSubViewListener listener) {
        this.mOnCreateSubViewListener = listener;
    }

    /**
     * Looks up each frame view by resource name and applies the stored settings; none of the
     * lookups is null-checked, so the common layout must contain every id used here.
     */
    public void initCommonView(View rootView,Activity activity) {

        iv_back = rootView.findViewById(ResUtil.getResId(activity, "id", "lt_iv_dialog_back"));
        iv_close = rootView.findViewById(ResUtil.getResId(activity, "id", "lt_iv_dialog_close"));
        iv_help = rootView.findViewById(ResUtil.getResId(activity, "id", "lt_iv_dialog_help"));
        ltBottomBtnLy = rootView.findViewById(ResUtil.getResId(activity, "id", "lt_common_scale_btn_ly"));
        TextView tvTopTip = rootView.findViewById(ResUtil.getResId(activity, "id", "lt_tv_top_tip"));

        tvTopTip.setVisibility(topTipVisible);
        tvTopTip.setText(mTopTipText);
        // setFlags replaces all paint flags, so anti-aliasing is turned back on right after the
        // underline is set.
        tvTopTip.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvTopTip.getPaint().setAntiAlias(true);

        iv_back.setVisibility(backVisible);
        iv_close.setVisibility(closeVisible);
        iv_help.setVisibility(helpVisible);
        ltBottomBtnLy.setVisibility(bottomBtnVisible);

        TextView title = rootView.findViewById(ResUtil.getResId(activity, "id", "lt_common_title"));
        // TextUtils.isEmpty is true for both null and an empty string, and in either case the
        // whole title row is hidden rather than shown blank.
        if (TextUtils.isEmpty(mTitle)) {
            CommonViewUtil.setViewVisibility(activity, rootView, "lt_common_title_ly", View.GONE);
        } else {
            title.setText(mTitle);
        }

        TextView tv_version = rootView.findViewById(ResUtil.getResId(activity, "id", "lt_tv_dialog_version"));
        tv_version.setVisibility(versionVisible);
        tv_version.setText(mVersion);

        btn_submit = rootView.findViewById(ResUtil.getResId(activity, "id", "lt_common_submit"));
        btn_submit.setText(mSubmitText);
        tv_bind_account = rootView.findViewById(ResUtil.getResId(activity, "id", "tv_bind_account"));
        tv_bind_account.setVisibility(bindAccountVisible);
        // The bind-account listener is bound here rather than with the others below; a null
        // listener clears the handler.
        tv_bind_account.setOnClickListener(mBindAccountListener);

        // 底部共通的自定义view
        ly_bottom_view = rootView.findViewById(ResUtil.getResId(activity, "id", "lt_common_bottom_view"));
        // Runs only when a bottom layout name was given; the bottom layout is inflated afresh each
        // time this callback runs and appended to the container.
        if (!TextUtils.isEmpty(mBottomView)) {
            ly_bottom_view.setVisibility(View.VISIBLE);
            int resId = ResUtil.getResId(activity, "layout", mBottomView);
            View bottomView = View.inflate(activity, resId, null);
            if (bottomView != null) {
                ly_bottom_view.addView(bottomView);
            }

            // The listener is called even when the inflated view is null, so it must accept null.
            if (mBottomViewListener != null) {
                mBottomViewListener.setBottomView(bottomView);
            }
        }

        //绑定事件
        iv_back.setOnClickListener(mBackListener);
        iv_close.setOnClickListener(mCloseListener);
        iv_help.setOnClickListener(mHelpListener);
        btn_submit.setOnClickListener(mSubmitListener);
        tvTopTip.setOnClickListener(mTopTipListener);
    }

    private void initSubView(final View rootView, int orientation) {
        int resId;
        // Example: with mSubContentView "lt_x" and autoSelect false, portrait gives
        // "lt_x_portrait" and any other orientation value gives "lt_x_landscape"; with autoSelect
        // true the name stays "lt_x".
        if (mSubContentAuto) {
            resId = ResUtil.getResId(mActivity, "layout", mSubContentView);
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                resId = ResUtil.getResId(mActivity, "layout", mSubContentView + "_portrait");
            } else {
                resId = ResUtil.getResId(mActivity, "layout", mSubContentView + "_landscape");
            }
        }
        View view = View.inflate(mActivity, resId, null);
        contentViewGroup = rootView.findViewById(ResUtil.getResId(mActivity, "id", "lt_view_dialog_content"));
        if (view != null) {
            contentViewGroup.addView(view);
        }

        // Unlike CommonLongPanelDialog, this passes the inflated content view, not the root view,
        // so callers look up their views inside the content layout.
        if (mOnCreateSubViewListener != null) {
            mOnCreateSubViewListener.setSubViewAction(view, orientation);
        }
    }

    /**
     * Receives the inflated bottom layout, which may be null, so a caller can find and wire its
     * children.
     */
    public interface IBottomViewListener {
        void setBottomView(View bottomView);
    }

    /**
     * The first argument differs by dialog: it is the inflated content here and the whole root
     * view in CommonLongPanelDialog.
     */
    public interface IOnCreateSubViewListener {
        void setSubViewAction(View subView, int orientation);
    }

    @Override
    public void show() {
        // Nothing to show until setSubContentView has created the dialog.
        if (mDialog == null) {
            return;
        }
        mDialog.show(mActivity);
    }

    @Override
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        // Besides dismissing, this removes the views that the callback added, so both containers
        // are left empty.
        if (contentViewGroup != null) {
            contentViewGroup.removeAllViews();
        }
        if (ly_bottom_view != null) {
            ly_bottom_view.removeAllViews();
        }
    }

    @Override
    public void hide() {
        // Skips the call when the dialog already reports itself hidden.
        if (mDialog != null && !mDialog.isHidden()) {
            mDialog.hide();
        }
    }

    @Override
    public void display() {
        if (mDialog != null) {
            mDialog.display();
        }
    }
}
