package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.LoginBackBean;
import com.pritatix.sdk.bean.NewBaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.filter.CommonFilter;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.ResUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 激活码弹框：登录状态为 "9"（需要激活）的账号输入激活码，服务端校验通过后按登录成功回调游戏。
 */
public class ActivateDialog {

    private Activity mActivity;
    private IPritaTixCallback mCallback;
    private UserBean mUserBean;
    private AlertDialog mDialog;
    private EditText mCodeEdit;

    public ActivateDialog(Activity activity, IPritaTixCallback callback) {
        this.mActivity = activity;
        this.mCallback = callback;
    }

    public void setUserBean(UserBean userBean) {
        this.mUserBean = userBean;
    }

    /**
     * 显示激活码输入框；未登录时提示先登录
     */
    public void showActivatePage() {
        if (mUserBean == null) {
            ToastUtils.show(ResUtil.getString(mActivity, "lt_no_login_msg"));
            return;
        }
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        mCodeEdit = new EditText(mActivity);
        // 输入框在代码中创建，id 取自资源 et_activate_code，便于按 id 名称查找
        mCodeEdit.setId(ResUtil.getResId(mActivity, "id", "et_activate_code"));
        mCodeEdit.setHint("请输入激活码");
        mCodeEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        mCodeEdit.setSingleLine(true);
        FrameLayout container = new FrameLayout(mActivity);
        int padding = PhoneUtil.dp2px(mActivity, 20f);
        container.setPadding(padding, padding / 2, padding, 0);
        container.addView(mCodeEdit);

        mDialog = new AlertDialog.Builder(mActivity)
                .setTitle("账号激活")
                .setMessage("该账号需要激活后才能进入游戏，请输入激活码")
                .setView(container)
                .setCancelable(false)
                .setPositiveButton("激活", null)
                .setNegativeButton("取消", null)
                .create();
        mDialog.show();
        // 提交失败时弹框保持显示，所以替换掉默认会关闭弹框的点击事件
        mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = mCodeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.show("请输入激活码");
                    return;
                }
                activate(code);
            }
        });
    }

    /**
     * 提交激活码：参数为 sid、token、code、game
     */
    private void activate(String code) {
        final UserBean userBean = mUserBean;
        Map<String, Object> params = new HashMap<>();
        params.put("sid", userBean.getSid());
        params.put("token", userBean.getToken());
        params.put("code", code);
        params.put("game", SdkConfigManager.getInstanse().getGame());
        String url = SdkConfigManager.getInstanse().getAccountUrl() + BaseConstantUtil.PRITATIX_ACTIVATE_GAME_URL;
        ProgressUtil.showTip(mActivity, "");
        HttpUtils.asyncPost(url, params, new Callable<String>() {
            @Override
            public void call(String data) {
                ProgressUtil.dismiss();
                NewBaseBean bean = null;
                try {
                    bean = TextUtils.isEmpty(data) ? null : JsonUtil.getInstance().fromJson(data, NewBaseBean.class);
                } catch (Exception e) {
                    BaseUtil.logErrorMsg(ConstantUtil.TAG, "激活结果解析失败：" + data, e);
                }
                if (bean == null) {
                    ToastUtils.show(ResUtil.getString(mActivity, ResId.string.lt_network_abnormal_msg));
                    return;
                }
                if (bean.getStatus() != 0) {
                    ToastUtils.show(bean.getMessage());
                    return;
                }
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                activateSuccess(userBean);
            }
        });
    }

    /**
     * 激活成功：账号状态改为正常，保存登录信息，并按登录成功回调游戏
     */
    private void activateSuccess(UserBean userBean) {
        userBean.setStatus(BaseConstantUtil.STATUS_SUCCESS);
        PritatixUserManager.getInstance().saveLoginUser(mActivity, userBean);

        LoginBackBean backBean = new LoginBackBean();
        backBean.setUserId(userBean.getSid());
        backBean.setChannelNo(SdkConfigManager.getInstanse().getChannelNo());
        backBean.setGame(SdkConfigManager.getInstanse().getGame());
        backBean.setUserName(userBean.getUsername());
        backBean.setStatus(userBean.getStatus());
        backBean.setMemo("激活成功");
        backBean.setStatusCode("0");
        backBean.setBind(userBean.getBind());
        backBean.setToken(userBean.getToken());
        backBean.setTimestamp(userBean.getTimestamp());
        backBean.setAdult(userBean.getAdult());
        backBean.setAge(String.valueOf(userBean.getAge()));
        String registTime = userBean.getRegistTime();
        // 注册时间为毫秒时转成秒
        if (!TextUtils.isEmpty(registTime) && registTime.matches("^\\d{10,}$")) {
            backBean.setRegistTime(String.valueOf(Long.parseLong(registTime) / 1000));
        }
        backBean.setIsGuest(userBean.getIsFast());

        if (mCallback != null) {
            mCallback.loginCallBack(CommonFilter.getInstanse().loginCallBackFilter(backBean.objToStr()));
        }
    }
}
