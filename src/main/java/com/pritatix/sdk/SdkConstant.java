package com.pritatix.sdk;

/**
 * SDK 常量（本版本的取值）
 */
public class SdkConstant {

    /**
     * 日志监测接口签名盐值（拼接在 MD5 原文中）
     */
    public static final String G_2 = "ptxLogMon4Fd2Qe7";

    /**
     * 使用 PhoneUtil.getLogmonitorMac() 获取 MAC 的游戏编码。本版本没有此类游戏。
     */
    public static final String[] NEW_MAC_GAMES = {};

    /**
     * 需要上报版本号的媒体插件名称。本版本未集成媒体插件。
     */
    public static final String[] MONITOR_PLUGS = {};
}
