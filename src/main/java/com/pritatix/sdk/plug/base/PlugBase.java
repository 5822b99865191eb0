package com.pritatix.sdk.plug.base;

import android.content.Context;

import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

/**
 * 插件基类。PlugManager 按 pritatix.properties 中 plugs 的名称创建插件，
 * 先调用 initOnApplication，再在游戏主 Activity 上调用 init。
 */
public abstract class PlugBase {

    protected Context mContext;

    /**
     * 应用级初始化（传入 ApplicationContext）
     */
    public void initOnApplication(Context application) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, getClass().getSimpleName() + " initOnApplication");
    }

    /**
     * 插件初始化（传入游戏主 Activity）
     */
    public void init(Context context) {
        mContext = context;
        BaseUtil.logDebugMsg(ConstantUtil.TAG, getClass().getSimpleName() + " init");
    }
}
