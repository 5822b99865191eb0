package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

/**
 * Stand-in for the MSA (移动安全联盟) OAID SDK entry, which is not served by any registry reached
 * here. It behaves as a device without an OAID: the listener hears OnSupport(false, null) and
 * InitSdk returns the SDK's "device not supported" code.
 */
public class MdidSdkHelper {

    /** 设备不支持 */
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    /**
     * 初始化并获取OAID
     *
     * @return 结果码；本设备不支持OAID，返回 INIT_ERROR_DEVICE_NOSUPPORT
     */
    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        if (isGetOAID && listener != null) {
            listener.OnSupport(false, null);
        }
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
