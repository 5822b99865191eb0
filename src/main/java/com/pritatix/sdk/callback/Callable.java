package com.pritatix.sdk.callback;

/**
 * SDK 通用结果回调（不是 java.util.concurrent.Callable）
 *
 * @param <T> 回调结果类型
 */
public interface Callable<T> {

    /**
     * 回调结果
     *
     * @param t 结果，可能为 null
     */
    void call(T t);
}
