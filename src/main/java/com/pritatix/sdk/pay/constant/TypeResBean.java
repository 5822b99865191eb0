package com.pritatix.sdk.pay.constant;

/**
 * 支付方式列表的一行：支付方式、图标（drawable名）、是否选中、是否显示“推荐”
 */
public class TypeResBean {

    private PayChannelEnum payChannel;
    private String iconName;
    private boolean checked;
    private boolean recommend;

    public TypeResBean(PayChannelEnum payChannel, String iconName, boolean checked, boolean recommend) {
        this.payChannel = payChannel;
        this.iconName = iconName;
        this.checked = checked;
        this.recommend = recommend;
    }

    public PayChannelEnum getPayChannel() {
        return payChannel;
    }

    public String getIconName() {
        return iconName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isRecommend() {
        return recommend;
    }
}
