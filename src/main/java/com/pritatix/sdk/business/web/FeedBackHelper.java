/*
 * Submits an in-game feedback report to a configured HTTP endpoint and tells a Callable the
 * outcome as a JSON string with status and message keys. commit checks the caller's JSON, then
 * runs an AsyncTask. The task shows a progress tip and, in the background, builds a form map with
 * a daily MD5 token and up to four base64 images, then posts it. Back on the main thread, it maps
 * the reply or the failure to a status code. The endpoint, game and channel are read once, in the
 * constructor, and shared by every submission made through the singleton.
 */
package com.pritatix.sdk.business.web;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.ImageUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import java.io.File;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class FeedBackHelper {

    private static final String TAG = "com.pritatix.sdk.feedback";

    /**
     * Holder idiom: INSTANCE is built when the JVM first initializes this nested class, on the
     * first getInstance call, so the constructor's config lookups run lazily and once.
     */
    private static class FeedBackHolder {
        private static final FeedBackHelper INSTANCE = new FeedBackHelper();
    }

    public static FeedBackHelper getInstance() {
        return FeedBackHolder.INSTANCE;
    }

    /**
     * A blank commitUrl or commitApi falls back to its built-in default. The two are joined with
     * no separator at post time, which is why the default URL ends with '/' and the API path has
     * none in front.
     */
    public FeedBackHelper() {
        //获取提交的Url地址
        Map<String, Object> feedPlug = SdkConfigManager.getInstanse().getPlugConfig("feedback");
        mCommitUrl = String.valueOf(feedPlug.get("commitUrl"));
        if (PreCheck.isAnyBlankOrNull(mCommitUrl)) {
            mCommitUrl = FEED_BACK_COMMIT_URL;
        }
        //获取提交的API
        mCommitApi = String.valueOf(feedPlug.get("commitApi"));
        if (PreCheck.isAnyBlankOrNull(mCommitApi)) {
            mCommitApi = FEED_BACK_COMMIT_API;
        }

        game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        channel = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
    }

    private String mCommitUrl;
    private String mCommitApi;

    private String game;
    private String channel;

    private static final String FEED_BACK_COMMIT_URL = "https://activity.sdkvendor.example/";
    private static final String FEED_BACK_COMMIT_API = "common/feedback/index.php?act=submit";

    private static final String MD5_KEY = "YOUR_MD5_KEY";

    /**
     * Only the blank check runs on the calling thread; blank params report 70001 at once and
     * nothing is posted. An exception while creating or starting the task reports 70004.
     */
    public void commit(Activity activity, String params, Callable callable) {
        try {
            if (PreCheck.isAnyBlankOrNull(params)) {
                callback("70001", "参数缺失", callable);
                return;
            }
            BaseUtil.logDebugMsg(TAG, "问题提交参数：" + params);
            // Each call runs its task on a fresh cached thread pool, so a submission does not wait
            // behind other AsyncTasks on the default serial executor.
            new AsyncTask<Object, Integer, String>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Shown on the UI thread before the background work starts; onPostExecute
                    // dismisses it as its first step.
                    ProgressUtil.showTip(activity, "正在提交，请稍后~");
                }

                @Override
                protected String doInBackground(Object... params1) {
                    try {
                        // Malformed params throw here, and the catch below then makes the task
                        // return the empty string, reported as 70004. Missing keys become empty
                        // strings through optString.
                        JSONObject jsonObject = new JSONObject(params);
                        String actFlag = jsonObject.optString("actFlag");
                        String roleName = jsonObject.optString("roleName");
                        String sid = jsonObject.optString("userId");
                        String ridStr = jsonObject.optString("rid");

                        Map<String, String> requetMap = new HashMap<>();
                        requetMap.put("game_type", game);
                        requetMap.put("channel", channel);
                        requetMap.put("actflag", actFlag);
                        requetMap.put("role_name", roleName);
                        requetMap.put("sid", sid);
                        requetMap.put("rid", ridStr);

                        // The token is the lowercase MD5 of game, actFlag, roleName, sid, rid,
                        // channel, the local date as yyyy-MM-dd and the key, in that order.
                        // FeedBackWebHelper builds the same string, so the order and date format
                        // must stay in step there. Because the date is part of it, the token
                        // changes at local midnight.
                        String mTime = DateUtil.getTimeFormat(new GregorianCalendar().getTime(), "yyyy-MM-dd");
                        String tokenStr = MD5Util.getMd5(game + actFlag + roleName + sid + ridStr + channel + mTime +
                                MD5_KEY).toLowerCase();

                        requetMap.put("token", tokenStr);

                        requetMap.put("type", jsonObject.optString("type"));
                        requetMap.put("content", jsonObject.optString("content"));

                        // All four image slots are handled alike: a non-empty value goes through
                        // dealImage. If that returns the empty string, the key is left out and the
                        // report is still sent without that image.
                        String image1Src = jsonObject.optString("image1");
                        if (!PreCheck.isAnyBlankOrNull(image1Src)) {
                            BaseUtil.logDebugMsg(TAG, "处理前图片：" + image1Src);
                            image1Src = dealImage(activity, image1Src);
                            BaseUtil.logDebugMsg(TAG, "处理前图片：" + image1Src);
                            if (!PreCheck.isAnyBlankOrNull(image1Src))
                                requetMap.put("image1", image1Src);
                        }

                        String image2Src = jsonObject.optString("image2");
                        if (!PreCheck.isAnyBlankOrNull(image2Src)) {
                            BaseUtil.logDebugMsg(TAG, "处理前图片：" + image2Src);
                            image2Src = dealImage(activity, image2Src);
                            BaseUtil.logDebugMsg(TAG, "处理前图片：" + image2Src);
                            if (!PreCheck.isAnyBlankOrNull(image2Src))
                                requetMap.put("image2", image2Src);
                        }

                        String image3Src = jsonObject.optString("image3");
                        if (!PreCheck.isAnyBlankOrNull(image3Src)) {
                            BaseUtil.logDebugMsg(TAG, "处理前图片：" + image3Src);
                            image3Src = dealImage(activity, image3Src);
                            BaseUtil.logDebugMsg(TAG, "处理前图片：" + image3Src);
                            if (!PreCheck.isAnyBlankOrNull(image3Src))
                                requetMap.put("image3", image3Src);
                        }

                        String image4Src = jsonObject.optString("image4");
                        if (!PreCheck.isAnyBlankOrNull(image4Src)) {
                            BaseUtil.logDebugMsg(TAG, "处理前图片：" + image4Src);
                            image4Src = dealImage(activity, image4Src);
                            BaseUtil.logDebugMsg(TAG, "处理前图片：" + image4Src);
                            if (!PreCheck.isAnyBlankOrNull(image4Src))
                                requetMap.put("image4", image4Src);
                        }

                        return HttpUtils.post(mCommitUrl + mCommitApi, requetMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return "";
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    try {
                        ProgressUtil.dismiss();
                        // 请求准备失败（参数解析、图片处理）时为空串；网络失败时 post 返回 null
                        if ("".equals(result)) {
                            callback("70004", "提交异常", callable);
                            return;
                        }
                        // A blank reply, or one containing the network-error text, is reported as
                        // 30002 before any JSON parsing is tried.
                        if (PreCheck.isAnyBlankOrNull(result) || result.contains("您当前网络不佳，请稍后再试")) {
                            callback("30002", "网络异常，请稍后再试~", callable);
                            return;
                        }

                        BaseUtil.logDebugMsg(TAG, "提交问题反馈服务端返回：" + result);
                        JSONObject jsonObject = new JSONObject(result);
                        // getString throws when status is missing or the body is not JSON, and the
                        // catch reports that as 70005. A status of "1" is success; any other
                        // server status is passed through with the server's message, or with the
                        // default retry text if that message is blank.
                        String status = jsonObject.getString("status");
                        if ("1".equals(status)) {
                            callback("1", "提交成功", callable);
                        } else {
                            String msg = jsonObject.optString("message");
                            if (PreCheck.isAnyBlankOrNull(msg))
                                msg = "提交失败，请重试~";
                            callback(status, msg, callable);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback("70005", "提交异常", callable);
                    }
                }
            }.executeOnExecutor(Executors.newCachedThreadPool());
        } catch (Exception e) {
            callback("70004", "提交异常", callable);
            e.printStackTrace();
        }
    }

    /**
     * sdk内部回调
     */
    private void callback(String status, String message, Callable<String> callable) {
        // With no callback the result is only logged. The call runs on whichever thread invokes
        // it: the main thread from onPostExecute, or the caller's thread for 70001 and the outer
        // 70004.
        if (callable == null) {
            BaseUtil.logDebugMsg(TAG, "为传入回调");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("status", status);
        map.put("message", message);
        callable.call(JsonUtil.getInstance().toJson(map));
    }

    private void handleCallback(Activity activity, final String status, final String message, final Callable<String> callable) {
        if (callable == null) {
            BaseUtil.logDebugMsg(TAG, "为传入回调");
            return;
        }
        // Unlike callback, this posts delivery to the activity's UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("status", status);
                map.put("message", message);
                callable.call(JsonUtil.getInstance().toJson(map));
            }
        });
    }

    /**
     * Returns the image as a data URI, or the empty string if decoding or compression fails. A
     * bitmap whose size is under 1024 * 1000 = 1,024,000 keeps its original base64 unchanged; a
     * size of 800,000, for example, skips compression entirely.
     */
    private String dealImage(Activity activity, String imagePath) {
        try {
            Bitmap mBitmap = ImageUtils.base64ToBitmap(imagePath);
            BaseUtil.logDebugMsg(TAG, "图片大小为：" + ImageUtils.getBitmapSize(mBitmap));
            if (ImageUtils.getBitmapSize(mBitmap) < 1024 * 1000) {
                return "data:image/png;base64," + imagePath;
            }

            String tmpPath = activity.getFileStreamPath(BaseConstantUtil.PRITATIX_FILE_PATH).getPath() + File.separator +
                    "tempImage";

            String timeStamp = String.valueOf(new Date().getTime());

            String tmpImagePath = tmpPath + File.separator + timeStamp + ".png";

            //压缩图片
            boolean isCompressSuccess = ImageUtils.compressBitmap(mBitmap, 1 * 1024, tmpImagePath);

            if (isCompressSuccess) {
                Bitmap newBitmap = BitmapFactory.decodeFile(tmpImagePath);
                new File(tmpImagePath).delete();
                String img = ImageUtils.bitmapToString(newBitmap);
                return "data:image/png;base64," + img;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also reached when compression reports failure, so the caller drops that image.
        return "";
    }
}
