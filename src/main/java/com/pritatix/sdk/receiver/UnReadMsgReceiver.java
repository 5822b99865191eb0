/*
 * Forwards unread-message broadcasts to a single process-wide listener.
 * setGlobalNotificationListener stores the listener in a static field. Each onReceive then reads
 * the unread count and the latest content and calls it with a map shaped {cType:"Sobot",
 * data:{noReadNum, newContent}}. With no listener set, the broadcast is only logged.
 */
package com.pritatix.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

import java.util.HashMap;
import java.util.Map;

public class UnReadMsgReceiver extends BroadcastReceiver {

    /**
     * Being static, it holds one listener for the whole process. A later registration replaces the
     * earlier one, and setting null stops forwarding.
     */
    private static Callable<Object> mGlobalCallback;

    /**
     * 注册全局通知监听，监听智齿新消息通知
     */
    public static void setGlobalNotificationListener(Callable<Object> callback) {
        mGlobalCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Exceptions from reading extras or thrown by the listener are caught and printed, so they
        // never escape onReceive.
        try {
            // 获取未读消息数
            int msgUnread = intent.getIntExtra("noReadCount", 0);
            // 获取最后一条未读消息
            String msgContent = intent.getStringExtra("content");
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "未读消息数1111:" + msgUnread + "   新消息内容:" + msgContent);
            if (mGlobalCallback != null) {
                Map<String, Object> retMap = new HashMap<>();
                retMap.put("cType", "Sobot");
                Map<String, Object> dataMap = new HashMap<>();
                // This is 0 when the broadcast carries no "noReadCount" extra.
                dataMap.put("noReadNum", msgUnread);
                // Null and empty content both become "", so the listener never receives null here.
                dataMap.put("newContent", msgContent == null || msgContent.isEmpty() ? "" : msgContent);
                retMap.put("data", dataMap);
                mGlobalCallback.call(retMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
