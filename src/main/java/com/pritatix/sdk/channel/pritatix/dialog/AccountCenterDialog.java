/*
 * Builds the account-center panel for the user who was logged in at construction, and wires each
 * row to an account action. The constructor hides the back and help buttons and turns help on when
 * the "sobot" plugin config is non-empty. It registers a sub-view listener that runs initView and
 * then initAction, and then sets the panel layout. initView binds and labels the views and must
 * come first, because initAction attaches click handlers to the fields it assigns. The rows switch
 * account, open support, check phone binding on the server, open the password presenter, delete
 * the account after a confirmation, or push the policy dialog, and a debug-only tap counter on the
 * title is shared with hide().
 */
package com.pritatix.sdk.channel.pritatix.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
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
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.channel.pritatix.presenter.BindPhonePresenter;
import com.pritatix.sdk.channel.pritatix.presenter.PasswordPresenter;
import com.pritatix.sdk.channel.pritatix.view.CommonDialogFactory;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.StringUtil;
import com.pritatix.sdk.view.ClickProxy;
import com.pritatix.sdk.view.CustomAlertDialog;

import java.util.Map;

public class AccountCenterDialog extends CommonLongPanelDialog {
    /**
     * Assigned in initView and read by the click handlers set in initAction; null until the
     * sub-view listener has run.
     */
    private LinearLayout alterPwdItem;
    private LinearLayout bindPhoneItem;
    private LinearLayout switchAccountItem;
    private LinearLayout contactHelpItem;
    private TextView mLogoutText;
    private TextView mPolicyText;
    private Activity mContext;
    /**
     * Snapshot of the login user taken in the constructor; later login changes do not update it.
     * It must be non-null, because initView reads it without a check.
     */
    private UserBean mUserBean;
    /**
     * Counts debug-mode taps on the title; it is set back to 0 at five taps and in hide().
     */
    private int mClickCount;

