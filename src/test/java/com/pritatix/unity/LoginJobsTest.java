package com.pritatix.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.toast.ToastUtils;
import com.pritatix.stub.server.AccountApi;
import com.pritatix.sdk.channel.pritatix.view.WelcomeBar;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.List;
import java.util.Random;

/** 任务 2–8：从 AppActivity.Login 到 LoginCallBack 的各种登录，以及登录途中的各个弹框。 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends HostTest {

    /** 每个测试自己的新手机号（替身服务器在同一进程里被所有测试共用） */
    private static String newPhone(String prefix) {
        // Pads the prefix with random digits up to 11 characters; for example, "1700" gets 7 more
        // digits. A prefix of 11 or more characters is returned unchanged.
        StringBuilder phone = new StringBuilder(prefix);
        Random random = new Random();
        while (phone.length() < 11) {
            phone.append(random.nextInt(10));
        }
        return phone.toString();
    }

    private String text(String id) {
        // Throws ClassCastException if the found view is not a TextView.
        return ((TextView) host.find(id)).getText().toString();
    }

    private boolean shown(String id) {
        // Only IllegalStateException from host.find counts as "not shown"; any other exception
        // propagates and fails the test.
        try {
            host.find(id);
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    private JSONObject lastLogin() throws Exception {
        List<String> logins = unity("LoginCallBack");
        // Uses the newest LoginCallBack and throws IndexOutOfBoundsException if none has arrived
        // yet.
        return new JSONObject(logins.get(logins.size() - 1));
    }

    /** 新手机号验证码登录（注册），未实名时在实名提醒上返回，同意首次登录的协议。 */
    private void registerByPhone(String phone) throws Exception {
        // Enters the phone, ticks the agreement, submits the code, backs out of the real-name
        // reminder and accepts the first-login agreement, ending at a successful callback.
        host.run("Login", "type item_phone_num " + phone, "tap cb_agreement", "tap lt_next_step",
                "type item_code $sms", "tap lt_common_submit", "tap lt_iv_dialog_back", "tap btn_positive");
        assertEquals(phone, lastLogin().getString("userName"));
    }

    /** 任务 2：手机号、勾选、验证码；首次登录同意协议后 Unity 收到服务器给的账号与 token，顶部欢迎条。 */
    @Test
    public void phoneCodeLoginChecksInputThenAnswersUnity() throws Exception {
        // A 7-digit number must be rejected before the agreement check. Toasts accumulate over the
        // test, so contains() matches any toast shown so far.
        host.run("Login", "type item_phone_num 1380000", "tap lt_next_step");
        assertTrue(ToastUtils.shown().contains("请输入正确的手机号码"));
        host.run("type item_phone_num 13800000001", "tap lt_next_step");
        assertTrue(ToastUtils.shown().contains("请同意勾选：阅读并同意接受《用户协议》与《隐私政策》"));

        // The server refuses 000000, and the failure reaches Unity as a LoginCallBack carrying the
        // server's memo.
        host.run("tap cb_agreement", "tap lt_next_step", "type item_code 000000", "tap lt_common_submit");
        assertEquals("验证码错误或已失效", lastLogin().getString("memo"));
        assertTrue(records().stream().anyMatch(r -> r.startsWith("/login/sdk_code_login ")));

        // After the right code, the first-login agreement dialog appears, and the success callback
        // is only sent once btn_positive accepts it.
        host.run("type item_code $sms", "tap lt_common_submit");
        assertTrue(text("tv_html").contains("用户协议"));
        host.run("tap btn_positive");
        JSONObject login = lastLogin();
        assertEquals("1", login.getString("status"));
        assertEquals("10000001", login.getString("userId"));
        assertEquals("13800000001", login.getString("userName"));
        assertEquals(32, login.getString("token").length());
        // get() throws if no WelcomeBar dialog was shown. The masked number keeps the first 3 and
        // last 4 digits of 13800000001.
        Dialog welcome = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof WelcomeBar).findFirst().get();
        TextView welcomeText = welcome.findViewById(app.getResources().getIdentifier("welcome_text", "id", app.getPackageName()));
        assertTrue(welcomeText.getText().toString().contains("138****0001"));
    }

    /** 首次登录的协议：不同意时上报拒绝并退出游戏。 */
    @Test
    public void refusingPrivacyReportsAndQuits() throws Exception {
        // btn_negative declines the first-login agreement; the later tap on button2 is the step
        // that reaches System.exit.
        host.run("Login", "type item_phone_num 13800000001", "tap cb_agreement", "tap lt_next_step",
                "type item_code $sms", "tap lt_common_submit", "tap btn_negative");
        List<Integer> exits = new java.util.ArrayList<>();
        SecurityManager before = System.getSecurityManager();
        // checkExit records the status and throws, so System.exit cannot end the test JVM. The
        // empty checkPermission lets every other permission check pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit " + status);
            }
        });
        try {
            host.run("tap button2");
        } finally {
            // Restored in finally, so later tests run with the original manager even if the tap
            // throws.
            System.setSecurityManager(before);
        }
        // Exactly one exit attempt, with status 0. It is followed by a refusal report carrying
        // "status":"2" and by no LoginCallBack at all.
        assertEquals(List.of(0), exits);
        assertTrue(app.isFinishing());
        assertTrue(records().stream().anyMatch(r -> r.startsWith("/api/policy/report ") && r.contains("\"status\":\"2\"")));
        assertTrue(unity("LoginCallBack").isEmpty());
    }

    /** 任务 3：上行号段（70023）：验证短信弹框显示要发的内容与号码，发送后登录；未实名先实名认证。 */
    @Test
    public void smsUpstreamLoginThenRealNameBinding() throws Exception {
        // The 1700 prefix is what puts this new number on the upstream-SMS path instead of the
        // normal code path.
        String phone = newPhone("1700");
        host.run("Login", "type item_phone_num " + phone, "tap cb_agreement", "tap lt_next_step");
        assertTrue(records().contains("SMS " + phone + ": " + text("verify_sms_content")));
        assertEquals("1069018080", text("verify_sms_phone"));

        host.run("tap verify_sms_send", "tap cb_agreement", "wait 8000", "tap btn_positive");
        // The login that follows the send must carry type=mo. An account without real-name
        // verification then gets the real-name dialog before any callback.
        assertTrue(records().stream().anyMatch(r -> r.startsWith("/login/sdk_code_login ") && r.contains("type=mo")));
        assertTrue(text("real_name_content").contains("实名"));

        // The entered ID number carries a 1992 birth date, so the final callback reports adult
        // "1".
        host.run("tap lt_common_submit", "type item_reaName 王五", "type item_idCard 110101199203041234",
                "tap lt_common_submit", "tap btn_positive");
        assertTrue(records().stream().anyMatch(r -> r.startsWith("/sdk/id_card/bind_idcard ")));
        JSONObject login = lastLogin();
        assertEquals(phone, login.getString("userName"));
        assertEquals("1", login.getString("adult"));
    }

    /** 任务 4：账号密码登录：空账号、空密码、未勾选各有提示，密码错误回调失败，正确后登录。 */
    @Test
    public void passwordLoginChecksFieldsThenServer() throws Exception {
        // Checks happen in order: empty account, then empty password, then the unticked agreement.
        // None of them sends sdk_login, as the assertFalse below verifies.
        host.run("Login", "tap account_login", "tap btn_login");
        assertTrue(ToastUtils.shown().contains("请输入账号"));
        host.run("type item_username pritatix01", "tap btn_login");
        assertTrue(ToastUtils.shown().contains("请输入密码"));
        host.run("type item_password wrong99", "tap btn_login");
        assertTrue(ToastUtils.shown().contains("请同意勾选：阅读并同意接受《用户协议》与《隐私政策》"));
        assertFalse(records().stream().anyMatch(r -> r.startsWith("/login/sdk_login ")));

        host.run("tap cb_agreement", "tap btn_login");
        // The wrong password produces this test's first LoginCallBack; its exact JSON is compared,
        // and the same memo is also toasted.
        assertEquals("{\"status\":\"-1\",\"memo\":\"密码错误\"}", unity("LoginCallBack").get(0));
        assertTrue(ToastUtils.shown().contains("密码错误"));

        host.run("type item_password pass1234", "tap btn_login", "tap btn_positive");
        JSONObject login = lastLogin();
        assertEquals("1", login.getString("status"));
        assertEquals("pritatix01", login.getString("userName"));
    }

    /** 任务 5：游客注册并保存，游客提醒（下次再说）后回调 isGuest 1；再次游客登录用保存的游客。 */
    @Test
    public void guestLoginRemindsThenReusesStoredGuest() throws Exception {
        // A guest login registers a new guest on the server, then shows a reminder whose button2
        // reads "下次再说".
        host.run("Login", "tap guest_login");
        assertTrue(records().stream().anyMatch(r -> r.startsWith("/sdk/register/guest_register ")));
        assertEquals("下次再说", text("button2"));
        host.run("tap button2", "tap btn_positive");
        JSONObject guest = lastLogin();
        String name = guest.getString("userName");
        assertEquals("1", guest.getString("isGuest"));

        // After Logout, the second guest login reuses the stored guest. guest_register stays at
        // one call, an ordinary sdk_login carries the saved username, and the userId matches the
        // first login.
        host.run("Logout", "Login", "tap guest_login", "tap button2");
        assertEquals(1, records().stream().filter(r -> r.startsWith("/sdk/register/guest_register ")).count());
        assertTrue(records().stream().anyMatch(r -> r.startsWith("/login/sdk_login ") && r.contains("username=" + name)));
        assertEquals(guest.getString("userId"), lastLogin().getString("userId"));
    }

    /** 游客注册的应答成功却没有账号数据：回调登录失败。 */
    @Test
    public void guestRegisterWithoutDataAnswersLoginFailure() throws Exception {
        // A loopback server on an ephemeral port answers every path with status 0 and no account
        // data. It is stopped in finally.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            byte[] body = "{\"status\":0,\"message\":\"success\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            host.run("Login");
            setConfigUrl("mAccountUrl", "http://127.0.0.1:" + server.getAddress().getPort());
            host.run("tap guest_login");
        } finally {
            server.stop(0);
        }
        // The success-without-data reply reaches Unity as a LoginCallBack with status "-4".
        assertEquals("-4", lastLogin().getString("status"));
    }

    /** 历史账号里选一个没有保存密码的账号：密码框清空，不带着之前输入的密码去登录。 */
    @Test
    public void pickingAccountWithoutSavedPasswordClearsPassword() throws Exception {
        String phone = newPhone("1353");
        registerByPhone(phone);
        host.run("Logout", "Login", "tap account_login", "type item_password typed999");
        // The username field is a compound view: its iv_option child opens the account list, and
        // its text lives in the et_content child read below.
        host.find("item_username").findViewById(app.getResources().getIdentifier("iv_option", "id", app.getPackageName())).performClick();
        ListView users = (ListView) host.find("lv_user");
        // Clicks every row whose item equals this phone; the view argument passed to
        // performItemClick is null.
        for (int i = 0; i < users.getCount(); i++) {
            if (phone.equals(users.getItemAtPosition(i))) {
                users.performItemClick(null, i, i);
            }
        }
        host.run("wait 0");
        int input = app.getResources().getIdentifier("et_content", "id", app.getPackageName());
        assertEquals(phone, ((TextView) host.find("item_username").findViewById(input)).getText().toString());
        // The password typed before the pick must be empty afterwards, because this account was
        // registered by SMS and has no saved password.
        assertEquals("", ((TextView) host.find("item_password").findViewById(input)).getText().toString());
    }

    /** 任务 6：再次 Login 用保存的 token 自动登录，不弹框；服务器不认的 token 被清除，显示登录页。 */
    @Test
    public void autoLoginWithStoredTokenAndRefusedToken() throws Exception {
        host.run("Login", "tap account_login", "type item_username pritatix01", "type item_password pass1234",
                "tap cb_agreement", "tap btn_login", "tap btn_positive");
        String token = lastLogin().getString("token");

        host.run("Login");
        // The second Login must check the stored token through sdk_check_login, get the same token
        // back, and show no login page.
        assertTrue(records().stream().anyMatch(r -> r.startsWith("/login/sdk_check_login ") && r.contains("token=" + token)));
        assertEquals(token, lastLogin().getString("token"));
        assertFalse(shown("lt_next_step"));

        AccountApi.expireTokens("pritatix01");
        host.run("Login");
        assertEquals("-1", lastLogin().getString("status"));
        assertTrue(shown("lt_next_step"));
        host.run("Login");
        assertEquals(2, records().stream().filter(r -> r.startsWith("/login/sdk_check_login ")).count());
    }

    /** 任务 7：忘记密码：账号、绑定的手机与验证码、新密码；服务器的密码改了，新密码能登录。 */
    @Test
    public void forgottenPasswordSetsNewPassword() throws Exception {
        String phone = newPhone("1351");
        registerByPhone(phone);
        // Forgotten-password flow: enter the account, then the bound phone and its SMS code, then
        // the new password twice.
        host.run("Logout", "Login", "tap account_login", "tap tv_forget_pwd",
                "type item_username " + phone, "tap lt_common_submit",
                "type item_phone_num " + phone, "tap code_btn", "type item_code $sms",
                "type item_password newpass99", "type item_password2 newpass99", "tap lt_common_submit");
        assertTrue(records().stream().anyMatch(r -> r.startsWith("/sdk/user/modify_pwd ")));
        assertTrue(ToastUtils.shown().contains("新密码设置成功，请重新登录"));

        // Logging in with the new password proves the server's password changed. lt_iv_dialog_back
        // closes the real-name reminder, because this account was never verified.
        host.run("type item_username " + phone, "type item_password newpass99", "tap cb_agreement", "tap btn_login",
                "tap lt_iv_dialog_back");
        assertEquals("1", lastLogin().getString("status"));
        assertEquals(phone, lastLogin().getString("userName"));
    }

    /** 任务 8：没有密码的已实名用户第六次登录时提醒设置密码，随后是设置密码弹框，设置后用新密码登录。 */
    @Test
    public void setPasswordReminderOnSixthLogin() throws Exception {
        String phone = newPhone("1352");
        // Registers, completes real-name binding, then logs in four more times with the stored
        // token, giving five callbacks.
        host.run("Login", "type item_phone_num " + phone, "tap cb_agreement", "tap lt_next_step",
                "type item_code $sms", "tap lt_common_submit",
                "tap lt_common_submit", "type item_reaName 赵六", "type item_idCard 110101199001011234",
                "tap lt_common_submit", "tap btn_positive", "Login", "Login", "Login", "Login");
        assertEquals(5, unity("LoginCallBack").size());
        // The sixth Login shows the set-password reminder instead of calling back, so the count
        // stays at 5.
        host.run("Login");
        assertEquals(5, unity("LoginCallBack").size());
        assertEquals("立即设置", text("btn_positive"));

        host.run("tap btn_positive");
        // The set-password dialog asks only for the password twice, with no phone field. set_pwd
        // is followed by an sdk_login that gives the sixth callback.
        assertFalse(shown("item_phone_num"));
        host.run("type item_password abc12345", "type item_password2 abc12345", "tap lt_common_submit");
        assertTrue(records().stream().anyMatch(r -> r.startsWith("/sdk/user/set_pwd ")));
        assertTrue(records().stream().anyMatch(r -> r.startsWith("/login/sdk_login ") && r.contains("username=" + phone)));
        assertEquals(6, unity("LoginCallBack").size());
    }

    /** 服务器给 noticeId 时先显示公告，关闭后才回调；泄露的密码（warnEndDate）登录后提醒。 */
    @Test
    public void noticeThenPasswordLeakReminder() throws Exception {
        AccountApi.setNotice("停服公告", "今晚维护");
        try {
            host.run("Login", "tap account_login", "type item_username pritatix02", "type item_password 123456",
                    "tap cb_agreement", "tap btn_login", "tap lt_iv_dialog_back", "tap btn_positive");
            assertTrue(records().stream().anyMatch(r -> r.startsWith("/login/mobile/get_sdk_notice.do ")));
            assertEquals("今晚维护", text("message"));
            // While the notice text is on screen, no LoginCallBack has been sent yet.
            assertTrue(unity("LoginCallBack").isEmpty());
        } finally {
            AccountApi.setNotice(null, null);
        }
        // Closing the notice with button1 releases the callback, after which the leaked-password
        // reminder appears.
        host.run("tap button1");
        assertEquals("pritatix02", lastLogin().getString("userName"));
        assertTrue(text("message").contains("密码"));
    }
}
