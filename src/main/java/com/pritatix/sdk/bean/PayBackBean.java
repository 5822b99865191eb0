/*
 * Mutable holder of six string fields describing a payment result for the game callback. Callers
 * fill it through setters and objToStr serializes it. The order number, amount and currency stay
 * as text, so nothing is parsed, rounded or formatted here.
 */
package com.pritatix.sdk.bean;

import com.pritatix.sdk.util.JsonUtil;

/**
 * 支付结果，以JSON形式回调给游戏
 */
public class PayBackBean {

    private String status;
    private String resultMsg;
    private String resultCode;
    private String pritatixNo;
    /**
     * money and currency are separate strings; callers must set both for the amount to be
     * meaningful.
     */
    private String money;
    private String currency;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getPritatixNo() {
        return pritatixNo;
    }

    public void setPritatixNo(String pritatixNo) {
        this.pritatixNo = pritatixNo;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Snapshot of the current fields through the shared JsonUtil instance; set every field first.
     */
    public String objToStr() {
        return JsonUtil.getInstance().toJson(this);
    }
}
