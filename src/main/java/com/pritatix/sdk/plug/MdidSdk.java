/*
 * Obtains the device OAID through the MIIT mdid library. initOnApplication must run the library's
 * entry init first. start then registers a listener that hands the caller a map holding the OAID
 * and the init code. close clears the shared dialog stack.
 */
package com.pritatix.sdk.plug;

import android.content.Context;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 类描述：OAID获取流程
 */
public class MdidSdk extends ToolPlug {

    private int mOaidCode;

    @Override
    public void initOnApplication(Context application) {
        super.initOnApplication(application);
        try {
            // Library entry initialization, done at Application level before any start call. A
            // failure is only printed.
            JLibrary.InitEntry(application);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void start(final Context activity, final Callable<Object> callable, String openType) {
        try {
            // mOaidCode is assigned only when InitSdk returns, so the map built in OnSupport
            // carries whatever value the field holds at the moment the listener runs.
            mOaidCode = MdidSdkHelper.InitSdk(activity, true, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupport, IdSupplier supplier) {
                    // 未获取到OAID时回调空字符串
                    String oaid = "";
                    if (isSupport && supplier != null) {
                        oaid = supplier.getOAID();
                    }
                    Map<String, Object> map = new HashMap();
                    map.put("oaid", oaid);
                    map.put("oaidCode", mOaidCode);
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "获取OAID ：" + oaid);
                    callable.call(map);

                }
            });
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "获取OAID code：" + mOaidCode);
        } catch (Throwable throwable) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "获取OAID 异常：" + throwable.getMessage());
            throwable.printStackTrace();
        }
    }

    @Override
    public void close() {
        DialogStack.getInstance().clear();
    }
}
