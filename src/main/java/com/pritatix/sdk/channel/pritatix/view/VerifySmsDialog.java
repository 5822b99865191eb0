package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.NewBaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.dialog.CustomScaleDialog;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.channel.pritatix.object.MtCodeBean;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.dialog.IDialog;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.ClickProxy;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Meets IDialog by wrapping a CustomScaleDialog; hide and display are empty, so only show and
 * dismiss change what is on screen.
 */
public class VerifySmsDialog implements IDialog {

    private Activity mActivity;
    /**
     * Holds the code and target number now on screen; a successful resend replaces it, so later
     * sends and logins use the new code.
     */
    private MtCodeBean mMtCodeBean;
    private CustomScaleDialog mDialog;
    /**
     * The left timer gates the resend button and the right timer gates the "sent" button; each is
     * kept so a restart can cancel the running one first.
     */
    private CountDownTimer leftTimer;
    private CountDownTimer rightTimer;

    private ImageView lt_iv_dialog_close;
    private TextView verify_sms_text;
    private TextView verify_sms_content;
    private TextView verify_sms_phone;
    private ImageView verify_sms_send;
    private Button btn_negative;
    private Button btn_positive;

    /**
     * Starts from a primitive, so it is never null when unboxed in the click handler; the checkbox
     * callback keeps it current.
     */
    private Boolean mIsAgreement;
    private String mPhoneNum;

