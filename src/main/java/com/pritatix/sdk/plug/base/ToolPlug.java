package com.pritatix.sdk.plug.base;

import android.content.Context;

import com.pritatix.sdk.callback.Callable;

/**
 * 可调用的工具插件（PlugManager.getToolPlug 按名称返回）
 */
public abstract class ToolPlug extends PlugBase {

    /**
     * 调用插件
     *
     * @param context  上下文
     * @param callable 结果回调，可能为 null
     * @param param    参数，可能为 null
     */
    public abstract void start(Context context, Callable<Object> callable, String param);

    /**
     * 关闭插件
     */
    public void close() {
    }

    /**
     * 设置全局通知监听，需要的插件覆盖
     */
    public void setGlobalNotificationListener(Callable<Object> callback) {
    }
}
