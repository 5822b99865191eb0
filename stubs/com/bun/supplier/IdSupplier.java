package com.bun.supplier;

/**
 * Stand-in for the MSA (移动安全联盟) OAID SDK's identifier supplier, which is not served by any
 * registry reached here: only the member the SDK reads.
 */
public interface IdSupplier {

    /** 设备的OAID */
    String getOAID();
}
