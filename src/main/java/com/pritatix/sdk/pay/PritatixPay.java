/*
 * Runs the SDK payment flow as a process-wide singleton. pay() stores the order map and callback.
 * In channel-only mode it hands them straight to the channel pay service; otherwise it opens
 * PayActivity. sureOrder() then resolves the plugin pay service for the chosen channel, marks a
 * payment as running, adds fields to the shared order map and posts the order to one of three
 * endpoints. Each response handler builds a PayBean from the reply plus fields copied from the
 * map, calls the plugin's pay, and routes every outcome to showPayResult. That method shows the
 * result dialog and, when it is closed, reports to the callback and finishes the activity.
 * Lifecycle calls are forwarded to whichever services are set.
 */
package com.pritatix.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.ChannelPayResult;
import com.pritatix.sdk.bean.PayBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.pay.activity.PayActivity;
import com.pritatix.sdk.pay.activity.PayResultDialog;
import com.pritatix.sdk.pay.bean.PayBaseBean;
import com.pritatix.sdk.pay.constant.PayChannelEnum;
import com.pritatix.sdk.service.IPayService;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.HttpUtilsNew;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PritatixPay {
	
	private static final String TAG = PritatixPay.class.getSimpleName();
	/**
	 * Set only in sureOrder and cleared in onDestroy; while it is null, showPayResult does
	 * nothing, so a result that arrives later never reaches the callback.
	 */
	private Activity mActivity;				// Activity对象
	/**
	 * Read without a lock first in getInstance; volatile makes the double-checked locking there
	 * publish a fully built instance.
	 */
	private static volatile PritatixPay mInstance;

	private IPayCallback mPayCallback;		// 支付回调
	/**
	 * The game's own map object, not a copy: sureOrder and the response handlers write keys into
	 * it (chargeChannel, payType, unionVersion, cookie, pritatixNo), so the caller sees these
	 * changes.
	 */
	private Map<String, Object> mPayInfo = null;	// 原始的下单数据
	private IPayService mIPayService = null;	// 支付服务类
	private IChannelPayService mChannelPayService = null;	// 渠道支付服务类
	private String mChannelPayName;
	private PayResultDialog mPayResultDialog;
	/**
	 * Holds the channel as the user picked it, before HUABEI is mapped to ALIPAY; on success,
	 * showPayResult stores this value's channel in preferences.
	 */
	private PayChannelEnum payChannel;		// 本次支付支付渠道                     		         	

	/**
	 * Set in sureOrder and cleared by showPayResult, payFailNotify and restPayStatus; while true,
	 * sureOrder returns before posting any order.
	 */
	private boolean isPaying = false;		// 是否正在调用支付
	private boolean isChannelPayOnly = false;
	/**
	 * Recomputed on each non-channel-only pay() call: any non-null "isPayLogin" value other than
	 * the empty string counts, so even a Boolean false gives true.
	 */
	private boolean isPayLogin = false;		// 是否是登录支付

	private PritatixPay() {
		// Read once; since the instance lives for the whole process, the channel-only mode chosen
		// here never changes afterwards.
		mChannelPayName = PropertiesUtil.getPropertiesValue("channelPay");
		// 支付方式为空且有渠道支付方式的时候，sdk直接调用渠道支付业务
		if(TextUtils.isEmpty(PropertiesUtil.getPropertiesValue("payWays")) && !TextUtils.isEmpty(mChannelPayName)){
			// For example, payWays empty and channelPay set to "x" gives channel-only mode, and
			// pay() then skips PayActivity entirely.
			isChannelPayOnly = true;
		}
	} 
	
	public void restPayStatus() {
		// Only unlocks sureOrder; it does not close the progress tip, the dialog or the activity.
		isPaying = false;
	}
	
	public static PritatixPay getInstance() {
		if (mInstance == null) {
			synchronized (PritatixPay.class) {
				if (mInstance == null) {
					mInstance = new PritatixPay();
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * 游戏SDK支付功能入口函数
	 * 
	 * @param activity		Activity对象
	 * @param payInfo		从游戏服务器获取到的订单数据
	 * @param callback		支付完成之后的回调
	 * 
	 */
	public void pay(Activity activity, Map<String, Object> payInfo, IPayCallback callback) {
		// Both are stored before the null check, so after a call with a null map, getPayInfo
		// returns null.
		mPayInfo = payInfo;
		mPayCallback = callback;

		if(mPayInfo == null){
			// Fails through the callback passed in and returns without opening any activity.
			callback.fail(ResUtil.getString(activity, "lt_order_info_null_msg")); // 下单数据为空！
			return;
		}

		// 如果只有渠道支付，则直接调用渠道支付的pay方法
		if (isChannelPayOnly) {
			if (mChannelPayService == null) {
				// Created lazily and then reused by every later pay() in channel-only mode.
				mChannelPayService = PayServiceFactory.getInstance().getChannelPayService(activity);
			}
			if (mChannelPayService != null) {
				mChannelPayService.pay(activity, mChannelPayName, mPayInfo, mPayCallback);
			} else {
				callback.fail(ResUtil.getString(activity, "lt_pay_error_msg"));
			}
        } else {
			isPayLogin = mPayInfo.get("isPayLogin") != null && !"".equals(mPayInfo.get("isPayLogin"));

			// 将支付服务置为null，避免重复使用上一个支付服务对象
			mIPayService = null;
			// With both services cleared, the lifecycle methods and onActivityResult forward
			// nothing until sureOrder resolves a new plugin service.
			mChannelPayService = null;
			// 启动支付Activity
			startPayActivity(activity);
        }

	}

	private void startPayActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, PayActivity.class);
		// Request code 1 and no extras, so PayActivity has to get the order data from this
		// singleton, for example through getPayInfo.
		activity.startActivityForResult(intent, 1);
	}
	
	/**
	 * 返回当前的订单数据
	 * @return
	 */
	public Map<String, Object> getPayInfo() {
		return mPayInfo;
	}

	/**
	 * 开始支付，根据具体支付渠道生成订单并调起支付
	 * @param channel
	 */
	public void sureOrder(Activity activity, PayChannelEnum channel) {
		// Kept before channel can be remapped below, so HUABEI is still what gets recorded on
		// success.
		payChannel = channel;
		mActivity = activity;

        // 特殊处理
        if(channel == PayChannelEnum.WECHAT){
            // 检测手机是否安装微信服务
            boolean isWechat = PhoneUtil.isWechatAvilible(activity);
            if (!isWechat){
                // Returns before isPaying is set, so the user can pick another channel.
                ProgressUtil.dismissPayTip();
                Toast.makeText(mActivity, "请安装微信后重试！", Toast.LENGTH_LONG).show();
                return;
            }
        } else if (channel == PayChannelEnum.UNION) {
            mPayInfo.put("unionVersion", "5.0.0");
        } else if (channel == PayChannelEnum.HUABEI) {
    	    mPayInfo.put("payType", "pcredit");
    	    // HUABEI is served by the ALIPAY plugin and charge channel, with payType "pcredit"
    	    // telling the two apart.
    	    channel = PayChannelEnum.ALIPAY;
        }
        // 获取支付插件的支付接口对象
        mIPayService = PayServiceFactory.getInstance().getPayService(activity, channel.getAlias());
        if (mIPayService == null) {
            ProgressUtil.dismissPayTip();
            Toast.makeText(mActivity, "支付渠道配置错误", Toast.LENGTH_LONG).show();
            return;
        }
        // 防止快速的重复调用支付接口
        if (isPaying) {
            return;
		}
        isPaying = true;
		mPayInfo.put("chargeChannel", channel.getChannel());

        // 生成订单并支付
        String api;
        if (isPayLogin) {
			// 给服务添加登录标志
			mPayInfo.put("payType", channel.getChannel());
			// 走登录的下单，需要修改cookie
			setPayLoginCookie(mPayInfo);
			api = SdkConfigManager.getInstanse().getUrlApi("payLogin");
		} else {
			api = "/sdk/pay!createOrder.action";
		}
		// Built on the primary pay address; the retry ladders swap this prefix for the backup
		// addresses.
		String url = SdkConfigManager.getInstanse().getPayUrl() + api;
		ProgressUtil.showPayTip(mActivity, ResUtil.getString(activity, "lt_wait_order_msg")); // 正在下单,请稍后...
		// When present, "isJys" must be a Boolean, or the cast throws ClassCastException.
		if(mPayInfo.get("isJys") != null && (boolean)mPayInfo.get("isJys")){
			// 这里的payType传共用的渠道
			if(PayChannelEnum.ALIPAY == channel){
				// Only ALIPAY and WECHAT get a numeric payType here; other channels keep whatever
				// payType the map already holds.
				mPayInfo.put("payType", "1");
			}else if(PayChannelEnum.WECHAT == channel){
				mPayInfo.put("payType", "2");
			}

			if (isPayLogin) {
				dealPayResultNew(url, 0);  // 走原来登录支付方式下单
			} else {
				// The v2 endpoint is used only for isJys orders that are not pay-login.
				String v2OrderUrl = SdkConfigManager.getInstanse().getPayUrl() + "/sdk/pay/v2/create_order";
				dealPayResultNewNotPayLogin(v2OrderUrl, 0);  // 不是登录支付方式
			}
		}else{
			// Every order without isJys goes through the encrypted form of dealPayResultOld,
			// whether or not it is pay-login.
			dealPayResultOld(url, 0);
		}
	}

	// 雷霆游戏原来下单的请求流程
	private void dealPayResultOld(String url, int count) {
		// The body is the AES-encrypted JSON from payLtFormat. count tracks the attempt: 0 is the
		// primary address, 1 the first backup, 2 the second.
		HttpUtilsNew.asyncPostPay(url, payLtFormat(mPayInfo), new Callable<String>() {
			@Override
			public void call(String result) {

				if(PreCheck.isAnyBlank(result)){
					showPayResult(false, ResUtil.getString(mActivity, ResId.string.lt_network_abnormal_msg) + "：" + -1001);
					return;
				}
				// 网络不佳时依次切换到备用地址重试
				if(result.contains("您当前网络不佳，请稍后再试")){
					// Trace: count 0 swaps the primary prefix for backup 1 and retries with 1;
					// count 1 swaps backup 1 for backup 2 and retries with 2; count 2 shows the
					// server text. That makes at most three attempts.
					if(count == 0){
						dealPayResultOld(url.replace(SdkConfigManager.getInstanse().getPayUrl(), SdkConfigManager.getInstanse().getBackupPayUrl1()), 1);
					}else if(count == 1){
						dealPayResultOld(url.replace(SdkConfigManager.getInstanse().getBackupPayUrl1(), SdkConfigManager.getInstanse().getBackupPayUrl2()), 2);
					}else{
						showPayResult(false, result);
					}
					return;
				}

				BaseBean bean = null;
				try {
					// A parse error is only printed; bean stays null and the -1 branch below
					// reports it.
					bean = JsonUtil.getInstance().fromJson(result, BaseBean.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if( bean == null){
					showPayResult(false, ResUtil.getString(mActivity, "lt_order_fail_msg") + "-1");
					return;
				}
				// This endpoint signals success with the string "0", unlike the v2 endpoint
				// ("success" or "1") and the pay-login endpoint (integer 1).
				if("0".equals(bean.getStatus())){
					if(PreCheck.isAnyBlankOrNull(bean.getData())){
						showPayResult(false, ResUtil.getString(mActivity, "lt_order_fail_msg") + "-9");
						return;
					}
					// The order payload arrives as AES-encrypted JSON and must be decrypted before
					// it can be parsed into a PayBean.
					String decryptData = AesUtil.decrypt(bean.getData());
					BaseUtil.logDebugMsg(TAG, "解密后的data："+ decryptData);
					PayBean payBean = null;
					try {
						payBean = JsonUtil.getInstance().fromJson(decryptData, PayBean.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (payBean == null) {
						showPayResult(false, ResUtil.getString(mActivity, "lt_order_fail_msg") + "-10");  // 下单异常
						return;
					}

					// 记录下单生成的雷霆订单号
					mPayInfo.put("pritatixNo", payBean.getPritatixNo());

					// 用原始下单数据补充订单信息
					payBean.setMoney(String.valueOf(mPayInfo.get("money")));
					// String.valueOf turns a missing map key into the text "null", not null.
					payBean.setGameName(String.valueOf(mPayInfo.get("gameName")));
					payBean.setGameArea(String.valueOf(mPayInfo.get("gameArea")));
					payBean.setChannelNo(String.valueOf(mPayInfo.get("channelNo")));
					payBean.setProductName(String.valueOf(mPayInfo.get("productName")));
					if (isPayLogin) {
						payBean.setPayLogin(true);
					} else {
						payBean.setPayLogin(false);
					}
					// 这里SDK端得到了下单的数据后，调用mIPayService的pay方法调用支付宝等支付
					if(mIPayService != null) {
						// The plugin's result goes straight to showPayResult, which ends this
						// payment and clears isPaying.
						mIPayService.pay(mActivity, payBean, new Callable<ChannelPayResult>() {
							@Override
							public void call(final ChannelPayResult result) {
								showPayResult(result.isSuccess(), result.getMessage());
							}
						});
					}else{
						showPayResult(false, ResUtil.getString(mActivity, "lt_pay_error_msg") + "-11");
					}

				}else{
					// A blank server message is replaced with a fixed one, and the status is
					// appended, e.g. "下单失败：3".
					String msg = !PreCheck.isAnyBlankOrNull(bean.getMessage()) ? bean.getMessage() : "下单失败";
					showPayResult(false, msg + "：" + bean.getStatus());  // 支付错误码
				}
			}
		});
	}

	// 登录支付方式的下单
	private void dealPayResultNew(String url, int count){
		// Sends a plain key=value form body from payJysFormat, not encrypted, with null for the
		// third argument.
		HttpUtils.asyncPost(url, payJysFormat(mPayInfo), null, new Callable<String>() {
			@Override
			public void call(String result) {

				if(PreCheck.isAnyBlank(result)){
					showPayResult(false, ResUtil.getString(mActivity, ResId.string.lt_network_abnormal_msg) + "：" + -1001);
					return;
				}
				// 网络不佳时依次切换到备用地址重试
				if(result.contains("您当前网络不佳，请稍后再试")){
					// Same three-step backup ladder as dealPayResultOld.
					if(count == 0){
						dealPayResultNew(url.replace(SdkConfigManager.getInstanse().getPayUrl(), SdkConfigManager.getInstanse().getBackupPayUrl1()), 1);
					}else if(count == 1){
						dealPayResultNew(url.replace(SdkConfigManager.getInstanse().getBackupPayUrl1(), SdkConfigManager.getInstanse().getBackupPayUrl2()), 2);
					}else{
						showPayResult(false, result);
					}
					return;
				}
				PayBaseBean bean = null;
				try {
					bean = JsonUtil.getInstance().fromJson(result, PayBaseBean.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if( bean == null){
					showPayResult(false, ResUtil.getString(mActivity, "lt_order_fail_msg") + "-1");
					return;
				}
				// Any status other than 1 shows the server message as it is, with no status code
				// appended.
				if(bean.getStatus() != 1){
					String message = bean.getMessage();
					showPayResult(false, message);
                    return;
				}

				// 这里拿到的数据是下单返回的
				PayBean data = bean.getData();
				if(data == null){
					showPayResult(false, ResUtil.getString(mActivity, "lt_order_fail_msg") + "-10");
					return;
				}

				// 将下单生成的雷霆订单号处理下
				mPayInfo.put("pritatixNo", data.getPritatixNo());

				// 用原始下单数据补充订单信息
				data.setMoney(String.valueOf(mPayInfo.get("money")));
				data.setGameName(String.valueOf(mPayInfo.get("gameName")));
				data.setGameArea(String.valueOf(mPayInfo.get("gameArea")));
				data.setChannelNo(String.valueOf(mPayInfo.get("channelNo")));
				data.setProductName(String.valueOf(mPayInfo.get("productName")));
				if (isPayLogin) {
					data.setPayLogin(true);
				} else {
					data.setPayLogin(false);
				}
				if(mPayInfo.get("isJys") != null && (boolean)mPayInfo.get("isJys")){
					// The isJys flag is copied onto the bean so the plugin receives it with the
					// order.
					data.setJys(true);
				}else{
					data.setJys(false);
				}

				if(mIPayService != null) {
					mIPayService.pay(mActivity, data, new Callable<ChannelPayResult>() {
						@Override
						public void call(final ChannelPayResult result) {
							showPayResult(result.isSuccess(), result.getMessage());
						}
					});
				}else{
					showPayResult(false, ResUtil.getString(mActivity, "lt_pay_error_msg") + "-11");
				}
			}
		});

	}

	private void dealPayResultNewNotPayLogin(String url, int count){
		// Posts mPayInfo itself as JSON. A network-poor reply is shown at once, with no switch to
		// a backup address.
		HttpUtilsNew.asyncPostJson(url, mPayInfo, new Callable<String>() {
			@Override
			public void call(final String result) {
				BaseBean baseBean = null;

				try {
                    if(result.contains("您当前网络不佳，请稍后再试")){
                        showPayResult(false, result);
                        return;
                    }

					baseBean = JsonUtil.getInstance().fromJson(result, BaseBean.class);
					if( baseBean == null){
						showPayResult(false, ResUtil.getString(mActivity, "lt_order_fail_msg") + "-1");
						return;
					}
					// Both "success" and "1" count as success here.
					if("success".equals(baseBean.getStatus()) || "1".equals(baseBean.getStatus())){
						String decryptData = AesUtil.decrypt(baseBean.getData());
						BaseUtil.logDebugMsg(TAG, "解密后的data："+ decryptData);
						PayBean payBean = null;
						try {
							payBean = JsonUtil.getInstance().fromJson(decryptData, PayBean.class);
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (payBean == null) {
							showPayResult(false, ResUtil.getString(mActivity, "lt_order_fail_msg") + "-10");  // 下单异常
							return;
						}

						// 记录下单生成的雷霆订单号
						mPayInfo.put("pritatixNo", payBean.getPritatixNo());

						// 用原始下单数据补充订单信息
						payBean.setMoney(String.valueOf(mPayInfo.get("money")));
						payBean.setGameName(String.valueOf(mPayInfo.get("gameName")));
						payBean.setGameArea(String.valueOf(mPayInfo.get("gameArea")));
						payBean.setChannelNo(String.valueOf(mPayInfo.get("channelNo")));
						payBean.setProductName(String.valueOf(mPayInfo.get("productName")));
						if (isPayLogin) {
							payBean.setPayLogin(true);
						} else {
							payBean.setPayLogin(false);
						}

						if(mPayInfo.get("isJys") != null && (boolean)mPayInfo.get("isJys")){
							payBean.setJys(true);
						}else{
							payBean.setJys(false);
						}

						// 这里SDK端得到了下单的数据后，调用mIPayService的pay方法调用支付宝等支付
						if(mIPayService != null) {
							mIPayService.pay(mActivity, payBean, new Callable<ChannelPayResult>() {
								@Override
								public void call(final ChannelPayResult result) {
									showPayResult(result.isSuccess(), result.getMessage());
								}
							});
						}else{
							showPayResult(false, ResUtil.getString(mActivity, "lt_pay_error_msg") + "-11");
						}

					}else{  //下单接口有问题！
						String message = baseBean.getMessage();
						if("您当前网络不佳，请稍后再试".equals(message)){
							showPayResult(false, message + "：" + 500);
						}else{
							showPayResult(false, message);
						}
					}
				} catch (Exception e) {
					// Also catches decrypt errors and failures inside the success path, all
					// reported to the user as -1.
					e.printStackTrace();
					BaseUtil.logErrorMsg(TAG, "下单发生错误", e);
					showPayResult(false, ResUtil.getString(mActivity, "lt_order_fail_msg") + "-1");
					return;
				}
			}
		});

	}

	private void setPayLoginCookie(Map<String, Object> payInfo) {
		// Builds username+game-channelNo*payType/ followed by G_1 and stores its MD5 as "cookie";
		// for example, u, g, c and 2 give "u+g-c*2/" plus G_1. Missing keys are appended as
		// "null".
		StringBuilder sb = new StringBuilder();
		sb.append(payInfo.get("username"));
		sb.append("+");
		sb.append(payInfo.get("game"));
		sb.append("-");
		sb.append(payInfo.get("channelNo"));
		sb.append("*");
		sb.append(payInfo.get("payType"));
		sb.append("/");
		sb.append(BaseConstantUtil.G_1);
		payInfo.put("cookie", MD5Util.getMD5(sb.toString()));
	}

	/**
	 * 初始化支付数据
	 * @param payInfo
	 */
	private String payLtFormat(Map<String, Object> payInfo) {
		try {
			// 转换后的值放在副本里，订单数据本身不变（重试、再次支付时不会重复编码）
			Map<String, Object> formatInfo = new HashMap<>();
			// Each value is turned into a string, so nested objects become their toString text and
			// null values become "null".
			for(String key: payInfo.keySet()){
				String value = String.valueOf(payInfo.get(key));
				if ("extInfo".equals(key)) {
					value = URLEncoder.encode(value, "UTF-8");
				}
				formatInfo.put(key, value);
			}
			String data = JsonUtil.getInstance().toJson( formatInfo );
			BaseUtil.logDebugMsg(TAG, "加密前的参数："+ data);
			return  AesUtil.encrypt(data);
		} catch (Exception e) {
			// On any failure, null is returned and dealPayResultOld sends that as the body.
			return null;
		}
	}

	/**
	 * 下单参数 字符串拼接
	 * @return
	 */
	private String payJysFormat(Map<String, Object> payInfo){
 		StringBuffer sb = new StringBuffer("");
		try {
			// Entries follow the map's own iteration order, so parameter order is not fixed.
			for (Map.Entry<String, Object> entry : payInfo.entrySet()) {
				// Adds the separator only after the first pair has been written.
				if(!"".equals(sb.toString())){
					sb.append("&");
				}
                sb.append(entry.getKey());
                sb.append("=");
                // Only roleName and extInfo are URL-encoded; any other value containing & or = is
                // sent raw.
                if("roleName".equals(entry.getKey()) || "extInfo".equals(entry.getKey())){
                    sb.append(URLEncoder.encode(String.valueOf(entry.getValue()), "utf-8"));  // 编码
                }else{
                    sb.append(String.valueOf(entry.getValue()));
                }
			}

			return sb.toString();

		} catch (Exception e) {
			// After an encoding error, the pairs built so far are still returned and sent.
			BaseUtil.logErrorMsg(TAG, e.getMessage());
		}
		return sb.toString();
	}

	public boolean isChannelPayOnly(){
		return isChannelPayOnly;
	}

	/**
	 * 处理Activity的onActivity回调
	 * 
	 * @param activity
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @return
	 */
	public String onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		String str = null;
		// Both services are asked; if both are set, the channel service's answer replaces the
		// plugin's.
		if (mIPayService != null) {
			str = mIPayService.onActivityResult(activity, requestCode, resultCode, data);
		}
		if (mChannelPayService != null) {
			str = mChannelPayService.onActivityResult(activity, requestCode, resultCode, data);
		}
		return str;
	}

	public void showPayResult(final boolean result, final String msg){
		// With no activity, nothing is shown and isPaying stays true until restPayStatus or
		// payFailNotify clears it.
		if (mActivity == null) {
			return;
		}

		// Marshalled to the UI thread because the HTTP and plugin callbacks may call this from
		// other threads.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ProgressUtil.dismissPayTip();
				// Unlocks sureOrder as soon as the dialog is shown, not when it is closed.
				isPaying = false;

				mPayResultDialog = new PayResultDialog(mActivity)
						.setPayResult(result, msg)
						.setBackListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
                                try {
                                    mPayResultDialog.dismiss();
                                    // The callback is told only when the dialog is closed, not
                                    // when the result arrives.
                                    if (mPayCallback == null)
                                        return;
                                    if (result) {
                                        mPayCallback.success();
                                        if (mActivity != null) {
                                            String name = (String) mPayInfo.get("username");
                                            // Remembers the channel under the username key in
                                            // "payWay_data"; Integer.valueOf throws on a
                                            // non-numeric channel, and the catch below would then
                                            // skip finishing the activity.
                                            SharedPreferencesUtil.put(mActivity, "payWay_data", name, Integer.valueOf(payChannel.getChannel()));
                                        }
                                    } else {
                                        mPayCallback.fail(msg);
                                    }
                                    if (mActivity != null){
                                        // Uses the static PayActivity.instance; it must be set
                                        // when this runs, or the exception is caught and the
                                        // activity stays open.
                                        PayActivity.instance.setNormalSign(true);
                                        mActivity.finish();
                                    }
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						})
						.create();
				mPayResultDialog.show();
			}
		});
	}

	public void payFailNotify(String msg) {
		// Unlike showPayResult, no dialog is shown and no activity is finished; it only unlocks
		// and reports.
		isPaying = false;
		if (mPayCallback == null)
			return;
		mPayCallback.fail(msg);
	}

	public void onResume() {
		// Lifecycle events go only to the channel service, which is null outside channel-only
		// mode.
		if (mChannelPayService != null) {
			mChannelPayService.onResume();
		}
	}

	public void onPause() {
		if (mChannelPayService != null) {
			mChannelPayService.onPause();
		}
	}

	public void onRestart() {
		if (mChannelPayService != null) {
			mChannelPayService.onRestart();
		}
	}

	public void onStop() {
		if (mChannelPayService != null) {
			mChannelPayService.onStop();
		}
	}

	public void onStart(){
		if (mChannelPayService != null) {
			mChannelPayService.onStart();
		}
	}

	public void onDestroy() {
		if (mChannelPayService != null) {
			mChannelPayService.onDestroy();
		}
		if (mIPayService != null) {
			mIPayService.onDestroy();
		}
		// Clearing the activity makes any result that arrives later a no-op in showPayResult.
		mActivity = null;
	}
}
