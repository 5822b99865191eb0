/*
 * Singleton that obtains and reports an anti-fraud device fingerprint through an optional
 * "NeDevice" tool plugin. The getDyDevice path returns a cached device id from preferences, or
 * asks the plugin for a token, exchanges it at the log monitor server, and caches the id it gets
 * back. The reportYdDeviceId path fetches a fresh token, posts it with account, game and MAC
 * details, and records the date per sid so that a sid reports at most once per successful day.
 * Both paths share the lazily looked-up plugin and the same server endpoint.
 */
package com.pritatix.sdk.plug;

import android.content.Context;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SdkConstant;
import com.pritatix.sdk.bean.NewBaseBean2;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * SDK易盾指纹集成工具类
 */
public class NeDeviceSdkHelper {
    private static final String TAG = "com.pritatix.sdk.NeDevice";
    //服务端易盾设备接口
    private static final String GET_YIDUN_DEVICE_URL = "/yidun_device_log/report";

    /**
     * Plugin lookup result cached across calls. It stays null, and lookup is retried on the next
     * call, while no "NeDevice" plugin is configured.
     */
    private static ToolPlug neDevice;
    //本地缓存易盾deviceid的key
    private static final String LOCAL_DEVICE_KEY = "local_device_key";

    private String mGame;
    private String mChannel;
    private String mMac;
    private String mSdkVersion;
    /**
     * Empty until setDyDeviceId's callback stores a value. With a cached id that callback runs
     * synchronously, otherwise it runs after the network reply.
     */
    private String mYdDeviceId = "";

    /**
     * Holder idiom: the JVM initializes INSTANCE on the first getInstanse call, which makes
     * creation lazy and thread-safe.
     */
    private static class NeDeviceSdkHolder {
        private static final NeDeviceSdkHelper INSTANCE = new NeDeviceSdkHelper();
    }

    public static NeDeviceSdkHelper getInstanse() {
        return NeDeviceSdkHolder.INSTANCE;
    }

