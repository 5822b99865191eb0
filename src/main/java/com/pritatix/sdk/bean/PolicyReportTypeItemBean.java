package com.pritatix.sdk.bean;

/**
 * 政策同意上报中 types 数组的一项
 */
public class PolicyReportTypeItemBean {
}
