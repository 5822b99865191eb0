/*
 * Handles the broadcast fired when a customer-service notification is tapped, picking one of two
 * paths by whether the app process is still alive. If it is alive, it opens the support screen
 * through the "Sobot" tool plug. Otherwise it starts the app's launcher activity in a new task and
 * tags the intent with a "sobot_data" extra.
 */
package com.pritatix.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.SystemUtils;

public class SobotNotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The constant comes first in equals, so a broadcast with a null action is ignored instead
        // of throwing; any other action is also ignored.
        if ("sobot_notification_click".equals(intent.getAction())) {
            BaseUtil.logErrorMsg("com.pritatix.sdk.sobot", "点击了通知发出的广播........................");
            boolean isAppAlive = SystemUtils.isAppAlive(context, context.getPackageName());
            if (isAppAlive) {//启动客服页面
                // A null plug means no support screen is available, and the tap then does nothing.
                ToolPlug sobot = PlugManager.getInstance().getToolPlug("Sobot", context);
                if (sobot != null) {
                    // No extra data is passed, and "notification" is the source string handed to
                    // the plug.
                    sobot.start(context, null, "notification");
                }
            }else {//启动游戏主页面
                BaseUtil.logDebugMsg("com.pritatix.sdk.sobot","the app process is dead");
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                // Setting the package limits resolution of the launch intent to this app's own
                // components.
                launchIntent.setPackage(context.getPackageName());
                // FLAG_ACTIVITY_NEW_TASK is needed because a receiver context has no activity task
                // to start into. RESET_TASK_IF_NEEDED brings an existing task back to its root
                // state.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                launchIntent.putExtra("sobot_data","sobot");
                context.startActivity(launchIntent);
            }
        }
    }
}
