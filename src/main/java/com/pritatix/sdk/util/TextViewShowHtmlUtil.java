package com.pritatix.sdk.util;

import android.app.Activity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

/**
 * 把协议/隐私政策的HTML显示到TextView中，链接可点击
 */
public class TextViewShowHtmlUtil {

    private final Activity mActivity;
    private final TextView mTextView;

    public TextViewShowHtmlUtil(Activity activity, TextView textView) {
        this.mActivity = activity;
        this.mTextView = textView;
    }

    public void showProtocolTip(String html) {
        if (mTextView == null || ProgressUtil.isDestroyed(mActivity)) {
            return;
        }
        mTextView.setText(Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY));
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
