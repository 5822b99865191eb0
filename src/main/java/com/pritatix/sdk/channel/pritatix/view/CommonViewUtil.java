/*
 * Fills in the shared input rows of account dialogs. Each method looks up views by id name through
 * ResUtil, sets the hint, input type, icon or listeners, and returns the input box that the caller
 * reads. setCode also keeps the send-code button in a static field for getCodeBtn, and
 * setAgreement ties the agreement checkbox to a callback and opens the two policy pages.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.ClickProxy;
import com.pritatix.sdk.view.PrivacyPolicyDialog;

/**
 * 账号弹框中公共输入行（item_* 布局）的初始化工具：输入框、验证码、协议勾选、按 id 名称设置可见性。
 */
public class CommonViewUtil {

    //隐私协议类型
    private static final int TYPE_PRIVACY_POLICY = 1;
    //用户协议类型
    private static final int TYPE_USER = 3;

    /**
     * 最近一次 setCode 的获取验证码按钮，用于倒计时
     */
    private static Button sCodeBtn;

    /**
     * 按 id 名称查找 root 中的 view 并设置可见性，返回该 view（找不到时返回 null）
     */
    public static View setViewVisibility(Activity activity, View root, String idName, int visibility) {
        // findViewById returns null when the id is not inside root, and in that case no visibility
        // is set.
        View view = root.findViewById(ResUtil.getResId(activity, "id", idName));
        if (view != null) {
            view.setVisibility(visibility);
        }
        return view;
    }

    /**
     * 初始化输入行 itemIdName：设置提示文字、图标与输入类型，返回其中的输入框 et_content
     */
    public static EditText setCommonEdit(Activity activity, View root, String hint, String itemIdName) {
        View itemView = root.findViewById(ResUtil.getResId(activity, "id", itemIdName));
        // The row must contain et_content, iv_icon and iv_option; none of them is null-checked
        // before use.
        EditText editText = itemView.findViewById(ResUtil.getResId(activity, "id", "et_content"));
        ImageView iconView = itemView.findViewById(ResUtil.getResId(activity, "id", "iv_icon"));
        ImageView optionView = itemView.findViewById(ResUtil.getResId(activity, "id", "iv_option"));
        editText.setHint(hint);
        // 右侧操作按钮默认隐藏，需要时由调用方显示
        optionView.setVisibility(View.GONE);
        // This is a prefix match, so item_password and any id that begins with it get the
        // hidden-text password type and the key icon.
        if (itemIdName.startsWith("item_password")) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            iconView.setImageResource(ResUtil.getResId(activity, "drawable", "lt_ic_key_black"));
        } else if ("item_phone_num".equals(itemIdName)) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            iconView.setImageResource(ResUtil.getMipmapId(activity, "lt_ic_phone_black"));
        } else if ("item_username".equals(itemIdName)) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            iconView.setImageResource(ResUtil.getResId(activity, "drawable", "lt_ic_user_black"));
        } else {
            // Any other row gets plain text input and no icon at all.
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            iconView.setVisibility(View.GONE);
        }
        return editText;
    }

    /**
     * 初始化验证码行 item_code：获取验证码按钮 code_btn 绑定点击事件，返回验证码输入框
     */
    public static EditText setCode(Activity activity, View root, View.OnClickListener sendCodeListener) {
        View itemView = root.findViewById(ResUtil.getResId(activity, "id", "item_code"));
        EditText editText = itemView.findViewById(ResUtil.getResId(activity, "id", "et_content"));
        editText.setHint("请输入验证码");
        // The numeric keyboard and the hint are the same for every dialog that calls this.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // This replaces the button from any earlier setCode call, so getCodeBtn returns the one
        // from the most recent call.
        sCodeBtn = itemView.findViewById(ResUtil.getResId(activity, "id", "code_btn"));
        sCodeBtn.setOnClickListener(sendCodeListener);
        return editText;
    }

    /**
     * 最近一次 setCode 初始化的获取验证码按钮
     */
    public static Button getCodeBtn() {
        return sCodeBtn;
    }

    /**
     * 初始化带按钮的手机号行 item_phone_with_btn：设置按钮可见性与点击事件，返回手机号输入框
     */
    public static EditText setPhoneWithBtn(Activity activity, View root, int btnVisibility, View.OnClickListener btnListener) {
        View itemView = root.findViewById(ResUtil.getResId(activity, "id", "item_phone_with_btn"));
        EditText editText = itemView.findViewById(ResUtil.getResId(activity, "id", "et_content"));
        editText.setHint("请输入您的手机号码");
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        Button button = itemView.findViewById(ResUtil.getResId(activity, "id", "code_btn"));
        // The caller decides whether this code_btn is visible; the listener is set either way.
        button.setVisibility(btnVisibility);
        button.setOnClickListener(btnListener);
        return editText;
    }

    /**
     * 协议勾选：勾选框 cb_agreement 的初始状态取 isAgreement，勾选变化通过 callback 回调；
     * 点击《用户协议》《隐私政策》打开对应页面
     */
    public static void setAgreement(final Activity activity, View root, Boolean isAgreement, final Callable<Boolean> callback) {
        CheckBox checkBox = root.findViewById(ResUtil.getResId(activity, "id", "cb_agreement"));
        TextView userAgreement = root.findViewById(ResUtil.getResId(activity, "id", "user_agreement"));
        TextView privacyPolicy = root.findViewById(ResUtil.getResId(activity, "id", "lt_privacy_policy"));

        // The listener is cleared before setChecked so that setting the initial state does not
        // fire the callback; a null isAgreement counts as unchecked.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(Boolean.TRUE.equals(isAgreement));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (callback != null) {
                    // Every user toggle is passed on, both to checked and back to unchecked.
                    callback.call(isChecked);
                }
            }
        });

        userAgreement.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TYPE_USER (3) opens the user agreement, and the privacy link below passes
                // TYPE_PRIVACY_POLICY (1); each click also sends a click report labelled with the
                // page name.
                new PrivacyPolicyDialog(activity, false, false).show(TYPE_USER, null);
                ShushuLogHelper.getInstance().clickReport(activity, "用户协议");
            }
        }));

        privacyPolicy.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PrivacyPolicyDialog(activity, false, false).show(TYPE_PRIVACY_POLICY, null);
                ShushuLogHelper.getInstance().clickReport(activity, "隐私政策");
            }
        }));
    }
}
