/*
 * Shows a DialogFragment whose layout is loaded by resource name and whose window is sized as a
 * fraction of the screen. newInstance presets the ratios by type, onCreateView inflates the layout
 * and hands the root view and orientation to IOnCreateViewListener, and onStart sizes the window
 * for the current orientation. The mHidden flag lets hide take effect even before the window
 * exists.
 */
package com.pritatix.sdk.channel.pritatix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.pritatix.sdk.util.ResUtil;

/**
 * 按屏幕比例缩放的弹框（DialogFragment）：按名称加载布局，创建视图后通过 IOnCreateViewListener 回调给调用方。
 * 宽高比例为 -1 时表示自适应内容。
 */
public class CustomScaleDialog extends DialogFragment {

    /**
     * 长面板弹框（CommonLongPanelDialog），横屏时占满屏幕高度
     */
    public static final int TYPE_LONG_PANEL = 0;
    /**
     * 居中缩放弹框
     */
    public static final int TYPE_SCALE = 1;

    /**
     * Base name of the layout; when mAutoSelect is false, onCreateView appends an orientation
     * suffix to it.
     */
    private String mLayoutName;
    private boolean mAutoSelect = true;

    // 弹框布局ratio，-1 为自适应
    private float mPortraitWidthRatio = 0.85F;
    /**
     * A ratio of zero or below, such as these -1 defaults, makes getSize return WRAP_CONTENT.
     */
    private float mPortraitHeightRatio = -1.0F;
    private float mLandscapeWidthRatio = 0.5F;
    private float mLandscapeHeightRatio = -1.0F;

    /**
     * hide() 可能在弹框真正创建之前调用，此时记录下来，在 onStart 中生效
     */
    private boolean mHidden = false;

    protected String mDialogName = "customScaleDialog";

    private IOnCreateViewListener mOnCreateViewListener;

    /**
     * 供系统重建 Fragment 使用，业务代码请使用 newInstance
     */
    public CustomScaleDialog() {
    }

    /**
     * @param activity 显示弹框的 Activity
     * @param type     TYPE_LONG_PANEL(0) 长面板，TYPE_SCALE(1) 居中缩放弹框
     */
    public static CustomScaleDialog newInstance(Activity activity, int type) {
        CustomScaleDialog dialog = new CustomScaleDialog();
        dialog.initType(type);
        return dialog;
    }

    protected void initType(int type) {
        // A long panel gets 0.9 portrait width and full landscape height; other types keep 0.85
        // portrait width, 0.5 landscape width and wrapped heights. On a 1080 px wide portrait
        // screen, a long panel is (int)(1080*0.9)=972 px wide.
        if (type == TYPE_LONG_PANEL) {
            mPortraitWidthRatio = 0.9F;
            mLandscapeHeightRatio = 1.0F;
        }
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    /**
     * @param layoutName 布局名称
     * @param autoSelect true 直接使用该布局；false 按当前屏幕方向使用 layoutName_portrait / layoutName_landscape
     */
    public void setContentView(String layoutName, boolean autoSelect) {
        this.mLayoutName = layoutName;
        this.mAutoSelect = autoSelect;
    }

    /**
     * 设置竖屏、横屏下弹框宽高占屏幕的比例，-1 为自适应
     */
    public void setLayoutRatio(float portraitWidthRatio, float portraitHeightRatio,
                               float landscapeWidthRatio, float landscapeHeightRatio) {
        this.mPortraitWidthRatio = portraitWidthRatio;
        this.mPortraitHeightRatio = portraitHeightRatio;
        this.mLandscapeWidthRatio = landscapeWidthRatio;
        this.mLandscapeHeightRatio = landscapeHeightRatio;
    }

    public void setOnCreateViewListener(IOnCreateViewListener listener) {
        this.mOnCreateViewListener = listener;
    }

    /**
     * 添加到 Activity 上显示；允许在 Activity 保存状态之后提交
     */
    public void show(Activity activity) {
        mHidden = false;
        // commitAllowingStateLoss lets show work after the Activity has saved its state; the add
        // is only queued, so the window appears later, in onStart.
        activity.getFragmentManager().beginTransaction().add(this, mDialogName).commitAllowingStateLoss();
    }

    /**
     * 隐藏弹框窗口，不销毁
     */
    public void hide() {
        // The flag is set first: if the window does not exist yet, onStart reads it and hides the
        // window right after creation.
        mHidden = true;
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.hide();
        }
    }

    /**
     * 重新显示 hide() 隐藏的弹框
     */
    public void display() {
        mHidden = false;
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * 未显示过的弹框直接忽略；显示的事务还未执行时直接移除；允许在 Activity 保存状态之后关闭
     */
    @Override
    public void dismiss() {
        FragmentManager fragmentManager = getFragmentManager();
        // With no FragmentManager the fragment is not attached, so there is nothing to close.
        if (fragmentManager == null) {
            return;
        }
        if (isAdded()) {
            dismissAllowingStateLoss();
        } else {
            // show's add transaction may still be pending; queuing a remove after it takes the
            // fragment out again before it is shown.
            fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        int orientation = getResources().getConfiguration().orientation;
        String layoutName = mLayoutName;
        if (!mAutoSelect) {
            // Any orientation other than portrait gets _landscape, e.g. lt_dialog shown in
            // landscape loads lt_dialog_landscape.
            layoutName = mLayoutName + (orientation == Configuration.ORIENTATION_PORTRAIT ? "_portrait" : "_landscape");
        }
        View rootView = inflater.inflate(ResUtil.getResId(activity, "layout", layoutName), container, false);
        if (mOnCreateViewListener != null) {
            // The listener runs before the view is returned, so it can bind data and clicks for
            // the orientation-specific layout.
            mOnCreateViewListener.setViewAction(rootView, orientation);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        // super.onStart shows the dialog, so the window settings and the mHidden check must come
        // after it.
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window != null) {
            // The transparent background lets the layout's own background show, and ADJUST_RESIZE
            // shrinks the window when the soft keyboard opens.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            float widthRatio = isPortrait ? mPortraitWidthRatio : mLandscapeWidthRatio;
            float heightRatio = isPortrait ? mPortraitHeightRatio : mLandscapeHeightRatio;
            // Sizes are recomputed from the current metrics on every onStart; e.g. a 2340x1080
            // landscape screen with width ratio 0.5 and height ratio -1 gives a window 1170 px
            // wide with wrapped height.
            window.setLayout(getSize(metrics.widthPixels, widthRatio), getSize(metrics.heightPixels, heightRatio));
        }
        // 显示前已被新弹框压住时保持隐藏
        if (mHidden) {
            dialog.hide();
        }
    }

    private int getSize(int screenSize, float ratio) {
        if (ratio <= 0) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return (int) (screenSize * ratio);
    }

    /**
     * 弹框视图创建完成的回调
     */
    public interface IOnCreateViewListener {
        /**
         * @param view        弹框根视图
         * @param orientation 当前屏幕方向（Configuration.ORIENTATION_PORTRAIT / ORIENTATION_LANDSCAPE）
         */
        void setViewAction(View view, int orientation);
    }
}
