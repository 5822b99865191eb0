/*
 * Builds the SDK's modal dialogs for phone-and-code verification, password setting, account
 * recovery, tips, the help center and the guest account center, each as a CommonScaleDialog. Each
 * builder sets a layout name, title and back/submit handlers, and defers widget wiring to a
 * sub-view listener that the dialog invokes once its content view exists. User input is validated
 * on click and then handed to a caller-supplied Callable as a String map or a plain String, often
 * followed by a ShushuLogHelper click report. Navigation goes through DialogStack (push, pop or
 * clear). The single shared instance keeps the most recently built EditTexts, the agreement flag
 * and one countdown timer, so each new dialog replaces the previous dialog's references.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.NewBaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.constant.ResId;
import com.pritatix.sdk.channel.pritatix.dialog.CommonScaleDialog;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.StringUtil;
import com.pritatix.sdk.view.ClickProxy;
import com.pritatix.sdk.view.PrivacyPolicyDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds mutable view references, so all dialogs share one set of fields; reading an edit field
 * only makes sense for the dialog whose sub-view listener ran last.
 */
public class CommonDialogFactory {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a
     * half-constructed instance.
     */
    private static volatile CommonDialogFactory _instance;


    /**
     * Verification-code input of the latest phone-and-code view; set in initCodeView and read by
     * that dialog's submit handler.
     */
    private EditText mCodeEdit;

    /**
     * Default countdown length in milliseconds (120000 ms gives 120 one-second ticks) used when no
     * remaining time is supplied.
     */
    private static final long countDownTime = 120000L;

    /**
     * Only assigned when initCodeView receives phoneNum equal to "", which is also the only case
     * where the submit and code handlers read it.
     */
    private EditText mPhoneNumEdit;


    /**
     * Password and confirmation inputs of the set-password dialog, read together by its submit
     * handler.
     */
    private EditText mPasswordEdit;
    private EditText mPasswordEdit2;

    /**
     * Phone and code inputs of the set-password dialog; assigned only when pwType is not "3",
     * matching the branches that read them.
     */
    private EditText mPwdPhoneNumEdit;
    private EditText mPwdCodeEdit;

    /**
     * Account input of the recovery dialog; mSafePwdEdit is not assigned anywhere in this class.
     */
    private EditText mUserNameEdit;
    private EditText mSafePwdEdit;
    /**
     * Agreement checkbox state, reset to false whenever a protocol-bearing code view is built and
     * toggled by the agreement callback.
     */
    private Boolean mIsAgreement = false;

    /**
     * The single active countdown; stopTimer cancels it, and a new countdown always cancels the
     * old one first.
     */
    private CountDownTimer mTimer;

    /**
     * Lazily creates the instance; the second null check inside the lock stops two threads that
     * both passed the first check from creating two instances.
     */
    public static CommonDialogFactory getInstance() {
        if (_instance == null) {
            synchronized (CommonDialogFactory.class) {
                if (_instance == null) {
                    _instance = new CommonDialogFactory();
                }
            }
        }
        return _instance;
    }

    //手机号验证码
    public CommonScaleDialog createPhoneAndCodeDialog(final Activity activity, String title,String phoneHint,String phoneNum, boolean isProtocol, final Callable<Map<String, String>> callable) {
        // Delegates with remainingTime 0, so when phoneNum is not "" the countdown falls back to
        // the full default length.
        return this.createPhoneAndCodeDialog(activity, title,phoneHint, phoneNum, isProtocol, 0L, callable);
    }

