/*
 * Lets a logged-in user bind a phone number in two steps through one phone-and-code dialog: first
 * request an SMS code, then submit the phone and code. init() must run before show(), since show()
 * pushes the dialog that init() creates. Both steps arrive through the same callback and are told
 * apart by the map's "type" entry.
 */
package com.pritatix.sdk.channel.pritatix.presenter;

import android.app.Activity;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.bean.NewBaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.dialog.CommonScaleDialog;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.channel.pritatix.view.CommonDialogFactory;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.MD5Util;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BindPhonePresenter extends BasePresenter {

    private CommonScaleDialog mPhoneAndCodeDialog;
    private String mPhoneNum;
    private String mCode;

    public BindPhonePresenter(Activity activity, UserBean userBean) {
        super(activity, userBean);
    }

    @Override
    public void init() {
        mPhoneAndCodeDialog = CommonDialogFactory.getInstance().createPhoneAndCodeDialog(mActivity, "绑定手机", "", "", false, new Callable<Map<String, String>>() {
            @Override
            public void call(Map<String, String> map) {
                // Any type other than "code" is treated as a submit.
                if ("code".equals(map.get("type"))) {
                    String phoneNum = String.valueOf(map.get("phoneNum"));
                    String timestamp = String.valueOf(new Date().getTime());
                    // The request is signed with the lowercase MD5 of phone, the literal type
                    // "BIND", the millisecond timestamp and a fixed suffix, in that order; for
                    // phone P and timestamp T the hashed text is P + "BIND" + T + suffix, and the
                    // same P, type and T are sent alongside the sign.
                    String sign = MD5Util.getMD5(phoneNum + "BIND" + timestamp + "%pritatix").toLowerCase();
                    Map param = new HashMap();
                    param.put("phone", phoneNum);
                    param.put("type", "BIND");
                    param.put("timestamp", timestamp);
                    param.put("sign", sign);
                    CommonHttpService.sendPhoneCode(mActivity, param, true, new Callable<NewBaseBean>() {
                        @Override
                        public void call(NewBaseBean bean) {
                            // Passes the response, successful or not, to the dialog factory's code
                            // button handler.
                            CommonDialogFactory.getInstance().setCodeBtn(mActivity, bean);
                        }
                    });
                } else {
                    mCode = String.valueOf(map.get("code"));
                    mPhoneNum = String.valueOf(map.get("phoneNum"));
                    CommonHttpService.bindPhone(mActivity, mUserBean.getUsername(), mPhoneNum, mCode, new Callable<NewBaseBean>() {
                        @Override
                        public void call(NewBaseBean bean) {
                            if (bean.getStatus() == 0) {
                                ToastUtils.show("绑定成功");
                                // Only a zero status closes the dialog; otherwise the server
                                // message is shown and the dialog stays open for another try.
                                dismiss();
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
        DialogStack.getInstance().push(mPhoneAndCodeDialog, mActivity);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Pops just this dialog, leaving whatever was beneath it on the stack, unlike the guest
        // presenters, which clear the whole stack.
        DialogStack.getInstance().pop(mActivity);
    }
}
