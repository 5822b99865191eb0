package com.pritatix.sdk.service;

import android.app.Activity;
import android.content.Intent;

import com.pritatix.sdk.bean.ChannelPayResult;
import com.pritatix.sdk.bean.PayBean;
import com.pritatix.sdk.callback.Callable;

/**
 * 具体支付方式（微信、支付宝等）的支付服务接口
 */
public interface IPayService {

    /**
     * 用下单返回的订单信息调起支付，支付结果通过callable返回
     */
    void pay(Activity activity, PayBean payBean, Callable<ChannelPayResult> callable);

    /**
     * 处理支付页面的onActivityResult
     *
     * @return 支付结果（"success"或错误信息），未处理时返回null
     */
    String onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onDestroy();
}
