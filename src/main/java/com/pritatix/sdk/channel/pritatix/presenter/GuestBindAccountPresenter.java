/*
 * Upgrades a guest account into a regular account bound to a phone number, through a
 * phone-and-code dialog whose callback carries either a code request or a submit. init() reads the
 * game identifier from the properties and builds the dialog, so it must run before show(). A
 * successful upgrade clears the dialog stack, logs the guest out and opens the login screen, so
 * the user signs in again with the bound account.
 */
package com.pritatix.sdk.channel.pritatix.presenter;

import android.app.Activity;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.bean.NewBaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.dialog.CommonScaleDialog;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.channel.pritatix.view.CommonDialogFactory;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GuestBindAccountPresenter extends BasePresenter {

    private CommonScaleDialog mPhoneCodeDialog;
    private String mCode;
    /**
     * Read once in init() and sent with both the SMS request and the upgrade call.
     */
    private String mGame;

    public GuestBindAccountPresenter(Activity activity, UserBean userBean) {
        super(activity, userBean);
    }

    @Override
    public void init() {
        mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        mPhoneCodeDialog = CommonDialogFactory.getInstance().createPhoneAndCodeDialog(mActivity, ResUtil.getString(mActivity, "lt_guest_bind_account_title"), ResUtil.getString(mActivity, "lt_phone_code_hint_username"), "", false, new Callable<Map<String, String>>() {
            @Override
            public void call(Map<String, String> map) {
                if ("code".equals(map.get("type"))) {
                    // The phone field doubles as the username for this request, so the same value
                    // goes into both "phone" and "username".
                    final String username = String.valueOf(map.get("phoneNum"));
                    String timestamp = String.valueOf(new Date().getTime());
                    // Signed like the other SMS requests, as the lowercase MD5 of phone,
                    // "GUEST_UPGRADE", the millisecond timestamp and a fixed suffix; game and
                    // username are also sent but are not part of the signed text.
                    String sign = MD5Util.getMD5(username + "GUEST_UPGRADE" + timestamp + "%pritatix").toLowerCase();
                    Map param = new HashMap();
                    param.put("phone", username);
                    param.put("username", username);
                    param.put("game", mGame);
                    param.put("type", "GUEST_UPGRADE");
                    param.put("timestamp", timestamp);
                    param.put("sign", sign);
                    CommonHttpService.sendPhoneCode(mActivity, param, true, new Callable<NewBaseBean>() {
                        @Override
                        public void call(NewBaseBean bean) {
                            // Unlike BindPhonePresenter, the phone number is passed along with the
                            // response; it is final so this inner callback can read it.
                            CommonDialogFactory.getInstance().setCodeBtn(mActivity, bean, username);
                        }
                    });
                } else {
                    mCode = String.valueOf(map.get("code"));
                    final String phoneNum = String.valueOf(map.get("phoneNum"));
                    // The guest is identified by the session id from the user bean, not by a
                    // username.
                    CommonHttpService.guestBindAccount(mActivity, phoneNum, mUserBean.getSid(),mGame, mCode, new Callable<NewBaseBean>() {
                        @Override
                        public void call(NewBaseBean bean) {
                            if (bean.getStatus() == 0) {
                                // dismiss() runs first, so the stack is cleared before logout and
                                // before the login screen is opened.
                                dismiss();
                                ToastUtils.show("升级成功，请使用已绑定账号重新登录");

                                PritatixUserManager.getInstance().userLogout(mActivity);
                                PritatixUserManager.getInstance().showLoginIndexDialog(mActivity);
                            } else {
                                ToastUtils.show(bean.getMessage());
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void show() {
        DialogStack.getInstance().push(mPhoneCodeDialog, mActivity);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Calls clear, not pop, so no earlier dialog of the flow is left on the stack.
        DialogStack.getInstance().clear();
    }
}
