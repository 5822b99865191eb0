/*
 * Builds the real-name binding dialog, which collects phone number, SMS code, real name and ID
 * card number. Each user action is reported to one Callable as a Map whose action key is submit,
 * code or bindAccount. createBindIdCardDialog wires the submit button and the optional
 * bind-account button. When the sub view is created, initBindIdCardView stores its inputs in this
 * singleton's fields and wires the code button. The code button checks stored send records in
 * needVerify and, when that returns true, routes through AliVerifyDialog before reporting.
 * setCodeBtnCountDown and stopTimer run the button's cooldown.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.constant.ResId;
import com.pritatix.sdk.channel.pritatix.dialog.CommonScaleDialog;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.view.ClickProxy;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BindIdCardDialog {

    /**
     * Names of the SharedPreferences files that needVerify reads, keyed by phone number; the guest
     * file is chosen when isGuest is true.
     */
    public static final String PHONE_SMS_FILE = "phone_sms_file";
    public static final String PHONE_SMS_GUEST_FILE = "phone_sms_guest_file";

    /**
     * Created lazily; volatile together with the double-checked lock in getInstance means no
     * thread sees a partly constructed instance.
     */
    private static volatile BindIdCardDialog _instance;

    public static BindIdCardDialog getInstance() {
        if (_instance == null) {
            synchronized (BindIdCardDialog.class) {
                if (_instance == null) {
                    _instance = new BindIdCardDialog();
                }
            }
        }
        return _instance;
    }

    /**
     * Views from the most recently created sub view. Every dialog built by this singleton shares
     * these fields, so building a new dialog replaces the previous dialog's views.
     */
    private EditText mPhoneNumWithBtn;
    private EditText mCodeEdit;
    private EditText mRealNameEdit;
    private EditText mIdCardEdit;
    private Button mCodeBtn;
    private CountDownTimer mTimer;

    public CommonScaleDialog createBindIdCardDialog(Activity activity, String title, String phoneNum, boolean isGuest, Callable<Map<String, String>> callable) {
        final Callable<Map<String, String>> finalCallable = callable;
        final String finalPhoneNum = phoneNum;
        CommonScaleDialog commonScaleDialog = new CommonScaleDialog(activity);
        commonScaleDialog.setSubContentView("lt_bind_id_card", true);
        commonScaleDialog.setLtTitle(title);
        commonScaleDialog.setOnCreateSubViewListener(new CommonScaleDialog.IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View subMainView, int rotationState) {
                initBindIdCardView(activity, subMainView, finalPhoneNum, isGuest, finalCallable);
            }
        });
        // Only guest dialogs get the bind-account button, which reports a map containing just
        // action=bindAccount.
        if (isGuest) {
            // 游客：手机号已注册时可改为绑定已有账号
            commonScaleDialog.setBindAccountVisible(View.VISIBLE, new ClickProxy(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map map = new HashMap();
                    map.put("action", "bindAccount");
                    finalCallable.call(map);
                }
            }));
        }
        // Checks run in the order phone, code, real name, ID card. The first failure shows a toast
        // and returns without calling back.
        commonScaleDialog.setSubmitText(ResUtil.getString(activity, "lt_next_step"), new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //验证 提交
                Map map = new HashMap();
                // The phone is read from the input field only when no phone was passed in;
                // otherwise the submitted map carries no phoneNum key.
                if (PreCheck.isAnyBlankOrNull(finalPhoneNum)) {
                    // This field is set only when the sub view was built with an empty phone
                    // number; if it is still null, the click is ignored.
                    if (mPhoneNumWithBtn == null) {
                        return;
                    }
                    String phone = mPhoneNumWithBtn.getText().toString().trim();
                    if (!PreCheck.isPhoneNum(phone)) {
                        ToastUtils.show("请输入正确的手机号码");
                        return;
                    }
                    map.put("phoneNum", phone);
                }

                String code = mCodeEdit.getText().toString().trim();
                if (PreCheck.isAnyBlank(code)) {
                    ToastUtils.show("请输入验证码");
                    return;
                }
                map.put("code", code);

                String realName = mRealNameEdit.getText().toString().trim();
                if (PreCheck.isAnyBlankOrNull(realName)) {
                    ToastUtils.show("请输入真实姓名");
                    return;
                }
                map.put("realName", realName);


                String idCard = mIdCardEdit.getText().toString().trim();
                if (!PreCheck.isIdCard(idCard)) {
                    ToastUtils.show("请输入正确的身份证号码");
                    return;
                }
                map.put("idCard", idCard);
                map.put("action","submit");

                // For a passed-in phone the map is {code, realName, idCard, action=submit};
                // without one it also holds phoneNum.
                finalCallable.call(map);

            }
        }));
        return commonScaleDialog;
    }

    /**
     * 30 × 1000 = 30,000 ms of button cooldown, with the timer ticking once per second.
     */
    private static final long countDownTime = 30 * 1000L;

    private void initBindIdCardView(Activity activity, View subMainView, String phoneNum, boolean isGuest, Callable<Map<String, String>> callable) {
        if (TextUtils.isEmpty(phoneNum)) {
            mPhoneNumWithBtn = CommonViewUtil.setPhoneWithBtn(activity, subMainView, View.GONE, null);
        } else {
            TextView phoneNumTv = (TextView) CommonViewUtil.setViewVisibility(activity, subMainView, ResId.id.lt_bind_phone_num, View.VISIBLE);
            // Keeps the first 3 and last 4 characters, so "13812345678" becomes "138****5678".
            // Input shorter than 7 characters does not match and is shown unchanged.
            phoneNumTv.setText(phoneNum.replaceAll("(.{3}).*(.{4})", "$1****$2"));
            CommonViewUtil.setViewVisibility(activity, subMainView, "item_phone_with_btn", View.GONE);
        }

        final String finalPhoneNumCode = phoneNum;
        final boolean finalIsGuest = isGuest;
        // The click handler reports a code request but does not start the cooldown itself; that
        // only happens through setCodeBtnCountDown.
        mCodeEdit = setCode(activity, subMainView, new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(final View clickView) {
                String phoneNum = finalPhoneNumCode;
                Map params = new HashMap();
                // The preset phone takes precedence; the typed phone is used only when none was
                // given, and it must pass isPhoneNum.
                if (TextUtils.isEmpty(phoneNum)) {
                    phoneNum = mPhoneNumWithBtn.getText().toString().trim();
                    if (!PreCheck.isPhoneNum(phoneNum)) {
                        ToastUtils.show("请输入正确的手机号码");
                        return;
                    }
                }

                boolean needVerify = needVerify(activity, phoneNum, finalIsGuest);
                if (needVerify) {
                    //阿里验证
                    final String verifyPhoneNum = phoneNum;
                    AliVerifyDialog aliVerifyDialog = new AliVerifyDialog(activity);
                    // The map parsed from the page gets timestamp, action=code, needVerify=1 and
                    // phoneNum added, which overwrite any keys of the same name. A null map or a
                    // null callable means nothing is reported.
                    aliVerifyDialog.showAliVerify(new Callable<Map>() {
                        @Override
                        public void call(Map params) {
                            if (callable != null) {
                                if (params != null) {
                                    params.put("timestamp", String.valueOf(new Date().getTime()));
                                    params.put("action", "code");
                                    params.put("needVerify", "1");
                                    params.put("phoneNum", verifyPhoneNum);
                                    callable.call(params);
                                }
                            }
                        }
                    });

                } else {
                    // Path without verification: a fresh map with a millisecond timestamp and
                    // needVerify=0 goes straight to the callable.
                    params.put("timestamp", String.valueOf(new Date().getTime()));
                    params.put("phoneNum", phoneNum);
                    params.put("needVerify", "0");
                    params.put("action", "code");
                    if (callable != null) {
                        callable.call(params);
                    }
                }
            }
        }));

        mRealNameEdit = CommonViewUtil.setCommonEdit(activity, subMainView, "请输入真实姓名", "item_reaName");
        mIdCardEdit = CommonViewUtil.setCommonEdit(activity, subMainView, "请输入身份证号码", "item_idCard");
    }

    /**
     * Returns true only when a stored "flag,date" record exists, its flag is not "0", and its date
     * equals today's compact date string. For example, flag 1 dated today gives true, while the
     * same flag with an earlier date gives false, so the limit lifts on a new day.
     */
    private boolean needVerify(Activity activity, String phoneNum, boolean isGuest) {
        //已保存的发送记录格式为 "次数标记,日期"
        String sendCodeCountStr = (String) SharedPreferencesUtil.get(activity, isGuest ? PHONE_SMS_GUEST_FILE : PHONE_SMS_FILE, phoneNum, "");
        if (TextUtils.isEmpty(sendCodeCountStr)) {//未查到，说明之前没有发送过验证码
            return false;
        }

        String[] countAndDate = sendCodeCountStr.split(",");
        String countStr = countAndDate[0];
        String dateStr = countAndDate[1];

        if ("0".equals(countStr)) {//未超过限制
            return false;
        }

        //超过限制，但与当前日期不同(新的日期)
        if (!dateStr.equals(DateUtil.getDateStrCompact(new Date()))) {
            return false;
        }
        return true;
    }

    /**
     * Greys out and disables the code button, then starts a fresh timer; any earlier timer is
     * cancelled first, so only one timer drives the button.
     */
    public void setCodeBtnCountDown(Activity activity) {
        // An earlier countdown is cancelled first, so only one timer runs.
        stopTimer();
        mCodeBtn.setTextColor(activity.getResources().getColor(ResUtil.getResId(activity, "color", "lt_common_text_gray")));
        mCodeBtn.setBackgroundResource(ResUtil.getResId(activity, "drawable", "lt_btn_bg_gray_shape"));
        mCodeBtn.setEnabled(false);
        mTimer = getCountDownTimer(activity, mCodeBtn, countDownTime);
        mTimer.start();
    }

    private CountDownTimer getCountDownTimer(final Activity activity, final Button button, long countDownTime) {

        return new CountDownTimer(countDownTime, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates: 29,950 ms left shows "29s".
                int time = (int) (millisUntilFinished / 1000L);
                button.setText(time + "s");
            }

            @Override
            public void onFinish() {
                button.setText("获取验证码");
                button.setTextColor(Color.parseColor("#0994FF"));
                button.setBackgroundResource(ResUtil.getResId(activity, "drawable", "lt_btn_bg_blue_stroke"));
                button.setEnabled(true);
            }
        };
    }

    /**
     * Cancelling stops further ticks and skips onFinish, so a button that is cancelled
     * mid-countdown keeps its disabled grey look.
     */
    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }


    /**
     * Makes the code row's input numeric and keeps that row's button in mCodeBtn so the countdown
     * can restyle it; returns the code input.
     */
    private EditText setCode(Activity activity, View view, View.OnClickListener clickProxy) {
        View phoneWithBtnView = view.findViewById(ResUtil.getResId(activity, "id", "item_code"));
        EditText et = phoneWithBtnView.findViewById(ResUtil.getResId(activity, "id", "et_content"));
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        mCodeBtn = phoneWithBtnView.findViewById(ResUtil.getResId(activity, "id", "code_btn"));
        mCodeBtn.setOnClickListener(clickProxy);
        return et;
    }

}
