package com.pritatix.sdk.view;

import android.os.SystemClock;
import android.view.View;

/**
 * 点击代理：500 毫秒内的重复点击只响应第一次，之后交给原监听器处理。
 */
public class ClickProxy implements View.OnClickListener {

    /**
     * 两次有效点击的最小间隔（毫秒）
     */
    private static final long MIN_CLICK_INTERVAL = 500L;

    private View.OnClickListener mOrigin;
    // 初始值保证第一次点击总能响应
    private long mLastClickTime = -MIN_CLICK_INTERVAL;

    public ClickProxy(View.OnClickListener origin) {
        this.mOrigin = origin;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (now - mLastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        mLastClickTime = now;
        if (mOrigin != null) {
            mOrigin.onClick(v);
        }
    }
}
