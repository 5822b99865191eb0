package com.pritatix.sdk.pay;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

/**
 * 渠道支付服务接口，配置了渠道支付（channelPay）且没有配置支付方式（payWays）时由SDK直接调用
 */
public interface IChannelPayService {

    /**
     * 渠道支付
     *
     * @param activity       Activity对象
     * @param channelPayName 渠道支付名称（配置项channelPay）
     * @param payInfo        从游戏服务器获取到的订单数据
     * @param callback       支付完成之后的回调
     */
    void pay(Activity activity, String channelPayName, Map<String, Object> payInfo, IPayCallback callback);

    /**
     * 处理Activity的onActivityResult
     *
     * @return 支付结果（"success"或错误信息），未处理时返回null
     */
    String onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onResume();

    void onPause();

    void onRestart();

    void onStop();

    void onStart();

    void onDestroy();
}
