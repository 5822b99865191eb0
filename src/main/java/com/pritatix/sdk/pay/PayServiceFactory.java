package com.pritatix.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.pritatix.sdk.pay.constant.PayChannelEnum;
import com.pritatix.sdk.pay.wechatpay.WechatpayService;
import com.pritatix.sdk.service.IPayService;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.PropertiesUtil;

/**
 * 支付服务工厂：按支付方式别名创建支付服务，按配置项channelPay创建渠道支付服务
 */
public class PayServiceFactory {

    private static final String TAG = PayServiceFactory.class.getSimpleName();
    private static volatile PayServiceFactory mInstance;

    private PayServiceFactory() {
    }

    public static PayServiceFactory getInstance() {
        if (mInstance == null) {
            synchronized (PayServiceFactory.class) {
                if (mInstance == null) {
                    mInstance = new PayServiceFactory();
                }
            }
        }
        return mInstance;
    }

    /**
     * 获取支付方式对应的支付服务
     *
     * @param alias 支付方式别名（PayChannelEnum.getAlias()）
     * @return 支付服务，本SDK没有该支付方式时返回null
     */
    public IPayService getPayService(Activity activity, String alias) {
        if (PayChannelEnum.WECHAT.getAlias().equals(alias)) {
            // 微信H5支付
            return new WechatpayService(activity);
        }
        BaseUtil.logDebugMsg(TAG, "没有该支付方式的支付服务：" + alias);
        return null;
    }

    /**
     * 获取渠道支付服务，配置项channelPay为渠道支付服务的类名（构造方法参数为Context）
     *
     * @return 渠道支付服务，未配置或创建失败时返回null
     */
    public IChannelPayService getChannelPayService(Activity activity) {
        String className = PropertiesUtil.getPropertiesValue("channelPay");
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        try {
            Class<?> clazz = Class.forName(className.trim());
            return (IChannelPayService) clazz.getConstructor(Context.class).newInstance(activity);
        } catch (Exception e) {
            BaseUtil.logErrorMsg(TAG, "创建渠道支付服务失败：" + className, e);
            return null;
        }
    }
}
