/*
 * Builds and shows a pay result dialog over a given activity. The chained setters store the
 * success flag, the message and the close listener. create() builds a non-cancelable
 * CustomScaleDialog with the "lt_pay_result" layout and registers a view callback. That callback
 * reads the stored fields when it runs, not when create() is called. show() and dismiss() do
 * nothing until create() has run.
 */
package com.pritatix.sdk.pay.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatix.sdk.pay.constant.ResId;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomScaleDialog;

public class PayResultDialog {
    private Activity mActivity;

    // 支付结果
    private boolean mPayResult;
    /**
     * The text shown under the result image. It is set as-is, so a null message gives an empty
     * text view.
     */
    private String mPayMsg;
    private CustomScaleDialog mDialog;
    /**
     * Attached to the close icon. If no listener was set, null is attached.
     */
    private View.OnClickListener mListener;

    public PayResultDialog(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public PayResultDialog setBackListener(View.OnClickListener listener) {
        this.mListener = listener;
        return this;
    }

    public PayResultDialog setPayResult(boolean result, String payMsg) {
        this.mPayResult = result;
        this.mPayMsg = payMsg;
        return this;
    }

    public PayResultDialog create() {
        mDialog = CustomScaleDialog.newInstance(mActivity, CustomScaleDialog.TYPE_SCALE);
        mDialog.setContentView("lt_pay_result", true);
        mDialog.setLayoutRatio(-1.0F, -1.0F, -1, -1);
        // Back and outside touches cannot cancel the dialog. It closes through dismiss() or
        // through whatever the close listener does.
        mDialog.setCancelable(false);
        mDialog.setDialogName("payResultDialog");

        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {

            @Override
            public void setViewAction(View view, final int layoutRes) {
                ImageView resultImg = view.findViewById(
                        ResUtil.getResId(mActivity, "id", ResId.id.lt_pay_result_img));
                ImageView closeBtn = view.findViewById(
                        ResUtil.getResId(mActivity, "id", ResId.id.iv_close));
                TextView payResultMsgTxt = view.findViewById(
                        ResUtil.getResId(mActivity, "id", ResId.id.lt_pay_result_txt));

                // 图片
                if (mPayResult) {
                    resultImg.setImageResource(ResUtil.getResId(mActivity, "drawable",
                            "lt_emoji_success"));
                } else {
                    resultImg.setImageResource(ResUtil.getResId(mActivity, "drawable",
                            "lt_emoji_fail"));
                }
                payResultMsgTxt.setText(mPayMsg);
                closeBtn.setOnClickListener(mListener);
            }
        });
        return this;
    }

    public void show() {
        // The dialog is created only in create(), so calling show() or dismiss() before it is
        // safely ignored.
        if (mDialog == null) {
            return;
        }
        mDialog.show(mActivity);
    }

    public void dismiss() {
        if (mDialog == null) {
            return;
        }
        mDialog.dismiss();
    }
}
