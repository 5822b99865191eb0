package com.bun.miitmdid.core;

import android.content.Context;

/**
 * Stand-in for the MSA (移动安全联盟) OAID SDK's native loader, which is not served by any registry
 * reached here. There is no native library to load on this device, so InitEntry only prints the call.
 */
public class JLibrary {

    /** 加载MSA SDK（此处无本地库，只打印调用） */
    public static void InitEntry(Context context) {
        System.out.println("MSA JLibrary.InitEntry");
    }
}
