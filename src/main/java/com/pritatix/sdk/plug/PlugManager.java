package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IOnLoginListener;
import com.pritatix.sdk.plug.base.PlugBase;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 插件管理：插件名称来自 pritatix.properties 的 plugs（逗号分隔），
 * 类名为 com.pritatix.sdk.plug.名称。同时分发登录、注销和 Activity 生命周期事件。
 */
public class PlugManager {

    private static final String PLUG_PACKAGE = "com.pritatix.sdk.plug.";

    private static volatile PlugManager mInstance;

    private Activity mActivity;
    private List<String> mPlugNames;
    private final Map<String, PlugBase> mPlugs = new LinkedHashMap<>();
    private final List<IOnLoginListener> mLoginListeners = new ArrayList<>();
    private final List<IActivityActionListener> mActivityListeners = new ArrayList<>();

    /**
     * 插件的 Activity 生命周期监听
     */
    public interface IActivityActionListener {
        void onStart();

        void onPause();

        void onResume();

        void onStop();

        void onDestroy();

        /**
         * @return true 表示已处理该 intent
         */
        boolean onNewIntent(Intent intent);

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public static PlugManager getInstance() {
        if (mInstance == null) {
            synchronized (PlugManager.class) {
                if (mInstance == null) {
                    mInstance = new PlugManager();
                }
            }
        }
        return mInstance;
    }

    private PlugManager() {
    }

    /**
     * 配置的插件名称，读取到 plugs 配置后不再重复读取
     */
    private synchronized List<String> getPlugNames() {
        if (mPlugNames == null) {
            String[] plugs = PropertiesUtil.getPropertiesValues("plugs", ",");
            if (plugs == null) {
                return new ArrayList<>();
            }
            mPlugNames = new ArrayList<>();
            for (String plug : plugs) {
                if (plug.length() > 0) {
                    mPlugNames.add(plug);
                }
            }
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "配置的插件：" + mPlugNames);
        }
        return mPlugNames;
    }

    /**
     * SDK 初始化（配置获取完成后）：先通过 MdidSdk 获取 OAID，再初始化数数上报，
     * 然后创建并初始化其他配置的插件（如 LogMonitor 激活上报、Sobot）
     */
    public void init(Activity activity) {
        mActivity = activity;
        ToolPlug mdidSdk = getToolPlug("MdidSdk", activity);
        if (mdidSdk != null) {
            mdidSdk.start(activity, new Callable<Object>() {
                @Override
                public void call(Object result) {
                    if (result instanceof Map) {
                        Object oaid = ((Map) result).get("oaid");
                        SdkConfigManager.getInstanse().setOaid(oaid == null ? "" : String.valueOf(oaid));
                    }
                }
            }, null);
        }
        ShushuLogHelper.getInstance().initShushu(activity);
        for (String name : getPlugNames()) {
            getPlug(name, activity);
        }
    }

    /**
     * 插件是否在 plugs 中配置
     */
    public boolean isPlugSupport(String plugName) {
        return plugName != null && getPlugNames().contains(plugName);
    }

    /**
     * 获取工具插件，首次获取时创建并初始化
     *
     * @return 未配置或不是工具插件时返回 null
     */
    public ToolPlug getToolPlug(String plugName, Context context) {
        PlugBase plug = getPlug(plugName, context);
        if (plug instanceof ToolPlug) {
            return (ToolPlug) plug;
        }
        return null;
    }

    private synchronized PlugBase getPlug(String plugName, Context context) {
        if (!isPlugSupport(plugName)) {
            return null;
        }
        PlugBase plug = mPlugs.get(plugName);
        if (plug != null) {
            return plug;
        }
        try {
            plug = (PlugBase) Class.forName(PLUG_PACKAGE + plugName).newInstance();
        } catch (Throwable e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "插件 " + plugName + " 不存在：" + e);
            return null;
        }
        // 初始化失败的插件仍然保留，调用方会根据插件配置决定是否使用
        mPlugs.put(plugName, plug);
        try {
            plug.initOnApplication(context.getApplicationContext());
            plug.init(context);
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "插件 " + plugName + " 初始化完成");
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "插件 " + plugName + " 初始化异常：" + e);
        }
        return plug;
    }

    public void registerLoginListener(IOnLoginListener listener) {
        if (listener != null && !mLoginListeners.contains(listener)) {
            mLoginListeners.add(listener);
        }
    }

    public void registerActivityActionListener(IActivityActionListener listener) {
        if (listener != null && !mActivityListeners.contains(listener)) {
            mActivityListeners.add(listener);
        }
    }

    /**
     * 事件上报，无回调
     */
    public void eventReport(String plugName, String eventKey, String value) {
        eventReport(plugName, eventKey, value, null);
    }

    /**
     * 事件上报：ShushuLog 交给数数上报，其他名称回调 START_PLUG_NULL
     */
    public void eventReport(String plugName, String eventKey, String value, Callable<Object> callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "eventReport " + plugName + "：" + eventKey + " " + value);
        if ("ShushuLog".equals(plugName)) {
            ShushuLogHelper.getInstance().gameReport(mActivity, eventKey, value, callback);
            return;
        }
        BaseUtil.logErrorMsg(ConstantUtil.TAG, "不支持的上报插件：" + plugName);
        if (callback != null) {
            callback.call(BaseConstantUtil.START_PLUG_NULL);
        }
    }

    /**
     * 新用户注册
     *
     * @param userJson 用户信息
     */
    public void register(String userJson) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "新用户注册，通知插件");
    }

    /**
     * 登录成功，通知插件
     */
    public void login(String data) {
        for (IOnLoginListener listener : new ArrayList<>(mLoginListeners)) {
            listener.onLogin(data);
        }
    }

    /**
     * 注销成功，通知插件
     */
    public void logout(String data) {
        for (IOnLoginListener listener : new ArrayList<>(mLoginListeners)) {
            listener.onLogout(data);
        }
    }

    public void onStart() {
        for (IActivityActionListener listener : new ArrayList<>(mActivityListeners)) {
            listener.onStart();
        }
    }

    public void onPause() {
        for (IActivityActionListener listener : new ArrayList<>(mActivityListeners)) {
            listener.onPause();
        }
    }

    public void onResume() {
        for (IActivityActionListener listener : new ArrayList<>(mActivityListeners)) {
            listener.onResume();
        }
    }

    public void onStop() {
        for (IActivityActionListener listener : new ArrayList<>(mActivityListeners)) {
            listener.onStop();
        }
    }

    public void onDestroy() {
        for (IActivityActionListener listener : new ArrayList<>(mActivityListeners)) {
            listener.onDestroy();
        }
    }

    /**
     * @return 是否有插件处理了该 intent
     */
    public boolean onNewIntent(Intent intent) {
        boolean handled = false;
        for (IActivityActionListener listener : new ArrayList<>(mActivityListeners)) {
            if (listener.onNewIntent(intent)) {
                handled = true;
            }
        }
        return handled;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IActivityActionListener listener : new ArrayList<>(mActivityListeners)) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
