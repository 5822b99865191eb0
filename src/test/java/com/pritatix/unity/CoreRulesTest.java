/*
 * Robolectric tests of shared rules that other features rely on: the dialog stack, input checks,
 * cipher round trips, preferences, the account database, async HTTP callbacks and plug creation.
 * Dialog work is queued on the main looper, so each step runs idle() before looking up dialogs by
 * fragment tag. The HTTP test reaches both failure callbacks with a closed port and a local server
 * that answers 500.
 */
package com.pritatix.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Looper;

import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.dialog.CommonScaleDialog;
import com.pritatix.sdk.dialog.CommonDialog;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.DbUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.PolicyReportUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** 各任务依赖的核心规则：弹框栈、输入校验、加解密、本地保存、HTTP 失败的回调、插件创建。 */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest extends HostTest {

    private static void idle() {
        // Runs every task queued on the main looper, such as pending fragment transactions that
        // create or dismiss dialogs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog dialog(String tag) {
        // Throws NullPointerException if no fragment has that tag, so callers must idle first.
        return ((DialogFragment) app.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** 只显示栈顶：入栈隐藏原栈顶（还未创建的也保持隐藏），出栈关闭栈顶并重新显示下一个，clear 全部关闭。 */
    @Test
    public void dialogStackShowsOnlyTheTop() {
        CommonDialog first = new CommonDialog(app);
        first.setIDialogName("first");
        CommonScaleDialog scale = new CommonScaleDialog(app);
        scale.setSubContentView("lt_forget_password_username", true);
        CommonDialog last = new CommonDialog(app);
        last.setIDialogName("last");
        DialogStack stack = DialogStack.getInstance();

        stack.push(first, app);
        stack.push(scale, app);
        idle();
        Dialog firstDialog = dialog("first");
        Dialog scaleDialog = dialog("customScaleDialog");
        // After a second push the bottom dialog is hidden but its fragment is still attached.
        assertFalse(firstDialog.isShowing());
        assertTrue(scaleDialog.isShowing());

        stack.push(last, app);
        idle();
        Dialog lastDialog = dialog("last");
        assertFalse(scaleDialog.isShowing());
        assertTrue(lastDialog.isShowing());

        stack.pop(app);
        idle();
        assertFalse(lastDialog.isShowing());
        // Popping removes the fragment, not just hides it.
        assertNull(app.getFragmentManager().findFragmentByTag("last"));
        assertTrue(scaleDialog.isShowing());
        // The dialog below the popped one reappears, while the bottom one stays hidden.
        assertFalse(firstDialog.isShowing());

        // 已在栈中的弹框再次入栈：移到栈顶重新显示
        stack.push(first, app);
        idle();
        assertTrue(firstDialog.isShowing());
        assertFalse(scaleDialog.isShowing());

        stack.clear();
        idle();
        // clear dismisses every dialog and removes its fragment.
        assertFalse(firstDialog.isShowing() || scaleDialog.isShowing());
        assertNull(app.getFragmentManager().findFragmentByTag("first"));
    }

    /** 弹框提示所说的输入格式：手机号、身份证号、密码的字符种类与可用字符，"null" 视为空。 */
    @Test
    public void inputRulesAcceptAndRefuseWhatTheMessagesSay() {
        assertTrue(PreCheck.isPhoneNum("13800000001"));
        // Each refused value breaks one rule: the first digit, the length, a letter, a leading
        // space, or null.
        for (String phone : new String[]{"23800000001", "138000000012", "1380000000a", " 13800000001", null}) {
            assertFalse(phone, PreCheck.isPhoneNum(phone));
        }
        // Accepted forms are 18 characters ending in X in either case, and 15 digits.
        for (String id : new String[]{"11010119900307123X", "11010119900307123x", "110101900307123"}) {
            assertTrue(id, PreCheck.isIdCard(id));
        }
        // Refused forms are 16 characters, 18 with the X not last, a wrong final letter, and 19
        // digits.
        for (String id : new String[]{"1101011990030712", "1101011990030712X3", "11010119900307123Y", "1101011990030712345"}) {
            assertFalse(id, PreCheck.isIdCard(id));
        }
        // Each accepted password mixes two kinds of character, and each refused one below uses a
        // single kind.
        for (String pwd : new String[]{"abc123", "abc!@#", "123.45", "A_b"}) {
            assertTrue(pwd, PreCheck.checkPwd(pwd) && PreCheck.checkPwdChars(pwd));
        }
        for (String pwd : new String[]{"123456", "abcdef", "!@#$%^"}) {
            assertFalse(pwd, PreCheck.checkPwd(pwd));
        }
        // checkPwdChars rejects a space, CJK characters, a full-width comma and a newline.
        for (String pwd : new String[]{"abc 123", "密码abc123", "abc，123", "abc123\n"}) {
            assertFalse(pwd, PreCheck.checkPwdChars(pwd));
        }
        // " NULL " counts as blank, so surrounding spaces and letter case are ignored, but
        // "nullable" does not count. A null array also counts as blank.
        assertTrue(PreCheck.isAnyBlankOrNull("a", " NULL "));
        assertTrue(PreCheck.isAnyBlankOrNull((String[]) null));
        assertFalse(PreCheck.isAnyBlankOrNull("a", "nullable"));
    }

    /** 本版本密钥的往返加解密；首次提交里编码的常量一个也解不出来。 */
    @Test
    public void ciphersRoundTripAndDecodeNoneOfTheEncodedConstants() throws Exception {
        String text = "{\"username\":\"测试 user\",\"token\":\"a+b/c=\"}";
        assertEquals(text, AesUtil.decrypt(AesUtil.encrypt(text)));
        String form = AesUtil.aesEncrypt(text);
        // The aesEncrypt output holds none of + / =, so it fits in a form body without escaping.
        assertFalse(form.contains("+") || form.contains("/") || form.contains("="));
        assertEquals(text, AesUtil.aesDecrypt(form));
        // transStr gives uppercase hex in whole groups of 32 characters.
        assertTrue(AesUtil.transStr("10000001").matches("([0-9A-F]{32})+"));
        assertEquals(text, DesUtil.decrypt(DesUtil.encrypt(text)));
        // Decrypting with a different key must not give back the original text.
        assertNotEquals(text, DesUtil.decrypt(DesUtil.encrypt(text), "otherKey"));

        assertNull(PolicyReportUtil.POLICY_REPORT_URL_XIEYI);
        // Every static String field of BaseConstantUtil must fail to decrypt, returning null,
        // under all three methods.
        for (Field field : BaseConstantUtil.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                String value = (String) field.get(null);
                assertNull(field.getName(), AesUtil.decrypt(value));
                assertNull(field.getName(), AesUtil.aesDecrypt(value));
                assertNull(field.getName(), DesUtil.decrypt(value));
            }
        }
    }

    /** 偏好保存值的类型（默认文件与指定文件分开）；账号库注销只清当前登录，保存的账号与本地提示日期保留。 */
    @Test
    public void localStoreKeepsTypesAccountsAndCurrentLogin() {
        SharedPreferencesUtil.put(app, "count", 3);
        SharedPreferencesUtil.put(app, "name", "勇者");
        SharedPreferencesUtil.put(app, "other_file", "name", true);
        assertEquals(3, SharedPreferencesUtil.get(app, "count", 0));
        assertEquals("勇者", SharedPreferencesUtil.get(app, "name", ""));
        assertEquals(true, SharedPreferencesUtil.get(app, "other_file", "name", false));
        // A key missing from the named file returns the given default.
        assertEquals(7, SharedPreferencesUtil.get(app, "other_file", "count", 7));
        // A value stored as a String but read with an int default returns that default.
        assertEquals(0, SharedPreferencesUtil.get(app, "name", 0));

        DbUtil db = DbUtil.defaultDB();
        db.newUserLogin(app, user("alpha", null));
        // Advances the main looper clock by 10 ms between the two logins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        db.newUserLogin(app, user("beta", "2099-01-01"));
        UserBean current = new UserBean();
        assertTrue(db.isUserLogin(app, current));
        assertEquals("beta", current.getUsername());
        // The current-login bean read back has no warn end date, even though beta was saved with
        // one.
        assertNull(current.getWarnEndDate());

        db.userLogout(app);
        assertFalse(db.isUserLogin(app, new UserBean()));
        List<String> saved = new ArrayList<>();
        db.getSavedAccount(app).forEach(u -> saved.add(u.getUsername()));
        // Saved accounts survive logout and are listed with the latest login first.
        assertEquals(List.of("beta", "alpha"), saved);
    }

    private static UserBean user(String name, String warnEndDate) {
        UserBean user = new UserBean();
        user.setUsername(name);
        user.setWarnEndDate(warnEndDate);
        return user;
    }

    /** 异步请求在主线程回调：连不上时回调网络不佳的提示，状态码不是 2xx 时回调 null。 */
    @Test
    public void asyncPostAnswersWeakNetworkOrNullOnTheMainThread() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        int closedPort;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so the first post fails to connect.
        try (ServerSocket socket = new ServerSocket(0, 1, loopback)) {
            closedPort = socket.getLocalPort();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.createContext("/", ex -> {
            // Status 500 with length -1 sends no body.
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        server.start();
        List<String> answers = new ArrayList<>();
        List<Boolean> onMain = new ArrayList<>();
        try {
            for (int port : new int[]{closedPort, server.getAddress().getPort()}) {
                int before = answers.size();
                HttpUtils.asyncPost("http://127.0.0.1:" + port + "/x", "a=1", result -> {
                    answers.add(result);
                    onMain.add(Looper.myLooper() == Looper.getMainLooper());
                });
                // Polls for up to 10 s (10_000_000_000 ns), idling the main looper each round so
                // that a callback posted there can run.
                for (long end = System.nanoTime() + 10_000_000_000L; answers.size() == before; idle()) {
                    assertTrue("no answer", System.nanoTime() < end);
                    Thread.sleep(20);
                }
            }
        } finally {
            server.stop(0);
        }
        assertEquals(HttpUtils.NETWORK_WEAK_MSG, answers.get(0));
        assertNull(answers.get(1));
        // Both callbacks must have run on the main thread.
        assertEquals(List.of(true, true), onMain);
    }

    /** plugs 中的插件只创建、初始化一次，之后取到同一个；不在 plugs 中的名称（即使类存在）为 null。 */
    @Test
    public void plugsAreCreatedAndInitialisedOnce() {
        PlugManager plugs = PlugManager.getInstance();
        // Two lookups return the same instance.
        assertSame(plugs.getToolPlug("MdidSdk", app), plugs.getToolPlug("MdidSdk", app));
        plugs.init(app);
        for (String name : new String[]{"MdidSdk", "Sobot", "LogMonitor"}) {
            // Counts the init log line for each plug, and exactly one means init ran once, even
            // though getToolPlug had already created MdidSdk.
            long inits = ShadowLog.getLogsForTag(ConstantUtil.TAG).stream().filter(l -> l.msg.equals("插件 " + name + " 初始化完成")).count();
            assertEquals(name, 1, inits);
        }
        // PlugManager exists as a class but is not in the plug list, so the lookup gives null.
        assertNull(plugs.getToolPlug("PlugManager", app));
        // The lowercase name is not recognised, although "Sobot" is used as a plug name elsewhere.
        assertFalse(plugs.isPlugSupport("sobot"));
    }
}
