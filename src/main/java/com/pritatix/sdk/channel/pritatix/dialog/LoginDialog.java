/*
 * Shows the account-and-password login panel: it fills the username from a saved phone number,
 * lets the user pick a past account from a drop-down, toggles whether the password is shown, and
 * checks input before it hands off to PritatixUserManager.login. The constructor registers a
 * sub-view callback that runs initView and then initAction, so every view field is bound before
 * any listener uses it. mIsAgreement is shared between the agreement callback and the login
 * button. mPopupWindow and mPasswordWatcher are shared between the drop-down and the password
 * field. Page views and button clicks are reported through ShushuLogHelper.
 */
package com.pritatix.sdk.channel.pritatix.dialog;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.constant.ResId;
import com.pritatix.sdk.channel.pritatix.presenter.PasswordPresenter;
import com.pritatix.sdk.channel.pritatix.view.CommonViewUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.view.ClickProxy;
import com.pritatix.sdk.view.DeleteableListAdapter;

import java.util.List;

/**
 * 账号密码登录对话框
 */

public class LoginDialog extends CommonLongPanelDialog {

    /**
     * Starts false and is changed only by the agreement callback in initView; login is refused
     * until it is true.
     */
    private Boolean mIsAgreement = false;

    private Activity mContext;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private View loginBtn;
    private View usernameItem;
    private ImageView usernameIcon;
    private ImageView usernameOption;
    /**
     * Created lazily by the first tap on the username option and then reused; showUserPop branches
     * on whether it is null or showing.
     */
    private PopupWindow mPopupWindow;
    private TextView forgetPwdBtn;
    private TextView questionBtn;
    private ImageView passwordOption;
    /**
     * Holds the one watcher added after choosing a history account, so the next choice can remove
     * it before adding a new one and watchers never stack up.
     */
    private TextWatcher mPasswordWatcher;