    public VerifySmsDialog(Activity activity, MtCodeBean mtCodeBean, String phoneNum, boolean isAgreement) {
        mActivity = activity;
        mMtCodeBean = mtCodeBean;
        mIsAgreement = isAgreement;
        mPhoneNum = phoneNum;
        // The layout is named by resource name; views can't be looked up here because they only
        // exist once the fragment builds them.
        mDialog = CustomScaleDialog.newInstance(activity, CustomScaleDialog.TYPE_SCALE);
        mDialog.setContentView("lt_verify_sms_dialog", false);
        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
            @Override
            public void setViewAction(View view, int orientation) {
                initViewAction(view, orientation);
            }
        });
    }

    @Override
    public void show() {
        // Not cancelable, so back and outside taps can't close it; the close icon goes through the
        // dialog stack instead. commitAllowingStateLoss lets it be added even after the activity
        // has saved its state.
        mDialog.setCancelable(false);
        FragmentTransaction transaction = mActivity.getFragmentManager().beginTransaction();
        transaction.add(mDialog, "verifySmsDialog");
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void hide() {

    }

    @Override
    public void display() {

    }

    /**
     * IDs are resolved by name through the dialog's own activity. The finds must come before the
     * setup calls below, because those calls use the fields.
     */
    private void initViewAction(View contentView, int orientation) {
        Activity activity = mDialog.getActivity();
        int lt_iv_dialog_close_id = ResUtil.getResId(activity, "id", "lt_iv_dialog_close");
        int verify_sms_text_id = ResUtil.getResId(activity, "id", "verify_sms_text");
        int verify_sms_content_id = ResUtil.getResId(activity, "id", "verify_sms_content");
        int verify_sms_phone_id = ResUtil.getResId(activity, "id", "verify_sms_phone");
        int verify_sms_send_id = ResUtil.getResId(activity, "id", "verify_sms_send");
        int btn_negative_id = ResUtil.getResId(activity, "id", "btn_negative");
        int btn_positive_id = ResUtil.getResId(activity, "id", "btn_positive");

        lt_iv_dialog_close = contentView.findViewById(lt_iv_dialog_close_id);
        verify_sms_text = contentView.findViewById(verify_sms_text_id);
        verify_sms_content = contentView.findViewById(verify_sms_content_id);
        verify_sms_phone = contentView.findViewById(verify_sms_phone_id);
        verify_sms_send = contentView.findViewById(verify_sms_send_id);
        btn_negative = contentView.findViewById(btn_negative_id);
        btn_positive = contentView.findViewById(btn_positive_id);

        //设置手机号
        setPhoneNumUi();

        //同意协议
        setAgreementUi(contentView);

        //刷新文字
        refreshContent(mMtCodeBean);

        //设置重新获取
        setNegBtn(mMtCodeBean);

        setAction();
    }

    private void setPhoneNumUi() {
        // Keeps the first 3 and last 4 characters, so "13812345678" becomes "138****5678". Input
        // shorter than 7 characters doesn't match and is shown unchanged.
        String sub = mPhoneNum.replaceAll("(.{3}).*(.{4})", "$1****$2");
        String msg = ResUtil.getString(mActivity, "lt_sms_login_phone_num");
        // The resource string carries a format placeholder that receives the masked number.
        msg = String.format(msg, sub);
        verify_sms_text.setText(msg);
    }

    private void setAgreementUi(View contentView) {
        CommonViewUtil.setAgreement(mActivity, contentView, mIsAgreement, new Callable<Boolean>() {
            @Override
            public void call(Boolean t) {
                if (t) {
                    mIsAgreement = true;
                } else {
                    mIsAgreement = false;
                }
            }
        });
    }

    private void setAction() {
        //关闭
        lt_iv_dialog_close.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //对话框出栈
                DialogStack.getInstance().pop(mActivity);
                ShushuLogHelper.getInstance().clickReport(mActivity, "返回");
            }
        }));

        //短信发送
        verify_sms_send.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // SENDTO with an smsto: URI opens an SMS composer for the target number, and
                    // sms_body fills in the code. startActivity throws if no app handles it, and
                    // the catch turns that into a toast.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("smsto:" + mMtCodeBean.getMoPhone()));
                    intent.putExtra("sms_body", mMtCodeBean.getCode());
                    mActivity.startActivity(intent);
                    setPosiBtn();
                    ShushuLogHelper.getInstance().clickReport(mActivity, "发送短信");
                } catch (Exception e) {
                    Toast.makeText(mActivity, "该功能不可用", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }));

        //重新获取
        btn_negative.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendDownCode();
                ShushuLogHelper.getInstance().clickReport(mActivity, "重新获取");
            }
        }));

        //已发送
        btn_positive.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login is blocked until the agreement box is ticked.
                if (!mIsAgreement) {
                    ToastUtils.show("请同意勾选：阅读并同意接受《用户协议》与《隐私政策》");
                    return;
                }
                // Logs in with the same code the user was asked to text.
                goLogin(mMtCodeBean.getCode());
                ShushuLogHelper.getInstance().clickReport(mActivity, "我已发送");
            }
        }));
    }

    private void refreshContent(MtCodeBean mtCodeBean) {
        verify_sms_content.setText(mtCodeBean.getCode());
        verify_sms_phone.setText(mtCodeBean.getMoPhone());
    }

    /**
     * Cancels any running timer so two countdowns never write to the same button. The button is
     * greyed and disabled, counts down from 8 s, then turns blue and enabled again.
     */
    private void setPosiBtn() {
        if (rightTimer != null) {
            rightTimer.cancel();
        }
        btn_positive.setBackgroundResource(ResUtil.getResId(mActivity, "drawable", "lt_btn_bg_gray_solid"));
        btn_positive.setEnabled(false);
        rightTimer = getCountDownTimer(btn_positive, "我已发送", 8 * 1000, new Callable() {
            @Override
            public void call(Object o) {
                btn_positive.setText("我已发送");
                btn_positive.setBackgroundResource(ResUtil.getResId(mActivity, "drawable", "lt_common_blue_btn"));
                btn_positive.setEnabled(true);
            }
        });
        rightTimer.start();
    }

    private void setNegBtn(MtCodeBean mtCodeBean) {
        if (leftTimer != null) {
            leftTimer.cancel();
        }
        btn_negative.setBackgroundResource(ResUtil.getResId(mActivity, "drawable", "lt_btn_bg_gray_shape"));
        btn_negative.setTextColor(mActivity.getResources().getColor(ResUtil.getResId(mActivity, "color", "lt_common_text_gray")));
        btn_negative.setEnabled(false);
        // The timeout is in seconds, so 60 becomes 60000 ms.
        leftTimer = getCountDownTimer(btn_negative, "重新获取", mtCodeBean.getTimeout() * 1000, new Callable() {
            @Override
            public void call(Object o) {
                btn_negative.setText("重新获取");
                btn_negative.setTextColor(mActivity.getResources().getColor(ResUtil.getResId(mActivity, "color", "lt_text_blue")));
                btn_negative.setBackgroundResource(ResUtil.getResId(mActivity, "drawable", "lt_btn_bg_blue_stroke"));
                btn_negative.setEnabled(true);
            }
        });
        leftTimer.start();
    }

    private void sendDownCode() {
        // The timestamp is in epoch milliseconds. The signature is the lowercase MD5 of phone +
        // type + timestamp + a fixed suffix, and the timestamp goes in the request so it can be
        // checked against the signature.
        String timestamp = String.valueOf(new Date().getTime());
        String type = "LOGIN_MT";
        String sign = MD5Util.getMD5(mPhoneNum + type + timestamp + "%pritatix").toLowerCase();
        Map<String, String> params = new HashMap<>();
        params.put("phone", mPhoneNum);
        params.put("type", type);
        params.put("timestamp", timestamp);
        params.put("sign", sign);
        CommonHttpService.sendPhoneMtCode(mActivity, params, true, new Callable<NewBaseBean<MtCodeBean>>() {
            @Override
            public void call(NewBaseBean<MtCodeBean> result) {
                if (result == null) {
                    ToastUtils.show(ResUtil.getString(mActivity, ResId.string.lt_data_format_msg));
                    return;
                }
                if (result.getStatus() == CommonHttpService.STATUS_LOGIN_MT) {
                    mMtCodeBean = result.getData();
                    refreshContent(result.getData());
                    setNegBtn(result.getData());
                } else {
                    Toast.makeText(mActivity, result.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void goLogin(String verifyCode) {
        // Login uses SMS_TYPE_MO, not a code sent to the phone.
        CommonHttpService.phoneCodeLogin(mActivity, mPhoneNum, verifyCode, CommonHttpService.SMS_TYPE_MO, new Callable<NewBaseBean<UserBean>>() {
            @Override
            public void call(NewBaseBean<UserBean> result) {
                // A null result and a success without user data both go to loginFailNotify with
                // "-4". Other non-success statuses only show a toast and do not report a failure.
                if (result == null) {
                    PritatixUserManager.getInstance().loginFailNotify("-4", ResUtil.getString(mActivity, "lt_network_abnormal_msg"), false);
                    return;
                }
                // The status is compared as a string. Status 0 is stored on the user as "1" and
                // status 9 stays "9"; both are treated as success.
                String status = String.valueOf(result.getStatus());
                if ("0".equals(status) || "9".equals(status)) {
                    UserBean userBean = result.getData();
                    if (userBean == null) {
                        PritatixUserManager.getInstance().loginFailNotify("-4", ResUtil.getString(mActivity, "lt_data_format_msg"), false);
                        return;
                    }
                    userBean.setUsername(mPhoneNum);
                    if (status.equals("0")) {
                        userBean.setStatus("1");
                    } else {
                        userBean.setStatus("9");
                    }
                    // The phone number is saved as the login username before success is reported.
                    PritatixUserManager.getInstance().saveLoginUsername(mActivity, mPhoneNum);
                    PritatixUserManager.getInstance().loginSuccessNotify(userBean, false, false);
                    //首次登录
                    SdkConfigManager.getInstanse().firstLoginLog(mActivity, "16");
                } else {
                    Toast.makeText(mActivity, result.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Ticks every second and shows the whole seconds left, so 7600 ms left reads "name(7s)".
     * onFinish doesn't reset the label itself; the callback must do that.
     */
    private CountDownTimer getCountDownTimer(final Button button, final String btnName, long millisInFuture, final Callable callback) {
        return new CountDownTimer(millisInFuture, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                String time = String.valueOf((int) (millisUntilFinished / 1000));
                button.setText(btnName + "(" + time + "s)");
            }

            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.call("");
                }
            }
        };
    }

    /**
     * Cancelling stops any pending onTick and onFinish, so neither can touch the buttons later.
     */
    public void stopTimer() {
        if (leftTimer != null) {
            leftTimer.cancel();
        }

        if (rightTimer != null) {
            rightTimer.cancel();
        }
    }

    @Override
    public void dismiss() {
        // Timers are stopped after dismissal so their callbacks don't change views of a dialog
        // that is gone.
        if (mDialog != null) {
            mDialog.dismissAllowingStateLoss();
        }
        stopTimer();
    }
}
