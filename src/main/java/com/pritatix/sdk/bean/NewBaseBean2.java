/*
 * Untyped envelope: data is a plain Object, so callers must check or cast its runtime type
 * themselves, and status is matched as text.
 */
package com.pritatix.sdk.bean;

/**
 * 日志服务返回结构 {status, message, data}，status 为 "success" 表示成功。
 */
public class NewBaseBean2 {

    private String status;
    private String message;
    private Object data;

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

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