    /**
     * phoneNum selects the layout: "" shows an input field, null hides the phone row entirely, and
     * any other value is displayed read-only; remainingTime above zero resumes a countdown with
     * that many milliseconds.
     */
    public CommonScaleDialog createPhoneAndCodeDialog(final Activity activity, String title,String phoneHint, String phoneNum, boolean isProtocol, long remainingTime, final Callable<Map<String, String>> callable) {
        final CommonScaleDialog dialog = new CommonScaleDialog(activity);
        // The layout is inflated by name, so the ids looked up later (item_phone_num and the ResId
        // constants) must exist in that layout.
        dialog.setSubContentView("lt_phone_and_code", true);
        dialog.setLtTitle(title);
        // Runs when the dialog creates its content view, so the shared edit fields are only valid
        // after the dialog has been built on screen.
        dialog.setOnCreateSubViewListener(new CommonScaleDialog.IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View view, int orientation) {
                initCodeView(activity, view, orientation,title, phoneHint,phoneNum, isProtocol, remainingTime, callable);
            }
        });
        // Cancels the countdown before popping, otherwise the timer would keep ticking and writing
        // to a button of a dismissed dialog.
        dialog.setBackVisible(View.VISIBLE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopTimer();
                DialogStack.getInstance().pop(activity);
                ShushuLogHelper.getInstance().clickReport(activity,"返回");
            }
        });
        // ClickProxy wraps the listener; validation failures show a toast and return without
        // calling the callable.
        dialog.setSubmitText(ResUtil.getString(activity, "lt_next_step"), new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<>();

                String code = mCodeEdit.getText().toString().trim();
                // Only an empty-string phoneNum reads the typed number; for null or a preset
                // number the map gets no phoneNum entry and the caller already knows it.
                if ("".equals(phoneNum)) {
                    //没有手机号，用户自己输入手机号
                    String phoneNum = mPhoneNumEdit.getText().toString().trim();
                    // For the bind-account title any non-empty text is accepted; every other title
                    // requires PreCheck.isPhoneNum to pass.
                    if("绑定雷霆通行证账号".equals(title)){ //账号或者手机号都可以
                        if (TextUtils.isEmpty(phoneNum)) {
                            ToastUtils.show("请输入需要绑定的账号");
                            return;
                        }
                    }else{
                        if (!PreCheck.isPhoneNum(phoneNum)) {
                            ToastUtils.show( "请输入正确的手机号码");
                            return;
                        }
                    }
                    map.put("phoneNum", phoneNum);
                }

                // The code is checked after the phone number, so a bad number is reported before a
                // missing code.
                if (PreCheck.isAnyBlank(code)) {
                    ToastUtils.show(  ResUtil.getString(activity, "lt_input_code"));
                    return;
                }

                map.put("code", code);

                // With isProtocol the agreement must be ticked last; e.g. valid phone and code
                // with mIsAgreement false still stops here.
                if (isProtocol) {
                    if (!mIsAgreement) {
                        ToastUtils.show("请同意勾选：阅读并同意接受《用户协议》与《隐私政策》");
                        return;
                    }
                }
                // On success the map holds code and, for typed numbers, phoneNum.
                callable.call(map);
            }
        }));
        return dialog;
    }

    /**
     * Builds the standard dialog, then registers its own sub-view listener that repeats
     * initCodeView and additionally swaps the phone row for a one-line send-to label.
     */
    public CommonScaleDialog createPhoneAndCodeDialogNew(final Activity activity, String title,String phoneHint,String phoneNum,  boolean isProtocol, long remainingTime, final Callable<Map<String, String>> callable) {
        CommonScaleDialog commonScaleDialog = createPhoneAndCodeDialog(activity, title,phoneHint,phoneNum,  isProtocol, remainingTime, callable);
        commonScaleDialog.setOnCreateSubViewListener(new CommonScaleDialog.IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View view, int orientation) {
                initCodeView(activity, view, orientation, title,phoneHint, phoneNum,isProtocol, remainingTime, callable);
                // Hides the bind-phone row that initCodeView may have shown for a preset number,
                // leaving only the label below.
                CommonViewUtil.setViewVisibility(activity,view, ResId.id.lt_bind_phone_and_code_ry, View.GONE);
                TextView tvPhoneNumShow = (TextView) CommonViewUtil.setViewVisibility(activity,view,"tv_phone_num_show",View.VISIBLE);
                // The label text is built from StringUtil.getAccountName, not the raw phoneNum.
                tvPhoneNumShow.setText("发送至 "+StringUtil.getAccountName(phoneNum));
            }
        });
        return commonScaleDialog;
    }


    /**
     * 验证码输入页面View初始化，处理事件
     */
    private void initCodeView(final Activity activity, View view, int orientation,String title,String phoneHint,final String phoneNum, final boolean isProtocol, final long remainingTime, final Callable<Map<String, String>> callable) {
        // Branch order matters: "".equals handles null without throwing, so a null phoneNum falls
        // through to its own branch instead of the input path.
        if ("".equals(phoneNum)) {
            if(TextUtils.isEmpty(phoneHint)) {
                phoneHint = "请输入您的手机号码";
            }
            // Uses the fallback hint when the caller passes null or empty.
            mPhoneNumEdit = CommonViewUtil.setCommonEdit(activity, view, phoneHint, "item_phone_num");
            //手机注册文案和账号注册文案近区分
            if(ResUtil.getString(activity,"lt_phone_code_hint_username").equals(phoneHint)) {
                // When the hint equals the username hint resource, plain text input is allowed so
                // account names are not restricted by the field's default input type.
                mPhoneNumEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        } else if(phoneNum == null){
            //无需展示手机号，
            CommonViewUtil.setViewVisibility(activity,view, ResId.id.lt_bind_phone_and_code_ry, View.GONE);
        }else {
            // Preset number: show the label and number text and hide the input row, so
            // mPhoneNumEdit is not updated for this dialog.
            CommonViewUtil.setViewVisibility(activity,view, ResId.id.lt_bind_phone_num_text, View.VISIBLE);
            TextView tvPhoneNum = (TextView) CommonViewUtil.setViewVisibility(activity,view, ResId.id.lt_bind_phone_num, View.VISIBLE);
            tvPhoneNum.setText(phoneNum);
            CommonViewUtil.setViewVisibility(activity,view, "item_phone_num", View.GONE);
        }

        // The get-code click sends type code and the agreement state as isSelected, letting the
        // caller decide what to do when the box is unticked.
        mCodeEdit = CommonViewUtil.setCode(activity, view, new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<>();
                map.put("type", "code");
                // isSelected is "1" or "0" depending on the agreement flag at click time, not at
                // build time.
                if (mIsAgreement) {
                    map.put("isSelected", "1");
                } else {
                    map.put("isSelected", "0");
                }
                // A null phoneNum sends no number; a non-blank preset is sent unchanged; a blank
                // one is replaced by the validated typed value.
                String inputPhoneNum = phoneNum;
                if(null != inputPhoneNum){
                    // isAnyBlank covers "" as well as whitespace, so this is the branch taken for
                    // the input-field layout.
                    if(PreCheck.isAnyBlank(inputPhoneNum)){
                        inputPhoneNum = mPhoneNumEdit.getText().toString().trim();
                        if("绑定雷霆通行证账号".equals(title)){ //账号或者手机号都可以
                            if (TextUtils.isEmpty(inputPhoneNum)) {
                                ToastUtils.show("请输入需要绑定的账号");
                                return;
                            }
                        }else{
                            if (!PreCheck.isPhoneNum(inputPhoneNum)) {
                                ToastUtils.show( "请输入正确的手机号码");
                                return;
                            }
                        }
                    }
                    // Key is phoneNum here, while the set-password dialog uses phone; callers
                    // depend on these exact keys.
                    map.put("phoneNum", inputPhoneNum);
                }
                callable.call(map);
            }
        }));

        // When the number is known (preset or null) the countdown starts immediately; with an
        // input field it waits for setCodeBtn to report a successful send.
        if (!"".equals(phoneNum)) {
            if (remainingTime > 0L) {
                setCodeBtnCountDown(activity, remainingTime);
            } else {
                setCodeBtnCountDown(activity);
            }
        }


        // The flag is reset before setAgreement so a previous dialog's tick never carries over to
        // this one.
        if (isProtocol) {
            mIsAgreement = false;
            // The callback simply mirrors the checkbox state into mIsAgreement.
            CommonViewUtil.setAgreement(activity, view, mIsAgreement, new Callable<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    if (aBoolean) {
                        mIsAgreement = true;
                    } else {
                        mIsAgreement = false;
                    }
                }
            });
        }
    }


    //设置密码
    public CommonScaleDialog createPasswordDialog(final Activity activity, String title,final String pwType,final Callable<Map<String, String>> callable) {
        // pwType "3" means no phone or code is collected; any other value requires phone number
        // and code before a password.
        final CommonScaleDialog dialog = new CommonScaleDialog(activity);
        dialog.setSubContentView("lt_set_pwd_layout", true);
        dialog.setLtTitle(title);
        dialog.setOnCreateSubViewListener(new CommonScaleDialog.IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View view, int orientation) {
                // The phone/code rows are shown or hidden here, and the submit handler uses the
                // same pwType test, keeping the fields it reads in step.
                if(!"3".equals(pwType)) {
                    mPwdPhoneNumEdit = CommonViewUtil.setCommonEdit(activity, view, "请输入您的手机号码", "item_phone_num");

                    // Get-code click validates the number and sends type code with phoneNum; no
                    // countdown starts here, which is left to setCodeBtn.
                    mPwdCodeEdit = CommonViewUtil.setCode(activity, view, new ClickProxy(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Hides the keyboard before validation so a toast is not covered.
                            PhoneUtil.hideSoftInput(activity,mPwdCodeEdit);
                            Map<String, String> map = new HashMap<>();
                            String phoneNum = mPwdPhoneNumEdit.getText().toString().trim();
                            map.put("type", "code");
                            if (!PreCheck.isPhoneNum(phoneNum)) {
                                ToastUtils.show( "请输入正确的手机号码");
                                return;
                            }
                            map.put("phoneNum", phoneNum);
                            callable.call(map);
                            ShushuLogHelper.getInstance().clickReport(activity,"获取验证码");
                        }
                    }));
                    CommonViewUtil.setViewVisibility(activity,view, "item_phone_num",View.VISIBLE);
                    CommonViewUtil.setViewVisibility(activity,view, "item_code",View.VISIBLE);
                }else{
                    // Both rows are gone for type "3", so mPwdPhoneNumEdit and mPwdCodeEdit keep
                    // whatever a previous dialog left in them and are not read.
                    CommonViewUtil.setViewVisibility(activity,view, "item_phone_num",View.GONE);
                    CommonViewUtil.setViewVisibility(activity,view, "item_code",View.GONE);
                }

                // Both password fields are built before their eye icons are wired, since the
                // toggles read these references.
                mPasswordEdit = CommonViewUtil.setCommonEdit(activity, view, "请输入新密码", "item_password");
                mPasswordEdit2 = CommonViewUtil.setCommonEdit(activity, view, "请再次输入新密码", "item_password2");


                View viewPassword = view.findViewById(ResUtil.getResId(activity, "id", "item_password"));

                // Each password row has its own iv_option icon found inside that row, so the two
                // toggles do not share a view.
                final ImageView passwordOption = viewPassword.findViewById(ResUtil.getResId(activity, "id", "iv_option"));
                passwordOption.setVisibility(View.VISIBLE);
                passwordOption.setImageResource(ResUtil.getMipmapId(activity, "lt_ic_password_enable"));
                // Tag "2" marks the hidden state; clicking flips to visible text with tag "1" and
                // the disable icon, and back again.
                passwordOption.setTag("2");
                passwordOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String password = mPasswordEdit.getText().toString().trim();
                        int enableIconId = ResUtil.getResId(activity, "drawable", "lt_ic_password_enable");
                        int disableIconId = ResUtil.getResId(activity, "drawable", "lt_ic_password_disable");
                        if (passwordOption.getTag().equals("2")) {
                            mPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            passwordOption.setImageDrawable(activity.getResources().getDrawable(disableIconId));
                            passwordOption.setTag("1");
                        } else {
                            mPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            passwordOption.setImageDrawable(activity.getResources().getDrawable(enableIconId));
                            passwordOption.setTag("2");
                        }

                        // Changing the input type resets the caret, so focus and selection at the
                        // text end restore normal editing.
                        mPasswordEdit.requestFocus();
                        mPasswordEdit.setSelection(password.length());
                    }
                });


                // Same toggle as above for the confirmation field, with its own tag state.
                View viewPassword2 = view.findViewById(ResUtil.getResId(activity, "id", "item_password2"));

                final ImageView passwordOption2 = viewPassword2.findViewById(ResUtil.getResId(activity, "id", "iv_option"));
                passwordOption2.setVisibility(View.VISIBLE);
                passwordOption2.setImageResource(ResUtil.getMipmapId(activity, "lt_ic_password_enable"));
                passwordOption2.setTag("2");
                passwordOption2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String password = mPasswordEdit2.getText().toString().trim();
                        int enableIconId = ResUtil.getResId(activity, "drawable", "lt_ic_password_enable");
                        int disableIconId = ResUtil.getResId(activity, "drawable", "lt_ic_password_disable");
                        if (passwordOption2.getTag().equals("2")) {
                            mPasswordEdit2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            passwordOption2.setImageDrawable(activity.getResources().getDrawable(disableIconId));
                            passwordOption2.setTag("1");
                        } else {
                            mPasswordEdit2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            passwordOption2.setImageDrawable(activity.getResources().getDrawable(enableIconId));
                            passwordOption2.setTag("2");
                        }

                        mPasswordEdit2.requestFocus();
                        mPasswordEdit2.setSelection(password.length());
                    }
                });
            }
        });
        dialog.setBackVisible(View.VISIBLE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogStack.getInstance().pop(activity);
                ShushuLogHelper.getInstance().clickReport(activity,"返回");
            }
        });
        dialog.setSubmitText(ResUtil.getString(activity, "lt_next_step"), new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard from the confirmation field, the last input above the submit
                // button.
                PhoneUtil.hideSoftInput(activity,mPasswordEdit2);
                Map<String, String> map = new HashMap<>();
                map.put("type", "submit");
                // Phone and code are validated first for non-"3" types, and sent as phone and code
                // keys.
                if(!"3".equals(pwType)) {
                    String phoneNum = mPwdPhoneNumEdit.getText().toString().trim();
                    String code = mPwdCodeEdit.getText().toString().trim();
                    if (!PreCheck.isPhoneNum(phoneNum)) {
                        ToastUtils.show( "请输入正确的手机号码");
                        return;
                    }
                    if (TextUtils.isEmpty(code)) {
                        ToastUtils.show("请输入验证码");
                        return;
                    }
                    map.put("phone", phoneNum);
                    map.put("code", code);
                }

                String password = mPasswordEdit.getText().toString().trim();
                String password2 = mPasswordEdit2.getText().toString().trim();


                // Checks run in this order and stop at the first failure: empty, shorter than 6,
                // longer than 16, character set, class mix, missing confirmation, mismatch; e.g.
                // "abc12" stops at the length check.
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.show( "请输入新密码");
                    return;
                }

                // Length bounds are inclusive: 6 and 16 characters pass, 5 and 17 fail.
                if (password.length() < 6) {
                    ToastUtils.show( "密码长度至少6位");
                    return;
                }
                if (password.length() > 16) {
                    ToastUtils.show("密码长度不能超过16位");
                    return;
                }
                // checkPwdChars rejects disallowed characters before checkPwd counts character
                // classes, giving the more specific message first.
                if (!PreCheck.checkPwdChars(password)) {
                    ToastUtils.show("密码不能包含特殊字符");
                    return;
                }
                if (!PreCheck.checkPwd(password)) {
                    ToastUtils.show("密码至少包含数字、字母及标点符号中的2种");
                    return;
                }
                // The confirmation is only checked once the first password is fully valid.
                if (PreCheck.isAnyBlank(password2)) {
                    ToastUtils.show("请再次输入新密码");
                    return;
                }

                // Comparison is on trimmed text, so trailing spaces in either field do not cause a
                // mismatch.
                if (!password.equals(password2)) {
                    ToastUtils.show("两次输入的密码不同");
                    return;
                }

                // The map carries type submit, password and, for non-"3" types, phone and code.
                map.put("password", password);
                callable.call(map);
                ShushuLogHelper.getInstance().clickReport(activity,"提交");
            }
        }));

        return dialog;
    }


    /**
     * Collects an account name for password recovery and passes the plain string to the callable.
     */
    public CommonScaleDialog createUserNameDialog(final Activity activity, String title, String versionText, final Callable<String> callable) {
        final CommonScaleDialog dialog = new CommonScaleDialog(activity);
        dialog.setSubContentView("lt_forget_password_username", true);
        dialog.setLtTitle(title);
        // The version line is shown only for non-empty versionText.
        if (!TextUtils.isEmpty(versionText)) {
            dialog.setVersionVisible(View.VISIBLE, versionText);
        }
        dialog.setOnCreateSubViewListener(new CommonScaleDialog.IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View view, int orientation) {
                mUserNameEdit = CommonViewUtil.setCommonEdit(activity, view, "请输入要找回密码的账号", "item_username");
            }
        });
        dialog.setBackVisible(View.VISIBLE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogStack.getInstance().pop(activity);
                ShushuLogHelper.getInstance().clickReport(activity,"返回");
            }
        });

        dialog.setSubmitText(ResUtil.getString(activity, "lt_next_step"), new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = mUserNameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(userName)) {

                    ToastUtils.show("请输入要找回密码的账号");
                    return;
                }
                // Accepted lengths are 6 to 32 inclusive on the trimmed text; e.g. 5 characters
                // are rejected and 32 pass.
                if (userName.length() < 6 || userName.length() > 32) {
                    ToastUtils.show("请输入长度为6到32位的账号");
                    return;
                }
                callable.call(userName);
                ShushuLogHelper.getInstance().clickReport(activity,"确认");
            }
        }));
        return dialog;
    }

    //客服电话
    public CommonScaleDialog createHelpTelDialog(final Activity activity, String phoneNum) {
        // Display-only dialog with the given phone number and no bottom button; back only pops it.
        final CommonScaleDialog dialog = new CommonScaleDialog(activity);
        dialog.setSubContentView("lt_help_telephone", true);
        dialog.setLtTitle("联系客服");
        dialog.setOnCreateSubViewListener(new CommonScaleDialog.IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View view, int orientation) {
                TextView customerTel = view.findViewById(ResUtil.getResId(activity, "id", ResId.id.lt_tel_num_txt));
                customerTel.setText(phoneNum);
            }
        });
        // Hiding the bottom button leaves back as the only way out.
        dialog.setBottomBtnVisible(View.GONE);
        dialog.setBackVisible(View.VISIBLE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogStack.getInstance().pop(activity);
            }
        });
        return dialog;
    }

    /**
     * An empty or null msg falls back to the built-in already-registered text; the second line is
     * made invisible but still takes up space.
     */
    public CommonScaleDialog createRegiteredDialog(final Activity activity, String msg) {
        final CommonScaleDialog dialog = new CommonScaleDialog(activity);
        dialog.setSubContentView("lt_common_text_tip", true);
        dialog.setLtTitle("温馨提示");
        dialog.setOnCreateSubViewListener(new CommonScaleDialog.IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View view, int orientation) {
                TextView text1 = view.findViewById(ResUtil.getResId(activity, "id", ResId.id.lt_text_tip1));
                TextView text2 = view.findViewById(ResUtil.getResId(activity, "id", ResId.id.lt_text_tip2));
                if (!TextUtils.isEmpty(msg)) {
                    text1.setText(msg);
                } else {
                    text1.setText("此手机号已被注册，若确认号码无误可尝试绑定已有账号。");
                }
                // INVISIBLE rather than GONE, so the layout keeps its height.
                text2.setVisibility(View.INVISIBLE);
            }
        });
        dialog.setBottomBtnVisible(View.GONE);
        dialog.setBackVisible(View.VISIBLE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogStack.getInstance().pop(activity);
            }
        });
        return dialog;
    }


    /**
     * Title is the generic tip unless destroyTip is empty and isFast is "1", which selects the
     * not-verified title.
     */
    public CommonScaleDialog createTimeLeftTipDialog(final Activity activity, final UserBean bean) {
        final Long usableTime = bean.getUsableTime();
        final String destroyTip = bean.getDestroyTip();
        final String isFast = bean.getIsFast();
        final CommonScaleDialog dialog = new CommonScaleDialog(activity);
        dialog.setSubContentView("lt_common_text_tip", true);
        if(!TextUtils.isEmpty(destroyTip) || !"1".equals(isFast)) {
            dialog.setLtTitle("温馨提示");
        }else{//实名时长提示
            dialog.setLtTitle("未实名认证");
        }
        dialog.setOnCreateSubViewListener(new CommonScaleDialog.IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View view,int orientation) {
                TextView tip1 = view.findViewById(ResUtil.getResId(activity, "id", ResId.id.lt_text_tip1));
                TextView tip2 = view.findViewById(ResUtil.getResId(activity, "id", ResId.id.lt_text_tip2));
                // usableTime is divided by 60 and shown as minutes, so it is treated as seconds;
                // null or non-positive hides the line.
                if (usableTime != null && usableTime > 0L) {
                    // Values under one minute are rounded up to 1; e.g. 30 gives 0 and shows 1,
                    // 150 gives 2.
                    long tempTime = usableTime / 60 < 1 ? 1 : usableTime / 60;
                    String tipText = "您今日的剩余游戏时长还有" + tempTime + "分钟";
                    SpannableStringBuilder tipText2 = new SpannableStringBuilder(tipText);
                    // The red span starts at character 10 of the fixed prefix and runs to the end,
                    // so the minutes count and its unit are coloured.
                    tipText2.setSpan(new ForegroundColorSpan(activity.getResources().getColor(ResUtil.getResId(activity, "color", "lt_text_red"))), 10, tipText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tip1.setText(tipText2);
                } else {
                    tip1.setVisibility(View.GONE);
                }

                // Second line colours destroyTip from index 7 to its end; empty or null hides the
                // line.
                if (!TextUtils.isEmpty(destroyTip)) {
                    SpannableStringBuilder tipText2 = new SpannableStringBuilder(destroyTip);
                    tipText2.setSpan(new ForegroundColorSpan(activity.getResources().getColor(ResUtil.getResId(activity, "color", "lt_text_red"))), 7, destroyTip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tip2.setText(tipText2);
                } else {
                    tip2.setVisibility(View.GONE);
                }
            }});
            // Confirm clears the whole DialogStack, closing every stacked dialog, not just this
            // one.
            dialog.setSubmitText("确定",  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //退出所有窗口
                DialogStack.getInstance().clear();
                ShushuLogHelper.getInstance().clickReport(activity,"确定");
            }
        });
        return dialog;
    }

    /**
     * The user-agreement row is always shown; the two flags only control the customer-service and
     * privacy-policy rows.
     */
    public CommonScaleDialog createHelpCenterDialog(final Activity activity,String title,boolean isShowCustomerServer,boolean isShowServicePolicy) {
        final CommonScaleDialog dialog = new CommonScaleDialog(activity);
        dialog.setSubContentView("lt_help_center", true);
        dialog.setLtTitle(title);
        dialog.setOnCreateSubViewListener(new CommonScaleDialog.IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View view, int orientation) {
                LinearLayout llCustomerServer = view.findViewById(ResUtil.getResId(activity, "id", ResId.id.lt_call_helper));
                LinearLayout llUserAgreement = view.findViewById(ResUtil.getResId(activity, "id", ResId.id.lt_user_agreement));
                LinearLayout llServicePolicy = view.findViewById(ResUtil.getResId(activity, "id", ResId.id.lt_privacy_policy));
                llCustomerServer.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Customer-service click goes to PritatixSDK.helper with only the first
                        // argument set.
                        PritatixSDK.getInstance().helper("lt_sdk_helper", null, null, null);
                        ShushuLogHelper.getInstance().clickReport(activity,"联系客服");
                    }
                }));
                llUserAgreement.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Agreement and policy rows both open PrivacyPolicyDialog with different
                        // flag and show arguments.
                        new PrivacyPolicyDialog(activity, false, false).show(3, null);
                        ShushuLogHelper.getInstance().clickReport(activity,"用户协议");
                    }
                }));
                llServicePolicy.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        new PrivacyPolicyDialog(activity, false, true).show(1, null);
                        ShushuLogHelper.getInstance().clickReport(activity,"隐私政策");
                    }
                }));

                // Visibility is applied after the listeners, so hidden rows keep listeners but
                // cannot be clicked.
                if(isShowServicePolicy){
                    llServicePolicy.setVisibility(View.VISIBLE);
                }else{
                    llServicePolicy.setVisibility(View.GONE);
                }
                if(isShowCustomerServer){
                    llCustomerServer.setVisibility(View.VISIBLE);
                }else{
                    llCustomerServer.setVisibility(View.GONE);
                }
            }
        });
        dialog.setBottomBtnVisible(View.GONE);
        dialog.setBackVisible(View.VISIBLE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogStack.getInstance().pop(activity);
                ShushuLogHelper.getInstance().clickReport(activity,"返回");
            }
        });
        return dialog;
    }

    /**
     * Both buttons report through the callable with action submit or back; back does not pop the
     * stack itself, so the caller decides what happens.
     */
    public CommonScaleDialog createRealNameTipDialog(final Activity activity, String content, final Callable<Map<String, String>> callable) {
        final CommonScaleDialog dialog = new CommonScaleDialog(activity);
        final String realNameContent = content;
        dialog.setSubContentView("lt_real_name_verified", true);
        dialog.setLtTitle("实名认证");
        dialog.setOnCreateSubViewListener(new CommonScaleDialog.IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View view,int orientation) {
                TextView realNameTextView = view.findViewById(ResUtil.getResId(activity, "id", ResId.id.lt_real_name_content));
                realNameTextView.setText(realNameContent);
            }
        });
        // The layout text is set from content; a null content leaves the TextView with null text.
        dialog.setSubmitText("立即认证",  new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<>();
                map.put("action", "submit");
                callable.call(map);
                ShushuLogHelper.getInstance().clickReport(activity,"立即认证");
            }
        }));

        dialog.setBackVisible(View.VISIBLE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<>();
                map.put("action", "back");
                callable.call(map);
                ShushuLogHelper.getInstance().clickReport(activity,"返回");
            }
        });
        return dialog;
    }

    /**
     * Uses the layout's own positive and negative buttons, hides the dialog's bottom button and
     * sets no back button, so the callable is the only exit.
     */
    public CommonScaleDialog createSetPwdTipDialog(final Activity activity,boolean hideBtn, final Callable<Map<String, String>> callable) {
        final CommonScaleDialog dialog = new CommonScaleDialog(activity);
        dialog.setSubContentView("lt_set_pwd_tip", true);
        dialog.setLtTitle("温馨提示");
        dialog.setOnCreateSubViewListener(new CommonScaleDialog.IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View view,int orientation) {
                final Button positiveBtn = view.findViewById(ResUtil.getResId(activity,"id", ResId.id.lt_btn_positive));
                final Button negativeBtn = view.findViewById(ResUtil.getResId(activity,"id", ResId.id.lt_btn_negative));
                // With hideBtn only the positive button remains, so action jump can no longer be
                // sent.
                if(hideBtn){
                    negativeBtn.setVisibility(View.GONE);
                }
                positiveBtn.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> map = new HashMap<>();
                        map.put("action", "submit");
                        callable.call(map);
                    }
                }));

                negativeBtn.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> map = new HashMap<>();
                        map.put("action", "jump");
                        callable.call(map);
                    }
                }));
            }
        });
        // Hidden so the layout's two buttons replace the standard submit.
        dialog.setBottomBtnVisible(View.GONE);
        return dialog;
    }

    /**
     * Shows the guest username and in-layout submit, switch-account and policy links; the help
     * icon opens the help center only when customer-service plugin config exists.
     */
    public CommonScaleDialog createGuestCenterDialog(final Activity activity, final UserBean userBean, final Callable<Map<String, String>> callable) {
        final CommonScaleDialog dialog = new CommonScaleDialog(activity);
        dialog.setSubContentView("lt_guest_account_center", true);
        dialog.setOnCreateSubViewListener(new CommonScaleDialog.IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View view, int orientation) {
                TextView account = view.findViewById(ResUtil.getResId(activity, "id", ResId.id.lt_guest_account));
                account.setText("您的账号："+userBean.getUsername());

                // Underline and anti-alias flags make the two text links look clickable.
                TextView accountCenterPolicy = view.findViewById(ResUtil.getResId(activity, "id", "account_center_policy")); // 隐私政策
                accountCenterPolicy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                accountCenterPolicy.getPaint().setAntiAlias(true);

                TextView accountCenterSwitch = view.findViewById(ResUtil.getResId(activity, "id", "account_center_switch")); // 切换账号
                accountCenterSwitch.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                accountCenterSwitch.getPaint().setAntiAlias(true);
                // Clears every stacked dialog before switching account, so no old dialog stays on
                // top of the new login flow.
                accountCenterSwitch.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogStack.getInstance().clear();
                        PritatixSDK.getInstance().switchAccount(null);
                    }
                }));

                accountCenterPolicy.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new PrivacyPolicyDialog(activity, false, true).show(1, null);
                    }
                }));

                // The layout's own submit button is used and the dialog's bottom button is hidden
                // below.
                Button btn = view.findViewById(ResUtil.getResId(activity, "id", "lt_common_submit"));
                btn.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> map = new HashMap<>();
                        map.put("action", "submit");
                        callable.call(map);
                    }
                }));
            }
        });

        dialog.setBottomBtnVisible(View.GONE);
        dialog.setBackVisible(View.VISIBLE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogStack.getInstance().pop(activity);
            }
        });
        // Help icon behaviour depends on SDK plugin config at click time, not at build time.
        dialog.setHelpVisible(View.VISIBLE, new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing or empty config map shows a toast; otherwise the help center opens
                // with customer service shown and the privacy row hidden.
                if (SdkConfigManager.getInstanse().getPlugConfig("sobot") == null || SdkConfigManager.getInstanse().getPlugConfig("sobot").size() == 0) {
                    ToastUtils.show("该游戏暂未开放客服功能");
                } else {
                    // Pushed on top of this dialog, so back from the help center returns here.
                    CommonScaleDialog helpCenterDialog = CommonDialogFactory.getInstance().createHelpCenterDialog(activity, "帮助中心",true,false);
                    DialogStack.getInstance().push(helpCenterDialog, activity);
                    ShushuLogHelper.getInstance().viewReport(activity, "雷霆游戏帮助中心", "");
                }
            }
        }));
        return dialog;
    }


    //展示账号冲突提示
    public CommonScaleDialog createBindAccountTipDialog(final Activity activity,final String account) {
        final CommonScaleDialog dialog = new CommonScaleDialog(activity);
        dialog.setSubContentView("lt_bind_account_tip", true);
        dialog.setOnCreateSubViewListener(new CommonScaleDialog.IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View view, int orientation) {
                TextView tvContent = view.findViewById(ResUtil.getResId(activity, "id", "account_tip_content"));
                Button btnNegative = view.findViewById(ResUtil.getResId(activity, "id", "btn_negative"));
                Button btnPositive = view.findViewById(ResUtil.getResId(activity, "id", "btn_positive"));

                // The tip text comes from a format resource filled with the account name from
                // StringUtil.getAccountName.
                String accountName  = StringUtil.getAccountName(account);

                String tipText = String.format(( ResUtil.getString(activity,"lt_bind_account_tip_content")),accountName);
                SpannableStringBuilder tipText2 = new SpannableStringBuilder(tipText);
                // The blue span covers the first accountName.length() characters, which matches
                // the name only when the format string starts with its placeholder.
                tipText2.setSpan(new ForegroundColorSpan( activity.getResources().getColor(ResUtil.getResId(activity, "color", "lt_text_blue"))), 0, accountName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvContent.setText(tipText2);


                // Negative button opens the SDK helper with empty arguments and leaves this dialog
                // open.
                btnNegative.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PritatixSDK.getInstance().helper("", "", "", null);
                    }
                }));

                // Positive button clears all dialogs, logs out, then shows the login index dialog,
                // in that order so the login view is not buried under old dialogs.
                btnPositive.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogStack.getInstance().clear();
                        PritatixSDK.getInstance().logout(null);
                        PritatixUserManager.getInstance().showLoginIndexDialog(activity);
                    }
                }));
            }
        });
        dialog.setLtTitle("提醒：游戏角色冲突");
        dialog.setBottomBtnVisible(View.GONE);
        dialog.setBackVisible(View.VISIBLE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogStack.getInstance().pop(activity);
            }
        });
        return dialog;
    }


    /**
     * Delegates with an empty account, which only matters when the status leads to the
     * bind-account tip.
     */
    public void setCodeBtn(final Activity activity, NewBaseBean bean) {
        setCodeBtn(activity,bean,"");
    }

    /**
     * Handles a send-code response for the code button that CommonViewUtil built most recently.
     */
    public void setCodeBtn(final Activity activity, NewBaseBean bean,String account) {
        Button codeBtn = CommonViewUtil.getCodeBtn();
        int status = bean.getStatus();
        // Status 0 starts the full default countdown; status 10011 opens the account conflict tip;
        // any other status shows the server message.
        if (status == 0) {
            ToastUtils.show("验证码已发送");
            setCodeBtnCountDown(activity);
        }else if(status == 10011){
            DialogStack.getInstance().push(getInstance().createBindAccountTipDialog(activity,account), activity);
        } else {
            // Re-enabling lets the user request a code again after a failure.
            ToastUtils.show(bean.getMessage());
            codeBtn.setEnabled(true);
        }
    }


    /**
     * Starts the countdown with the 120000 ms default.
     */
    public void setCodeBtnCountDown(final Activity activity) {
        setCodeBtnCountDown(activity, countDownTime);
    }

    //按指定时长开始验证码按钮倒计时
    public void setCodeBtnCountDown(final Activity activity, long countDownTime) {
        // The button comes from CommonViewUtil's last setCode call, so the countdown applies to
        // whichever code view was built most recently; an earlier countdown is cancelled first.
        stopTimer();
        // CommonViewUtil.getCodeBtn returns a shared button reference, so this assumes a code view
        // has already been built.
        Button codeBtn = CommonViewUtil.getCodeBtn();
        // Grey text and background plus setEnabled(false) mark the button as waiting; onFinish
        // restores the blue look.
        codeBtn.setTextColor(activity.getResources().getColor(ResUtil.getResId(activity, "color", "lt_common_text_gray")));
        codeBtn.setBackgroundResource(ResUtil.getResId(activity, "drawable", "lt_btn_bg_gray_shape"));
        codeBtn.setEnabled(false);
        // The new timer is stored so back and the next countdown can cancel it.
        mTimer = getCountDownTimer(activity,codeBtn,countDownTime);
        mTimer.start();
    }

    /**
     * Ticks every 1000 ms, writing whole seconds left onto the button.
     */
    private CountDownTimer getCountDownTimer(final Activity activity,final Button btn,long countDownTime) {
        return new CountDownTimer(countDownTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction; e.g. 45300 ms left shows "45s".
                String tempMillis = String.valueOf( (int)(millisUntilFinished / 1000));
                btn.setText(tempMillis+"s");
            }

            // On finish the button text, blue colour and stroke background come back and the
            // button is enabled again.
            @Override
            public void onFinish() {
                btn.setText("获取验证码");
                btn.setTextColor(Color.parseColor("#0994FF"));
                btn.setBackgroundResource(ResUtil.getResId(activity, "drawable", "lt_btn_bg_blue_stroke"));
                btn.setEnabled(true);
            }
        };
    }

    /**
     * Cancels the running countdown if any; the button keeps whatever text it showed at that
     * moment.
     */
    public void stopTimer(){
        if(mTimer != null){
            mTimer.cancel();
        }
    }





}
