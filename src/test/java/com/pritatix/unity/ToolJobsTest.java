package com.pritatix.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.business.jumpothers.JumpOthersHelper;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.business.web.AutoLoginWebHelper;
import com.pritatix.sdk.business.web.ContributeHelper;
import com.pritatix.sdk.js.BaseObject;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.view.LWebView;
import com.sobot.chat.SobotApi;
import com.sobot.chat.api.model.Information;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** 任务 14、19-22、25-28：客服、事件上报、Start/ShowAd、权限提示、网页、接口请求、设备信息、本渠道未提供的调用、退出游戏。 */
@RunWith(RobolectricTestRunner.class)
public class ToolJobsTest extends HostTest {

    private static String last(String method) {
        java.util.List<String> texts = unity(method);
        // Returns null instead of throwing when the callback received nothing.
        return texts.isEmpty() ? null : texts.get(texts.size() - 1);
    }

    @Test
    public void helperOpensSobotWithAppKeyThenAsTheLoggedInUser() throws Exception {
        host.run("Login");
        // Ends any open Sobot chat before the help link is tapped, so lastChat reflects this tap.
        SobotApi.exitSobotChat(app);
        host.run("tap login_index_bottom_text");
        Information guest = SobotApi.lastChat();
        assertEquals("standin-sobot-appkey", guest.getApp_key());
        // Before login, the chat opens with the configured app key and no partner id.
        assertNull(guest.getPartnerid());

        host.run("tap account_login", "type item_username pritatix01", "type item_password pass1234",
                "tap cb_agreement", "tap btn_login", "tap btn_positive");
        host.run("Helper 12 勇者 s1");
        String userId = new JSONObject(last("LoginCallBack")).getString("userId");
        // After login, Helper opens the chat with the logged-in userId as partner id and the same
        // app key.
        assertEquals(userId, SobotApi.lastChat().getPartnerid());
        assertEquals("standin-sobot-appkey", SobotApi.lastChat().getApp_key());
    }

    @Test
    public void helperWithoutSobotConfigShowsItsToast() throws Exception {
        // Emptying the sobot plugin config makes Helper only toast; no chat is opened.
        SdkConfigManager.getInstanse().getPlugConfig("sobot").clear();
        SobotApi.exitSobotChat(app);
        host.run("Helper 1 勇者 s1");
        assertTrue(ToastUtils.shown().contains("该游戏暂未开放客服功能"));
        assertNull(SobotApi.lastChat());
    }

    @Test
    public void eventReportReachesTheShushuServerAndAnswersTheCallback() throws Exception {
        // Arguments are the plugin, the event name, JSON properties and a callback name. The
        // shushu request must carry the name and properties, and the callback gets "true".
        host.run("EventReport ShushuLog level_up {\"level\":3} eventcb");
        assertTrue(records().stream().anyMatch(r -> r.startsWith("/shushu/game ")
                && r.contains("\"#event_name\":\"level_up\"") && r.contains("\"level\":3")));
        assertEquals("true", last("eventcb"));
    }

    @Test
    public void startRunsTheHelperOfItsConfigKeyElseTheToolPlug() throws Exception {
        File picture = File.createTempFile("avatar", ".png");
        // A 7-byte file; the upload record must show exactly 7 bytes.
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        // Four calls in one run, each answering the callback named in its last argument.
        host.run("Start picAudit {\"file\":\"" + picture.getPath() + "\",\"userId\":\"u1\"} piccb",
                "Start feedback {\"actFlag\":\"bug\",\"userId\":\"u1\",\"content\":\"卡顿\"} feedbackcb",
                "Start MdidSdk {} oaidcb",
                "ShowAd Sobot {\"unread\":1} adcb");
        // 服务器收到的图片与文件一样长（文件后面没有多余的换行）
        assertTrue(records().stream().anyMatch(r -> r.startsWith("/picaudit/upload ") && r.contains("userId=u1")
                && r.contains(picture.getName() + " (7 bytes)")));
        assertEquals("1", new JSONObject(last("piccb")).getString("status"));
        assertTrue(records().stream().anyMatch(r -> r.startsWith("/common/feedback/index.php ") && r.contains("content=卡顿")));
        assertEquals("1", new JSONObject(last("feedbackcb")).getString("status"));
        assertTrue(last("oaidcb").contains("oaidCode=1008612"));
        assertTrue(last("adcb").contains("cType=Sobot") && last("adcb").contains("noReadNum="));
    }

