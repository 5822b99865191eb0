package com.pritatix.sdk.callback;

import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

/**
 * 渠道结果分发：把注册、登录、注销、支付的结果通知给插件（PlugManager 的登录监听）。
 * 游戏回调由 PritatixService 自己调用，这里不再回调游戏。
 */
public class CallBackService {

    /**
     * 注册成功（新用户注册后即为登录状态）
     *
     * @param resultData 回调游戏的登录数据
     * @param callback   游戏回调
     */
    public void registerCallBack(String resultData, IPritaTixCallback callback) {
        // Registration is reported to plugins through the same login call, so a plugin cannot tell
        // a new account from a returning one.
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "注册成功，通知插件");
        PlugManager.getInstance().login(resultData);
    }

    /**
     * 登录成功
     *
     * @param resultData 回调游戏的登录数据
     * @param callback   游戏回调
     */
    public void loginCallBack(String resultData, IPritaTixCallback callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "登录成功，通知插件");
        // The game callback is not called here; only the plugin login listeners are notified.
        PlugManager.getInstance().login(resultData);
    }

    /**
     * 注销成功
     *
     * @param resultData 回调游戏的注销数据
     * @param callback   游戏回调
     */
    public void logoutCallBack(String resultData, IPritaTixCallback callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "注销成功，通知插件");
        PlugManager.getInstance().logout(resultData);
    }

    /**
     * 支付成功（含上报数据）。插件没有支付监听，只记录日志。
     *
     * @param resultData 支付结果与上报数据
     * @param callback   游戏回调
     */
    public void payCallBack(String resultData, IPritaTixCallback callback) {
        // Payments reach plugins only as this log line.
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "支付成功：" + resultData);
    }
}
