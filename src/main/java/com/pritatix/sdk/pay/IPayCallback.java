package com.pritatix.sdk.pay;

/**
 * 支付结果回调
 */
public interface IPayCallback {

    /** 支付成功 */
    void success();

    /** 支付失败或取消，msg为提示信息 */
    void fail(String msg);
}
