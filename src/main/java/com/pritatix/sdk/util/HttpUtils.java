package com.pritatix.sdk.util;

import android.os.Handler;
import android.os.Looper;

import com.pritatix.sdk.callback.Callable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP工具（HttpURLConnection）。
 * post(..) 阻塞执行，返回响应内容，失败返回null；
 * asyncPost(..) 在子线程请求，在主线程回调响应内容：连接失败或超时时回调 NETWORK_WEAK_MSG
 * （调用方据此切换备用地址或重试），其他失败（如HTTP状态码不是2xx）回调null。
 */
public class HttpUtils {

    /** 连接失败、超时时异步请求回调的内容 */
    public static final String NETWORK_WEAK_MSG = "您当前网络不佳，请稍后再试";

    static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded;charset=UTF-8";
    static final String CONTENT_TYPE_JSON = "application/json;charset=UTF-8";

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * 阻塞表单请求，参数按UTF-8做URL编码
     */
    public static String post(String url, Map<String, String> params) {
        return postOrNull(url, encodeParams(params), CONTENT_TYPE_FORM, null,
                BaseConstantUtil.TIMEOUT_DEFAULT, BaseConstantUtil.TIMEOUT_DEFAULT);
    }

    /**
     * 阻塞请求，params 为已拼好的请求体（如 a=1&b=2）
     */
    public static String post(String url, String params) {
        return postOrNull(url, params, CONTENT_TYPE_FORM, null,
                BaseConstantUtil.TIMEOUT_DEFAULT, BaseConstantUtil.TIMEOUT_DEFAULT);
    }

    public static void asyncPost(String url, Map<String, Object> params, Callable<String> callable) {
        asyncPost(url, params, null, BaseConstantUtil.TIMEOUT_DEFAULT, BaseConstantUtil.TIMEOUT_DEFAULT, callable);
    }

    public static void asyncPost(String url, String params, Callable<String> callable) {
        asyncPost(url, params, null, callable);
    }

    /**
     * @param headers 额外的请求头，可为null
     */
    public static void asyncPost(String url, String params, Map<String, String> headers, Callable<String> callable) {
        asyncRequest(url, params, CONTENT_TYPE_FORM, headers,
                BaseConstantUtil.TIMEOUT_DEFAULT, BaseConstantUtil.TIMEOUT_DEFAULT, callable);
    }

    /**
     * @param headers        额外的请求头，可为null
     * @param connectTimeout 连接超时（毫秒）
     * @param readTimeout    读取超时（毫秒）
     */
    public static void asyncPost(String url, Map<String, Object> params, Map<String, String> headers,
                                 int connectTimeout, int readTimeout, Callable<String> callable) {
        asyncRequest(url, encodeParams(params), CONTENT_TYPE_FORM, headers, connectTimeout, readTimeout, callable);
    }

    /**
     * 在子线程请求，在主线程回调
     */
    static void asyncRequest(final String url, final String body, final String contentType,
                             final Map<String, String> headers, final int connectTimeout,
                             final int readTimeout, final Callable<String> callable) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final String result = postOrWeak(url, body, contentType, headers, connectTimeout, readTimeout);
                if (callable == null) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callable.call(result);
                    }
                });
            }
        });
    }

    /**
     * 请求失败均返回null
     */
    static String postOrNull(String url, String body, String contentType, Map<String, String> headers,
                             int connectTimeout, int readTimeout) {
        try {
            return doPost(url, body, contentType, headers, connectTimeout, readTimeout);
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "http post fail: " + url + " " + e);
            return null;
        }
    }

    /**
     * 连接失败、超时返回 NETWORK_WEAK_MSG，其他失败返回null
     */
    static String postOrWeak(String url, String body, String contentType, Map<String, String> headers,
                             int connectTimeout, int readTimeout) {
        try {
            return doPost(url, body, contentType, headers, connectTimeout, readTimeout);
        } catch (IOException e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "http post fail: " + url + " " + e);
            return NETWORK_WEAK_MSG;
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "http post fail: " + url + " " + e);
            return null;
        }
    }

    /**
     * POST请求，返回响应内容；HTTP状态码不是2xx时返回null，连接、读取失败抛出IOException
     */
    private static String doPost(String url, String body, String contentType, Map<String, String> headers,
                                 int connectTimeout, int readTimeout) throws IOException {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "http post: " + url + " " + body);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(connectTimeout > 0 ? connectTimeout : BaseConstantUtil.TIMEOUT_DEFAULT);
            conn.setReadTimeout(readTimeout > 0 ? readTimeout : BaseConstantUtil.TIMEOUT_DEFAULT);
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            byte[] data = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(data);
                out.flush();
            } finally {
                out.close();
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "http post fail: " + url + " code=" + code);
                return null;
            }
            String result = readAll(conn.getInputStream());
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "http result: " + result);
            return result;
        } finally {
            conn.disconnect();
        }
    }

    static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /**
     * 参数按UTF-8做URL编码拼接为 a=1&b=2，值为null的参数不发送
     */
    static String encodeParams(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
