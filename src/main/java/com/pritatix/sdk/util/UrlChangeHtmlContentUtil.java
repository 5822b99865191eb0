package com.pritatix.sdk.util;

import android.app.Activity;

import com.pritatix.sdk.SdkConfigManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 下载协议页面的HTML：type 1 隐私政策，3 用户协议；地址为配置中的账号服务地址加页面路径。
 * getHtml() 阻塞执行，请在子线程调用。
 */
public class UrlChangeHtmlContentUtil {

    /** 隐私政策 */
    private static final int TYPE_PRIVACY_POLICY = 1;

    private final String mGame;
    private final String mChannelNo;
    private final int mType;

    public UrlChangeHtmlContentUtil(Activity activity, String game, String channelNo, int type) {
        this.mGame = game;
        this.mChannelNo = channelNo;
        this.mType = type;
    }

    /**
     * @return 页面HTML
     * @throws IOException 下载失败
     */
    public String getHtml() throws IOException {
        String page = mType == TYPE_PRIVACY_POLICY ? BaseConstantUtil.LT_PRIVACY_HTML : BaseConstantUtil.LT_PROTOCOL_HTML;
        String url = SdkConfigManager.getInstanse().getAccountUrl() + page
                + "?game=" + URLEncoder.encode(String.valueOf(mGame), "UTF-8")
                + "&channelNo=" + URLEncoder.encode(String.valueOf(mChannelNo), "UTF-8");
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "load html: " + url);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(BaseConstantUtil.TIMEOUT_DEFAULT);
            conn.setReadTimeout(BaseConstantUtil.TIMEOUT_DEFAULT);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("load html fail, code=" + code);
            }
            return HttpUtils.readAll(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }
}