    /**
     * Fire-and-forget entry point. An empty result is stored as well, since String.valueOf turns
     * "" into "".
     */
    public void setDyDeviceId(Context context) {
        getInstanse().getDyDevice(context, new Callable() {
            @Override
            public void call(Object result) {
                String ydDeviceId = String.valueOf(result);
                BaseUtil.logDebugMsg(TAG, "初始化设置易盾deviceid：" + ydDeviceId);
                setYdDeviceId(ydDeviceId);
            }
        });
    }
    private void getDyDevice(final Context context, final Callable callable){
        try {
            // A non-blank cached id short-circuits the whole plugin and network path.
            String localDeviceId = String.valueOf(SharedPreferencesUtil.get(context, LOCAL_DEVICE_KEY, ""));
            if (!PreCheck.isAnyBlankOrNull(localDeviceId)) {
                BaseUtil.logDebugMsg(TAG, "获取本地易盾设备id："+ localDeviceId);
                callable.call(localDeviceId);
                return;
            }
            BaseUtil.logDebugMsg(TAG, "获取新易盾设备id");
            // Later checks rely on neDevice, so lookup is attempted only while it is still null.
            if(neDevice == null){
                neDevice = PlugManager.getInstance().getToolPlug("NeDevice", context);
            }

            if(neDevice == null){
                BaseUtil.logDebugMsg(TAG, "未配置易盾指纹插件");
                callable.call("");
                return;
            }
            // The plugin reports a JSON string with "code" and "msg". Code "1" means msg holds the
            // token, and every other code yields an empty id.
            neDevice.start(context, new Callable<Object>(){
                @Override
                public void call(Object obj) {
                    try {
                        String result = String.valueOf(obj);
                        Map map = JsonUtil.getInstance().fromJson(result, Map.class);
                        String code = (String) map.get("code");
                        if("1".equals(code)){
                            String token = (String) map.get("msg");
                            BaseUtil.logDebugMsg(TAG, "易盾指纹插件获取的token为："+ token);
                            getDeviceId(context,  token, callable);
                        }else{
                            callable.call("");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        callable.call("");
                    }

                }
            },"");
        }catch (Exception e){
            e.printStackTrace();
            callable.call("");
        }
    }

    /**
     * 根据token获取deviceId
     */
    private void getDeviceId(final Context context, String token, final Callable callable){
        Map<String, Object> map = new HashMap<>();
        Date date = new Date();
        String createDate = DateUtil.getTimeFormat(date, "yyyy-MM-dd HH:mm:ss");
        // 生成签名
        String sign = MD5Util.getMD5(SdkConstant.G_2 + createDate).toLowerCase();
        // The token is passed through AesUtil.transStr before sending, and the same transform is
        // used when reporting.
        String yToken = AesUtil.transStr(token);
        map.put("token", yToken);
        map.put("createDate", createDate);
        map.put("sign", sign);
        Gson gson = JsonUtil.getInstance();
        String params = gson.toJson(map);
        String url = SdkConfigManager.getInstanse().getLogmonitorUrl() + GET_YIDUN_DEVICE_URL;
        HttpUtils.asyncPost(url, "params=" + params, new Callable<String>() {
            @Override
            public void call(String result) {
                try {
                    // A null result makes contains throw inside the try, so the catch below still
                    // hands the callback an empty string.
                    if(result.contains("您当前网络不佳，请稍后再试")){
                        BaseUtil.logDebugMsg(TAG, "获取服务端易盾设备id超时");
                        callable.call("");
                        return;
                    }
                    NewBaseBean2 baseBean = JsonUtil.getInstance().fromJson(result, NewBaseBean2.class);
                    if(baseBean == null){
                        BaseUtil.logDebugMsg(TAG, "获取服务端易盾设备id解析数据失败");
                        callable.call("");
                        return;
                    }
                    if("success".equals(baseBean.getStatus())){
                        Map map = (Map) baseBean.getData();
                        // The server's data is read as a map, and deviceId is converted with
                        // String.valueOf.
                        String deviceId = String.valueOf(map.get("deviceId"));

                        if(!PreCheck.isAnyBlankOrNull(deviceId)) {
                            callable.call(deviceId);
                            //存储到本地
                            SharedPreferencesUtil.put(context, LOCAL_DEVICE_KEY, deviceId);
                            BaseUtil.logDebugMsg(TAG, "获取服务端易盾设备id成功，并保存到本地："+ deviceId);
                        }else{
                            BaseUtil.logDebugMsg(TAG, "获取服务端易盾设备id返回空");
                            callable.call("");
                        }
                    }else{
                        BaseUtil.logDebugMsg(TAG, "获取服务端易盾设备id失败:"+ baseBean.getMessage());
                        callable.call("");
                    }

                }catch (Exception e){
                    BaseUtil.logDebugMsg(TAG, "获取服务端易盾设备id出现异常");
                    callable.call("");
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 上报易盾设备信息，一个sid当天只上报一次
     */
    public void reportYdDeviceId(final Context context, final String sid, final String username){
        try {
            // The sid doubles as the preference key for its last report date, so a blank sid
            // cannot be tracked and is rejected.
            if(PreCheck.isAnyBlankOrNull(sid)){
                BaseUtil.logDebugMsg(TAG, "上报易盾指纹设备信息sid为空");
                return;
            }
            // The value is the compact date string written after a successful report. If it equals
            // today's compact date, the report is skipped.
            String yyyyMMdd = String.valueOf(SharedPreferencesUtil.get(context, sid, ""));
            if(!PreCheck.isAnyBlankOrNull(yyyyMMdd)){
                BaseUtil.logDebugMsg(TAG, "该sid本地有上报易盾设备记录："+ yyyyMMdd);
                String nowDate = DateUtil.getDateStrCompact(new Date());
                if(nowDate.equals(yyyyMMdd)){
                    BaseUtil.logDebugMsg(TAG, "该sid当天有上报易盾设备信息的记录");
                    return;
                }
            }
            BaseUtil.logDebugMsg(TAG, "开始上报易盾设备信息");
            if(neDevice == null){
                neDevice = PlugManager.getInstance().getToolPlug("NeDevice", context);
            }

            if(neDevice == null){
                BaseUtil.logDebugMsg(TAG, "未配置易盾指纹插件");
                return;
            }
            // Unlike getDyDevice, a failed token fetch still reports, sending an empty token plus
            // the plugin's msg for context.
            neDevice.start(context, new Callable<Object>(){
                @Override
                public void call(Object obj) {
                    try {
                        String result = String.valueOf(obj);
                        Map map = JsonUtil.getInstance().fromJson(result, Map.class);
                        String code = (String) map.get("code");
                        String msg = (String) map.get("msg");
                        String token = "";
                        if("1".equals(code)){
                            token = msg;
                            BaseUtil.logDebugMsg(TAG, "易盾指纹插件获取的token为："+ token);
                        }else{
                            BaseUtil.logDebugMsg(TAG, "易盾指纹插件获取token失败");
                        }
                        // A JSON or cast error above skips reporting, and no date is stored.
                        reportYdDevice(context, token, sid, username, msg);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            },"");
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void  reportYdDevice(final Context context, final String ydToken, final String sid, String username, String msg){
        try {
            Map<String, Object> map = new HashMap<>();
            Map<String, Object> extendMap = new HashMap<>();
            Date date = new Date();
            String createDate = DateUtil.getTimeFormat(date, "yyyy-MM-dd HH:mm:ss");
            // 生成签名
            String sign = MD5Util.getMD5(SdkConstant.G_2 + createDate).toLowerCase();

            // Each cached field is filled only while blank, so values read once are reused by
            // later reports on this singleton.
            if(PreCheck.isAnyBlankOrNull(mGame)){
                mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
            }
            if(PreCheck.isAnyBlankOrNull(mChannel)){
                mChannel = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
            }
            if(PreCheck.isAnyBlankOrNull(mMac)){
                mMac = AesUtil.aesEncrypt(PhoneUtil.getWdMac(context));
            }
            if(PreCheck.isAnyBlankOrNull(mSdkVersion)){
                mSdkVersion = PropertiesUtil.getPropertiesValue(PropertiesUtil.SDK_VERSION_NAME);
            }
            map.put("createDate", createDate);
            map.put("sign", sign);
            // accountName is the channel and sid joined without a separator. For example, channel
            // "abc" with sid "123" gives "abc123".
            map.put("accountName", mChannel+sid);
            map.put("gameCode", mGame);
            map.put("channel", mChannel);
            if(!PreCheck.isAnyBlankOrNull(username)) {
                String aesUserName = AesUtil.aesEncrypt(username);
                map.put("username", aesUserName);
            }
            // A blank token is sent as an empty string, and the plugin message goes into extend
            // instead.
            if(PreCheck.isAnyBlankOrNull(ydToken)) {
                map.put("token", "");
                extendMap.put("msg", msg);
            }else{
                String yToken = AesUtil.transStr(ydToken);
                map.put("token", yToken);
            }


            extendMap.put("encode", "1");
            extendMap.put("mac", mMac);
            extendMap.put("sdkVersion", mSdkVersion);

            // extend is serialized separately and stored as a JSON string inside the outer map.
            map.put("extend", JsonUtil.getInstance().toJson(extendMap));

            Gson gson = JsonUtil.getInstance();
            String params = gson.toJson(map);
            params = "params=" + params;
            String url = SdkConfigManager.getInstanse().getLogmonitorUrl() + GET_YIDUN_DEVICE_URL;
            HttpUtils.asyncPost(url, params, new Callable<String>() {

                @Override
                public void call(String result) {
                    try {
                        if(result.contains("您当前网络不佳，请稍后再试")){
                            BaseUtil.logDebugMsg(TAG, "上报服务端易盾设备信息超时");
                            return;
                        }
                        NewBaseBean2 baseBean = JsonUtil.getInstance().fromJson(result, NewBaseBean2.class);
                        if(baseBean == null){
                            BaseUtil.logDebugMsg(TAG, "上报服务端易盾设备信息解析数据失败");
                            return;
                        }
                        if("success".equals(baseBean.getStatus())){
                            String nowDate = DateUtil.getDateStrCompact(new Date());
                            // Today's compact date is stored under the sid only on success, which
                            // is what the daily check at the top of reportYdDeviceId reads.
                            SharedPreferencesUtil.put(context, sid, nowDate);
                            BaseUtil.logDebugMsg(TAG, "上报服务端易盾设备信息成功"+ sid + "：" + nowDate);
                        }else{
                            BaseUtil.logDebugMsg(TAG, "上报服务端易盾设备信息失败:"+ baseBean.getMessage());
                        }

                    }catch (Exception e){
                        BaseUtil.logDebugMsg(TAG, "上报服务端易盾设备信息出现异常");
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Returns "" until setDyDeviceId has delivered a result.
     */
    public String getYdDeviceId() {
        return mYdDeviceId;
    }

    public void setYdDeviceId(String mYdDeviceId) {
        this.mYdDeviceId = mYdDeviceId;
    }

}
