/*
 * Amount and message are kept as plain strings; amount is not parsed, so callers convert it before
 * any arithmetic.
 */
package com.pritatix.sdk.bean;

/**
 * 付费登录（10019）返回的信息：需支付金额及提示
 */
public class PayLoginBean {

    private String amount;
    private String msg;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