    public AccountCenterDialog(Activity context) {
        super(context);
        mContext = context;
        mUserBean = PritatixUserManager.getInstance().getLoginUser();

        setBackVisible(View.GONE);
        setHelpVisible(View.GONE);

        SdkConfigManager sdkConfigManager = SdkConfigManager.getInstanse();
        // Help is turned on only when the "sobot" entry exists and has at least one element; a
        // null or empty config leaves it off.
        if (!(sdkConfigManager.getPlugConfig("sobot") == null || sdkConfigManager.getPlugConfig("sobot").size() <= 0)) {
            setShowHelp(true);
        }

        // orientation is not used, so the same setup runs for any orientation passed in.
        setOnCreateSubViewListener(new CommonScaleDialog.IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View dialogView, int orientation) {
                initView(dialogView);
                initAction();
            }
        });
        setContentView("lt_account_center_panel", true);
    }

    private void initView(View rootView) {
        TextView title = rootView.findViewById(ResUtil.getResId(mContext, "id", "tv_dialog_title")); //当前账号

        alterPwdItem = rootView.findViewById(ResUtil.getResId(mContext, "id", "item_alter_pwd"));
        switchAccountItem = rootView.findViewById(ResUtil.getResId(mContext, "id", "item_switch_account"));
        bindPhoneItem = rootView.findViewById(ResUtil.getResId(mContext, "id", "item_bind_phone"));
        contactHelpItem = rootView.findViewById(ResUtil.getResId(mContext, "id", "item_contact_help"));

        mLogoutText = rootView.findViewById(ResUtil.getResId(mContext, "id", "account_center_logout"));
        mPolicyText = rootView.findViewById(ResUtil.getResId(mContext, "id", "account_center_policy"));

        // Every row uses the same child ids, iv_icon and tv_desc, so each lookup starts from its
        // own row; searching rootView would return only the first row's views.
        ImageView alterPwdIcon = alterPwdItem.findViewById(ResUtil.getResId(mContext, "id", "iv_icon"));
        TextView alterPwdText = alterPwdItem.findViewById(ResUtil.getResId(mContext, "id", "tv_desc"));

        ImageView switchAccountIcon = switchAccountItem.findViewById(ResUtil.getResId(mContext, "id", "iv_icon"));
        TextView switchAccountText = switchAccountItem.findViewById(ResUtil.getResId(mContext, "id", "tv_desc"));

        ImageView bindPhoneIcon = bindPhoneItem.findViewById(ResUtil.getResId(mContext, "id", "iv_icon"));
        TextView bindPhoneText = bindPhoneItem.findViewById(ResUtil.getResId(mContext, "id", "tv_desc"));

        ImageView contactHelpIcon = contactHelpItem.findViewById(ResUtil.getResId(mContext, "id", "iv_icon"));
        TextView contactHelpText = contactHelpItem.findViewById(ResUtil.getResId(mContext, "id", "tv_desc"));

        // setFlags replaces the whole flag set and so drops anti-aliasing, which is why
        // setAntiAlias(true) must come after it, not before.
        mLogoutText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mLogoutText.getPaint().setAntiAlias(true);
        mPolicyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mPolicyText.getPaint().setAntiAlias(true);

        alterPwdIcon.setImageResource(ResUtil.getResId(mContext, "drawable", "lt_ic_password"));
        switchAccountIcon.setImageResource(ResUtil.getResId(mContext, "drawable", "lt_ic_account"));
        bindPhoneIcon.setImageResource(ResUtil.getResId(mContext, "drawable", "lt_ic_phoneid"));
        contactHelpIcon.setImageResource(ResUtil.getResId(mContext, "drawable", "lt_ic_contact_help"));
        // Hides the header help icon in this panel even when the constructor turned help on
        // through setShowHelp.
        rootView.findViewById(ResUtil.getResId(mContext, "id", "lt_iv_dialog_help")).setVisibility(View.GONE);


        // Only the value 1 counts as having a password, and 0 or any other value gives the
        // set-password label. The label is fixed when the view is built, and the click handler in
        // initAction repeats the same test, so keep both in step.
        if (mUserBean.getIsSetPwd() == 1) {
            alterPwdText.setText("修改密码");
        } else {
            alterPwdText.setText("设置密码");
        }
        switchAccountText.setText("切换账号");
        bindPhoneText.setText("绑定手机");
        contactHelpText.setText("联系客服");

        title.setText("当前账号：" + StringUtil.getAccountName(mUserBean.getUsername()));


        // The listener is added only when the mode property reads exactly "debug"; if reading it
        // throws, the stack is printed and the title gets no listener. For example, taps one to
        // four only count up, and the fifth makes the count 5, calls initiativeQuit and sets it
        // back to 0.
        try {
            if ("debug".equals(PropertiesUtil.getPropertiesValue("mode"))) {
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mClickCount++;
                        if (mClickCount >= 5) {
                            PritatixUserManager.getInstance().initiativeQuit();
                            mClickCount = 0;
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Shown only when the tip is non-empty, with characters from index 7 to the end coloured
        // lt_text_red; for a 20-character tip, indices 7 to 19 turn red. A tip shorter than 7
        // characters makes setSpan throw, because the span start would pass the end.
        if (!TextUtils.isEmpty(mUserBean.getDestroyTip())) {
            TextView destroyTimeText = rootView.findViewById(ResUtil.getResId(mContext, "id", ResId.id.lt_tv_destroy_time));
            destroyTimeText.setVisibility(View.VISIBLE);
            SpannableStringBuilder style = new SpannableStringBuilder(mUserBean.getDestroyTip());
            style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(ResUtil.getResId(mContext, "color", "lt_text_red"))), 7, mUserBean.getDestroyTip().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            destroyTimeText.setText(style);
        }
    }

    private void initAction() {
        switchAccountItem.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PritatixSDK.getInstance().switchAccount(null);
                ShushuLogHelper.getInstance().clickReport(mContext, "切换账号");
            }
        }));

        contactHelpItem.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PritatixSDK.getInstance().helper("lt_sdk_helper", null, null, null);
                ShushuLogHelper.getInstance().clickReport(mContext, "联系客服");
            }
        }));

        bindPhoneItem.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status check runs asynchronously. Status 0 with isBind true only shows a
                // toast, status 0 with isBind false opens BindPhonePresenter, and any other status
                // shows the server message. The cast unboxes the value, so a missing isBind key
                // throws NullPointerException.
                CommonHttpService.getPhoneBindStatus(mContext, mUserBean.getUsername(), new Callable<NewBaseBean<Map<String, Object>>>() {
                    @Override
                    public void call(NewBaseBean<Map<String, Object>> baseBean) {
                        if (baseBean.getStatus() == 0) {
                            if ((boolean) baseBean.getData().get("isBind")) {
                                ToastUtils.show("账号已绑定手机");
                            } else {
                                new BindPhonePresenter(mContext, mUserBean).show();
                                ShushuLogHelper.getInstance().viewReport(mContext, "绑定手机号", "");
                            }
                        } else {
                            ToastUtils.show(baseBean.getMessage());
                        }
                    }

                });
                // Runs right after the request is sent, so each tap is reported whatever the
                // server answers.
                ShushuLogHelper.getInstance().clickReport(mContext, "去绑定手机号");
            }
        }));

        alterPwdItem.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decided at click time from the same snapshot, so the presenter title matches the
                // label set in initView.
                if (mUserBean.getIsSetPwd() == 1) {
                    new PasswordPresenter(mContext, mUserBean, "修改密码").show();
                    ShushuLogHelper.getInstance().clickReport(mContext, "修改密码");
                } else {
                    new PasswordPresenter(mContext, mUserBean, "设置密码").show();
                    ShushuLogHelper.getInstance().clickReport(mContext, "设置密码");
                }
            }
        }));

        mLogoutText.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap; because it is not cancellable, it closes
                // only through its buttons.
                final CustomAlertDialog builder = new CustomAlertDialog(mContext);
                builder.setTitle(ResUtil.getString(mContext, "lt_remind_text"));
                builder.setCancelable(false);
                builder.setMessage("确认要删除账号吗？（删除之后无法找回）");
                builder.setNegativeButton(ResUtil.getString(mContext, "lt_cancel_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        builder.dismiss();
                        ShushuLogHelper.getInstance().clickReport(mContext, "取消");
                    }
                });
                builder.setPositiveButton(ResUtil.getString(mContext, "lt_confirm_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommonHttpService.destroyAccount(mContext, mUserBean.getUserId(), mUserBean.getToken(), new Callable<NewBaseBean>() {
                            @Override
                            public void call(NewBaseBean baseBean) {
                                // Only status 0 counts as deleted. In that case the dialog is
                                // dismissed, logout is called, and then deleteByUsername runs with
                                // the username captured at construction.
                                if (baseBean.getStatus() == 0) {
                                    builder.dismiss();
                                    PritatixSDK.getInstance().logout(null);
                                    PritatixUserManager.getInstance().deleteByUsername(mContext, mUserBean.getUsername());
                                    ToastUtils.show("账号删除成功~");
                                } else {
                                    ToastUtils.show("删除失败：" + baseBean.getMessage());
                                    // 点击确认时弹框已关闭，重新显示以便重试或取消
                                    builder.create().show();
                                }
                            }
                        });
                        // Reported when the request is sent, before its result arrives.
                        ShushuLogHelper.getInstance().clickReport(mContext, "确认");
                    }
                });
                builder.create().show();
                ShushuLogHelper.getInstance().clickReport(mContext, "申请删除账号");
            }
        }));

        mPolicyText.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 展示协议
                CommonScaleDialog dialog = CommonDialogFactory.getInstance().createHelpCenterDialog(
                        mContext, "",false,true);
                // The dialog is pushed onto DialogStack rather than shown directly here.
                DialogStack.getInstance().push(dialog, mContext);
                ShushuLogHelper.getInstance().clickReport(mContext, "星辰用户协议与隐私政策");
            }
        }));
    }

    @Override
    public void hide() {
        // Resetting the count keeps taps made before hiding from counting toward the next five-tap
        // sequence.
        super.hide();
        mClickCount = 0;
    }
}
