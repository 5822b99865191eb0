/*
 * Forwards network-check requests to a tool plugin fetched by name from PlugManager and cached in
 * a static field shared by both check methods. checkAll packs the target url and log text into a
 * JSON command and hands the caller's callback to the plugin. When the plugin is missing or the
 * call throws, notifyGame sends that callback a JSON status message instead. baseCheck starts a
 * base check whose success is remembered in a static flag, so it is skipped once it has succeeded.
 */
package com.pritatix.sdk.plug.helper;

import android.content.Context;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;

import org.json.JSONObject;

public class AliNetworkHelper {

    public static String TAG = "com.pritatix.sdk.alinetworkhelper";

    private static ToolPlug mAliNetwork;
    /**
     * Set only when the plugin reports status "1" for a base check, so a failed or unparsable base
     * check is tried again on the next call.
     */
    private static boolean hasBaseCheck = false;

    public AliNetworkHelper() {
        // The flag is static, so building an instance clears it for every caller; the holder
        // builds its single instance on the first getInstance call.
        hasBaseCheck = false;
    }

    public static AliNetworkHelper getInstance() {
        return AliNetworkHolder.INSTANCE;
    }

    private static class AliNetworkHolder {
        private static final AliNetworkHelper INSTANCE = new AliNetworkHelper();
    }

    /**
     * 网络检测
     */
    public static void checkAll(Context context, String url, String logInfo, Callable callable) {
        try {
            // 插件开启状态检测
            if (null == mAliNetwork) {
                // The plugin is looked up once and kept; a null result leads to another lookup on
                // the next call.
                mAliNetwork = PlugManager.getInstance().getToolPlug("AliNetwork", context);
            }
            if (null == mAliNetwork) {
                BaseUtil.logDebugMsg(TAG, "未配置阿里网络检测插件");
                notifyGame(BaseConstantUtil.START_PLUG_NULL,
                        "checkAll",
                        "",
                        "未配置阿里网络检测插件",
                        callable);
                // The callback has already received START_PLUG_NULL here, so nothing is sent to a
                // plugin.
                return;
            }
            JSONObject _js = new JSONObject();
            _js.put("method", "checkAll");
            _js.put("url", url);
            _js.put("log", logInfo);
            // 调用网络检测插件
            mAliNetwork.start(context, callable, _js.toString());
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, whether from building the JSON or from the plugin's start, reaches
            // the caller as status "-1".
            notifyGame("-1",
                    "checkAll",
                    "",
                    "调用网络检测插件异常",
                    callable);
        }
    }

    /**
     * 基准网络检测
     */
    public static void baseCheck(Context context) {
        try {
            if (hasBaseCheck) {
                BaseUtil.logDebugMsg(TAG, "已执行过基准网络检测");
                return;
            }
            // 插件开启状态检测
            if (null == mAliNetwork) {
                mAliNetwork = PlugManager.getInstance().getToolPlug("AliNetwork", context);
            }
            if (null == mAliNetwork) {
                BaseUtil.logDebugMsg(TAG, "未配置阿里网络检测插件");
                return;
            }
            JSONObject _js = new JSONObject();
            _js.put("method", "baseCheck");
            // The base check uses its own callback, so callers of baseCheck get no result and see
            // only log output.
            mAliNetwork.start(context, new Callable<Object>() {
                @Override
                public void call(Object result) {
                    if (null != result) {
                        try {
                            BaseUtil.logDebugMsg(TAG, "基准检测返回结果：" + result);

                            // Expects a JSON object string such as {"status":"1"}; any other
                            // status or a parse failure leaves the flag false.
                            JSONObject js = new JSONObject(String.valueOf(result));
                            if ("1".equals(js.getString("status"))) {
                                hasBaseCheck = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, _js.toString());
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logDebugMsg(TAG, "调用网络检测插件异常");
        }
    }

    public static void notifyGame(String status, String method, String result, String msg, Callable callable) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", status);
            jsonObject.put("method", method);
            jsonObject.put("result", result);
            jsonObject.put("msg", msg);
            if (null != callable) {
                // Sends a string such as
                // {"status":"-1","method":"checkAll","result":"","msg":"..."}; with a null
                // callable the message is built but not delivered.
                callable.call(jsonObject.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
