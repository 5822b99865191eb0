package com.pritatix.sdk.util;

import com.pritatix.sdk.callback.Callable;

import java.util.Map;

/**
 * 支付、政策上报使用的HTTP工具。请求体原样发送（asyncPostJson 发送JSON）；
 * 连接失败或超时返回/回调 HttpUtils.NETWORK_WEAK_MSG，调用方据此切换备用地址或重试，其他失败为null。
 */
public class HttpUtilsNew {

    /**
     * 阻塞请求（在子线程调用）
     */
    public static String postNew(String url, String params) {
        return HttpUtils.postOrWeak(url, params, HttpUtils.CONTENT_TYPE_FORM, null,
                BaseConstantUtil.TIMEOUT_DEFAULT, BaseConstantUtil.TIMEOUT_DEFAULT);
    }

    /**
     * 以JSON请求体发送参数
     */
    public static void asyncPostJson(String url, Map<String, Object> params, Callable<String> callable) {
        String json = JsonUtil.getInstance().toJson(params);
        HttpUtils.asyncRequest(url, json, HttpUtils.CONTENT_TYPE_JSON, null,
                BaseConstantUtil.TIMEOUT_DEFAULT, BaseConstantUtil.TIMEOUT_DEFAULT, callable);
    }

    /**
     * 下单请求，params 为加密后的请求体
     */
    public static void asyncPostPay(String url, String params, Callable<String> callable) {
        HttpUtils.asyncRequest(url, params, HttpUtils.CONTENT_TYPE_FORM, null,
                BaseConstantUtil.TIMEOUT_DEFAULT, BaseConstantUtil.TIMEOUT_DEFAULT, callable);
    }

    /**
     * 政策同意上报，params 为JSON字符串
     */
    public static void asyncPostPolicyReport(String url, String params, Callable<String> callable) {
        HttpUtils.asyncRequest(url, params, HttpUtils.CONTENT_TYPE_JSON, null,
                BaseConstantUtil.TIMEOUT_DEFAULT, BaseConstantUtil.TIMEOUT_DEFAULT, callable);
    }
}
