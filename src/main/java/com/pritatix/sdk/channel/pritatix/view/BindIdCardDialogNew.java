/*
 * Builds a shorter real-name dialog that asks only for real name and ID card number, and shows a
 * masked phone number when one is given. createBindIdCardDialog wires the submit button. When the
 * sub view is created, the listener fills this singleton's two input fields, and the submit
 * handler later reads them. A valid submission passes a Map of realName and idCard to the Callable
 * and then sends a click report.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.constant.ResId;
import com.pritatix.sdk.channel.pritatix.dialog.CommonScaleDialog;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.ClickProxy;

import java.util.HashMap;
import java.util.Map;

public class BindIdCardDialogNew {

    /**
     * Created lazily with volatile double-checked locking, so every caller shares one instance and
     * therefore one pair of input fields.
     */
    private static volatile BindIdCardDialogNew _instance;

    public static BindIdCardDialogNew getInstance() {
        if (_instance == null) {
            synchronized (BindIdCardDialogNew.class) {
                if (_instance == null) {
                    _instance = new BindIdCardDialogNew();
                }
            }
        }
        return _instance;
    }

    /**
     * Inputs from the most recently created sub view; building another dialog replaces them.
     */
    private EditText mRealNameEdit;
    private EditText mIdCardEdit;

    public CommonScaleDialog createBindIdCardDialog(final Activity activity, String phoneNum, Callable<Map<String, String>> callable) {
        final Callable<Map<String, String>> finalCallable = callable;
        final String finalPhoneNum = phoneNum;
        CommonScaleDialog commonScaleDialog = new CommonScaleDialog(activity);
        commonScaleDialog.setSubContentView("lt_bind_id_card_new", true);
        commonScaleDialog.setLtTitle("实名认证");
        commonScaleDialog.setOnCreateSubViewListener(new CommonScaleDialog.IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View subMainView, int rotationState) {
                initBindIdCardView(activity, subMainView, finalPhoneNum, finalCallable);
            }
        });
        commonScaleDialog.setSubmitText(ResUtil.getString(activity, "lt_next_step"), new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //验证 提交
                Map map = new HashMap();

                // Name is checked before ID card. The first failure shows a toast and returns, so
                // the callable is never called with partial data.
                String realName = mRealNameEdit.getText().toString().trim();
                if (PreCheck.isAnyBlankOrNull(realName)) {
                    ToastUtils.show("请输入真实姓名");
                    return;
                }
                map.put("realName", realName);


                String idCard = mIdCardEdit.getText().toString().trim();
                if (!PreCheck.isIdCard(idCard)) {
                    ToastUtils.show("请输入正确的身份证号码");
                    return;
                }
                map.put("idCard", idCard);

                // Unlike BindIdCardDialog, the map carries no action key. The callable runs before
                // the click report is sent.
                finalCallable.call(map);
                ShushuLogHelper.getInstance().clickReport(activity, "确定");
            }
        }));
        return commonScaleDialog;
    }

    private void initBindIdCardView(Activity activity, View subMainView, String phoneNum, Callable<Map<String, String>> callable) {
        // Same masking as BindIdCardDialog, so "13812345678" shows as "138****5678"; an empty
        // phone leaves the phone view's visibility as the layout set it.
        if (!TextUtils.isEmpty(phoneNum)) {
            TextView phoneNumTv = (TextView) CommonViewUtil.setViewVisibility(activity, subMainView, ResId.id.lt_bind_phone_num, View.VISIBLE);
            phoneNumTv.setText(phoneNum.replaceAll("(.{3}).*(.{4})", "$1****$2"));
        }
        mRealNameEdit = CommonViewUtil.setCommonEdit(activity, subMainView, "请输入真实姓名", "item_reaName");
        mIdCardEdit = CommonViewUtil.setCommonEdit(activity, subMainView, "请输入身份证号码", "item_idCard");
    }
}
