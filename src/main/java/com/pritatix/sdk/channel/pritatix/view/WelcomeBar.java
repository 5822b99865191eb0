/*
 * Shows a short welcome strip pinned to the top of the screen without taking focus. It slides
 * down, slides back up and then closes itself. The constructor fixes the window style and width
 * from the screen size and drops the strip below the status bar on notched screens in portrait.
 * show(username) builds the message and content. onStart applies the size and attaches the
 * animation that ends in close.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.StringUtil;

public class WelcomeBar extends Dialog {

    private Activity mActivity;
    private TextView mTextView;
    private View mWelcomeView;
    private int mWidth;
    private int mHeight;
    /**
     * The configured value 2 means "use the activity's current orientation"; 1 is the portrait
     * value of Configuration.orientation.
     */
    private int mScreenOrientation;//屏幕方向

    public WelcomeBar(Activity activity, int theme) {
        super(activity, theme);
        mActivity = activity;
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        // An empty ColorDrawable replaces the theme's window background, so only the inflated
        // layout is drawn.
        window.setBackgroundDrawable(new ColorDrawable());
        // Not focusable, so the activity underneath keeps key input focus while the bar is up.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setGravity(Gravity.TOP);
        //配置为2时取当前Activity的屏幕方向
        mScreenOrientation = Integer.parseInt(PropertiesUtil.getPropertiesValue("screenOrientation"));
        if (mScreenOrientation == 2) {
            mScreenOrientation = activity.getResources().getConfiguration().orientation;
        }
        // Only portrait is offset: on a notched screen the window moves down by the status bar
        // height so the text isn't hidden.
        if(mScreenOrientation == 1) {
            if (PhoneUtil.needFitNotchInScreen(mActivity)) {
                WindowManager.LayoutParams wdlp = window.getAttributes();
                wdlp.x = 0;
                wdlp.y = PhoneUtil.getStatusBarHeight(mActivity);
                window.setAttributes(wdlp);
            }
        }
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width is 55% of the screen in landscape and 85% in portrait; for example, 1080 px wide
        // portrait gives 918 px. The height wraps its content.
        if (dm.widthPixels > dm.heightPixels) {//横屏
            mWidth = (int) (dm.widthPixels * 0.55);
        } else {
            mWidth = (int) (dm.widthPixels * 0.85);
        }
        mHeight = WindowManager.LayoutParams.WRAP_CONTENT;

        applyCompat();
    }

    /**
     * A new view is inflated on each call and "XXX" in the message is replaced by the account
     * name. show() runs only if the bar isn't already visible, so a repeat call just swaps the
     * content.
     */
    public void show(String username) {
        int lt_welcome_bar_id = ResUtil.getLayoutId(mActivity, "lt_welcome_bar");
        mWelcomeView = View.inflate(mActivity, lt_welcome_bar_id, null);
        int welcome_text_id = ResUtil.getResId(mActivity, "id", "welcome_text");
        mTextView = mWelcomeView.findViewById(welcome_text_id);
        String name = StringUtil.getAccountName(username);
        String msg = ResUtil.getString(mActivity, "lt_welcome_msg").replace("XXX", name);
        mTextView.setSingleLine(true);
        mTextView.setText(msg);
        setContentView(mWelcomeView);
        if (!isShowing()) {
            show();
        }
    }

    private void close() {
        super.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Size is applied in onStart, when the window is about to appear.
        getWindow().setLayout(mWidth, mHeight);
        mWelcomeView.setAnimation(getAnimation());
    }

    // 从顶部滑入后反向滑出，结束时关闭
    private Animation getAnimation() {
        // Measuring with no limits gives the window's natural height; starting the translation at
        // minus that height places it fully above its final spot.
        View root = getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int rootHeight = root.getMeasuredHeight();

        Animation animation = new TranslateAnimation(0, 0, -rootHeight, 0);
        // One reverse repeat plays the 2 s slide-in and then the same slide back out, about 4 s in
        // total. onAnimationEnd fires only after both passes, and then the dialog closes.
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setDuration(2000);
        animation.setInterpolator(new DecelerateInterpolator(3));
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                close();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return animation;
    }

    private void applyCompat() {
        // Fullscreen is set only from KitKat on; older versions keep the default window flags.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        // 全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
