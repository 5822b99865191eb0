/*
 * Drives the password dialogs in one of three modes, chosen by the title: recovery ("找回密码"),
 * change ("修改密码"), or setting a password for the current user under any other title. show() pushes
 * the first dialog onto DialogStack. In recovery mode, a username dialog checks that the account
 * exists before it pushes the password dialog on top of itself. The password dialog's callback
 * either requests an SMS code or submits the new password, and on success calls dismiss(), which
 * pops as many dialogs as the mode pushed. mUserName is shared between these steps and must be set
 * before any code or reset request.
 */
package com.pritatix.sdk.channel.pritatix.presenter;

import android.app.Activity;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.bean.NewBaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.dialog.CommonScaleDialog;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.channel.pritatix.view.CommonDialogFactory;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PropertiesUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PasswordPresenter extends BasePresenter{
    /**
     * Selects the mode in show(), the result handling, and how dismiss() unwinds the stack.
     */
    private String mTitle;
    /**
     * The account that code and reset requests apply to. It comes from the user bean in change
     * mode and from the username dialog in recovery mode, and stays null in set-password mode,
     * which uses the user bean's username instead.
     */
    private String mUserName;

    public PasswordPresenter(Activity context, UserBean userBean, String title) {
        super(context, userBean);
        mTitle = title;
        // Only change mode knows the account up front; recovery fills it in from the username
        // callback.
        if ("修改密码".equals(title)) {
            mUserName = mUserBean.getUsername();
        }
    }

    /**
     * Builds the recovery entry dialog, showing the SDK version read from properties, and passes
     * the typed username to the callback below.
     */
    private CommonScaleDialog getUserNameDialog() {
        String sdkVersion = PropertiesUtil.getPropertiesValue(PropertiesUtil.SDK_VERSION_NAME);
        return CommonDialogFactory.getInstance().createUserNameDialog(mActivity, mTitle,
                sdkVersion, new Callable<String>() {
                    @Override
                    public void call(String username) {
                        // Stored before the existence check so that later code and reset requests
                        // target this account.
                        mUserName = username;
                        CommonHttpService.checkUserExists(mActivity, mUserName, new Callable<NewBaseBean<Map>>() {
                            @Override
                            public void call(NewBaseBean bean) {
                                // Status 0 means the query succeeded; any other status shows the
                                // server message and leaves the username dialog open for another
                                // try.
                                if(bean.getStatus() == 0){
                                    Map dataMap = (Map)bean.getData();
                                    // Expects the response data to hold "isExists" as a Boolean.
                                    boolean isExists = (Boolean) dataMap.get("isExists");
                                    if(isExists){
                                        // Type "1" marks the recovery path; this dialog sits above
                                        // the username dialog, which is why dismiss() pops twice
                                        // in this mode.
                                        DialogStack.getInstance().push(getPasswordDialog("1"), mActivity);
                                        ShushuLogHelper.getInstance().viewReport(mActivity, "设置新密码", "");
                                    }else{
                                        ToastUtils.show("账号不存在");
                                    }
                                }else{
                                    ToastUtils.show(bean.getMessage());
                                }
                            }
                        });
                    }
                });
    }

    /**
     * type is "1" (recovery), "2" (change) or "3" (set password); only "3" goes through setPwd,
     * while the other two reset by phone and SMS code.
     */
    private CommonScaleDialog getPasswordDialog(String type){
        return CommonDialogFactory.getInstance().createPasswordDialog(mActivity, "设置新密码", type, new Callable<Map<String, String>>() {
            @Override
            public void call(Map map) {
                // The dialog reports either a code request (type "code") or a password submission
                // through the same map.
                if("code".equals(map.get("type"))){
                    String phone = String.valueOf(map.get("phoneNum"));
                    String timestamp = String.valueOf(new Date().getTime());
                    // The sign is the lower-cased MD5 of the phone, "PWD_BACK", the millisecond
                    // timestamp and a fixed key, in that order. For example, phone 13800000000
                    // gives "13800000000PWD_BACK" + timestamp + key, and the same timestamp is
                    // sent alongside the sign.
                    String signStr = phone+"PWD_BACK" + timestamp+ "YOUR_SIGN_KEY";
                    String sign = MD5Util.getMD5(signStr).toLowerCase();
                    Map<String,String> params = new HashMap<>();
                    params.put("phone", phone);
                    params.put("username", mUserName);
                    params.put("type", "PWD_BACK");
                    params.put("timestamp", timestamp);
                    params.put("sign", sign);

                    CommonHttpService.sendPhoneCode(mActivity, params, true, new Callable<NewBaseBean>() {
                        @Override
                        public void call(NewBaseBean newBaseBean) {
                            // The factory updates the open dialog's code button from this
                            // response.
                            CommonDialogFactory.getInstance().setCodeBtn(mActivity, newBaseBean);
                        }
                    });
                }else{
                    String pwd = String.valueOf(map.get("password"));
                    // Set-password mode authenticates with the user bean's username, code and
                    // token rather than an SMS code.
                    if ("3".equals(type)){//设置密码
                        CommonHttpService.setPwd(mActivity, mUserBean.getUsername(), pwd, mUserBean.getCode(), mUserBean.getToken(), new Callable<NewBaseBean>() {
                            @Override
                            public void call(NewBaseBean newBaseBean) {
                                if (newBaseBean.getStatus() == 0) {
                                    // The new password is kept on the bean and used for an
                                    // immediate password login before the dialogs close.
                                    mUserBean.setUserpwd(pwd);
                                    PritatixUserManager.getInstance().loginByPwd(mUserBean.getUsername(), pwd);
                                    dismiss();
                                    ShushuLogHelper.getInstance().passwordReport(mActivity, "设置密码成功","");
                                }else{
                                    ToastUtils.show(newBaseBean.getMessage());
                                    ShushuLogHelper.getInstance().passwordReport(mActivity, "设置密码失败",newBaseBean.getMessage());
                                }
                            }
                        });
                    } else {
                        // Recovery and change both send the phone and SMS code entered in the
                        // dialog.
                        String phone = String.valueOf(map.get("phone"));
                        String code = String.valueOf(map.get("code"));
                        CommonHttpService.resetPwdByPhone(mActivity, mUserName, pwd, phone, code, new Callable<NewBaseBean>() {
                            @Override
                            public void call(NewBaseBean newBaseBean) {
                                if (newBaseBean.getStatus() == 0) {
                                    dismiss();
                                    // Both modes remove the saved entry for this username; change
                                    // mode also logs out the current session.
                                    if ("找回密码".equals(mTitle)){
                                        PritatixUserManager.getInstance().deleteByUsername(mActivity,mUserName);
                                        ToastUtils.show("新密码设置成功，请重新登录");
                                    }else{
                                        ToastUtils.show("修改密码成功，请重新登录");
                                        PritatixUserManager.getInstance().deleteByUsername(mActivity,mUserName);
                                        PritatixSDK.getInstance().logout(null);
                                    }
                                    ShushuLogHelper.getInstance().passwordReport(mActivity, "修改密码成功","");
                                }else{
                                    ToastUtils.show(newBaseBean.getMessage());
                                    ShushuLogHelper.getInstance().passwordReport(mActivity,"修改密码失败",newBaseBean.getMessage());
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void init() {

    }

    @Override
    public void show() {
        // Each branch pushes one dialog and logs a view report; recovery starts at the username
        // step rather than the password step.
        if ("找回密码".equals(mTitle)){
            DialogStack.getInstance().push(getUserNameDialog(), mActivity);
            ShushuLogHelper.getInstance().viewReport(mActivity, "找回登录密码", "");
        }else if ("修改密码".equals(mTitle)) {
            DialogStack.getInstance().push(getPasswordDialog("2"), mActivity);
            ShushuLogHelper.getInstance().viewReport(mActivity, "修改登录密码-获取短信验证码", "");
        }else{
            DialogStack.getInstance().push(getPasswordDialog("3"), mActivity);
            ShushuLogHelper.getInstance().viewReport(mActivity, "设置新密码", "");
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Recovery pushed two dialogs (username, then password), so two pops remove them; the
        // other modes clear the whole stack.
        if ("找回密码".equals(mTitle)) {
            DialogStack.getInstance().pop(mActivity);
            DialogStack.getInstance().pop(mActivity);
        }else{
            DialogStack.getInstance().clear();
        }
    }
}
