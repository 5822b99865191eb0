/*
 * Runs SMS-code login for a phone number given at construction. The constructor builds the code
 * dialog through init(), and show() only pushes that prepared dialog. The dialog's callback either
 * requests a code or submits one for login. A code request's response may restart a countdown,
 * open a VerifySmsDialog, or send the user back to a LoginDialog. A login's outcome is reported to
 * PritatixUserManager as success or failure.
 */
package com.pritatix.sdk.channel.pritatix.presenter;

import android.app.Activity;
import android.content.DialogInterface;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.NewBaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.dialog.CommonScaleDialog;
import com.pritatix.sdk.channel.pritatix.dialog.LoginDialog;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.channel.pritatix.object.MtCodeBean;
import com.pritatix.sdk.channel.pritatix.view.CommonDialogFactory;
import com.pritatix.sdk.channel.pritatix.view.VerifySmsDialog;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomAlertDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PhoneCodeLoginPresenter extends BasePresenter{
    /**
     * Used for the code request, the login call, and as the username of the logged-in account.
     */
    private String mPhoneNum;
    /**
     * Last code submitted from the dialog.
     */
    private String mCode;
    /**
     * Built once in init() and reused by every show().
     */
    private CommonScaleDialog mPhoneCodeDialog;

    public PhoneCodeLoginPresenter(Activity context,String phoneNum) {
        super(context);
        mPhoneNum = phoneNum;
        // init() runs here so the dialog exists before show() pushes it.
        init();
    }

    @Override
    public void init(){
        mPhoneCodeDialog = CommonDialogFactory.getInstance()
                .createPhoneAndCodeDialogNew(mActivity,
                "手机短信验证", "", mPhoneNum,
                false, 20000L, new Callable<Map<String, String>>() {
                    @Override
                    public void call(Map<String, String> codeBtnMap) {
                        if ("code".equals(codeBtnMap.get("type"))) {
                            // "isSelected" equal to "1" becomes checked=true, which only matters
                            // if the server answers with STATUS_LOGIN_MT and a VerifySmsDialog is
                            // opened.
                            if ("1".equals(codeBtnMap.get("isSelected"))) {
                                sendLoginPhoneCode(true);
                            }else{
                                sendLoginPhoneCode(false);
                            }
                            ShushuLogHelper.getInstance().clickReport(mActivity,"重新发送");
                        }else{
                            mCode = String.valueOf(codeBtnMap.get("code"));
                            CommonHttpService.phoneCodeLogin(mActivity, mPhoneNum, mCode, CommonHttpService.SMS_TYPE_MT, new Callable<NewBaseBean<UserBean>>() {
                                @Override
                                public void call(NewBaseBean<UserBean> newBaseBean) {
                                    // A null response and a success with no user data both report
                                    // the generic failure code "-4" with the resource message.
                                    if (newBaseBean == null) {
                                        PritatixUserManager.getInstance().loginFailNotify("-4",ResUtil.getString(mActivity, "lt_login_fail_msg"),false);
                                        return;
                                    }
                                    String status = String.valueOf(newBaseBean.getStatus());
                                    // Both 0 and 9 count as success; any other status goes to
                                    // loginFailNotify with the server message.
                                    if (!"0".equals(status) && !"9".equals(status)){
                                        PritatixUserManager.getInstance().loginFailNotify(status,newBaseBean.getMessage(), false);
                                    }else{
                                        // Logged for both success statuses, before the user data
                                        // is checked.
                                        SdkConfigManager.getInstanse().firstLoginLog(mActivity,"9");
                                        UserBean userBean = newBaseBean.getData();
                                        if (userBean == null) {
                                            PritatixUserManager.getInstance().loginFailNotify("-4",ResUtil.getString(mActivity, "lt_login_fail_msg"),false);
                                            return;
                                        }
                                        // The account is stored under the phone number, not under
                                        // any name the server returns.
                                        userBean.setUsername(mPhoneNum);
                                        // The server status maps onto the bean's status: 0 becomes
                                        // "1", and 9 stays "9".
                                        if (status.equals("0")){
                                            userBean.setStatus("1");
                                        }else{
                                            userBean.setStatus("9");
                                        }
                                        PritatixUserManager.getInstance().saveLoginUsername(mActivity, mPhoneNum);
                                        PritatixUserManager.getInstance().loginSuccessNotify(userBean, false,false);
                                    }
                                }
                            });
                        }
                    }
                });
    }

    /**
     * checked is only forwarded to VerifySmsDialog; the request itself is the same either way.
     */
    private void sendLoginPhoneCode(boolean checked) {
        String timestamp = String.valueOf(new Date().getTime());
        // Uses the same signing scheme as the reset request in PasswordPresenter, but with type
        // "LOGIN_MT": the lower-cased MD5 of phone, type, millisecond timestamp and a fixed key,
        // sent together with that timestamp.
        String signStr = mPhoneNum+"LOGIN_MT" + timestamp+ "YOUR_SIGN_KEY";
        String sign = MD5Util.getMD5(signStr).toLowerCase();
        Map<String,String> params = new HashMap<>();
        params.put("phone", mPhoneNum);
        params.put("type", "LOGIN_MT");
        params.put("timestamp", timestamp);
        params.put("sign", sign);
        CommonHttpService.sendPhoneMtCode(mActivity, params,true, new Callable<NewBaseBean<MtCodeBean>>() {
            @Override
            public void call(NewBaseBean<MtCodeBean> newBaseBean) {
                if(newBaseBean == null){
                    ToastUtils.show(ResUtil.getString(mActivity, ResId.string.lt_data_format_msg));
                    return;
                }
                int status = newBaseBean.getStatus();
                // Status 0 means the code was sent, so only the button countdown restarts and the
                // dialog stays open.
                if(status == 0){
                    CommonDialogFactory.getInstance().setCodeBtnCountDown(mActivity, 20000L);
                }else if(CommonHttpService.STATUS_LOGIN_MT == status){
                    MtCodeBean mtCodeBean = newBaseBean.getData();
                    VerifySmsDialog verifySmsDialog = new VerifySmsDialog(mActivity,mtCodeBean,mPhoneNum,checked);
                    DialogStack.getInstance().push(verifySmsDialog,mActivity);
                    ShushuLogHelper.getInstance().clickReport(mActivity, "短信上行登录");
                } else if (10004 == status) {
                    CustomAlertDialog builder = new CustomAlertDialog(mActivity);
                    builder.setTitle("温馨提示");
                    builder.setCancelable(false);
                    builder.setMessage(newBaseBean.getMessage());
                    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            builder.dismiss();
                            DialogStack.getInstance().push(new LoginDialog(mActivity), mActivity);
                        }
                    });
                    builder.create().show();
                } else{
                    // Any other status logs a login failure with the server message and shows that
                    // message as a toast.
                    ShushuLogHelper.getInstance().loginReport(mActivity,"登录失败", "验证码发送失败：" + newBaseBean.getMessage());
                    ToastUtils.show(newBaseBean.getMessage());
                }
            }
        });
    }

    @Override
    public void show(){
        DialogStack.getInstance().push(mPhoneCodeDialog, mActivity);
    }

    @Override
    public void dismiss(){
        // Pops once, matching the single push in show().
        super.dismiss();
        DialogStack.getInstance().pop(mActivity);
    }
}
