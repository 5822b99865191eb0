package com.sobot.chat;

import android.content.Context;

import com.sobot.chat.api.apiUtils.SobotApp;
import com.sobot.chat.api.enumtype.SobotChatAvatarDisplayMode;
import com.sobot.chat.api.enumtype.SobotChatTitleDisplayMode;
import com.sobot.chat.api.model.Information;
import com.sobot.chat.listener.HyperlinkListener;

/**
 * Stand-in for the Sobot (智齿) customer-service SDK: it keeps the appKey and partnerId (the display
 * settings are accepted and ignored), and opening the chat or the help center prints "Sobot chat: ..." / "Sobot help center: ..." and keeps the
 * Information for a reader ({@link #lastChat()}); no screen is opened.
 */
public class SobotApi {

    private static volatile String sAppKey;
    private static volatile String sPartnerId;
    private static volatile Information sLastChat;

    /** Remembers the app context, appKey and partnerId. */
    public static void initSobotSDK(Context context, String appKey, String partnerId) {
        Context app = context.getApplicationContext();
        SobotApp.setApplicationContext(app != null ? app : context);
        sAppKey = appKey;
        sPartnerId = partnerId;
    }

    /**
     * This stub drops the listener, so onUrlClick, onEmailClick and onPhoneClick are never called,
     * unlike the Sobot SDK, which calls it for links clicked in its chat.
     */
    public static void setHyperlinkListener(HyperlinkListener listener) {
    }

    public static void setChatTitleDisplayMode(Context context, SobotChatTitleDisplayMode mode, String content, boolean isShowBusinessName) {
    }

    public static void setChatAvatarDisplayMode(Context context, SobotChatAvatarDisplayMode mode, String content, boolean isShowAvatar) {
    }

    public static void setEvaluationCompletedExit(Context context, boolean exit) {
    }

    public static void setSwitchMarkStatus(int flag, boolean status) {
    }

    public static void setScope_time(Context context, long time) {
    }

    public static void setNotificationFlag(Context context, boolean flag, int smallIcon, int largeIcon) {
    }

    /** Opens the chat: prints "Sobot chat: appKey=.. partner=.. nick=.." and keeps the Information. */
    public static void startSobotChat(Context context, Information info) {
        sLastChat = info;
        ZCSobotApi.clearUnread();
        System.out.println("Sobot chat: " + describe(info));
    }

    /** Opens the help center: prints "Sobot help center: appKey=.. partner=.. nick=.." and keeps the Information. */
    public static void openSobotHelpCenter(Context context, Information info) {
        sLastChat = info;
        System.out.println("Sobot help center: " + describe(info));
    }

    /** Ends the session: the kept Information and the unread count are cleared. */
    public static void exitSobotChat(Context context) {
        sLastChat = null;
        ZCSobotApi.clearUnread();
        System.out.println("Sobot chat exit");
    }

    /** The Information of the last chat or help center opened, null after exitSobotChat. */
    public static Information lastChat() {
        return sLastChat;
    }

    private static String describe(Information info) {
        if (info == null) {
            return "appKey=" + sAppKey + " partner=" + sPartnerId + " nick=null";
        }
        return "appKey=" + info.getApp_key() + " partner=" + info.getPartnerid() + " nick=" + info.getUser_nick();
    }
}
