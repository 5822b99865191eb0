package com.bun.supplier;

/**
 * Stand-in for the MSA (移动安全联盟) OAID SDK's result listener, which is not served by any
 * registry reached here.
 */
public interface IIdentifierListener {

    /**
     * 获取结果回调
     *
     * @param isSupport 设备是否支持OAID
     * @param supplier  支持时提供标识，不支持时为null
     */
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
