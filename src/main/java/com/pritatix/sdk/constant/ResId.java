/*
 * Each constant's value equals its field name and is resolved to a resource by that name at
 * runtime.
 */
package com.pritatix.sdk.constant;

/**
 * SDK核心资源名称（不是R中的id），运行时通过ResUtil按名称查找。
 */
public final class ResId {

    public final static class string {
        /** 返回的数据格式有误 */
        public static final String lt_data_format_msg = "lt_data_format_msg";
        /** 网络异常 */
        public static final String lt_network_abnormal_msg = "lt_network_abnormal_msg";
    }
}