    /**
     * 构造方法
     *
     * @param activity Activity
     */
    public LoginDialog(Activity activity) {
        super(activity);
        mContext = activity;
        // initView must run before initAction, because initAction sets listeners on fields that
        // initView assigns; the other order would hit null fields.
        setOnCreateSubViewListener(new CommonScaleDialog.IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View view, int orientation) {
                initView(view);
                initAction();
            }
        });
        setContentView("lt_login_panel", true);
        setBackVisible(View.VISIBLE);
        setHelpVisible(View.VISIBLE);
        // The help button is enabled only when a "sobot" plug config exists and has at least one
        // entry; a null or empty config leaves it off.
        if (SdkConfigManager.getInstanse().getPlugConfig("sobot") != null && SdkConfigManager.getInstanse().getPlugConfig("sobot").size() > 0) {
            setShowHelp(true);
        }
        // Reports that this login page was shown, once per dialog built.
        ShushuLogHelper.getInstance().viewReport(activity, "账密登录", "");
    }

    /**
     * 初始化界面
     *
     * @param view 视图
     */
    private void initView(View view) {
        usernameItem = view.findViewById(ResUtil
                .getResId(mContext, "id", "item_username"));
        View passwordItem = view.findViewById(ResUtil
                .getResId(mContext, "id", "item_password"));
        loginBtn = view.findViewById(ResUtil.getResId(mContext, "id", "btn_login"));
        forgetPwdBtn = view.findViewById(ResUtil.getResId(mContext, "id", "tv_forget_pwd"));
        forgetPwdBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgetPwdBtn.getPaint().setAntiAlias(true);

        usernameIcon = usernameItem.findViewById(ResUtil
                .getResId(mContext, "id", "iv_icon"));
        usernameEdit = usernameItem.findViewById(ResUtil
                .getResId(mContext, "id", "et_content"));
        usernameOption = usernameItem
                .findViewById(ResUtil.getResId(mContext, "id", "iv_option"));
        usernameIcon.setImageResource(ResUtil.getResId(mContext, "drawable", "lt_ic_user_black"));
        usernameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        usernameEdit.setHint(ResUtil.getString(mContext, "lt_input_username_msg"));

        questionBtn = view.findViewById(ResUtil.getResId(mContext, "id", "login_index_bottom_text"));
        questionBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        questionBtn.getPaint().setAntiAlias(true);

        // 自动填充手机号功能
        try {
            // The stored phone number defaults to "", and only a non-empty value is filled in; a
            // failed read or cast is caught and logged, so the dialog still opens with an empty
            // field.
            String phone = (String) SharedPreferencesUtil.get(mContext, "TAP_CLOUND_PHONE_SET", "");
            if (!"".equals(phone)) {
                usernameEdit.setText(phone);
            }

        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, String.format("自动填充手机号失败： %s", e.getCause()));
        }
        // The history drop-down button is always visible, even when nothing was filled in.
        usernameOption.setVisibility(View.VISIBLE);

        ImageView passwordIcon = passwordItem.findViewById(ResUtil
                .getResId(mContext, "id", "iv_icon"));
        passwordEdit = passwordItem.findViewById(ResUtil
                .getResId(mContext, "id", "et_content"));
        passwordOption = passwordItem
                .findViewById(ResUtil.getResId(mContext, "id", "iv_option"));
        passwordIcon.setImageResource(ResUtil.getResId(mContext, "drawable", "lt_ic_key_black"));
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.setHint(ResUtil.getString(mContext, "lt_input_password_msg"));
        passwordOption.setVisibility(View.VISIBLE);
        // The icon and the tag "2" below start the field in the hidden state to match the password
        // input type set above.
        passwordOption.setImageResource(ResUtil.getMipmapId(mContext, "lt_ic_password_enable"));
        // 1代表密码显示,2代表密码隐藏
        passwordOption.setTag("2");
        //密码可见点击事件
        passwordOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read before the input type changes so that its length is known for
                // placing the cursor afterwards.
                String passwordStr = passwordEdit.getText().toString().trim();

                int enableIconId = ResUtil.getResId(mContext, "drawable", "lt_ic_password_enable");
                int disableIconId = ResUtil.getResId(mContext, "drawable", "lt_ic_password_disable");

                // The tag holds the current state, so each tap flips it: "2" (hidden) goes to
                // visible with the disable icon and tag "1", and "1" goes back to hidden with the
                // enable icon and tag "2".
                if (passwordOption.getTag().equals("2")) {
                    //密码为可见状态
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                    passwordOption.setImageDrawable(mContext.getResources().getDrawable(disableIconId));

                    passwordOption.setTag("1");
                } else {
                    //密码为不可见
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                    passwordOption.setImageDrawable(mContext.getResources().getDrawable(enableIconId));

                    passwordOption.setTag("2");
                }
                // After the input type changes, focus is requested again and the cursor is put at
                // the end of the trimmed text, so the user can keep typing where they left off.
                passwordEdit.requestFocus();
                passwordEdit.setSelection(passwordStr.length());
            }
        });

        // The agreement widget starts from the current mIsAgreement value and copies each checked
        // or unchecked change back into it.
        CommonViewUtil.setAgreement(mContext, view , mIsAgreement, new Callable<Boolean>() {
            @Override
            public void call(Boolean data) {
                if(data){
                    mIsAgreement = true;
                }else{
                    mIsAgreement = false;
                }
            }
        });
    }

    /**
     * 设置界面行为
     */
    private void initAction() {
        // 忘记密码
        forgetPwdBtn.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the password recovery flow with a null second argument and a title meaning
                // "recover password".
                PasswordPresenter dialog = new PasswordPresenter(mContext, null, "找回密码");
                dialog.show();
                ShushuLogHelper.getInstance().clickReport(mContext, "忘记密码");
            }
        }));

        // 登录
        loginBtn.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneUtil.hideSoftInput(mContext, loginBtn);
                // Both values are trimmed before the checks. The checks run in a fixed order
                // (account, then password, then agreement), and each failure shows a toast and
                // returns, so login is called only when all three pass.
                String account = usernameEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();
                if (PreCheck.isAnyBlank(account)) {
                    ToastUtils.show("请输入账号");
                    return;
                }
                if (PreCheck.isAnyBlank(password)) {
                    ToastUtils.show("请输入密码");
                    return;
                }
                if (!mIsAgreement) {
                    ToastUtils.show("请同意勾选：阅读并同意接受《用户协议》与《隐私政策》");
                    return;
                }
                PritatixUserManager.getInstance().login(mContext, account, password);
                // The login click is reported only after login has been called, so blocked
                // attempts are not counted.
                ShushuLogHelper.getInstance().clickReport(mContext, "登录");
            }

        }));

        // 用户账号框选择切换账号
        usernameOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap either builds the popup, closes it, or shows it again, depending on its
                // state.
                showUserPop();
                ShushuLogHelper.getInstance().clickReport(mContext, "显示历史账号");
            }
        });

        // 帮助常见问题
        questionBtn.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PritatixSDK.getInstance().helper("lt_sdk_helper", null, null, null);
                ShushuLogHelper.getInstance().clickReport(mContext, "遇到问题");

            }
        }));
    }

    /**
     * 显示账号选择弹窗
     */
    private synchronized void showUserPop() {

        // On the first call createUserPop also shows the popup. Later calls switch it between
        // dismissed and shown at the same offset. The history list is read only once, when the
        // popup is built.
        if (mPopupWindow == null) {
            createUserPop();
        } else if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow.setFocusable(false);
        } else {
            // 显示在用户账号输入框下方
            mPopupWindow.showAsDropDown(usernameItem, usernameIcon.getWidth(), 0);
        }
    }

    /**
     * 创建账号切换弹窗
     */
    private void createUserPop() {

        // The list is final because the item click handler looks up the chosen account by position
        // in it.
        final List<String> list = PritatixUserManager.getInstance().getUserHistoryList(mContext);

        int layoutId = ResUtil.getResId(mContext, "layout", "lt_pop_user");
        int itemId = ResUtil.getResId(mContext, "layout", "lt_pop_user_item");
        int usernameTvId = ResUtil.getResId(mContext, "id", ResId.id.lt_tv_username);
        int userLvId = ResUtil.getResId(mContext, "id", ResId.id.lt_lv_user);

        View popView = LayoutInflater.from(mContext).inflate(layoutId, null);
        ListView userLv = popView.findViewById(userLvId);
        DeleteableListAdapter adapter = new DeleteableListAdapter(mContext, itemId, usernameTvId, list);
        // 设置用来删除每一项的X
        adapter.setDeleteListener(new DeleteableListAdapter.OnDeleteListener() {
            @Override
            public void delete(final String item) {
                // Deleting an item removes that username from the stored history through
                // PritatixUserManager; setNeedConfirm(true) makes the adapter ask before it does
                // so.
                PritatixUserManager.getInstance().deleteByUsername(mContext, item);
            }
        });
        // 设置删除一项的时候是否需要确认取消
        adapter.setNeedConfirm(true);
        userLv.setAdapter(adapter);
        // 列表每一项的监听
        userLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // If a password is saved for the account it is filled in; if not, the field is
                    // cleared so the previous account's password is not left with the new
                    // username.
                    String item = list.get(position);
                    String password = PritatixUserManager.getInstance().getPassword(mContext, item);
                    if (!PreCheck.isAnyBlankOrNull(password)) {
                        // 若密码不为空，则填充
                        passwordEdit.setText(password);
                    } else {
                        // 没有保存密码时清空，不带上之前账号的密码
                        passwordEdit.setText("");
                    }
                    usernameEdit.setText(item);
                    // The toggle is hidden after both setText calls, so an older watcher that
                    // fires when the text is cleared cannot leave it visible.
                    passwordOption.setVisibility(View.GONE);
                    // 每次选择都换成新的监听，不叠加
                    passwordEdit.removeTextChangedListener(mPasswordWatcher);
                    mPasswordWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            //密码为空时重新显示密码可见切换按钮
                            if (TextUtils.isEmpty(passwordEdit.getText())) {
                                // The watcher shows the show-password toggle again as soon as the
                                // field becomes empty, for example after the user deletes the
                                // filled-in password.
                                passwordOption.setVisibility(View.VISIBLE);
                            }
                        }
                    };
                    passwordEdit.addTextChangedListener(mPasswordWatcher);
                    // The popup closes only when the whole fill succeeds; an exception is printed
                    // and the popup stays open.
                    mPopupWindow.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        // 最高显示到三行账号的高度
        int height = usernameItem.getHeight() * 3;

        // 显示在用户账号输入框下方
        mPopupWindow = new PopupWindow(popView,
                usernameItem.getWidth() - usernameIcon.getWidth(), height, true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The popup is created focusable (the last constructor argument) and uses adjust-resize
        // for the soft input mode, so the keyboard resizes the layout instead of covering the
        // list.
        mPopupWindow.showAsDropDown(usernameItem, usernameIcon.getWidth(), 0);
    }
}
