/*
 * Opens a campaign page with the player's identity attached. showAutoLoginWeb validates the JSON
 * params and looks up a per-page switch and display mode in the "autologinweb" plugin config. It
 * then builds a signed query and opens the result in the SDK's web view activity or in the phone's
 * browser. Game and channel values are read once, when the instance is built, and feed both the
 * signature and the query. Outcomes go back through callback as JSON with status and message.
 */
package com.pritatix.sdk.business.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.callback.Callable;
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
 * 自动登录活动打开活动页面插件
 */
public class AutoLoginWebHelper {

    private static final String TAG = "com.pritatix.sdk.autologinweb";
    /**
     * Appended after the ids before hashing, so it shapes sign but never appears in the url.
     */
    private static final String MD5_KEY = "LOGIN_SIGN_SECRET_PLACEHOLDER";
    /**
     * Holds per-page entries keyed by a url's MD5 plus "switch" or "inside", and is read on every
     * call. It stays null if the constructor failed, and then any call that carries a url ends in
     * status 10005.
     */
    private Map<String, Object> mConfigMap;
    private String game;
    private String channel;

    private static class AutoLoginWeHolder {
        private static final AutoLoginWebHelper INSTANCE = new AutoLoginWebHelper();
    }

    public static AutoLoginWebHelper getInstance() {
        return AutoLoginWeHolder.INSTANCE;
    }

    /**
     * Reached through the holder on the first getInstance call. A failure here is only logged, and
     * the fields not yet set stay null.
     */
    public AutoLoginWebHelper() {
        try {
            // 获取插件配置
            mConfigMap = SdkConfigManager.getInstanse().getPlugConfig("autologinweb");
            game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
            channel = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logDebugMsg(TAG, "自动登录活动页面插件初始化异常");
        }
    }

    /**
     * 打开活动页面
     */
    public void showAutoLoginWeb(Activity activity, String params, Callable callable) {
        try {
            // 检测参数是否为空
            if (PreCheck.isAnyBlankOrNull(params)) {
                callback("10001", "未传入参数", callable);
                return;
            }
            BaseUtil.logDebugMsg(TAG, "自动登录活动页面请求参数：" + params);
            // Malformed JSON throws here and is reported as 10005 by the outer catch.
            JSONObject jsonObj = new JSONObject(params);
            // 检测，是否传入需要打开的活动页面链接
            String urlStr = jsonObj.optString("url");
            if (PreCheck.isAnyBlankOrNull(urlStr)) {
                callback("10002", "未传入需要打开的活动页面链接", callable);
                return;
            }
            // 获取开关和内置页面key
            String md5 = MD5Util.getMd5(urlStr);
            // Each page has its own entries: a url whose MD5 is H is switched by key H+"switch"
            // and displayed per key H+"inside". Any change to the url string gives different keys.
            String switchKey = md5 + "switch";
            String insideKey = md5 + "inside";
            BaseUtil.logDebugMsg(TAG, "自动登录活动页面配置key：" + "switch=" + switchKey + ",insideKey=" + insideKey);

            // 获取开关
            String switchStr = String.valueOf(mConfigMap.get(switchKey));
            // 获取内置页面
            String insideStr = String.valueOf(mConfigMap.get(insideKey));

            // 检查开关
            if (!PreCheck.isAnyBlankOrNull(switchStr)) {
                // 是否开启，1-开启，2-关闭
                if ("2".equals(switchStr)) {
                    // Only "2" closes the page; a missing entry or any other value lets it open.
                    callback("10003", "活动已关闭", callable);
                    return;
                }
            }

            // 封装sign
            // 用户id
            String userId = jsonObj.optString("userId");
            // All three ids are required because they go into sign. A missing one returns 10004
            // with the field's name in the message.
            if (PreCheck.isAnyBlankOrNull(userId)) {
                callback("10004", "参数缺少userId", callable);
                return;
            }
            // 角色id
            String roleId = jsonObj.optString("roleId");
            if (PreCheck.isAnyBlankOrNull(roleId)) {
                callback("10004", "参数缺少roleId", callable);
                return;
            }
            // 区服id
            String serverId = jsonObj.optString("zoneId");
            if (PreCheck.isAnyBlankOrNull(serverId)) {
                callback("10004", "参数缺少zoneId", callable);
                return;
            }
            // Example: userId "u1", game "g", channel "c", roleId "r1" and zoneId "z1" hash
            // "u1gcr1z1" followed by MD5_KEY, and the result is lowercased. The order of the parts
            // matters to the hash.
            String signStr = MD5Util.getMd5(userId + game + channel
                    + roleId + serverId + MD5_KEY)
                    .toLowerCase();
            StringBuffer buffer = new StringBuffer();
            // game and channelNo go in unencoded, while the values added in the loop below are
            // URL-encoded as UTF-8; keys are never encoded.
            buffer.append("sign=" + signStr + "&type=sign" + "&game=" + game + "&channelNo=" + channel);
            // 循环拼装参数
            Iterator<String> iterator = jsonObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // The target url is left out of its own query. Every other key, including userId,
                // roleId and zoneId, is passed through.
                if ("url".equals(key)) {
                    continue;
                }
                String value = jsonObj.optString(key);
                buffer.append("&" + key + "=" + URLEncoder.encode(value, "UTF-8"));
            }

            // Example: params {"url":P,"userId":"u1",...} give
            // P?sign=...&type=sign&game=g&channelNo=c&userId=u1&..., with extra keys in JSONObject
            // iteration order.
            String url = urlStr + "?" + buffer.toString();
            BaseUtil.logDebugMsg(TAG, "自动登录活动页面url：" + url);
            // 未配置时使用SDK内置webview打开
            if (PreCheck.isAnyBlankOrNull(insideStr)) {
                // A missing inside entry, like any value other than "2", opens the SDK web view.
                openWebView(activity, url, callable);
            } else {
                // 2-使用手机浏览器打开，其余使用SDK内置webview打开
                if ("2".equals(insideStr)) {
                    openBrowser(activity, url, callable);
                } else {
                    openWebView(activity, url, callable);
                }
            }
        } catch (Exception e) {
            // Reached by bad JSON, a null config map or another unexpected error. The open methods
            // catch their own failures, so this adds no second callback.
            callback("10005", "打开页面失败，请检查是否安装浏览器", callable);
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
            // SdkActivity receives the full url and a layout name through extras.
            bundle.putString("layout", "lt_custom_webview");
            Intent intent = new Intent();
            intent.setClass(activity, SdkActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
            // Success is reported as soon as startActivity returns, before the page has loaded.
            callback("1", "打开页面成功", callable);
        } catch (Exception e) {
            callback("10006", "打开页面异常", callable);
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
            // NEW_TASK starts the browser in its own task instead of stacking it on the game's.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            callback("1", "打开页面成功", callable);
        } catch (Exception e2) {

            // Reached when no activity handles the VIEW intent. It shares code 10006 with a web
            // view failure.
            callback("10006", "找不到默认浏览器，请前往安装或设置默认浏览器后再重试~", callable);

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
            BaseUtil.logDebugMsg(TAG, "AutoLoginWeb：" + message);
            // The payload has only status and message, e.g. {"status":"1","message":...}. Unlike
            // JumpOthersHelper it uses the key "message" and has no result field.
            callable.call(JsonUtil.getInstance().toJson(pMap));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
