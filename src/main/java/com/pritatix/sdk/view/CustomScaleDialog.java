package com.pritatix.sdk.view;

import android.app.Activity;

/**
 * 核心包使用的缩放弹框（CommonDialog、PayResultDialog），与渠道包的 CustomScaleDialog 行为相同，
 * 另外可以设置弹框名称（显示时作为 Fragment 的 tag）。
 */
public class CustomScaleDialog extends com.pritatix.sdk.channel.pritatix.dialog.CustomScaleDialog {

    /**
     * 供系统重建 Fragment 使用，业务代码请使用 newInstance
     */
    public CustomScaleDialog() {
    }

    /**
     * @param activity 显示弹框的 Activity
     * @param type     0 长面板，1 居中缩放弹框
     */
    public static CustomScaleDialog newInstance(Activity activity, int type) {
        CustomScaleDialog dialog = new CustomScaleDialog();
        dialog.initType(type);
        return dialog;
    }

    /**
     * 弹框名称，显示时作为 Fragment 的 tag
     */
    public void setDialogName(String name) {
        this.mDialogName = name;
    }

    public void setOnCreateViewListener(IOnCreateViewListener listener) {
        super.setOnCreateViewListener(listener);
    }

    /**
     * 弹框视图创建完成的回调
     */
    public interface IOnCreateViewListener extends com.pritatix.sdk.channel.pritatix.dialog.CustomScaleDialog.IOnCreateViewListener {
    }
}
