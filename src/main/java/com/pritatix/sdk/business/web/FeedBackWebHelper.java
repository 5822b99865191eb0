/*
 * Opens the web version of the feedback form in an external app through a VIEW intent. The
 * player's identity and a daily MD5 token are passed as query parameters, and a Callable is told
 * the result as a JSON string of status and message. The page URL, game and channel are read once,
 * when the singleton is built.
 */
package com.pritatix.sdk.business.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedBackWebHelper {

    private static final String TAG = "com.pritatix.sdk.feedback";

    private static class FeedBackHolder {
        private static final FeedBackWebHelper INSTANCE = new FeedBackWebHelper();
    }

    public static FeedBackWebHelper getInstance() {
        return FeedBackHolder.INSTANCE;
    }

    /**
     * A blank webUrl in the feedbackweb plugin config falls back to the decrypted built-in
     * constant.
     */
    public FeedBackWebHelper() {
        //获取网页的Url地址
        Map<String, Object> feedPlug = SdkConfigManager.getInstanse().getPlugConfig("feedbackweb");
        mWebUrl = String.valueOf(feedPlug.get("webUrl"));
        if (PreCheck.isAnyBlankOrNull(mWebUrl)) {
            mWebUrl = AesUtil.aesDecrypt(FEED_BACK_WEB_URL);
        }

        game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        channel = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
    }

    private String mWebUrl;


    private String game;
    private String channel;

    private static final String FEED_BACK_WEB_URL = "KwKHP3rF6ixjoMxjn%2Bz3kfibGfwmI91ssLPlkw6HUrTBOxuBoxnslmjX5zO6JwPm";

    private static final String MD5_KEY = "YOUR_MD5_KEY";

    /**
     * 显示网页问题反馈
     */
    public void showFeedBack(final Activity activity, String params, Callable callable) {
        try {

            // Blank params report 10001 and open nothing; malformed JSON throws into the catch and
            // reports 10002.
            if (PreCheck.isAnyBlankOrNull(params)) {
                callback("10001", "参数缺失", callable);
                return;
            }
            BaseUtil.logDebugMsg(TAG, "问题反馈页面提交参数：" + params);

            JSONObject jsonObject = new JSONObject(params);
            String actFlag = jsonObject.optString("actFlag");
            String roleName = jsonObject.optString("roleName");
            String sid = jsonObject.optString("userId");
            String ridStr = jsonObject.optString("rid");

            // Same token recipe as FeedBackHelper, so any change to the field order or the date
            // format has to be made in both.
            String mTime = DateUtil.getTimeFormat(new GregorianCalendar().getTime(), "yyyy-MM-dd");
            String tokenStr = MD5Util.getMd5(game + actFlag + roleName + sid + ridStr + channel + mTime +
                    MD5_KEY).toLowerCase();


            // actFlag, roleName, sid and rid are encoded with Uri.encode, while game, channel and
            // the hex token go in as they are. The query is appended after '?', so mWebUrl must
            // not already carry one.
            String requestUrl = String.format("game_type=%s&actflag=%s&role_name=%s&sid=%s&rid=%s&channel=%s&token=%s",
                    game, Uri.encode(actFlag), Uri.encode(roleName), Uri.encode(sid), Uri.encode(ridStr), channel,
                    tokenStr);
            requestUrl = mWebUrl + "?" + requestUrl;

            BaseUtil.logDebugMsg(TAG, "问题反馈页面url：" + requestUrl);
            Uri uri = Uri.parse(requestUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // startActivity throws when no app handles the VIEW intent, and the catch reports that
            // as 10002. Status 1 only means the intent was launched, not that the page loaded.
            activity.startActivity(intent);
            callback("1", "打开页面成功", callable);
        } catch (Exception e) {
            callback("10002", "打开页面失败，请检查是否安装浏览器", callable);
            e.printStackTrace();
        }
    }

    /**
     * sdk内部回调
     */
    private void callback(String status, String message, Callable<String> callable) {
        // Without a callback the result is only logged; otherwise delivery is synchronous on the
        // caller's thread.
        if (callable == null) {
            BaseUtil.logDebugMsg(TAG, "未传入回调");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("status", status);
        map.put("message", message);
        callable.call(JsonUtil.getInstance().toJson(map));
    }


}
