package com.pritatix.sdk.callback;

/**
 * 登录、注销监听（插件通过 PlugManager.registerLoginListener 注册）
 */
public interface IOnLoginListener {

    /**
     * 登录成功
     *
     * @param data 回调游戏的登录数据（json），可能为 null
     */
    void onLogin(String data);

    /**
     * 注销成功
     *
     * @param data 回调游戏的注销数据（json）
     */
    void onLogout(String data);
}
