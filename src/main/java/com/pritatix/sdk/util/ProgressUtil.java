package com.pritatix.sdk.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * 全局加载提示框；支付使用单独的提示框
 */
public class ProgressUtil {

    private static ProgressDialog sTipDialog;
    private static ProgressDialog sPayTipDialog;

    public static void showTip(Activity activity, String msg) {
        showTipSupportCancelable(activity, msg, false);
    }

    /**
     * @param cancelable 是否可按返回键取消
     */
    public static void showTipSupportCancelable(Activity activity, String msg, boolean cancelable) {
        dismiss();
        sTipDialog = show(activity, msg, cancelable);
    }

    public static void dismiss() {
        final ProgressDialog dialog = sTipDialog;
        sTipDialog = null;
        dismiss(dialog);
    }

    public static void showPayTip(Activity activity, String msg) {
        dismissPayTip();
        sPayTipDialog = show(activity, msg, false);
    }

    public static void dismissPayTip() {
        final ProgressDialog dialog = sPayTipDialog;
        sPayTipDialog = null;
        dismiss(dialog);
    }

    /**
     * Activity 是否已结束或销毁
     */
    public static boolean isDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    private static ProgressDialog show(Activity activity, String msg, boolean cancelable) {
        if (isDestroyed(activity)) {
            return null;
        }
        try {
            ProgressDialog dialog = new ProgressDialog(activity);
            dialog.setMessage(msg);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            return dialog;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void dismiss(final ProgressDialog dialog) {
        if (dialog == null) {
            return;
        }
        Runnable action = new Runnable() {
            @Override
            public void run() {
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }
}
