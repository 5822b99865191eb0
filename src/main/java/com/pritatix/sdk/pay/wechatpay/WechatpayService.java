/*
 * Runs a WeChat H5 payment and then polls the pay server for its outcome. pay stores the order
 * identifiers, the callback and the isJys/isPayLogin flags in fields, then opens WechatH5Activity
 * for a result. onActivityResult later reads those fields, so pay must run first on the same
 * instance. Depending on isJys, dealJysResult or dealLtResult builds the query URL and body on a
 * background thread. They hand it to one of two polling routines: queryPayResult, which blocks and
 * can fail over to backup hosts, or queryPayResultNew, which sends signed asynchronous JSON. Both
 * routines report the outcome by passing a ChannelPayResult to the stored callable.
 */
package com.pritatix.sdk.pay.wechatpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SocketHelper;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.ChannelPayResult;
import com.pritatix.sdk.bean.PayBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.service.IPayService;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.HttpUtilsNew;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.ResUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one payment at a time: a second pay call overwrites the fields that a pending result query
 * reads when its thread runs.
 */
public class WechatpayService implements IPayService {
    private Callable callable;
    private String channelNo;
    private String pritatixNo;
    private boolean isPayLogin;
    private boolean isJys;
    /**
     * Path appended to the pay URL for the asynchronous JSON query, used only when isJys is set
     * and isPayLogin is not.
     */
    private final  String mJysGetPayResultNew;

    public WechatpayService(Context context) {
        isPayLogin=false;
        isJys=false;
        mJysGetPayResultNew = "/sdk/pay/v2/get_pay_result";
    }

