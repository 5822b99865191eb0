package com.pritatix.sdk.pay.bean;

import com.pritatix.sdk.bean.PayBean;

/**
 * 登录支付下单接口的返回数据：status为1时下单成功，data为订单信息
 */
public class PayBaseBean {

    private int status;
    private String message;
    private PayBean data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public PayBean getData() {
        return data;
    }
}
