/*
 * Holds the fields of a send-code response (limit, moPhone, code and timeout) through plain
 * getters and setters. No value is checked here, and timeout stays 0 until it is set.
 */
package com.pritatix.sdk.channel.pritatix.object;

/**
 * 发送短信验证码的返回数据（70023 为上行短信登录：需用户发送 code 到 moPhone）
 */
public class MtCodeBean {

    private String limit;
    private String moPhone;
    private String code;
    private int timeout;

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public String getMoPhone() {
        return moPhone;
    }

    public void setMoPhone(String moPhone) {
        this.moPhone = moPhone;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
