/*
 * Robolectric tests of work the SDK does outside the direct call flow. They cover lifecycle calls
 * reaching plugins and the channel service, the two Sobot broadcast receivers, and reports sent at
 * init, after login and on a timer. records() holds one line per request, made of the path, a
 * space and the body, and the helpers match or count by that prefix. The last test stops
 * StandInServer to force report failures, then checks that they are stored and resent on the next
 * start.
 */
package com.pritatix.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Intent;
import android.widget.TextView;

import com.pritatix.example.UnityHost;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.PolicyReportUtil;
import com.pritatix.stub.server.StandInServer;
import com.sobot.chat.SobotApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Field;
import java.util.List;

/** 任务 29-31：生命周期转发、智齿的两个广播接收器、初始化与登录后的后台上报。 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest extends HostTest {

    private boolean recorded(String path, String part) {
        // The space after the path keeps a path from matching longer paths that merely start with
        // it.
        return records().stream().anyMatch(r -> r.startsWith(path + " ") && r.contains(part));
    }

    private long count(String path) {
        return records().stream().filter(r -> r.startsWith(path + " ")).count();
    }

    @Test
    public void lifecycleReachesThePlugsAndTheService() throws Exception {
        Instrumentation system = ShadowInstrumentation.getInstrumentation();
        // 带智齿通知标记的新意图：注册了生命周期的 Sobot 插件打开会话
        SobotApi.exitSobotChat(app);
        system.callActivityOnNewIntent(app, new Intent().putExtra("sobot_data", "sobot"));
        assertEquals("standin-sobot-appkey", SobotApi.lastChat().getApp_key());

        // 销毁后渠道服务停止电量记录：一小时后没有电量上报
        system.callActivityOnPause(app);
        system.callActivityOnStop(app);
        system.callActivityOnDestroy(app);
        // 3600000 ms is one hour of waiting.
        host.run("wait 3600000");
        assertFalse(recorded("/api/sdk_log!addScreenLog.action", "\"type\":\"battery\""));
    }

    @Test
    public void sobotNotificationClickReopensTheChatAndUnreadReachesTheListener() throws Exception {
        SobotApi.exitSobotChat(app);
        // The broadcast reopens the chat before any unread listener has been registered.
        host.run("broadcast sobot_notification_click");
        assertNotNull(SobotApi.lastChat());

        // Registers an unread listener that answers to sobotcb, then feeds in one incoming
        // message.
        host.run("Start Sobot {\"unread\":1} sobotcb", "sobot 您好，问题已处理");
        List<String> answers = unity("sobotcb");
        // Earlier answers are ignored, and only the newest must carry the message text and the
        // unread count.
        String last = answers.get(answers.size() - 1);
        assertTrue(last, last.contains("newContent=您好，问题已处理") && last.contains("noReadNum=1"));

        // 有全局未读监听时点击通知也打开会话
        SobotApi.exitSobotChat(app);
        host.run("broadcast sobot_notification_click");
        assertNotNull(SobotApi.lastChat());
    }

    @Test
    public void sobotNotificationClickWithoutTheSobotPlugDoesNothing() throws Exception {
        // Removing "Sobot" from PlugManager's private plug-name list by reflection makes the SDK
        // treat that plug as absent.
        Field names = PlugManager.class.getDeclaredField("mPlugNames");
        names.setAccessible(true);
        ((List<?>) names.get(PlugManager.getInstance())).remove("Sobot");
        SobotApi.exitSobotChat(app);
        host.run("broadcast sobot_notification_click");
        assertNull(SobotApi.lastChat());
    }

    @Test
    public void reportsAfterInitLoginAndAnHourReachTheServerOrTheScreen() throws Exception {
        // These are present before the test body runs any command, so they come from SDK start-up.
        assertTrue(recorded("/api/mg_log!addMgActivateLog.action", "\"gameCode\":\"demo\""));
        assertTrue(recorded("/shushu/sdk", "\"#event_name\":\"activate_ltsdk\""));
        assertTrue(recorded("/shushu/sdk", "\"#event_name\":\"init_ltsdk\""));

        host.run("Login", "tap account_login", "type item_username pritatix03", "type item_password wrong999",
                "tap cb_agreement", "tap btn_login");
        // A failed login is reported to the screen log together with the server's error text.
        assertTrue(recorded("/api/sdk_log!addScreenLog.action", "\"error\":\"密码错误\""));

        // btn_positive accepts the privacy dialog that follows this first login.
        host.run("type item_password pass1234", "tap btn_login", "tap btn_positive");
        for (String type : new String[]{"8", "10", "12"}) {
            assertTrue(type, recorded("/api/sdk_log!addScreenLog.action", "\"type\":\"" + type + "\""));
        }
        // Exactly two policy reports reach the server for this login.
        assertEquals(2, count("/api/policy/report"));
        assertTrue(recorded("/shushu/sdk", "\"#event_name\":\"login_ltsdk\""));
        // 未成年账号：剩余游戏时长提示
        TextView tip = (TextView) host.find("text_tip1");
        assertEquals("您今日的剩余游戏时长还有60分钟", tip.getText().toString());

        // After an hour the live session has sent a battery report, unlike the destroyed one in
        // the lifecycle test.
        host.run("wait 3600000");
        assertTrue(recorded("/api/sdk_log!addScreenLog.action", "\"type\":\"battery\""));
    }

    @Test
    public void failedPrivacyReportsAreKeptAndSentAtTheNextStart() throws Exception {
        host.run("Login", "tap account_login", "type item_username pritatix01", "type item_password pass1234",
                "tap cb_agreement", "tap btn_login");
        StandInServer.stop();
        try {
            host.run("tap btn_positive");
        } finally {
            StandInServer.start();
        }
        assertEquals(0, count("/api/policy/report"));
        // Both failed reports are kept locally instead of being sent.
        assertEquals(2, PolicyReportUtil.getInstance().getFailLoginDatas(app).size());

        // A new host start resends the stored reports for this account and then clears the store,
        // so the getter returns null rather than an empty list.
        new UnityHost().start();
        assertEquals(2, records().stream().filter(r -> r.startsWith("/api/policy/report ") && r.contains("account=10000001")).count());
        assertNull(PolicyReportUtil.getInstance().getFailLoginDatas(app));

        // 清除之后再失败：只保存新的一条，已重发的不再写回
        PolicyReportUtil reports = PolicyReportUtil.getInstance();
        reports.setFailLoginDatas(app, "{\"later\":1}");
        assertEquals(List.of("{\"later\":1}"), reports.getFailLoginDatas(app));
        reports.setFailDatas(app, "{\"first\":1}");
        // cleanFailDatas empties the store, so the next setFailDatas saves only its own entry.
        reports.cleanFailDatas(app);
        reports.setFailDatas(app, "{\"later\":1}");
        assertEquals(List.of("{\"later\":1}"), reports.getFailDatas(app));
    }
}