    @Override
    public void pay(final Activity activity, PayBean payBean, Callable callable) {
        // The pay tip is dismissed before the null check, so it is cleared even when no payment
        // starts; a null activity only logs, and no callback is made.
        ProgressUtil.dismissPayTip();
        if (activity == null) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG,"拉起微信支付失败，activity为null");
            return;
        }
        this.callable = callable;
        this.channelNo = payBean.getChannelNo();
        this.pritatixNo = payBean.getPritatixNo();
        this.isJys=payBean.isJys();
        this.isPayLogin=payBean.isPayLogin();
        // The referer depends on isJys and travels to WechatH5Activity together with the order
        // identifiers and the H5 payment URL from getMweb_url.
        final String referer =  isJys ?"https://pay.alpha.example/": "https://pay.beta.example/";
        Intent intent=new Intent(activity,WechatH5Activity.class);
        intent.putExtra("referer", referer);
        intent.putExtra("isJys", payBean.isJys());
        intent.putExtra("pritatixNo", payBean.getPritatixNo());
        intent.putExtra("channelNo",payBean.getChannelNo());
        intent.putExtra("webUrl", payBean.getMweb_url());
        // Started for a result with request code 8; onActivityResult below checks neither the
        // request code, the result code nor the data, and queries the server whatever the page
        // returned.
        activity.startActivityForResult(intent, 8);
    }

    @Override
    public String onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if(isJys){
            dealJysResult(activity);
        }else{
            dealLtResult(activity);
        }
        return null;
    }

    private void dealLtResult(final Activity activity) {
        try {
            // String.valueOf turns a missing payLoginResult key into the text "null" rather than
            // throwing, so a missing key only shows up as a wrong URL.
            final String payResultUrlTemp = String.valueOf(SdkConfigManager.getInstanse().getPlugConfig("wechath5").get("payLoginResult"));
            ProgressUtil.showTip(activity,ResUtil.getString(activity, "lt_wait_pay_result_msg"));
            final String url;
            final String params;
            // Pay-login sends pritatixNo as a plain form field; otherwise channelNo and pritatixNo
            // go as AES-encrypted JSON to the fixed getResult action.
            if(isPayLogin){
                url = SdkConfigManager.getInstanse().getPayUrl() +payResultUrlTemp;
                params= "pritatixNo="+pritatixNo;
            }else {
                Map map=new HashMap();
                map.put("channelNo",channelNo);
                map.put("pritatixNo",pritatixNo);
                url= SdkConfigManager.getInstanse().getPayUrl() + "/sdk/pay!getResult.action";
                String json=JsonUtil.getInstance().toJson(map);
                BaseUtil.logDebugMsg(ConstantUtil.TAG,"加密前的参数："+json);
                params=AesUtil.encrypt(json);
            }
            // The network work runs off the UI thread because queryPayResult blocks on HTTP and
            // sleeps between retries; the tip is dismissed on the UI thread only after the whole
            // polling chain returns.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A leftQueryCount of 2 allows up to three status queries 3 seconds apart;
                    // engine index 0 starts on the primary pay URL.
                    queryPayResult(activity,url,params,"success",2, 0);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressUtil.dismiss();
                        }
                    });
                }
            }).start();
        }catch (Exception e){
            // Failures while building the request, such as encryption errors or missing config,
            // report a query failure through the callable at once, with no query sent.
            e.printStackTrace();
            ProgressUtil.dismiss();
            ChannelPayResult channelPayResult = new ChannelPayResult();
            channelPayResult.setSuccess(false);
            channelPayResult.setMessage(ResUtil.getString(activity, "lt_pay_query_fail_msg"));
            callable.call(channelPayResult);
        }
    }

    /**
     * Blocking, recursive poll. A poor-network reply sends the same path to the next host without
     * spending a retry: index 0 swaps the primary base for backup 1, index 1 swaps backup 1 for
     * backup 2, and index 2 gives up with the server text. Otherwise status 0 means success, and
     * any other status is retried after 3 seconds until leftQueryCount reaches 0, keeping the host
     * reached so far.
     */
    private void queryPayResult(final Activity activity, final String url,final String params,final String checkStr, final int leftQueryCount, final int engineIndex) {
        String result= HttpUtilsNew.postNew(url,params);
        // An empty reply ends the query at once, with no retry or failover.
        if(PreCheck.isAnyBlank(result)){
            ChannelPayResult channelPayResult = new ChannelPayResult();
            channelPayResult.setSuccess(false);
            channelPayResult.setMessage(ResUtil.getString(activity, "lt_pay_query_fail_msg"));
            callable.call(channelPayResult);
            return;
        }
        BaseUtil.logDebugMsg(ConstantUtil.TAG,result);
        if(result.contains("您当前网络不佳，请稍后再试")){
            if(engineIndex==0){
                // String.replace swaps every occurrence of the base. For example, primary base P
                // with the path /sdk/pay!getResult.action becomes B1/sdk/pay!getResult.action. If
                // the URL does not contain P, the same URL is sent again.
                String newUrl=url.replace(SdkConfigManager.getInstanse().getPayUrl(),SdkConfigManager.getInstanse().getBackupPayUrl1());
                queryPayResult(activity,newUrl, params, checkStr, leftQueryCount, engineIndex + 1);
                return;
            }else if(engineIndex==1){
                String newUrl=url.replace(SdkConfigManager.getInstanse().getBackupPayUrl1(),SdkConfigManager.getInstanse().getBackupPayUrl2());
                queryPayResult(activity,newUrl, params, checkStr, leftQueryCount, engineIndex + 1);
                return;
            }else{
                ChannelPayResult channelPayResult = new ChannelPayResult();
                channelPayResult.setSuccess(false);
                channelPayResult.setMessage(result);
                callable.call(channelPayResult);
                return;
            }
        }
        try {
            Map<String,Object> map=JsonUtil.getInstance().fromJson(result,Map.class);
            // The status is read as a double; a missing or non-numeric status throws and falls to
            // the catch, which reports a generic query error.
            double status= (double) map.get("status");
            if (status==0){
                ChannelPayResult channelPayResult = new ChannelPayResult();
                channelPayResult.setSuccess(true);
                channelPayResult.setMessage(ResUtil.getString(activity, "lt_pay_success_msg"));
                callable.call(channelPayResult);
                return;
            }else {
                // With the starting count of 2, the third non-zero reply stops here. The fallback
                // message appends the double status, so status 2 yields 充值失败：2.0.
                if(leftQueryCount<=0){
                    ChannelPayResult channelPayResult = new ChannelPayResult();
                    channelPayResult.setSuccess(false);
                    String message= String.valueOf(map.get("message"));
                    channelPayResult.setMessage(PreCheck.isAnyBlankOrNull(message)?"充值失败："+status:message);
                    callable.call(channelPayResult);
                    return;
                }
                SystemClock.sleep(3000);
                queryPayResult(activity,url,params,checkStr,leftQueryCount-1,engineIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ChannelPayResult channelPayResult = new ChannelPayResult();
            channelPayResult.setSuccess(false);
            channelPayResult.setMessage("查询支付结果异常");
            callable.call(channelPayResult);
        }
    }

    private void dealJysResult(final Activity activity) {
        final String payResultUrlTemp = String.valueOf(SdkConfigManager.getInstanse().getPlugConfig("wechath5").get("payResult"));
        String payOrderKey = SocketHelper.G4();
        Map<String, Object> channelConfig = SdkConfigManager.getInstanse().getChannelConfig("pritatix");
        // A payOrderKey in the "pritatix" channel config overrides the default key.
        if (channelConfig.get("payOrderKey") != null) {
            payOrderKey = String.valueOf(channelConfig.get("payOrderKey"));
        }
        // A final copy is needed so the anonymous Runnable can read the key that the config may
        // have replaced.
        final String finalPayOrderKey = payOrderKey;
        ProgressUtil.showTip(activity,ResUtil.getString(activity, "lt_wait_pay_result_msg"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The sign is the lowercase MD5 of pritatixNo, channelNo and the pay order key
                // concatenated in that order; changing the order changes the signature.
                String sign = MD5Util.getMD5(pritatixNo + channelNo + finalPayOrderKey).toLowerCase();
                // Non-pay-login orders use the asynchronous JSON query at the fixed v2 path;
                // pay-login orders send the same sign as a form body to the configured payResult
                // path through the blocking poll.
                if(!isPayLogin) {
                    Map<String,Object> paramMap=new HashMap<>();
                    paramMap.put("channelNo",channelNo);
                    paramMap.put("pritatixNo",pritatixNo);
                    paramMap.put("sign",sign);
                    String url = SdkConfigManager.getInstanse().getPayUrl() +mJysGetPayResultNew;
                    queryPayResultNew(activity,url,paramMap,0,"");
                }else{
                    String params = "pritatixNo=" + pritatixNo + "&channelNo=" + channelNo + "&sign=" + sign;
                    String url = SdkConfigManager.getInstanse().getPayUrl() + payResultUrlTemp;
                    queryPayResult(activity,url,params,"\"status\":1",2, 0);
                }
                ProgressUtil.dismiss();
            }
        }).start();
    }

    /**
     * Asynchronous poll that retries by calling itself from the HTTP callback. requestIndex 0, 1
     * and 2 each send one request; on index 3 it reports failure with the last error seen, or with
     * the generic pay-fail string if none was recorded.
     */
    private void queryPayResultNew(final Activity activity, final String url, final Map<String,Object> params, final int requestIndex, final String lastErrorMsg) {
        if (requestIndex>2) {
            String errorMsg= PreCheck.isAnyBlankOrNull(lastErrorMsg)?ResUtil.getString(activity, "lt_pay_fail_msg"):lastErrorMsg;
            ProgressUtil.dismiss();
            ChannelPayResult channelPayResult = new ChannelPayResult();
            channelPayResult.setSuccess(false);
            channelPayResult.setMessage(errorMsg);
            callable.call(channelPayResult);
            return;
        }
        if(requestIndex!=0){
            // The 3-second sleep comes before the second and third requests and blocks the calling
            // thread; after the first request, that is whichever thread delivers the async
            // callback.
            SystemClock.sleep(3000);
        }
        HttpUtilsNew.asyncPostJson(url, params, new Callable<String>() {
            @Override
            public void call(String result) {
                try {
                    // A poor-network reply, an empty reply and an unsuccessful status each use up
                    // one of the three attempts; unlike queryPayResult, this poll never switches
                    // to backup hosts.
                    if(result.contains("您当前网络不佳，请稍后再试")){
                        queryPayResultNew(activity,url, params, requestIndex+1,"您当前网络不佳，请稍后再试");
                        return;
                    }
                    if(PreCheck.isAnyBlank(result)) {
                        queryPayResultNew(activity,url, params, requestIndex+1,ResUtil.getString(activity, "lt_order_fail_msg"));
                        return;
                    }
                    BaseBean baseBean = JsonUtil.getInstance().fromJson(result, BaseBean.class);
                    // Status "20017" stops polling at once and shows the server's message, without
                    // using the remaining attempts.
                    if(baseBean.getStatus().equals("20017")){
                        ProgressUtil.dismiss();
                        ChannelPayResult channelPayResult = new ChannelPayResult();
                        channelPayResult.setSuccess(false);
                        channelPayResult.setMessage(baseBean.getMessage());
                        callable.call(channelPayResult);
                        return;
                    }
                    // Success needs both parts: status "success" or "1", and a message equal to
                    // success ignoring case. So status "1" with message "SUCCESS" succeeds, while
                    // status "1" with message "pending" retries and keeps "pending" as the last
                    // error.
                    if (("success".equals(baseBean.getStatus())||"1".equals(baseBean.getStatus())) &&  baseBean.getMessage().equalsIgnoreCase("success")) {
                        ProgressUtil.dismiss();
                        ChannelPayResult channelPayResult = new ChannelPayResult();
                        channelPayResult.setSuccess(true);
                        channelPayResult.setMessage(ResUtil.getString(activity, "lt_pay_success_msg"));
                        callable.call(channelPayResult);
                        return;
                    } else {
                        queryPayResultNew(activity,url,params, requestIndex+1,baseBean.getMessage());
                    }
                } catch (Exception e) {
                    // A parse failure or a null status or message ends polling with the
                    // data-format message instead of retrying.
                    e.printStackTrace();
                    BaseUtil.logErrorMsg(ConstantUtil.TAG, e.getMessage(), e);
                    ProgressUtil.dismiss();
                    ChannelPayResult channelPayResult = new ChannelPayResult();
                    channelPayResult.setSuccess(false);
                    channelPayResult.setMessage(ResUtil.getString(activity, "lt_data_format_msg"));
                    callable.call(channelPayResult);
                }
            }
        });
    }

    /**
     * Nothing is released here; polling threads started above keep running after this call.
     */
    @Override
    public void onDestroy() {

    }
}
