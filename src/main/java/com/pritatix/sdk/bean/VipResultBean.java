/*
 * Carries the result of a VIP lookup: an int status and a nested DataBean holding zhichiKfId and
 * android_overflow as strings. Nothing is checked or converted here, so callers compare status and
 * the overflow value themselves, and data stays null until setData is called.
 */
package com.pritatix.sdk.bean;

/**
 * VIP查询结果，客服插件据此把VIP用户转给专属客服；status 为 100 表示是VIP
 */
public class VipResultBean {

    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /** 专属客服id */
        private String zhichiKfId;
        /** 溢出方式，"2" 表示不溢出 */
        private String android_overflow;

        public String getZhichiKfId() {
            return zhichiKfId;
        }

        public void setZhichiKfId(String zhichiKfId) {
            this.zhichiKfId = zhichiKfId;
        }

        public String getAndroid_overflow() {
            return android_overflow;
        }

        public void setAndroid_overflow(String android_overflow) {
            this.android_overflow = android_overflow;
        }
    }
}
