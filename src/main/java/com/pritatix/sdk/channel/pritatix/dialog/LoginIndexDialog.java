/*
 * Builds the phone-number login and registration panel and routes the user to SMS,
 * account-password or guest login. The constructor registers a sub-view callback that runs
 * initView and then initAction, so every view field is bound before any click listener reads it.
 * The next-step button validates the phone number and the agreement flag, then doNextStep requests
 * a login code and picks the follow-up dialog from the response status. The history popup is built
 * lazily on first open, reused afterwards, and dropped when the panel is dismissed. Panel dialogs
 * are opened and closed through the shared DialogStack.
 */
package com.pritatix.sdk.channel.pritatix.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SdkConstant;
import com.pritatix.sdk.bean.NewBaseBean;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.channel.pritatix.object.MtCodeBean;
import com.pritatix.sdk.channel.pritatix.presenter.PhoneCodeLoginPresenter;
import com.pritatix.sdk.channel.pritatix.view.CommonViewUtil;
import com.pritatix.sdk.channel.pritatix.view.VerifySmsDialog;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.view.ClickProxy;
import com.pritatix.sdk.view.CustomAlertDialog;
import com.pritatix.sdk.view.DeleteableListAdapter;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginIndexDialog extends CommonLongPanelDialog {
    private Activity mContext;
    private EditText mPhoneNumEdit;
    private String mPhoneNum;
    private ImageView usernameIcon;
    private PopupWindow mPopupWindow;
    private View usernameItem;
    /**
     * Counts taps on the phone icon; it is cleared after the eighth tap and whenever the panel is
     * hidden.
     */
    private int mClickCount;
    private TextView questionBtn;
    /**
     * Starts false and is only updated by the agreement callback; it is unboxed in the next-step
     * check, so it must stay non-null.
     */
    private Boolean mIsAgreement = false;
    private Button nextStep;
    private LinearLayout accountLogin, guestLogin;

    public LoginIndexDialog(final Activity context) {
        super(context);
        mContext = context;
        // The callback runs initView before initAction because the listeners in initAction use
        // fields that initView assigns.
        setOnCreateSubViewListener(new CommonScaleDialog.IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View view, int orientation) {
                initView(view);
                initAction();
            }
        });
        setLtTitle("您好，请登录/注册");
        setContentView("lt_login_index_panel", true);
        setBackVisible(View.VISIBLE);
        setHelpVisible(View.VISIBLE);
        // 配置了 sobot 插件时显示帮助入口
        if (SdkConfigManager.getInstanse().getPlugConfig("sobot") != null && SdkConfigManager.getInstanse().getPlugConfig("sobot").size() > 0) {
            setShowHelp(true);
        }

    }

    private void initView(View rootView) {
        ImageView ivClose = rootView.findViewById(ResUtil.getResId(mContext, "id", "lt_iv_dialog_close"));
        ivClose.setImageResource(ResUtil.getMipmapId(mContext, "lt_ic_close"));

        // 引入用户信息框
        usernameItem = rootView.findViewById(ResUtil.getResId(mContext, "id", "item_phone_num"));

        usernameIcon = usernameItem.findViewById(ResUtil.getResId(mContext, "id", "iv_icon"));
        mPhoneNumEdit = usernameItem.findViewById(ResUtil.getResId(mContext, "id", "et_content"));
        ImageView userOption = usernameItem.findViewById(ResUtil.getResId(mContext, "id", "iv_option"));
        mPhoneNumEdit.setHint("请输入您的手机号码");
        mPhoneNumEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        // Pre-fills the last stored phone number; an empty stored value leaves the hint visible,
        // and a read failure is only logged so the panel still opens.
        try {
            String phone = (String) SharedPreferencesUtil.get(mContext, "TAP_CLOUND_PHONE_SET", "");
            if (!"".equals(phone)) {
                mPhoneNumEdit.setText(phone);
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, String.format("自动填充手机号失败： %s", e.getCause()));
        }
        usernameIcon.setImageResource(ResUtil.getMipmapId(mContext, "lt_ic_phone_black"));
        userOption.setVisibility(View.VISIBLE);
        userOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserPop();
                ShushuLogHelper.getInstance().clickReport(mContext, "显示历史账号");
            }
        });
        nextStep = rootView.findViewById(ResUtil.getResId(mContext, "id", "lt_next_step"));
        accountLogin = rootView.findViewById(ResUtil.getResId(mContext, "id", "account_login"));
        guestLogin = rootView.findViewById(ResUtil.getResId(mContext, "id", "guest_login"));
        // 底部文字
        questionBtn = rootView.findViewById(ResUtil.getResId(mContext, "id", "login_index_bottom_text"));
        questionBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        questionBtn.getPaint().setAntiAlias(true);

        // 连续点击图标8次，提示已集成的媒体插件
        usernameIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Example: taps one to seven only raise the counter; the eighth tap builds the
                    // message and sets the counter back to zero.
                    mClickCount++;
                    if (mClickCount >= 8) {
                        StringBuffer statisticNum = new StringBuffer();
                        String[] plugs = PropertiesUtil.getPropertiesValues("plugs", ",");
                        // The counter is reset below even when no plugin list is configured, so
                        // the next toast again needs eight taps.
                        if (plugs != null) {
                            for (String plug : plugs) {
                                // Only plugins that also appear in SdkConstant.MONITOR_PLUGS are
                                // listed, each as name_value followed by a full-width comma.
                                if (Arrays.asList(SdkConstant.MONITOR_PLUGS).contains(plug)) {
                                    statisticNum.append(plug + "_" + PropertiesUtil.getPropertiesValue(plug) + "，");
                                }
                            }
                            String statisticStr = statisticNum.toString();
                            if (TextUtils.isEmpty(statisticStr)) {
                                Toast.makeText(mContext, "未集成任何媒体插件", Toast.LENGTH_SHORT).show();
                            } else {
                                // Drops the trailing full-width comma. For example, "a_1，b_2，" is
                                // shown as "a_1，b_2".
                                Toast.makeText(mContext, statisticStr.substring(0, statisticStr.length() - 1), Toast.LENGTH_LONG).show();
                            }
                        }
                        mClickCount = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        Map<String, Object> config = SdkConfigManager.getInstanse().getChannelConfig("pritatix");
        // Without a channel config the method returns here, so the guest entry keeps its layout
        // visibility and no agreement callback is attached.
        if (config == null) {
            return;
        }
        // 是否显示游客登录
        if (!"1".equalsIgnoreCase(String.valueOf(config.get("guestLogin")))) {
            guestLogin.setVisibility(View.GONE);
        }

        // 使用协议
        CommonViewUtil.setAgreement(mContext, rootView, mIsAgreement, new Callable<Boolean>() {
            @Override
            public void call(Boolean agreement) {
                // Stores the checkbox state reported by CommonViewUtil; the next-step click reads
                // it to block login until the user agrees.
                if (agreement) {
                    mIsAgreement = Boolean.TRUE;
                } else {
                    mIsAgreement = Boolean.FALSE;
                }
            }
        });
    }

    private void initAction() {
        accountLogin.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the account-password dialog on top of this panel rather than replacing it.
                DialogStack.getInstance().push(new LoginDialog(mContext), mContext);
                ShushuLogHelper.getInstance().clickReport(mContext, "账密登录");
            }
        }));

        nextStep.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed number is kept in a field because doNextStep and its async callback
                // read it later.
                mPhoneNum = mPhoneNumEdit.getText().toString().trim();
                // The phone format is checked before the agreement, so an invalid number is
                // reported first even when the box is unchecked.
                if (!PreCheck.isPhoneNum(mPhoneNum)) {
                    ToastUtils.show("请输入正确的手机号码");
                } else if (!mIsAgreement) {
                    ToastUtils.show("请同意勾选：阅读并同意接受《用户协议》与《隐私政策》");
                } else {
                    doNextStep();
                    ShushuLogHelper.getInstance().clickReport(mContext, "短信登录");
                }
            }
        }));

        guestLogin.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this panel off the stack before fast registration starts.
                DialogStack.getInstance().pop(mContext);
                PritatixSDK.getInstance().fastRegister(null);
            }
        }));

        questionBtn.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PritatixSDK.getInstance().helper("lt_sdk_helper", null, null, null);
                ShushuLogHelper.getInstance().clickReport(mContext, "遇到问题");
            }
        }));
    }

    public void doNextStep() {
        // The millisecond timestamp is sent and also signed, so both values must come from this
        // one variable.
        String timestamp = String.valueOf(new Date().getTime());
        // The sign is the lowercase MD5 of the phone, the request type, the timestamp and a fixed
        // suffix, in that order; changing the order or any part changes the hash.
        String sign = MD5Util.getMD5(mPhoneNum + "LOGIN_MT" + timestamp + "%pritatix").toLowerCase();
        // 请求参数
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", mPhoneNum);
        params.put("type", "LOGIN_MT");
        params.put("timestamp", timestamp);
        params.put("sign", sign);

        CommonHttpService.sendPhoneMtCode(mContext, params, true, new Callable<NewBaseBean<MtCodeBean>>() {

            @Override
            public void call(NewBaseBean<MtCodeBean> result) {
                if (result == null) {
                    ToastUtils.show(ResUtil.getString(mContext, ResId.string.lt_data_format_msg));
                    return;
                }
                // Status 0 leads to code entry, STATUS_LOGIN_MT to the upstream-SMS dialog, 10004
                // to a blocking notice, and any other status to a failure report and toast.
                int status = result.getStatus();
                if (status == 0) {
                    // The code was sent, so the code-entry presenter is shown for the same number.
                    new PhoneCodeLoginPresenter(mContext, mPhoneNum).show();
                    ShushuLogHelper.getInstance().viewReport(mContext, "短信下行登录-输入验证码", "");
                } else if (CommonHttpService.STATUS_LOGIN_MT == status) {
                    MtCodeBean data = result.getData();
                    // The response data is passed to the upstream-SMS dialog together with the
                    // number.
                    VerifySmsDialog verifySmsDialog = new VerifySmsDialog(mContext, data, mPhoneNum, false);
                    DialogStack.getInstance().push(verifySmsDialog, mContext);
                    ShushuLogHelper.getInstance().viewReport(mContext, "短信上行登录", "");
                } else if (status == 10004) {
                    // The notice cannot be cancelled, so the user can only leave it with the
                    // button, which opens account-password login.
                    final CustomAlertDialog builder = new CustomAlertDialog(mContext);
                    builder.setTitle("温馨提示");
                    builder.setCancelable(false);
                    builder.setMessage(result.getMessage());
                    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            builder.dismiss();
                            DialogStack.getInstance().push(new LoginDialog(mContext), mContext);
                        }
                    });
                    builder.create().show();
                } else {
                    // The failure is logged before the server message is shown to the user.
                    ShushuLogHelper.getInstance().loginReport(mContext, "登录失败", "验证码发送失败：" + result.getMessage());
                    ToastUtils.show(result.getMessage());
                }
            }
        });
    }

    /**
     * The popup has three states: not built yet (build and show), showing (close it), and built
     * but hidden (show it again at the same anchor and offset).
     */
    private synchronized void showUserPop() {
        if (mPopupWindow == null) {
            createUserPop();
        } else if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow.setFocusable(false);
        } else {
            mPopupWindow.showAsDropDown(usernameItem, usernameIcon.getWidth(), 0);
        }
    }

    private void createUserPop() {
        // The history list is read once when the popup is built; items added to history later are
        // not shown until the popup is rebuilt after dismiss.
        final List<String> list = PritatixUserManager.getInstance().getUsernameHistoryList(mContext);
        int userLayoutId = ResUtil.getResId(mContext, "layout", "lt_pop_user");

        int itemLayoutId = ResUtil.getResId(mContext, "layout", "lt_pop_user_item");
        int itemUsernameId = ResUtil.getResId(mContext, "id", com.pritatix.sdk.channel.pritatix.constant.ResId.id.lt_tv_username);
        int lvUserId = ResUtil.getResId(mContext, "id", com.pritatix.sdk.channel.pritatix.constant.ResId.id.lt_lv_user);
        View popupView = LayoutInflater.from(mContext).inflate(userLayoutId, null);
        ListView userList = popupView.findViewById(lvUserId);
        DeleteableListAdapter adapter = new DeleteableListAdapter(mContext, itemLayoutId, itemUsernameId, list);
        adapter.setDeleteListener(new DeleteableListAdapter.OnDeleteListener() {
            @Override
            public void delete(String item) {
                // Deleting a row also removes that entry from the stored username history; the
                // adapter asks the user to confirm first.
                PritatixUserManager.getInstance().deleteUsername(mContext, item);
            }
        });
        adapter.setNeedConfirm(true);
        userList.setAdapter(adapter);
        userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a row fills the phone field and closes the popup.
                String username = list.get(position);
                mPhoneNumEdit.setText(username);
                mPopupWindow.dismiss();
            }
        });
        // 根据输入框尺寸设置PopupWindow的宽高
        int popupWidth = usernameItem.getWidth() - usernameIcon.getWidth();
        // The height fits about three rows. For example, a 50px item with dp2px giving 9px yields
        // 3 * (50 - 9) = 123px.
        int popupHeight = 3 * (usernameItem.getHeight() - PhoneUtil.dp2px(mContext, 3f));

        mPopupWindow = new PopupWindow(popupView, popupWidth, popupHeight, true);
        // Gives the popup a background, which some platform versions need before a touch outside
        // the popup will close it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.showAsDropDown(usernameItem, usernameIcon.getWidth(), 0);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing the reference makes the next open rebuild the popup with fresh history and
        // sizes.
        mPopupWindow = null;
    }

    @Override
    public void hide() {
        super.hide();
        // Hiding the panel restarts the eight-tap count.
        mClickCount = 0;
    }
}
