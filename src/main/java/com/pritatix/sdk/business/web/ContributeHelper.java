/*
 * Opens the live-submission page with a signed query built from the player's ids. The "contribute"
 * plugin config supplies a global switch, a display mode and the page address, all read once when
 * the instance is built. A blank address falls back to the decrypted built-in constant.
 * showContribute checks the switch, validates params, signs and appends them, then opens the url
 * in the web view or the browser. Every result goes back through callback as status and message
 * JSON.
 */
package com.pritatix.sdk.business.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 实时投稿页面跳转插件
 *
 */
public class ContributeHelper {

    private static final String TAG = "com.pritatix.sdk.contribute";
    // 投稿页面地址，加密过
    private static final String CONTRIBUTE_WEB_URL = "bMCf2cU6k3jAFpvkvFXsGQxomGkJQK4IG357wP2F0bdoF0CEQ/DnLmWym9gQzjG80AKZcq4+QXfdsdjXVWkJuQ==";
    /**
     * Joined after the ids before hashing, so it shapes sign without appearing in the url.
     */
    private static final String MD5_KEY = "LOGIN_SIGN_SECRET_PLACEHOLDER";
    /**
     * Read once, so this singleton never sees a later config change, unlike the per-page switch in
     * AutoLoginWebHelper.
     */
    private String mSwitch;
    private String mInside;
    private String mWebUrl;
    private String game;
    private String channel;

    private static class ContributeHolder {
        private static final ContributeHelper INSTANCE = new ContributeHelper();
    }

    public static ContributeHelper getInstance() {
        return ContributeHolder.INSTANCE;
    }

    public ContributeHelper() {
        try {
            // 获取插件配置
            Map<String, Object> config = SdkConfigManager.getInstanse()
                    .getPlugConfig("contribute");

            // 是否开启，1-开启，2-关闭
            mSwitch = String.valueOf(config.get("switch"));
            // 是否内置，1-内置，2-手机内置浏览器打开
            mInside = String.valueOf(config.get("inside"));
            // url
            mWebUrl = String.valueOf(config.get("webUrl"));
            // A blank configured address is replaced with the decrypted CONTRIBUTE_WEB_URL.
            if (PreCheck.isAnyBlankOrNull(mWebUrl)) {
                mWebUrl = AesUtil.decrypt(CONTRIBUTE_WEB_URL);
            }

            game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
            channel = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logDebugMsg(TAG, "实时投稿活动插件初始化异常");
        }
    }

    /**
     * 展示实时投稿页面
     */
    public void showContribute(Activity activity, String params, Callable callable) {
        // The switch is checked before params, so a closed feature answers 10001 even when params
        // are missing. The codes here differ from AutoLoginWebHelper's for the same cases.
        try {
            // 检测开关设置
            if (!PreCheck.isAnyBlankOrNull(mSwitch)) {
                // 是否开启，1-开启，2-关闭
                if ("2".equals(mSwitch)) {
                    callback("10001", "活动已关闭", callable);
                    return;
                }
            }

            // 检测参数是否为空
            if (PreCheck.isAnyBlankOrNull(params)) {
                callback("10002", "未传入参数", callable);
                return;
            }
            BaseUtil.logDebugMsg(TAG, "实时投稿页面提交参数：" + params);
            JSONObject jsonObj = new JSONObject(params);

            // 读取roleId参数
            String roleId = jsonObj.optString("roleId");
            // 读取zoneId参数
            String zoneId = jsonObj.optString("zoneId");
            // 读取userId参数
            String userId = jsonObj.optString("userId");
            // One status, 10003, covers any of the three ids being blank, without saying which
            // one.
            if (PreCheck.isAnyBlankOrNull(roleId,zoneId,userId)) {
                callback("10003", "参数缺失", callable);
                return;
            }
            // 拼装sign
            String signStr = MD5Util
					.getMd5(userId + game + channel + roleId + zoneId + MD5_KEY)
                    .toLowerCase();
			StringBuffer buffer = new StringBuffer();
            // Uses the same formula as the auto-login page: MD5 of userId, game, channel, roleId,
            // zoneId and MD5_KEY in that order, lowercased.
            buffer.append("sign=" + signStr
                            + "&type=sign&game=" + game
                            + "&channelNo=" + channel);
            // 循环拼装参数
            Iterator<String> iterator = jsonObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // No key is skipped, so a "url" field in params is appended like any other. Values
                // are URL-encoded as UTF-8; keys are not.
                String value = jsonObj.optString(key);
                buffer.append("&" + key + "=" + URLEncoder.encode(value, "UTF-8"));
            }
            String paramsStr = buffer.toString();
            // Example: params {"userId":"u1","roleId":"r1","zoneId":"z1"} give
            // mWebUrl?sign=...&type=sign&game=g&channelNo=c followed by the three ids in
            // JSONObject key order.
            String url = mWebUrl + "?" + paramsStr;
            BaseUtil.logDebugMsg(TAG, "实时投稿页面url：" + url);

            // 如果是手机内置浏览器打开
            if (!PreCheck.isAnyBlankOrNull(mInside)) {
                // Only "2" selects the phone browser; any other value, or none, uses the SDK web
                // view.
                if ("2".equals(mInside)) {
                    openBrowser(activity, url, callable);
                } else {
                    openWebView(activity, url, callable);
                }
            } else {
                openWebView(activity, url, callable);
            }
        } catch (Exception e) {
            // Catches bad JSON and other unexpected errors. The open methods report their own
            // failures, so this adds no second callback.
            callback("10004", "打开页面失败，请检查是否安装浏览器", callable);
            e.printStackTrace();
        }
    }

    /**
     * 使用SDK内置webview打开
     */
    private void openWebView(Activity activity, String url,
                             Callable<String> callable) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("layout", "lt_custom_webview");
            Intent intent = new Intent();
            intent.setClass(activity, SdkActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
            // Success means the activity was started, not that the page loaded.
            callback("1", "打开页面成功", callable);
        } catch (Exception e) {
            callback("10005", "打开页面异常", callable);
        }
    }

    /**
     * 使用手机内置浏览器打开
     */
    private void openBrowser(Activity activity, String url,
                             Callable<String> callable) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK keeps the browser out of the game's task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            callback("1", "打开页面成功", callable);

        } catch (Exception e2) {

            // A missing browser shares code 10005 with a web view failure.
            callback("10005", "找不到默认浏览器，请前往安装或设置默认浏览器后再重试~", callable);

        }

    }

    /**
     * 处理回调
     */
    private void callback(String status, String message, Callable<String> callable) {
        try {
            if (callable == null) {
                BaseUtil.logDebugMsg(TAG, "未传入回调");
                return;
            }
            Map<String, String> pMap = new HashMap<String, String>();
            pMap.put("status", status);
            pMap.put("message", message);
            BaseUtil.logDebugMsg(TAG, "Contribute：" + message);
            // A null callable is only logged, so a caller without a callback gets no result.
            callable.call(JsonUtil.getInstance().toJson(pMap));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
