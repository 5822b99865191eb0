/*
 * Opens another app or a link for the game. A single instance reads the "openOtherApp" plugin
 * config once. jumpOthers then lets method, url, packageName and classUrl from the JSON params
 * override that config for the current call only. The method value picks the route: "browser"
 * views the url, "app" starts a named activity or the package's launch intent, and anything else
 * views the url as a generic link. getInstance(activity) stores the Activity in a static field, so
 * it must run before jumpOthers. A closed feature or a failed jump is reported through notifyGame
 * as JSON.
 */
package com.pritatix.sdk.business.jumpothers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PreCheck;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 跳转第三方应用帮助类
 *
 */
public class JumpOthersHelper {
    private static final String TAG = "com.pritatix.sdk.jumpothers";
    /**
     * Shared by every caller of the singleton. Each getInstance call replaces it, so a jump always
     * starts from the Activity passed most recently.
     */
    private static Activity mActivity;
    /**
     * Defaults to open. Only the exact value "0" closes the feature; any other non-blank value,
     * such as "2", leaves jumps enabled.
     */
    private String mIsOpen = "1";
    private String mMethod;
    private String mUrl;
    private String mPackageName;
    private String mClassUrl;

    /**
     * Runs once, on the first getInstance call, through the holder class, so later config changes
     * are not picked up. If reading throws, mIsOpen stays "1", fields not yet reached stay null,
     * and the error is only logged.
     */
    private JumpOthersHelper() {
        try {
            // 获取插件配置
            Map<String, Object> config = SdkConfigManager.getInstanse()
                    .getPlugConfig("openOtherApp");
            // 是否开放,1-开放 0-不开放
            String isOpen = String.valueOf(config.get("isOpen"));
            if (!PreCheck.isAnyBlankOrNull(isOpen)) {
                mIsOpen = isOpen;
            }
            // 跳转方式
            mMethod = String.valueOf(config.get("method"));
            // 链接地址
            mUrl = String.valueOf(config.get("url"));
            // app包名
            mPackageName = String.valueOf(config.get("packageName"));
            // APP类目路径，完整url
            mClassUrl = String.valueOf(config.get("classUrl"));

            // 打印
            BaseUtil.logDebugMsg(TAG, "初始化跳转第三方App插件完成 \n"
                    + "isOpen：" + mIsOpen + "，\n"
                    + "method：" + mMethod + "，\n"
                    + "url" + mUrl + "，\n"
                    + "packageName：" + mPackageName + "，\n"
                    + "classUrl：" + mClassUrl);
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(TAG, "初始化跳转第三方App插件异常");
        }
    }

    /**
     * The JVM builds INSTANCE when this holder is first used, which gives one shared instance
     * without explicit locking.
     */
    private static class JumpOthersHolder {
        private static final JumpOthersHelper INSTANCE = new JumpOthersHelper();
    }

    /**
     * 获取实例
     */
    public static JumpOthersHelper getInstance(Activity activity) {
        mActivity = activity;
        return JumpOthersHolder.INSTANCE;
    }

