/*
 * WebView whose scrollTo pins any axis switched off by setCanScroll to 0, while enabled axes
 * scroll normally.
 */
package com.pritatix.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * SDK 使用的 WebView，可关闭纵向、横向滚动
 */
public class LWebView extends WebView {

    private boolean mCanScrollVertical = true;
    private boolean mCanScrollHorizontal = true;

    public LWebView(Context context) {
        super(context);
    }

    public LWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置是否可以滚动
     *
     * @param vertical   纵向
     * @param horizontal 横向
     */
    public void setCanScroll(boolean vertical, boolean horizontal) {
        mCanScrollVertical = vertical;
        mCanScrollHorizontal = horizontal;
        // Re-applying the current offset snaps a newly disabled axis back. For example, at (40,
        // 300), setCanScroll(false, true) calls scrollTo(40, 300), which becomes
        // super.scrollTo(40, 0).
        if (!vertical || !horizontal) {
            scrollTo(getScrollX(), getScrollY());
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // 不可滚动的方向固定在起始位置
        super.scrollTo(mCanScrollHorizontal ? x : 0, mCanScrollVertical ? y : 0);
    }
}
