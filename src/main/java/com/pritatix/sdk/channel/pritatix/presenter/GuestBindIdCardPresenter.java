/*
 * Drives a combined guest registration and real-name dialog in which the user enters a phone
 * number, an SMS code, a name and an ID number. The dialog's callback carries an "action":
 * "submit" sends everything to guestBindIdcard with the guest's session id, "code" requests a
 * registration SMS code through setRegisterPhoneCode, and any other action opens a
 * GuestBindAccountPresenter. The dialog is built when show() runs, using any back listener set
 * beforehand through setBackListener. A successful submit clears the dialog stack, logs the guest
 * out and opens the login screen.
 */
package com.pritatix.sdk.channel.pritatix.presenter;

import android.app.Activity;
import android.view.View;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.bean.NewBaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.dialog.CommonScaleDialog;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.channel.pritatix.object.MtCodeBean;
import com.pritatix.sdk.channel.pritatix.view.BindIdCardDialog;
import com.pritatix.sdk.channel.pritatix.view.CommonDialogFactory;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GuestBindIdCardPresenter extends BasePresenter {

    private View.OnClickListener mListener;
    private CommonScaleDialog mIdCardDialog;
    /**
     * Kept from the last submit; the SMS request reads the phone from its own map instead.
     */
    private String mPhoneNum;

    public GuestBindIdCardPresenter(Activity activity, UserBean userBean) {
        super(activity, userBean);
    }

    @Override
    public void init() {

    }

    public CommonScaleDialog getIdCardDialog(final View.OnClickListener listener) {
        // Unlike BindIdCardPresenter this uses BindIdCardDialog, whose callback map carries
        // phoneNum, code, realName and idCard as well as an action.
        mIdCardDialog = BindIdCardDialog.getInstance().createBindIdCardDialog(mActivity, "注册并认证", "", true, new Callable<Map<String, String>>() {

            @Override
            public void call(Map map) {
                if ("submit".equals(map.get("action"))) {
                    mPhoneNum = String.valueOf(map.get("phoneNum"));
                    String code = String.valueOf(map.get("code"));
                    String realName = String.valueOf(map.get("realName"));
                    String idCard = String.valueOf(map.get("idCard"));
                    CommonHttpService.guestBindIdcard(mActivity, mPhoneNum,mUserBean.getSid(),code,idCard,realName, new Callable<NewBaseBean>() {
                        @Override
                        public void call(NewBaseBean bean) {
                            if (bean.getStatus() == 0) {
                                // Clearing comes first, then logout and the login screen; the
                                // toast is shown last.
                                dismiss();

                                PritatixUserManager.getInstance().userLogout(mActivity);
                                PritatixUserManager.getInstance().showLoginIndexDialog(mActivity);
                                ToastUtils.show("实名认证成功，请使用已绑定账号重新登录");
                            } else {
                                ToastUtils.show(bean.getMessage());
                            }
                        }
                    });
                } else if ("code".equals(map.get("action"))) {
                    setRegisterPhoneCode(map);

                } else {
                    new GuestBindAccountPresenter(mActivity, mUserBean).show();
                }
            }
        });
        // Without a listener from setBackListener, the back button pops the top dialog of the
        // stack.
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

    /**
     * Requests a registration SMS code for the phone in the map, adding captcha fields when the
     * dialog says verification is needed. Any exception thrown while building or sending the
     * request, such as a missing or non-numeric "_ltcaptcha_mode", is caught and reported with a
     * generic toast.
     */
    private void setRegisterPhoneCode(Map map) {
        try {
            final String phone = String.valueOf(map.get("phoneNum"));
            // String.valueOf means a missing key gives "null", which is not "1", so no captcha
            // fields are added.
            String needVerify = String.valueOf(map.get("needVerify"));
            String timestamp = String.valueOf(new Date().getTime());
            // The signed text is phone, "REGISTER_DYNAMIC", the millisecond timestamp and a fixed
            // suffix; the captcha fields added below are sent but not signed.
            String sign = MD5Util.getMD5(phone + "REGISTER_DYNAMIC" + timestamp + "%pritatix").toLowerCase();
            Map param = new HashMap();
            param.put("username", phone);
            param.put("phone", phone);
            param.put("type", "REGISTER_DYNAMIC");

            if ("1".equals(needVerify)) {
                // The mode is parsed as a Double and then truncated, so both "2" and "2.0" select
                // the full captcha set; "2.7" also truncates to 2, while "1" takes the short
                // branch.
                if (new Double(map.get("_ltcaptcha_mode").toString()).intValue() == 2) {

                    // Mode 2 forwards the seven captcha values under their original "_ltcaptcha_"
                    // keys.
                    param.put("_ltcaptcha_sys", map.get("_ltcaptcha_sys"));
                    param.put("_ltcaptcha_captchaId", map.get("_ltcaptcha_captchaId"));
                    param.put("_ltcaptcha_captchaCode", map.get("_ltcaptcha_captchaCode"));

                    param.put("_ltcaptcha_token", map.get("_ltcaptcha_token"));
                    param.put("_ltcaptcha_sessionId", map.get("_ltcaptcha_sessionId"));
                    param.put("_ltcaptcha_sig", map.get("_ltcaptcha_sig"));
                    param.put("_ltcaptcha_scene", map.get("_ltcaptcha_scene"));

                } else {
                    // Other modes send only the code and id, renamed to captchaCode and captchaId.
                    param.put("captchaCode", map.get("_ltcaptcha_captchaCode"));
                    param.put("captchaId", map.get("_ltcaptcha_captchaId"));
                }
            }
            param.put("timestamp", timestamp);
            param.put("sign", sign);
            CommonHttpService.sendPhoneMtCode(mActivity, param, true, new Callable<NewBaseBean<MtCodeBean>>() {
                @Override
                public void call(NewBaseBean<MtCodeBean> bean) {
                    // A null response is treated as an unparseable reply and reported with the
                    // data-format message.
                    if (bean == null) {
                        ToastUtils.show(ResUtil.getString(mActivity, ResId.string.lt_data_format_msg));
                        return;
                    }
                    int status = bean.getStatus();
                    if (status == 0) {
                        ToastUtils.show("验证码已发送");
                        BindIdCardDialog.getInstance().setCodeBtnCountDown(mActivity);
                    } else if (10001 == status) {
                        DialogStack.getInstance().push(CommonDialogFactory.getInstance().createRegiteredDialog(mActivity, bean.getMessage()), mActivity);
                    } else {
                        ToastUtils.show(bean.getMessage());
                    }

                    // Runs for every status, so a limit flag is recorded whether or not the send
                    // succeeded.
                    MtCodeBean data = bean.getData();
                    if (data != null) {
                        if ("1".equals(data.getLimit())) {
                            // The stored value is a count of 1 and today's compact date joined by
                            // a comma, keyed by phone in the guest SMS preferences file; a later
                            // limit response for the same phone overwrites it with the same count.
                            String count = "1";
                            String value = count + "," + DateUtil.getDateStrCompact(new Date());
                            SharedPreferencesUtil.put(mActivity, BindIdCardDialog.PHONE_SMS_GUEST_FILE, phone, value);
                        }
                    }
                }
            });
        } catch (Exception e) {

            ToastUtils.show("验证码发送错误");

            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        // A new dialog is built on every show(), replacing mIdCardDialog.
        DialogStack.getInstance().push(getIdCardDialog(mListener), mActivity);
    }

    public void setBackListener(View.OnClickListener listener) {

        this.mListener = listener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clears the stack so no dialog of this flow remains once a submit succeeds.
        DialogStack.getInstance().clear();
    }
}
