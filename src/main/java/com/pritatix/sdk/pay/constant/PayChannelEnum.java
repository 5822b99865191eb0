package com.pritatix.sdk.pay.constant;

/**
 * 支付方式：channel为渠道编号（下单参数chargeChannel/payType，并按用户记住上次的支付方式），
 * alias为别名（配置项payWays中的写法，也用来获取支付服务），titleRes为显示名称的字符串资源名
 */
public enum PayChannelEnum {

    ALIPAY(1, "alipay", "lt_pay_channel_alipay"),
    WECHAT(2, "wechat", "lt_pay_channel_wechat"),
    UNION(3, "union", "lt_pay_channel_union"),
    ALIPAY_QR(4, "alipay_qr", "lt_pay_channel_alipay_qr"),
    WECHAT_QR(5, "wechat_qr", "lt_pay_channel_wechat_qr"),
    HUABEI(6, "huabei", "lt_pay_channel_huabei");

    private final int channel;
    private final String alias;
    private final String titleRes;

    PayChannelEnum(int channel, String alias, String titleRes) {
        this.channel = channel;
        this.alias = alias;
        this.titleRes = titleRes;
    }

    public int getChannel() {
        return channel;
    }

    public String getAlias() {
        return alias;
    }

    public String getTitleRes() {
        return titleRes;
    }
}
