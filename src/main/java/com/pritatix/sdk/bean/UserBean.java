/*
 * Mutable account record with a getter and setter for every field and objToStr to serialize it.
 * Most fields are String. age, isSetPwd, isRegister and versionCode are int and read 0 until set.
 * usableTime is a nullable Long, and warnCount is the only field given a starting value. No field
 * is validated, and none is derived from another, so the object holds exactly what callers or
 * parsing put in.
 */
package com.pritatix.sdk.bean;

import com.pritatix.sdk.util.JsonUtil;

/**
 * 账号信息：登录/注册返回的数据，也用于本地保存的账号
 */
public class UserBean {

    private String username;
    /**
     * The password is stored exactly as passed; nothing in this class hashes or masks it.
     */
    private String userpwd;
    private String sid;
    private String userId;
    private String token;
    private String timestamp;
    private String game;
    private String channelNo;
    /**
     * A text value rather than a boolean, so callers compare its string form.
     */
    private String isFast;
    private String status;
    private String message;
    private String realNameAuth;
    private String adult;
    /**
     * An int while adult is text; a source without age leaves 0, which looks the same as a real
     * age of 0.
     */
    private int age;
    private String bind;
    private String registTime;
    private String code;
    /**
     * isSetPwd and isRegister are int flags that read 0 until set.
     */
    private int isSetPwd;
    private int isRegister;
    /**
     * A boxed Long so an absent value stays null instead of 0. Unboxing it into a long without a
     * null check throws NullPointerException.
     */
    private Long usableTime;
    private String destroyTip;
    private String tip;
    private String noticeId;
    private String showProtocol;
    private String checkStr;
    private String reAuthTip;
    private String warnEndDate;
    /**
     * A new object reads "0" here rather than null; setWarnCount(null) can still clear it.
     */
    private String warnCount = "0";
    private String privacyEndDate;
    /**
     * Device and app details start here and are stored with the account. versionCode is an int
     * that reads 0 until set, and versionName is text.
     */
    private String imei;
    private String phoneModel;
    private String os;
    private String serial;
    private String media;
    private int versionCode;
    private String versionName;
    private String url;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserpwd() {
        return userpwd;
    }

    public void setUserpwd(String userpwd) {
        this.userpwd = userpwd;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public String getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    public String getIsFast() {
        return isFast;
    }

    public void setIsFast(String isFast) {
        this.isFast = isFast;
    }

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

    public String getRealNameAuth() {
        return realNameAuth;
    }

    public void setRealNameAuth(String realNameAuth) {
        this.realNameAuth = realNameAuth;
    }

    public String getAdult() {
        return adult;
    }

    public void setAdult(String adult) {
        this.adult = adult;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getBind() {
        return bind;
    }

    public void setBind(String bind) {
        this.bind = bind;
    }

    public String getRegistTime() {
        return registTime;
    }

    public void setRegistTime(String registTime) {
        this.registTime = registTime;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getIsSetPwd() {
        return isSetPwd;
    }

    public void setIsSetPwd(int isSetPwd) {
        this.isSetPwd = isSetPwd;
    }

    public int getIsRegister() {
        return isRegister;
    }

    public void setIsRegister(int isRegister) {
        this.isRegister = isRegister;
    }

    /**
     * Can return null, as the field has no default.
     */
    public Long getUsableTime() {
        return usableTime;
    }

    public void setUsableTime(Long usableTime) {
        this.usableTime = usableTime;
    }

    public String getDestroyTip() {
        return destroyTip;
    }

    public void setDestroyTip(String destroyTip) {
        this.destroyTip = destroyTip;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getShowProtocol() {
        return showProtocol;
    }

    public void setShowProtocol(String showProtocol) {
        this.showProtocol = showProtocol;
    }

    public String getCheckStr() {
        return checkStr;
    }

    public void setCheckStr(String checkStr) {
        this.checkStr = checkStr;
    }

    public String getReAuthTip() {
        return reAuthTip;
    }

    public void setReAuthTip(String reAuthTip) {
        this.reAuthTip = reAuthTip;
    }

    public String getWarnEndDate() {
        return warnEndDate;
    }

    public void setWarnEndDate(String warnEndDate) {
        this.warnEndDate = warnEndDate;
    }

    public String getWarnCount() {
        return warnCount;
    }

    public void setWarnCount(String warnCount) {
        this.warnCount = warnCount;
    }

    public String getPrivacyEndDate() {
        return privacyEndDate;
    }

    public void setPrivacyEndDate(String privacyEndDate) {
        this.privacyEndDate = privacyEndDate;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Serializes the current state, password and token included when set, through the shared
     * JsonUtil instance. Changes made afterwards are not reflected in a string already returned.
     */
    public String objToStr() {
        return JsonUtil.getInstance().toJson(this);
    }
}
