package com.pritatix.sdk.pay.constant;

/**
 * 支付页面用到的资源名（不是R中的id），运行时用ResUtil按名称查找
 */
public final class ResId {

    public final static class id {
        // 支付页面
        public static final String iv_back = "iv_back";
        public static final String btn_pay = "btn_pay";
        public static final String lv_type = "lv_type";
        public static final String tv_username = "tv_username";
        public static final String tv_zone = "tv_zone";
        public static final String layout_zone = "layout_zone";
        public static final String view_line = "view_line";
        public static final String tv_amount = "tv_amount";
        // 支付结果弹窗
        public static final String lt_pay_result_img = "lt_pay_result_img";
        public static final String iv_close = "iv_close";
        public static final String lt_pay_result_txt = "lt_pay_result_txt";
    }
}
