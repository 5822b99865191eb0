package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * SDK 提示框构建器：链式设置标题、内容、按钮，create() 生成 AlertDialog 并保存，便于之后 dismiss()。
 */
public class CustomAlertDialog {

    private Activity mActivity;
    private String mTitle;
    private String mMessage;
    private String mPositiveText;
    private String mNegativeText;
    private DialogInterface.OnClickListener mPositiveListener;
    private DialogInterface.OnClickListener mNegativeListener;
    private boolean mCancelable = true;
    private AlertDialog mDialog;

    public CustomAlertDialog(Activity activity) {
        this.mActivity = activity;
    }

    public CustomAlertDialog setTitle(String title) {
        this.mTitle = title;
        return this;
    }

    public CustomAlertDialog setMessage(String message) {
        this.mMessage = message;
        return this;
    }

    public CustomAlertDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        this.mPositiveText = text;
        this.mPositiveListener = listener;
        return this;
    }

    public CustomAlertDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        this.mNegativeText = text;
        this.mNegativeListener = listener;
        return this;
    }

    public CustomAlertDialog setCancelable(boolean cancelable) {
        this.mCancelable = cancelable;
        return this;
    }

    /**
     * 按已设置的内容生成弹框（未设置文字的按钮不显示），调用方再调用 show()
     */
    public AlertDialog create() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .setTitle(mTitle)
                .setMessage(mMessage)
                .setCancelable(mCancelable);
        if (mPositiveText != null) {
            builder.setPositiveButton(mPositiveText, mPositiveListener);
        }
        if (mNegativeText != null) {
            builder.setNegativeButton(mNegativeText, mNegativeListener);
        }
        mDialog = builder.create();
        return mDialog;
    }

    /**
     * 关闭 create() 生成的弹框
     */
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
