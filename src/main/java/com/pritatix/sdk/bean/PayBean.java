/*
 * Order details that a payment method reads after an order is placed: nine fields with getters and
 * setters and no behaviour of their own. Seven are text. payLogin and jys are primitive booleans.
 */
package com.pritatix.sdk.bean;

/**
 * 下单成功后服务端返回（解密后）的订单信息，交给具体支付方式发起支付
 */
public class PayBean {

    private String pritatixNo;
    private String channelNo;
    private String money;
    private String gameName;
    private String gameArea;
    private String productName;
    /**
     * A primitive boolean, so "never set" and "explicitly false" cannot be told apart; both read
     * false.
     */
    private boolean payLogin;
    private boolean jys;
    /**
     * The underscored name is kept, and its accessors follow it as getMweb_url and setMweb_url;
     * renaming the field means renaming both accessors together.
     */
    private String mweb_url;

    public String getPritatixNo() {
        return pritatixNo;
    }

    public void setPritatixNo(String pritatixNo) {
        this.pritatixNo = pritatixNo;
    }

    public String getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getGameArea() {
        return gameArea;
    }

    public void setGameArea(String gameArea) {
        this.gameArea = gameArea;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public boolean isPayLogin() {
        return payLogin;
    }

    public void setPayLogin(boolean payLogin) {
        this.payLogin = payLogin;
    }

    public boolean isJys() {
        return jys;
    }

    public void setJys(boolean jys) {
        this.jys = jys;
    }

    public String getMweb_url() {
        return mweb_url;
    }

    public void setMweb_url(String mweb_url) {
        this.mweb_url = mweb_url;
    }
}
