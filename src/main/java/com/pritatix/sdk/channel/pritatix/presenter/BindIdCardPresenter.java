/*
 * Shows the real-name (ID card) binding dialog for a user and submits the entered name and ID
 * number through CommonHttpService. The dialog is built only when show() runs, so a back listener
 * given to setBackListener must be set before show(); without one the back button pops the top of
 * the DialogStack. On a successful bind, the isOtherLoginWay flag given at construction decides
 * the next step: either the user is marked verified and a login success is announced, or the user
 * is logged in again automatically. The dialog stack is then cleared.
 */
package com.pritatix.sdk.channel.pritatix.presenter;

import android.app.Activity;
import android.view.View;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.NewBaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.dialog.CommonScaleDialog;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.channel.pritatix.view.BindIdCardDialogNew;
import com.pritatix.sdk.dialog.DialogStack;

import java.util.Map;

public class BindIdCardPresenter extends BasePresenter {

    private View.OnClickListener mListener;
    private CommonScaleDialog mIdCardDialog;
    /**
     * Chooses the success path in the bind callback: true updates the existing user bean and sends
     * a login-success notice, false runs an automatic login instead.
     */
    private boolean mIsOtherLoginWay = false;

    public BindIdCardPresenter(Activity activity, UserBean userBean, boolean isOtherLoginWay) {
        super(activity, userBean);
        mIsOtherLoginWay = isOtherLoginWay;
    }

    @Override
    public void init() {

    }

    public CommonScaleDialog getIdCardDialog(String username, final View.OnClickListener listener) {
        mIdCardDialog = BindIdCardDialogNew.getInstance().createBindIdCardDialog(mActivity, username, new Callable<Map<String, String>>() {

            @Override
            public void call(Map map) {
                // String.valueOf turns a missing key into the text "null", which is then sent as
                // is.
                String realName = String.valueOf(map.get("realName"));
                String idCard = String.valueOf(map.get("idCard"));
                CommonHttpService.bindIdCard(mActivity, mUserBean, idCard, realName, mIsOtherLoginWay, new Callable<NewBaseBean>() {
                    @Override
                    public void call(NewBaseBean bean) {
                        // Status 0 is success; any other status shows the server message and
                        // reports a failure carrying that same message.
                        if (bean.getStatus() == 0) {
                            if (mIsOtherLoginWay) {
                                // Updates the local user bean so the login notification carries
                                // the verified state.
                                mUserBean.setRealNameAuth("1");
                                PritatixUserManager.getInstance().loginSuccessNotify(mUserBean, false, false);
                            } else {
                                PritatixUserManager.getInstance().autoLogin(mUserBean);
                            }
                            ToastUtils.show("绑定身份证成功");
                            dismiss();

                            // The same monitor call is made with "4" when the dialog is shown; "5"
                            // is sent only after a successful bind.
                            SdkConfigManager.getInstanse().logmonitorVerified(mActivity,"5");
                            ShushuLogHelper.getInstance().realNameReport(mActivity,"实名认证成功","");
                        } else {
                            ToastUtils.show(bean.getMessage());
                            ShushuLogHelper.getInstance().realNameReport(mActivity,"实名认证失败",bean.getMessage());
                        }
                    }
                });
            }
        });
        // A null listener, which is the case when setBackListener was never called, falls back to
        // popping the top dialog.
        if (listener == null) {
            mIdCardDialog.setBackVisible(View.VISIBLE, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DialogStack.getInstance().pop(mActivity);
                }
            });
        } else {
            mIdCardDialog.setBackVisible(View.VISIBLE, listener);
        }
        return mIdCardDialog;
    }

    @Override
    public void show() {
        // Builds a fresh dialog on every call, so each show() replaces mIdCardDialog.
        DialogStack.getInstance().push(getIdCardDialog(mUserBean.getUsername(), mListener), mActivity);

        SdkConfigManager.getInstanse().logmonitorVerified(mActivity,"4");
        ShushuLogHelper.getInstance().viewReport(mActivity,"实名认证","");
    }

    public void setBackListener(View.OnClickListener listener) {

        this.mListener = listener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Calls clear rather than pop, so the whole stack is emptied instead of only this entry
        // being removed.
        DialogStack.getInstance().clear();
    }
}