    /**
     * 跳转第三方APP
     */
    public void jumpOthers(String params, Callable callable) {
        BaseUtil.logDebugMsg(TAG, "研发传入参数：" + params);
        try {
            // 是否开放,1-开放 0-不开放
            if (mIsOpen.equals("0")) {
                // 调用通知方法获取上层指定方法，并回调
                notifyGame("0", "功能暂未开放", callable);
                // Status "0" is the only report for a closed feature. A jump that succeeds sends
                // no callback; only the failure path below calls back.
                return;
            }
            // 研发传入只用于本次跳转，插件配置保持不变
            String mMethod = this.mMethod, mUrl = this.mUrl, mPackageName = this.mPackageName, mClassUrl = this.mClassUrl;
            // 解析Json
            Map<String, Object> map = JsonUtil.getInstance()
                    .fromJson(params, Map.class);
            // 跳转方式
            String method = String.valueOf(map.get("method"));

            // 链接地址
            String url = String.valueOf(map.get("url"));
            // 如果研发传入不为空
            if (!PreCheck.isAnyBlankOrNull(method)) {
                // 则继续使用研发传入
                mMethod = method;
            }
            // 如果研发传入不为空
            if (!PreCheck.isAnyBlankOrNull(url)) {
                // 则继续使用研发传入
                mUrl = url;
            }

            // 如果是浏览器
            if (mMethod.equals("browser")) {
                // 处理加载流程
                Uri uri = Uri.parse(mUrl);
                // Example: params {"method":"browser","url":U} override the configured method and
                // url, so U is viewed even when the config names a different route.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mActivity.startActivity(intent);
                return;
            }
            // 如果不是浏览器，那就是app跳转，跳转APP分为两种情况：
            // 1-跳转到应用的主界面
            // 2-跳转到应用的指定Activity
            else if (mMethod.equals("app")) {
                // Package and class overrides are read only on the app route; the browser and
                // default routes ignore them.
                String packageName = String.valueOf(map.get("packageName"));
                String classUrl = String.valueOf(map.get("classUrl"));
                // 如果研发传入不为空
                if (!PreCheck.isAnyBlankOrNull(packageName)) {
                    // 则继续使用研发传入
                    mPackageName = packageName;
                }
                // 如果研发传入不为空
                if (!PreCheck.isAnyBlankOrNull(classUrl)) {
                    // 则继续使用研发传入
                    mClassUrl = classUrl;
                }
                PackageManager mPackageManager = mActivity.getPackageManager();
                // 打开应用
                Intent intent = new Intent();
                // 如果跳转到应用的指定Activity
                if (!PreCheck.isAnyBlankOrNull(mClassUrl)) {
                    // A non-blank class name, from config or params, makes an explicit intent for
                    // that package and class. Example: params {"packageName":"a.b"} with a blank
                    // configured classUrl fall to the launch intent of a.b instead.
                    ComponentName componentName = new ComponentName(
                            mPackageName, mClassUrl);
                    intent.setComponent(componentName);
                }
                // 如果跳转到应用的主界面
                else {
                    // 打开要跳转的APP
                    intent = mPackageManager.getLaunchIntentForPackage(mPackageName);
                }
                // 跳转
                mActivity.startActivity(intent);
            }
            // 其他方式，按链接跳转
            else {
                // Any method other than "browser" or "app" ends here, including one missing from
                // both params and config, and views the url with the default category.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse(mUrl));
                BaseUtil.logDebugMsg(TAG, "跳转链接：" + mUrl);
                mActivity.startActivity(intent);
            }
        } catch (Exception e) {
            // Any failure on the way ends here with status "2", whether it comes from JSON
            // parsing, a null Activity or no app that can handle the intent.
            e.printStackTrace();
            // 调用通知方法获取上层指定方法，并回调
            notifyGame("2", "跳转失败，请您先安装此应用", callable);
        }
    }

    /**
     * 调用通知方法获取上层指定方法，并回调
     *
     * @param status   状态
     * @param callback 游戏回调实例，回调给研发
     */
    public void notifyGame(String status, String msg,
                           Callable<Object> callback) {
        try {
            // ConcurrentHashMap rejects null values, so a null status or msg throws here. The
            // outer catch then sends status "-5" instead.
            Map<String, Object> map = new ConcurrentHashMap<String, Object>();
            map.put("status", status);
            map.put("msg", msg);
            map.put("result", "");
            if (callback != null) {
                try {
                    // The payload holds status, msg and an empty result. An exception thrown by
                    // the callback is swallowed here, so it never triggers the "-5" report.
                    callback.call(new Gson().toJson(map));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 封装
            Map<String, Object> paramsMap = new ConcurrentHashMap<String, Object>();
            paramsMap.put("status", "-5");
            paramsMap.put("result", "");
            paramsMap.put("msg", "回调异常，数据解析失败");
            if (callback != null) {
                try {
                    callback.call(new Gson().toJson(paramsMap));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

}
