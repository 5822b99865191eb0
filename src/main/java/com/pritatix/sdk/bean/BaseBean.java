/*
 * Plain holder for a response envelope whose four fields are all text, including status, so
 * callers compare status as a string.
 */
package com.pritatix.sdk.bean;

/**
 * 旧版服务端返回结构 {status, message, data, type}，data 一般为AES加密后的字符串。
 */
public class BaseBean {

    private String status;
    private String message;
    /**
     * Kept as a raw string here; any decoding is left to callers.
     */
    private String data;
    private String type;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
