/*
 * Outcome flag plus message; success defaults to false, so an instance nobody set reads as failed.
 */
package com.pritatix.sdk.bean;

/**
 * 支付渠道返回的支付结果
 */
public class ChannelPayResult {

    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
