/*
 * Robolectric tests that drive the SDK through host.run scripts made of API names and "tap"/"type"
 * steps on view ids. They then check what reached Unity, the shown toasts and the recorded
 * requests. Helpers log in by password or by a new phone number, accept the privacy dialog when it
 * appears, read view text, and fetch the last recorded request for a path.
 */
package com.pritatix.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.widget.TextView;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.sobot.chat.SobotApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * 任务 10–13、15–18、23：账号中心（密码、绑定手机、删除账号、客服与协议、游客升级）、切换账号、注销、退出、
 * 客服电话、激活、GetProperties、角色上报、GetChannelExtInfo。
 * 会改动账号的测试各用自己的新手机号（1354400xxxx、1660440xxxx），beta01 只在绑定手机的测试里激活。
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends HostTest {

    /**
     * The exact JSON that every logout path in these tests is expected to deliver to
     * LoginOutCallBack.
     */
    private static final String LOGOUT = "{\"status\":\"1\",\"memo\":\"注销成功\"}";

    @Test
    public void accountCenterSetsThenModifiesPassword() throws Exception {
        loginNewPhone("13544000001");
        host.run("AccountCenter");
        // A fresh phone account has no password yet, so the centre titles it with the masked
        // number and offers to set one.
        assertEquals("当前账号：135****0001", text("tv_dialog_title"));
        assertEquals("设置密码", text("tv_desc"));
        host.run("tap item_alter_pwd", "type item_password abc12345", "type item_password2 abc12345", "tap lt_common_submit");
        assertTrue(sent("/sdk/user/set_pwd ").contains("username=13544000001"));
        // Setting the password is followed by a new login with the same username, which gives the
        // second LoginCallBack after the one from loginNewPhone.
        assertTrue(sent("/login/sdk_login ").contains("username=13544000001"));
        assertEquals(2, unity("LoginCallBack").size());

        // The second pass changes the password through SMS verification, after which the SDK logs
        // the user out instead of logging in again.
        host.run("AccountCenter", "tap item_alter_pwd", "type item_phone_num 13544000001", "tap code_btn",
                "type item_code $sms", "type item_password abc67890", "type item_password2 abc67890", "tap lt_common_submit");
        assertTrue(sent("/sdk/user/modify_pwd ").contains("phone=13544000001"));
        assertTrue(ToastUtils.shown().contains("修改密码成功，请重新登录"));
        assertEquals(List.of(LOGOUT), unity("LoginOutCallBack"));
    }

    /** 绑定手机：已绑定别的账号的手机号给出冲突提示，错误的验证码给出服务器的提示，之后绑定成功。 */
    @Test
    public void accountCenterBindsPhone() throws Exception {
        loginByPassword("beta01", "pass1234");
        host.run("Activate", "type et_activate_code $activate", "tap button1", "AccountCenter", "tap item_bind_phone",
                "type item_phone_num 13800000001", "tap code_btn");
        // A number already bound to another account stops at the conflict tip dialog.
        assertTrue(shown("account_tip_content"));

        // Closing the tip returns to the form, where a wrong code must surface the server's own
        // message.
        host.run("tap lt_iv_dialog_back", "type item_phone_num 13544000002", "tap code_btn",
                "type item_code 000000", "tap lt_common_submit");
        assertTrue(ToastUtils.shown().contains("验证码错误或已失效"));
        host.run("type item_code $sms", "tap lt_common_submit");
        assertTrue(ToastUtils.shown().contains("绑定成功"));
        // Opening the bind-phone item again after success only toasts that a phone is already
        // bound.
        host.run("tap item_bind_phone");
        assertTrue(ToastUtils.shown().contains("账号已绑定手机"));
    }

    /** 删除账号：服务器拒绝时弹框留着、仍在登录；再确认则服务器删除，注销并删掉保存的账号。 */
    @Test
    public void accountCenterDeletesAccount() throws Exception {
        loginNewPhone("13544000003");
        // The real token is kept so it can be restored after the forced failure below.
        String token = PritatixUserManager.getInstance().getLoginUser().getToken();
        host.run("AccountCenter", "tap account_center_logout");
        // Swapping in an invalid token makes the server refuse the delete, which exercises the
        // failure path.
        PritatixUserManager.getInstance().getLoginUser().setToken("expired");
        host.run("tap button1");
        assertTrue(ToastUtils.shown().contains("删除失败：登录已失效，请重新登录"));
        // On failure the confirm dialog stays up and no logout is reported, so button1 can be
        // tapped again.
        assertTrue(shown("button1"));
        assertTrue(unity("LoginOutCallBack").isEmpty());

        PritatixUserManager.getInstance().getLoginUser().setToken(token);
        // The stored account still exists before the successful delete, so the later null check
        // proves the delete removed it.
        assertNotNull(PritatixUserManager.getInstance().loadUser(app, "13544000003"));
        host.run("tap button1");
        assertTrue(sent("/sdk/user/destroy ").contains("token=" + token));
        assertTrue(ToastUtils.shown().contains("账号删除成功~"));
        assertEquals(List.of(LOGOUT), unity("LoginOutCallBack"));
        assertNull(PritatixUserManager.getInstance().loadUser(app, "13544000003"));
    }

    @Test
    public void accountCenterOpensHelpAndPolicies() throws Exception {
        loginByPassword("pritatix01", "pass1234");
        // Clearing any earlier chat means the next assertNotNull shows that tapping the help item
        // opened one.
        SobotApi.exitSobotChat(app);
        host.run("AccountCenter", "tap item_contact_help");
        assertNotNull(SobotApi.lastChat());
        host.run("tap account_center_policy", "tap privacy_policy");
        // Opening the privacy page records a request whose line begins with the privacy HTML
        // address.
        assertTrue(records().stream().anyMatch(r -> r.startsWith(BaseConstantUtil.LT_PRIVACY_HTML + " ")));
        assertTrue(shown("tv_html"));
    }

    /** 未登录时打开账号中心：先注销再登录，显示登录页。 */
    @Test
    public void accountCenterWithoutLoginShowsLoginPage() throws Exception {
        host.run("AccountCenter");
        assertEquals(List.of(LOGOUT), unity("LoginOutCallBack"));
        assertTrue(shown("lt_next_step"));
    }

    /** 游客升级：已注册的手机号给出提示，服务器拒绝的身份证给出提示，之后升级成功并回到登录页。 */
    @Test
    public void guestCenterUpgradesWithPhoneAndIdCard() throws Exception {
        host.run("Login", "tap guest_login", "tap button2");
        agreePrivacy();
        host.run("AccountCenter");
        // Guest accounts are shown with a "yk" prefix.
        assertTrue(text("guest_account").startsWith("您的账号：yk"));
        host.run("tap lt_common_submit", "type item_phone_with_btn 13800000001", "tap code_btn");
        assertTrue(text("text_tip1").startsWith("此手机号已被注册"));

        host.run("tap lt_iv_dialog_back", "type item_phone_with_btn 13544000004", "tap code_btn", "type item_code $sms",
                "type item_reaName 王五", "type item_idCard 110101199013401234", "tap lt_common_submit");
        // The first ID number is refused, and the form stays open so a corrected one can be typed.
        assertTrue(ToastUtils.shown().contains("身份证号码格式不正确"));
        host.run("type item_idCard 110101199003071234", "tap lt_common_submit");
        assertTrue(sent("/sdk/register/quick_upgrade ").contains("idCard=110101199003071234"));
        assertTrue(ToastUtils.shown().contains("实名认证成功，请使用已绑定账号重新登录"));
        assertNull(PritatixUserManager.getInstance().getLoginUser());
        assertTrue(shown("lt_next_step"));
    }

    /** 游客绑定已有账号：本游戏已有角色的账号给出冲突提示，另一账号用其手机收到的验证码绑定。 */
    @Test
    public void guestCenterBindsExistingAccount() throws Exception {
        host.run("Login", "tap guest_login", "tap button2");
        agreePrivacy();
        host.run("AccountCenter", "tap lt_common_submit", "tap tv_bind_account", "type item_phone_num pritatix01", "tap code_btn");
        assertTrue(shown("account_tip_content"));

        host.run("tap lt_iv_dialog_back", "type item_phone_num multi02", "tap code_btn", "type item_code $sms", "tap lt_common_submit");
        assertTrue(sent("/sdk/user/bind_account ").contains("username=multi02"));
        assertTrue(ToastUtils.shown().contains("升级成功，请使用已绑定账号重新登录"));
        assertTrue(shown("lt_next_step"));
    }

    @Test
    public void switchAccountShowsLoginPage() throws Exception {
        loginByPassword("pritatix01", "pass1234");
        host.run("SwitchAccount");
        // Switching account reports a logout before showing the login page.
        assertEquals(List.of(LOGOUT), unity("LoginOutCallBack"));
        assertTrue(shown("lt_next_step"));
    }

    /** 注销后保存的登录已清除：再次登录不自动登录，显示登录页。 */
    @Test
    public void logoutClearsStoredLogin() throws Exception {
        loginByPassword("pritatix01", "pass1234");
        host.run("Logout");
        assertEquals(List.of(LOGOUT), unity("LoginOutCallBack"));
        // No auto-login user remains, so the next Login sends no check-login request.
        assertNull(PritatixUserManager.getInstance().getAutoLoginUser(app));
        host.run("Login");
        assertTrue(sent("/login/sdk_check_login ").isEmpty());
        assertTrue(shown("lt_next_step"));
        // 注销的数数上报带着注销前的账号（入队时读取）
        assertTrue(records().stream().anyMatch(r -> r.contains("\"#type\":\"user_unset\"")
                && !r.contains("\"pritatix_account\":\"\"")));
    }

    @Test
    public void quitAnswersQuitCallBack() throws Exception {
        host.run("Quit");
        // Quit answers with a fixed success JSON.
        assertEquals(List.of("{\"status\":\"1\",\"memo\":\"退出成功\"}"), unity("QuitCallBack"));
    }

    @Test
    public void helpPageShowsConfiguredPhone() throws Exception {
        host.run("ShowHelpPage");
        assertEquals("400-800-1234", text("tel_num_text"));
    }

    /** 激活：未登录时提示先登录；状态 9 的账号输错激活码时弹框留着，输对后按登录成功回调。 */
    @Test
    public void activateChecksCodeWithServer() throws Exception {
        host.run("Activate");
        assertTrue(ToastUtils.shown().contains("请先登录"));
        loginNewPhone("16604400001");
        // New 1660 accounts come back with status 9, which is the state Activate is tested against
        // here.
        assertTrue(unity("LoginCallBack").get(0).contains("\"status\":\"9\""));

        host.run("Activate", "type et_activate_code WRONG", "tap button1");
        assertTrue(ToastUtils.shown().contains("激活码错误"));
        // The wrong code leaves the activation input on screen for another try.
        assertTrue(shown("et_activate_code"));
        host.run("type et_activate_code $activate", "tap button1");
        assertTrue(sent(BaseConstantUtil.PRITATIX_ACTIVATE_GAME_URL + " ").contains("sid="));
        // Success is reported through LoginCallBack, as its second message.
        String callback = unity("LoginCallBack").get(1);
        assertTrue(callback.contains("\"status\":\"1\"") && callback.contains("\"memo\":\"激活成功\""));
    }

    @Test
    public void getPropertiesAnswersDeviceAndSettings() {
        assertEquals("demo", app.GetProperties("game"));
        assertEquals("110001", app.GetProperties("channelType"));
        assertEquals(Build.MODEL, app.GetProperties("terminInfo"));
        assertEquals(Build.VERSION.RELEASE, app.GetProperties("osVer"));
        // imei and mac are only checked for presence because their values depend on the runtime.
        assertNotNull(app.GetProperties("imei"));
        assertNotNull(app.GetProperties("mac"));
    }

    @Test
    public void roleReportsAreLogged() throws Exception {
        String role = "{\"roleId\":\"r1\",\"roleLevel\":\"10\"}";
        host.run("LevelUpReport " + role, "CreateRoleReport " + role, "LoginReport " + role);
        // Reads every message logged under the SDK tag, where each report call logs its name
        // followed by the raw JSON.
        List<String> logged = ShadowLog.getLogsForTag(ConstantUtil.TAG).stream().map(l -> l.msg).toList();
        assertTrue(logged.contains("调用levelUpReport 接口--》" + role));
        assertTrue(logged.contains("调用createRoleReport 接口--》" + role));
        assertTrue(logged.contains("调用loginReport 接口--》" + role));
    }

    /** 成年信息：未登录 -1；登录后按服务器的 10015（成年）回答 1。 */
    @Test
    public void channelExtInfoAnswersAdult() throws Exception {
        host.run("GetChannelExtInfo adult {} cb");
        loginByPassword("pritatix01", "pass1234");
        host.run("GetChannelExtInfo adult {} cb");
        // Both answers arrive at the caller-named Unity method "cb" in call order: -1 before login
        // and 1 after.
        assertEquals(List.of("{\"adult\":\"-1\"}", "{\"adult\":\"1\"}"), unity("cb"));
        assertFalse(sent("/aes/user/get_adult_info ").isEmpty());
    }

    // ------------------------------------------------ 登录（登录本身另有测试）

    private void loginByPassword(String username, String password) throws Exception {
        // Runs the account-login form, and agreePrivacy then handles the dialog shown on first
        // login.
        host.run("Login", "tap account_login", "type item_username " + username, "type item_password " + password,
                "tap cb_agreement", "tap btn_login");
        agreePrivacy();
    }

    /** 新手机号验证码登录（即注册）；1660 号段的账号等待激活，其他账号先实名认证。 */
    private void loginNewPhone(String phone) throws Exception {
        host.run("Login", "type item_phone_num " + phone, "tap cb_agreement", "tap lt_next_step",
                "type item_code $sms", "tap lt_common_submit");
        // Only the real-name path ends with the privacy dialog, so agreePrivacy is called only
        // there.
        if (!phone.startsWith("1660")) {
            host.run("tap lt_common_submit", "type item_reaName 王五", "type item_idCard 110101199003071234", "tap lt_common_submit");
            agreePrivacy();
        }
    }

    /** 首次登录的隐私政策弹框：同意 */
    private void agreePrivacy() throws Exception {
        // Tapping only when the dialog is present lets callers use this after any login, whether
        // it is the first or not.
        if (shown("tv_html")) {
            host.run("tap btn_positive");
        }
    }

    private boolean shown(String id) {
        // host.find signals a missing view with IllegalStateException, which here counts as not
        // shown.
        try {
            host.find(id);
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    private String text(String id) {
        // Throws ClassCastException if the view with that id is not a TextView.
        return ((TextView) host.find(id)).getText().toString();
    }

    /** 服务器收到的某个请求（最后一条）的参数，没有时为空串 */
    private String sent(String pathAndSpace) {
        // Callers pass the path with a trailing space so that a path is not matched as the prefix
        // of a longer one. The empty-string fallback makes contains checks fail and isEmpty checks
        // pass when nothing was sent.
        List<String> list = records().stream().filter(r -> r.startsWith(pathAndSpace)).toList();
        return list.isEmpty() ? "" : list.get(list.size() - 1);
    }
}
