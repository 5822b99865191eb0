package com.sobot.chat.api.apiUtils;

import android.content.Context;

/**
 * Stand-in for the Sobot SDK's application-context holder; SobotApi.initSobotSDK sets it.
 */
public class SobotApp {

    private static volatile Context sContext;

    public static void setApplicationContext(Context context) {
        sContext = context;
    }

    /** The app context given to SobotApi.initSobotSDK, null before it. */
    public static Context getApplicationContext() {
        return sContext;
    }
}