    /** 打不开浏览器时网页插件只回调失败；跳转其他应用时研发没传类名就用插件配置的类名。 */
    @Test
    public void webHelpersAnswerOnlyTheFailureAndJumpUsesTheConfiguredClass() throws Exception {
        SdkConfigManager config = SdkConfigManager.getInstanse();
        // Sets contribute's "inside" flag, and autologinweb's flag keyed by MD5(page)+"inside", to
        // "2". With checkActivities(true), Robolectric throws for intents nothing resolves, so
        // opening a browser fails.
        config.getPlugConfig("contribute").put("inside", "2");
        String page = "http://127.0.0.1:18080/activity/autologin";
        config.getPlugConfig("autologinweb").put(MD5Util.getMd5(page) + "inside", "2");
        shadowOf(app.getApplication()).checkActivities(true);
        List<Object> answers = new ArrayList<>();
        new ContributeHelper().showContribute(app, "{\"roleId\":\"r1\",\"zoneId\":\"s1\",\"userId\":\"u1\"}", answers::add);
        new AutoLoginWebHelper().showAutoLoginWeb(app, "{\"url\":\"" + page + "\",\"userId\":\"u1\",\"roleId\":\"r1\",\"zoneId\":\"s1\"}", answers::add);
        // Each helper answers exactly once, with status 10005 and 10006 respectively.
        assertEquals(2, answers.size());
        assertEquals("10005", new JSONObject((String) answers.get(0)).getString("status"));
        assertEquals("10006", new JSONObject((String) answers.get(1)).getString("status"));

        // Activity checking is turned off again so the jump to another app can start.
        shadowOf(app.getApplication()).checkActivities(false);
        config.getPlugConfig("openOtherApp").put("classUrl", "com.pritatix.other.MainActivity");
        Constructor<JumpOthersHelper> create = JumpOthersHelper.class.getDeclaredConstructor();
        create.setAccessible(true);
        // getInstance(app) runs first; the jump itself is made on a separate instance built
        // through the private constructor.
        JumpOthersHelper.getInstance(app);
        create.newInstance().jumpOthers("{\"method\":\"app\",\"packageName\":\"com.pritatix.other\"}", answers::add);
        // The packageName call has no class, so the started intent uses classUrl from the plugin
        // config. No answer is added, leaving the count at 2.
        assertEquals("com.pritatix.other.MainActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, answers.size());
    }

    /** 关闭 SDK 上报时注销，之后的游戏事件不再带着注销的账号。 */
    @Test
    public void eventReportAfterLogoutCarriesNoAccount() throws Exception {
        // The switch is set before initShushu, which reads it. After Logout, the event's
        // #account_id must be empty.
        SdkConfigManager.getInstanse().getPlugConfig("shushu").put("sdkReportSwitch", "2");
        ShushuLogHelper.getInstance().initShushu(app);
        host.run("Login", "tap account_login", "type item_username pritatix01", "type item_password pass1234",
                "tap cb_agreement", "tap btn_login", "tap btn_positive", "Logout",
                "EventReport ShushuLog logout_check {} eventcb");
        assertTrue(records().stream().anyMatch(r -> r.startsWith("/shushu/game ")
                && r.contains("\"#event_name\":\"logout_check\"") && r.contains("\"#account_id\":\"\"")));
    }

    @Test
    public void callsNothingAnswersGetStartPlugNull() throws Exception {
        host.run("Start nothing {} startcb", "ShowAd nothing {} adcb", "Start LogMonitor {} logcb",
                "EventReport Other key {} eventcb", "Request nothing {} requestcb");
        // Every unknown plugin, unsupported plugin and unknown API key answers its callback with
        // "10".
        for (String cb : new String[]{"startcb", "adcb", "logcb", "eventcb", "requestcb"}) {
            assertEquals(cb, "10", last(cb));
        }
    }

    @Test
    public void permissionTipAsksAndroidAndAnswersAgreedAtRefused() throws Exception {
        host.run("ShowPermissionTip {\"permissions\":[\"android.permission.CAMERA\",\"android.permission.RECORD_AUDIO\","
                + "\"android.permission.ACCESS_FINE_LOCATION\"]} permcb");
        // The permission request uses request code 1024.
        assertEquals(1024, shadowOf(app).getLastRequestedPermission().requestCode);
        host.run("allow android.permission.CAMERA android.permission.RECORD_AUDIO");
        // The answer lists granted permissions joined by commas, then "@", then the refused ones.
        assertEquals("android.permission.CAMERA,android.permission.RECORD_AUDIO@android.permission.ACCESS_FINE_LOCATION",
                last("permcb"));
    }

    @Test
    public void webViewOpensTheUrlWithTheJsBridgeAndTheGivenLayout() throws Exception {
        String url = "http://127.0.0.1:18080/activity/notice";
        host.run("ShowWebView " + url);
        assertTrue(host.top() instanceof SdkActivity);
        // The WebView is found by searching the decor view, not by id.
        WebView web = webView(host.top().getWindow().getDecorView());
        assertTrue(web instanceof LWebView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("jsObject") instanceof BaseObject);

        // back closes the page; contribute then opens a new SdkActivity whose lt_web_view loads a
        // signed contribute URL.
        host.run("back", "Start contribute {\"roleId\":\"r1\",\"zoneId\":\"s1\",\"userId\":\"u1\"} contributecb");
        Activity page = host.top();
        assertTrue(page instanceof SdkActivity);
        assertTrue(page.findViewById(page.getResources().getIdentifier("lt_web_view", "id", page.getPackageName())) instanceof LWebView);
        assertTrue(shadowOf(webView(page.getWindow().getDecorView())).getLastLoadedUrl().startsWith("http://127.0.0.1:18080/contribute/web?sign="));
    }

    /**
     * Depth-first search returning the first WebView found, or null when the tree has none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void requestAnswersWithTheServersReplyForTheApiKey() throws Exception {
        host.run("Request checkUserExists {\"username\":\"pritatix01\"} requestcb");
        // Records have the form "path {params}"; the callback receives the server's JSON reply.
        assertTrue(records().contains("/sdk/user/check_user_exists {username=pritatix01}"));
        assertTrue(new JSONObject(last("requestcb")).getJSONObject("data").getBoolean("isExists"));
    }

    @Test
    public void deviceInfoGivesThePhoneValues() throws Exception {
        // With a key, GetDeviceInfo returns that single value; without one, it returns JSON
        // holding all fields.
        assertEquals(PhoneUtil.getDeviceMODEL(), app.GetDeviceInfo("model"));
        JSONObject all = new JSONObject(app.GetDeviceInfo());
        assertEquals(PhoneUtil.getOsVersion(), all.getString("osVersion"));
        assertEquals(PhoneUtil.getDeviceMODEL(), all.getString("model"));
        assertTrue(all.has("androidId") && all.has("oaid") && all.has("imei") && all.has("mac"));
    }

    @Test
    public void callsThisChannelDoesNotOfferAreLoggedAndAnswered() throws Exception {
        // Ten unsupported calls, each logging one error ending with the unsupported-feature text.
        // The four with callbacks answer "10", and QQLogin and WxLogin answer LoginCallBack with
        // status "10".
        host.run("QQLogin", "WxLogin", "Share wechat {} sharecb", "Invite wechat {} invitecb", "Connect demo connectcb",
                "Disconnect demo disconnectcb", "ShowLeaderboards lb1", "SubmitScore lb1 总榜 100",
                "UnlockAchievement a1 首胜 100", "ShowAchievements a1");
        for (String cb : new String[]{"sharecb", "invitecb", "connectcb", "disconnectcb"}) {
            assertEquals(cb, "10", last(cb));
        }
        assertEquals(2, unity("LoginCallBack").stream().filter(t -> t.contains("\"status\":\"10\"")).count());
        long logged = ShadowLog.getLogsForTag("com.pritatix.sdk").stream()
                .filter(l -> l.type == Log.ERROR && l.msg.endsWith("当前渠道不支持该功能")).count();
        assertEquals(10, logged);

        // PritatixLogin opens this channel's own login page, with account_login visible.
        host.run("PritatixLogin");
        assertTrue(host.find("account_login").isShown());
    }

    @Test
    public void quitGameFinishesTheActivityAndEndsTheProcess() throws Exception {
        host.run("QuitGame");
        assertTrue(app.isFinishing());
        // QuitGame must both finish the activity and kill the current process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
