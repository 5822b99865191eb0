/*
 * Generic envelope whose payload type T is chosen by the caller, so data arrives typed. status is
 * a primitive int, so a missing status reads as 0.
 */
package com.pritatix.sdk.bean;

/**
 * 新版服务端返回结构 {status, message, data}，status 为数字，0 表示成功。
 */
public class NewBaseBean<T> {

    private int status;
    private String message;
    private T data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
