/*
 * Mutable holder of fourteen fields, all typed String, including flag-like and numeric ones such
 * as adult, age and isGuest. Callers fill it through setters and objToStr then turns it into JSON.
 * Nothing here validates a value or derives one field from another, so each value reaches the
 * output exactly as set, or null when never set.
 */
package com.pritatix.sdk.bean;

import com.pritatix.sdk.util.JsonUtil;

/**
 * 登录、登出、退出结果，以JSON形式回调给游戏
 */
public class LoginBackBean {

    private String userId;
    private String channelNo;
    private String game;
    private String userName;
    /**
     * Independent of statusCode below: nothing in this class keeps the two consistent, so callers
     * must set each one themselves.
     */
    private String status;
    private String memo;
    private String statusCode;
    private String bind;
    private String token;
    private String timestamp;
    /**
     * adult and age are text here, unlike the int age in UserBean, so any conversion between them
     * happens in the caller.
     */
    private String adult;
    private String age;
    private String registTime;
    private String isGuest;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getBind() {
        return bind;
    }

    public void setBind(String bind) {
        this.bind = bind;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getAdult() {
        return adult;
    }

    public void setAdult(String adult) {
        this.adult = adult;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getRegistTime() {
        return registTime;
    }

    public void setRegistTime(String registTime) {
        this.registTime = registTime;
    }

    public String getIsGuest() {
        return isGuest;
    }

    public void setIsGuest(String isGuest) {
        this.isGuest = isGuest;
    }

    /**
     * Serializes the current field values through the shared JsonUtil instance. Call it after the
     * last setter, since later changes do not alter a string already returned.
     */
    public String objToStr() {
        return JsonUtil.getInstance().toJson(this);
    }
}
