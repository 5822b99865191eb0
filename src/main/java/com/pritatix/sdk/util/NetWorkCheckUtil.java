/*
 * Decides whether the network is usable and reports "1" or "0" to a callback as the JSON text
 * {"networkStatus": ...}. checkNetWorkStatus hands the work to a pool thread. That thread first
 * asks ConnectivityManager through isNetworkOk and, only if a connection exists, fetches mCheckUrl
 * through requestFile, whose retries are limited by the static times counter. notifyGame then
 * delivers the result on the UI thread of the caller's activity. getInstanse returns the single
 * shared instance, and every running check shares times, since checkNetWorkStatus resets it and
 * requestFile counts it down.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.pritatix.sdk.callback.Callable;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class NetWorkCheckUtil {

    /**
     * Defers to HttpsURLConnection's default verifier each time verify runs, so it applies
     * whatever default is in place at that moment; requestFile sets it on every HTTPS connection.
     */
    private HostnameVerifier DO_HOST_VERIFY = this.createDefaultHostnameVerifier();


    /**
     * Only an HTTP 200 answer from this address counts as reachable; requestFile does not follow
     * redirects, so a 3xx answer counts as a failed attempt.
     */
    private String mCheckUrl = "https://netcheck.example/protocols/v1/tips/Android/common.txt";

    /**
     * Up to ten checks run at the same time; further ones wait in the pool's queue.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(10);
    /**
     * Retry budget for requestFile. Starting from 2, failures see 2, 1 and 0 before the test
     * times-- < 1 is true, so one check makes at most three requests, with a one-second pause
     * between them.
     */
    private static int times = 2;
    /**
     * @Title NetWorkCheckUtil
     * @Description get instance
     * @Param NULL
     * @Return instance
     */
    public static NetWorkCheckUtil getInstanse(){
        // The holder class is loaded on the first call, so the instance is created lazily and
        // once, and the JVM's class initialization makes this thread-safe.
        return NetWorkCheckUtil.NetWorkCheckUtilHolder.INSTANCE;
    }

    private static class NetWorkCheckUtilHolder {
        private static final NetWorkCheckUtil INSTANCE = new NetWorkCheckUtil();
    }
    /**
     * @Title NetWorkCheckUtil
     * @Description private construct
     * @Param NULL
     * @Return NULL
     */
    private NetWorkCheckUtil(){}

    public void checkNetWorkStatus(final Context context,final Callable<String> callable){
        // Only a weak reference is kept, so the context can still be collected while the check is
        // running. Each check keeps its own, so its result goes back through its own activity.
        final WeakReference<Context> weakReference = new WeakReference<Context>(context);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Because times is static, this reset also gives more attempts to any check
                    // that is already retrying.
                    times = 2;
                    // The HTTP request is made only when a connection exists; with none, the
                    // answer is "0" at once.
                    if (isNetworkOk(context)) {
                        if (requestFile(mCheckUrl,2000,2000)){
                            notifyGame(weakReference,"1",callable);
                        } else {
                            notifyGame(weakReference,"0",callable);
                        }
                    } else {
                        notifyGame(weakReference,"0",callable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyGame(weakReference,"1",callable);
                }
            }
        });
    }

    /**
     * Any exception from the ConnectivityManager calls yields false instead of reaching the
     * caller.
     */
    public boolean isNetworkOk(Context context){
        try {
            // Below API level 23, mobile and Wi-Fi are checked one by one by type; from 23 on,
            // only the active network is checked.
            if (Build.VERSION.SDK_INT < 23) {
                return this.isLegacyNetCheck(context);
            } else {
                return this.isNewNetCheck(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Other network types, such as Ethernet, make no difference here.
     */
    private boolean isLegacyNetCheck(Context context) throws Exception {
        return this.isMobileConnection(context) || this.isWIFIConnection(context);
    }

    private boolean isMobileConnection(Context context) throws Exception {
        ConnectivityManager mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mMobileNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // getNetworkInfo returns null when the device has no network of that type.
        return mMobileNetworkInfo != null && mMobileNetworkInfo.isConnected();
    }

    private boolean isWIFIConnection(Context context) throws Exception {
        ConnectivityManager mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifiNetworkInfo != null && mWifiNetworkInfo.isConnected();
    }

    private boolean isNewNetCheck(Context context) throws Exception {
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is null when nothing is connected, for example in airplane mode.
        NetworkInfo infos = manager.getActiveNetworkInfo();
        return infos != null && infos.isConnected();
    }

    private HostnameVerifier createDefaultHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                return hv.verify(hostname, session);
            }
        };
    }

    /**
     * Retries by calling itself after a one-second pause, each time with a new connection, until
     * times runs out; connectTime and readTime are in milliseconds, so one attempt here takes at
     * most about four seconds.
     */
    private boolean requestFile(String urlPath,int connectTime, int readTime) {
        BaseUtil.logErrorMsg(ConstantUtil.TAG, "netWorkCheck");
        HttpURLConnection connection = null;

        try {
            URL url = new URL(urlPath);
            if (urlPath.startsWith("https")) {
                HttpsURLConnection httpsUrlConnection = (HttpsURLConnection)url.openConnection();
                httpsUrlConnection.setHostnameVerifier(this.DO_HOST_VERIFY);
                connection = httpsUrlConnection;
            } else {
                connection = (HttpURLConnection)url.openConnection();
            }

            // A redirect comes back as its own 3xx code instead of being followed, so it fails the
            // code == 200 test.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(connectTime);
            connection.setReadTimeout(readTime);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            // getResponseCode opens the connection and sends the GET; timeouts and I/O errors are
            // thrown here and handled by the catch below.
            int code = connection.getResponseCode();
            if (code == 200) {
                return true;
            }
            // retry while attempts remain
            if (times-- < 1) {
                return false;
            }
            Thread.sleep(1000);
            // This frame's connection stays open until the nested call returns, and then the
            // finally block disconnects it; each nested call closes its own.
            return requestFile(urlPath,connectTime,readTime);
        } catch (Exception requestException) {
            // Exceptions take the same retry path; if the sleep is interrupted, the inner catch
            // gives up with false.
            try {
                if (times-- < 1) {
                    return false;
                }
                Thread.sleep(1000);
                return requestFile(urlPath,connectTime,readTime);
            } catch (Exception retryException) {
                return false;
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * @param callable
     * @Title NetWorkCheckUtil
     * @Description notifyGame info callback
     * @Param callable
     * @Return NULL
     */
    public void notifyGame(WeakReference<Context> weakReference,final String status,final Callable<String> callable){
        // If the context was collected, get returns null, and a context that is not an Activity
        // fails the cast; either exception lets the catch below deliver the same result on the
        // current pool thread instead of the UI thread.
        try {
            ((Activity)weakReference.get()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null callable is skipped; otherwise JsonUtil serializes the
                            // single-entry map, and the text is logged and passed on.
                            Map<String,Object> responseMap = new HashMap();
                            responseMap.put("networkStatus", status);
                            if(callable != null){
                                String msg = JsonUtil.getInstance().toJson(responseMap);
                                BaseUtil.logErrorMsg(ConstantUtil.TAG, msg);
                                callable.call(msg);
                            }
                        }
            });
        }catch (Exception e){
            e.printStackTrace();
            Map<String,Object> responseMap = new HashMap();
            responseMap.put("networkStatus", status);
            if(callable != null){
                String msg = JsonUtil.getInstance().toJson(responseMap);
                BaseUtil.logErrorMsg(ConstantUtil.TAG, msg);
                callable.call(msg);
            }
        }
    }
}
