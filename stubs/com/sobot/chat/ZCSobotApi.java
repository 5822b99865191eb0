package com.sobot.chat;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Sobot SDK's newer API: it holds the unread count, which only
 * {@link #receiveMessage(Context, String)} (a reader's code playing the Sobot server) raises; each
 * message is sent to the app as the unread broadcast.
 */
public class ZCSobotApi {

    private static final Object LOCK = new Object();
    private static int sUnread;

    /** The unread message count the stand-in holds. */
    public static int getUnReadMessage(Context context, String partnerId) {
        // One count here for every partnerId; the Sobot SDK counts per user.
        synchronized (LOCK) {
            return sUnread;
        }
    }

    /** Prints the check; the stand-in has no long connection to restore. */
    public static void checkIMConnected(Context context, String partnerId) {
        System.out.println("Sobot IM check: partner=" + partnerId);
    }

    /**
     * A new message from customer service: the unread count goes up by one and the app gets the
     * broadcast "sobot_unreadCountBrocast" with "noReadCount" and "content".
     */
    public static void receiveMessage(Context context, String content) {
        int count;
        synchronized (LOCK) {
            count = ++sUnread;
        }
        Intent intent = new Intent("sobot_unreadCountBrocast");
        intent.setPackage(context.getPackageName());
        intent.putExtra("noReadCount", count);
        intent.putExtra("content", content);
        context.sendBroadcast(intent);
    }

    static void clearUnread() {
        synchronized (LOCK) {
            sUnread = 0;
        }
    }
}
