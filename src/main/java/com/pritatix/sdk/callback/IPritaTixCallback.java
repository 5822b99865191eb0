package com.pritatix.sdk.callback;

/**
 * 游戏回调：登录、注销、支付、退出的结果以 json 字符串回调给游戏
 */
public interface IPritaTixCallback {

    /**
     * 登录结果
     */
    void loginCallBack(String result);

    /**
     * 注销结果
     */
    void loginOutCallBack(String result);

    /**
     * 支付结果
     */
    void payCallBack(String result);

    /**
     * 退出结果
     */
    void quitCallBack(String result);
}
