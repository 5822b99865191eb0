/*
 * Shows a login notice in an AlertDialog that back presses and outside touches cannot cancel, and
 * calls the given Callable once the dialog is dismissed so the caller can go on.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.object.NoticeBean;

/**
 * 登录公告弹框：显示公告标题与内容，关闭后回调继续登录流程。
 */
public class NoticeDialog {

    private NoticeBean mNoticeBean;

    public NoticeDialog(NoticeBean noticeBean) {
        this.mNoticeBean = noticeBean;
    }

    /**
     * @param callable 公告关闭后回调（参数为 null）
     */
    public void show(final Activity activity, final Callable callable) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(mNoticeBean.getTitle())
                .setMessage(mNoticeBean.getContent())
                .setCancelable(false)
                .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This only reports the click; tapping an AlertDialog button closes the
                        // dialog, which triggers the dismiss listener below.
                        ShushuLogHelper.getInstance().clickReport(activity, "关闭公告");
                    }
                })
                .create();
        // 无论如何关闭，都只继续一次登录流程
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callable != null) {
                    // Called with null; any dismissal, whether by the button or by code, passes
                    // through here.
                    callable.call(null);
                }
            }
        });
        dialog.show();
        // The view report is sent after show, once for each notice displayed.
        ShushuLogHelper.getInstance().viewReport(activity, "公告", "");
    }
}
