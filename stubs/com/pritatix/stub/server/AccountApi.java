/*
 * Serves JSON account routes over a JDK HttpServer, where each route added through context parses
 * the form, records it, runs its handler while holding the one LOCK, and replies with the map
 * built by result. All state sits in static maps shared by the handlers: ACCOUNTS by sid, TOKENS
 * from token to sid, LOGIN_CODES with one set-password code per sid, and SMS_CODES keyed
 * "key|type". Calls must come in order: a login or guest registration issues the token and code
 * that setPassword, bindIdCard, activate and destroy need, and sendCode must store a code before
 * codeLogin, bindPhone, modifyPassword, guestUpgrade or guestBindAccount, because useCode deletes
 * each code once it matches. Each new login replaces the account's LOGIN_CODES entry, so only the
 * latest code passes setPassword even while older tokens stay valid until revoke.
 */
package com.pritatix.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.DesUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the game's account and login server (part of {@link StandInServer}). Accounts live
 * in memory; every answer comes from what the client sent:
 * <ul>
 * <li>passwords arrive DES-encrypted (this build's DesUtil) and are compared with the stored one;</li>
 * <li>an SMS code is one this server made for that phone and purpose; it is printed (and kept in
 * {@link StandInServer#records()}) as "StandInServer SMS &lt;phone&gt;: &lt;code&gt;" and is used once;</li>
 * <li>a token is one this server issued at a login; check login, set password, id card binding and
 * destroy refuse any other (10003);</li>
 * <li>a phone-code login of a phone never seen registers it (username = phone).</li>
 * </ul>
 * Status codes (NewBaseBean, int): 0 ok, 9 ok but the account needs an activation code,
 * 10001 wrong password (login) / phone already registered (REGISTER_DYNAMIC code),
 * 10002 no such account, 10003 token unknown or expired, 10004 phone bound to several accounts
 * (LOGIN_MT code: use account and password), 10005 bad phone number, 10006 account has no password,
 * 10007 wrong or used SMS code, 10008 phone differs from the account's bound phone,
 * 10009 account has no bound phone, 10010 bad password / id card / name / activation code,
 * 10011 already bound (phone bound elsewhere, id card already verified, guest target account already
 * plays this game), 10012 password already set, 70023 upstream SMS: phones starting with
 * {@value #UPSTREAM_PREFIX} must send a code by SMS themselves (the answer gives the code and the number).
 * <p>
 * Activation: an account registered from a phone starting with {@value #ACTIVATION_PREFIX}, and the
 * seeded account beta01, log in with status 9 until /aes/user/activate receives the account's
 * activation code; the code is printed at every such login as "StandInServer ACTIVATE &lt;username&gt;: &lt;code&gt;".
 * <p>
 * Seeded accounts (password / phone / real name):
 * pritatix01 pass1234 / 13800000001 / adult; pritatix02 123456 (a leaked password: the login gives
 * warnEndDate) / 13800000002 / not verified; pritatix03 pass1234 / no phone / minor;
 * beta01 pass1234 / no phone / needs activation; multi01 and multi02 pass1234 / both 13900000000.
 * Guests and minors get usableTime {@value #LIMITED_PLAY_SECONDS} s. A login notice exists only after
 * {@link #setNotice(String, String)}; {@link #expireTokens(String)} makes an account's tokens expire.
 */
public final class AccountApi {

    /** 短信上行号段：这些手机号需要用户自己发短信验证（70023） */
    static final String UPSTREAM_PREFIX = "1700";
    /** 内测号段：用这些手机号注册的账号需要激活码激活 */
    static final String ACTIVATION_PREFIX = "1660";
    /** 上行短信的接收号码 */
    private static final String MO_PHONE = "1069018080";
    /** 游客、未成年人每日可玩时长（秒） */
    static final long LIMITED_PLAY_SECONDS = 3600L;

    private static final List<String> LEAKED_PASSWORDS = Arrays.asList(
            "123456", "12345678", "111111", "000000", "123123", "password", "qwerty", "abc123");

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Object LOCK = new Object();

    /** 账号，按sid */
    private static final Map<Long, Account> ACCOUNTS = new LinkedHashMap<>();
    /** 已发出的token -> sid */
    private static final Map<String, Long> TOKENS = new HashMap<>();
    /** 登录时发给客户端的设置密码凭证（UserBean.code），按sid */
    private static final Map<Long, String> LOGIN_CODES = new HashMap<>();
    /** 已发出的短信验证码，key 为 "手机号|类型" */
    private static final Map<String, String> SMS_CODES = new HashMap<>();

    private static long sNextSid = 10000001L;
    private static int sNoticeSeq = 0;
    private static Map<String, Object> sNotice;

    /** 一个账号 */
    private static final class Account {
        final long sid;
        final long registTime;
        final Set<String> games = new HashSet<>();
        String username;
        String password;
        String phone;
        boolean guest;
        String idCard;
        String realName;
        String activationCode;

        Account(long sid, String username) {
            this.sid = sid;
            this.username = username;
            this.registTime = System.currentTimeMillis();
        }
    }

    private interface Action {
        String answer(Map<String, String> params);
    }

    static {
        Account a = seed("pritatix01", "pass1234", "13800000001");
        a.idCard = "110101199001011234";
        a.realName = "张三";
        a.games.add("demo");
        seed("pritatix02", "123456", "13800000002");
        Account minor = seed("pritatix03", "pass1234", null);
        minor.idCard = "110101201501011236";
        minor.realName = "李小明";
        Account beta = seed("beta01", "pass1234", null);
        beta.activationCode = newActivationCode();
        seed("multi01", "pass1234", "13900000000");
        seed("multi02", "pass1234", "13900000000");
    }

    private AccountApi() {
    }

    static void register(HttpServer server) {
        // 登录
        context(server, "/login/sdk_login", AccountApi::login);
        context(server, "/login/sdk_check_login", AccountApi::checkLogin);
        context(server, "/login/sdk_code_login", AccountApi::codeLogin);
        context(server, "/login/mobile/get_sdk_notice.do", AccountApi::notice);
        // 短信
        context(server, "/message/send_sdk_phone_code", AccountApi::sendCode);
        // 注册、密码
        context(server, "/sdk/register/guest_register", AccountApi::guestRegister);
        context(server, "/sdk/user/check_user_exists", AccountApi::userExists);
        context(server, "/sdk/user/set_pwd", AccountApi::setPassword);
        context(server, "/sdk/user/modify_pwd", AccountApi::modifyPassword);
        // 游客升级
        context(server, "/sdk/register/quick_upgrade", AccountApi::guestUpgrade);
        context(server, "/sdk/user/bind_account", AccountApi::guestBindAccount);
        // 绑定手机、身份证
        context(server, "/sdk/phone/get_bind_status", AccountApi::phoneBindStatus);
        context(server, "/sdk/phone/bind", AccountApi::bindPhone);
        context(server, "/sdk/id_card/get_bind_status", AccountApi::idCardBindStatus);
        context(server, "/sdk/id_card/bind_idcard", AccountApi::bindIdCard);
        context(server, "/sdk/channel/bind_idcard", AccountApi::bindIdCard);
        // 注销、成年信息、激活
        context(server, "/sdk/user/destroy", AccountApi::destroy);
        context(server, "/aes/user/get_adult_info", AccountApi::adultInfo);
        context(server, "/aes/user/activate", AccountApi::activate);
        // 账号相关网页（个人中心、协议）
        server.createContext("/mobile/sdk/", AccountApi::page);
        // 用户协议、隐私政策页面（PrivacyPolicyDialog 下载后显示）
        server.createContext("/terrace/news/", AccountApi::page);
    }

    /**
     * 设置登录公告（测试调用）：之后的登录带 noticeId，公告接口回答这条公告；title 为null时取消公告。
     */
    public static void setNotice(String title, String content) {
        synchronized (LOCK) {
            if (title == null) {
                sNotice = null;
                return;
            }
            Map<String, Object> notice = new LinkedHashMap<>();
            notice.put("noticeId", "notice" + (++sNoticeSeq));
            notice.put("title", title);
            notice.put("content", content == null ? "" : content);
            sNotice = notice;
        }
    }

    /**
     * 让该账号已发出的token全部过期（测试调用）：之后用它们自动登录得到 10003。
     */
    public static void expireTokens(String username) {
        synchronized (LOCK) {
            Account a = find(username);
            if (a != null) {
                revoke(a);
            }
        }
    }

    // ------------------------------------------------ 登录

    /** 账号密码登录：userpwd 为DES密文 */
    private static String login(Map<String, String> p) {
        Account a = find(p.get("username"));
        if (a == null) {
            return result(10002, "账号不存在", null);
        }
        if (a.password == null) {
            return result(10006, "该账号未设置密码，请使用手机验证码登录", null);
        }
        String password = desDecrypt(p.get("userpwd"));
        if (!a.password.equals(password)) {
            return result(10001, "密码错误", null);
        }
        Map<String, Object> data = loginData(a, issueToken(a), false, p.get("game"));
        if (LEAKED_PASSWORDS.contains(password)) {
            data.put("warnEndDate", dateAfterDays(30));
        }
        return loginResult(a, data);
    }

    /** 自动登录：只认本服务发出的token */
    private static String checkLogin(Map<String, String> p) {
        String token = p.get("token");
        Account a = byToken(token);
        if (a == null || !String.valueOf(a.sid).equals(p.get("sid"))) {
            return result(10003, "登录已失效，请重新登录", null);
        }
        return loginResult(a, loginData(a, token, false, p.get("game")));
    }

    /** 手机验证码登录：type mt 为下发的验证码，mo 为用户上行发送的验证码；新手机号直接注册 */
    private static String codeLogin(Map<String, String> p) {
        String phone = p.get("username");
        String type = "mo".equals(p.get("type")) ? "LOGIN_MO" : "LOGIN_MT";
        if (!isPhone(phone)) {
            return result(10005, "手机号码格式不正确", null);
        }
        List<Account> bound = byPhone(phone);
        if (bound.size() > 1) {
            return result(10004, "该手机号绑定了多个账号，请使用账号密码登录", null);
        }
        if (!useCode(phone, type, p.get("code"))) {
            return result(10007, "验证码错误或已失效", null);
        }
        boolean isRegister = bound.isEmpty();
        Account a;
        if (isRegister) {
            a = newAccount(phone);
            a.phone = phone;
            if (phone.startsWith(ACTIVATION_PREFIX)) {
                a.activationCode = newActivationCode();
            }
        } else {
            a = bound.get(0);
        }
        return loginResult(a, loginData(a, issueToken(a), isRegister, p.get("game")));
    }

    /** 登录公告：设置了公告时回答公告，否则 data 为空 */
    private static String notice(Map<String, String> p) {
        return result(0, "success", sNotice);
    }

    // ------------------------------------------------ 短信

    /** 发送短信验证码，按类型检查手机号 */
    private static String sendCode(Map<String, String> p) {
        String type = p.get("type");
        String phone = p.get("phone");
        if (isBlank(type)) {
            return result(10010, "验证码类型不能为空", null);
        }
        if ("GUEST_UPGRADE".equals(type)) {
            // 游客绑定已有账号：输入的可以是账号名或手机号，验证码发到账号绑定的手机
            String target = isBlank(p.get("username")) ? phone : p.get("username");
            Account a = find(target);
            String destination;
            if (a != null) {
                if (a.games.contains(p.get("game"))) {
                    return result(10011, "该账号在本游戏中已有角色", null);
                }
                if (a.phone == null) {
                    return result(10009, "该账号未绑定手机，无法接收验证码", null);
                }
                destination = a.phone;
            } else if (isPhone(target)) {
                destination = target;
            } else {
                return result(10002, "账号不存在", null);
            }
            sendSms(destination, target, type);
            return result(0, "验证码已发送", null);
        }
        if (!isPhone(phone)) {
            return result(10005, "手机号码格式不正确", null);
        }
        List<Account> bound = byPhone(phone);
        switch (type) {
            case "LOGIN_MT":
                if (bound.size() > 1) {
                    return result(10004, "该手机号绑定了多个账号，请使用账号密码登录", null);
                }
                if (phone.startsWith(UPSTREAM_PREFIX)) {
                    String code = newSmsCode();
                    SMS_CODES.put(phone + "|LOGIN_MO", code);
                    StandInServer.note("SMS " + phone + ": " + code);
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("code", code);
                    data.put("moPhone", MO_PHONE);
                    data.put("timeout", 60);
                    data.put("limit", "0");
                    return result(70023, "请发送短信验证码完成登录", data);
                }
                break;
            case "REGISTER_DYNAMIC":
                if (!bound.isEmpty()) {
                    return result(10001, "此手机号已被注册，若确认号码无误可尝试绑定已有账号。", null);
                }
                break;
            case "BIND":
                if (!bound.isEmpty()) {
                    return result(10011, "该手机号已绑定其他账号", null);
                }
                break;
            case "PWD_BACK":
                Account a = find(p.get("username"));
                if (a == null) {
                    return result(10002, "账号不存在", null);
                }
                if (a.phone == null) {
                    return result(10009, "该账号未绑定手机，无法通过短信找回密码", null);
                }
                if (!a.phone.equals(phone)) {
                    return result(10008, "手机号与账号绑定的手机号不一致", null);
                }
                break;
            default:
                break;
        }
        sendSms(phone, phone, type);
        return result(0, "验证码已发送", null);
    }

    // ------------------------------------------------ 注册、密码

    /** 游客注册：生成游客账号和随机密码，密码以DES密文返回（客户端保存后用它登录） */
    private static String guestRegister(Map<String, String> p) {
        long sid = sNextSid;
        Account a = newAccount("yk" + sid);
        a.guest = true;
        a.password = randomText(8);
        Map<String, Object> data = loginData(a, issueToken(a), true, p.get("game"));
        data.put("userpwd", DesUtil.encrypt(a.password));
        return result(0, "注册成功", data);
    }

    private static String userExists(Map<String, String> p) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("isExists", find(p.get("username")) != null);
        return result(0, "success", data);
    }

    /** 设置密码：需要登录发出的token和设置密码凭证，只给还没有密码的账号 */
    private static String setPassword(Map<String, String> p) {
        Account a = byToken(p.get("token"));
        String code = a == null ? null : LOGIN_CODES.get(a.sid);
        if (a == null || code == null || !code.equals(p.get("code"))) {
            return result(10003, "登录已失效，请重新登录", null);
        }
        if (a.password != null) {
            return result(10012, "该账号已设置密码，请使用修改密码", null);
        }
        String password = desDecrypt(p.get("password"));
        if (!isPassword(password)) {
            return result(10010, "密码须为6-20位", null);
        }
        a.password = password;
        return result(0, "密码设置成功", null);
    }

    /** 找回/修改密码：手机号须是账号绑定的手机，验证码为 PWD_BACK；改密后旧token作废 */
    private static String modifyPassword(Map<String, String> p) {
        Account a = find(p.get("username"));
        String phone = p.get("phone");
        if (a == null) {
            return result(10002, "账号不存在", null);
        }
        if (a.phone == null) {
            return result(10009, "该账号未绑定手机，无法通过短信找回密码", null);
        }
        if (!a.phone.equals(phone)) {
            return result(10008, "手机号与账号绑定的手机号不一致", null);
        }
        String password = desDecrypt(p.get("password"));
        if (!isPassword(password)) {
            return result(10010, "密码须为6-20位", null);
        }
        if (!useCode(phone, "PWD_BACK", p.get("code"))) {
            return result(10007, "验证码错误或已失效", null);
        }
        a.password = password;
        revoke(a);
        return result(0, "密码修改成功", null);
    }

    // ------------------------------------------------ 游客升级

    /** 游客升级：手机号（REGISTER_DYNAMIC 验证码）+ 身份证，游客账号变为该手机号的正式账号 */
    private static String guestUpgrade(Map<String, String> p) {
        Account guest = bySid(p.get("sid"));
        String phone = p.get("username");
        String realName = isBlank(p.get("realname")) ? p.get("realName") : p.get("realname");
        if (guest == null || !guest.guest) {
            return result(10002, "游客账号不存在", null);
        }
        if (!isPhone(phone)) {
            return result(10005, "手机号码格式不正确", null);
        }
        if (!byPhone(phone).isEmpty()) {
            return result(10001, "此手机号已被注册，若确认号码无误可尝试绑定已有账号。", null);
        }
        String idError = checkIdCard(p.get("idCard"), realName);
        if (idError != null) {
            return result(10010, idError, null);
        }
        if (!useCode(phone, "REGISTER_DYNAMIC", p.get("code"))) {
            return result(10007, "验证码错误或已失效", null);
        }
        guest.guest = false;
        guest.username = phone;
        guest.phone = phone;
        guest.idCard = p.get("idCard");
        guest.realName = realName;
        revoke(guest);
        tellPay(guest);
        return result(0, "升级成功", null);
    }

    /** 游客绑定账号：已有账号（验证码发到其手机）接过游客的游戏数据，新手机号则由游客账号升级而来 */
    private static String guestBindAccount(Map<String, String> p) {
        Account guest = bySid(p.get("sid"));
        String target = p.get("username");
        if (guest == null || !guest.guest) {
            return result(10002, "游客账号不存在", null);
        }
        Account a = find(target);
        if (a == null && !isPhone(target)) {
            return result(10002, "账号不存在", null);
        }
        if (a != null && a.games.contains(p.get("game"))) {
            return result(10011, "该账号在本游戏中已有角色", null);
        }
        if (!useCode(target, "GUEST_UPGRADE", p.get("code"))) {
            return result(10007, "验证码错误或已失效", null);
        }
        revoke(guest);
        if (a != null) {
            a.games.addAll(guest.games);
            ACCOUNTS.remove(guest.sid);
        } else {
            guest.guest = false;
            guest.username = target;
            guest.phone = target;
        }
        return result(0, "绑定成功", null);
    }

    // ------------------------------------------------ 手机、身份证

    private static String phoneBindStatus(Map<String, String> p) {
        Account a = find(p.get("username"));
        if (a == null) {
            return result(10002, "账号不存在", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("isBind", a.phone != null);
        if (a.phone != null) {
            data.put("phone", a.phone.replaceAll("(.{3}).*(.{4})", "$1****$2"));
        }
        return result(0, "success", data);
    }

    /** 绑定手机：验证码为 BIND */
    private static String bindPhone(Map<String, String> p) {
        Account a = find(p.get("username"));
        String phone = p.get("phone");
        if (a == null) {
            return result(10002, "账号不存在", null);
        }
        if (a.phone != null) {
            return result(10011, "该账号已绑定手机", null);
        }
        if (!isPhone(phone)) {
            return result(10005, "手机号码格式不正确", null);
        }
        if (!byPhone(phone).isEmpty()) {
            return result(10011, "该手机号已绑定其他账号", null);
        }
        if (!useCode(phone, "BIND", p.get("code"))) {
            return result(10007, "验证码错误或已失效", null);
        }
        a.phone = phone;
        return result(0, "绑定成功", null);
    }

    private static String idCardBindStatus(Map<String, String> p) {
        Account a = find(p.get("username"));
        if (a == null) {
            return result(10002, "账号不存在", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("isBind", a.idCard != null);
        return result(0, "success", data);
    }

    /** 实名认证（系统和渠道两个地址）：按登录token找账号，身份证须为18位 */
    private static String bindIdCard(Map<String, String> p) {
        Account a = byToken(p.get("token"));
        if (a == null) {
            return result(10003, "登录已失效，请重新登录", null);
        }
        if (a.idCard != null) {
            return result(10011, "该账号已完成实名认证", null);
        }
        String idError = checkIdCard(p.get("idCard"), p.get("realName"));
        if (idError != null) {
            return result(10010, idError, null);
        }
        a.idCard = p.get("idCard");
        a.realName = p.get("realName");
        tellPay(a);
        return result(0, "实名认证成功", null);
    }

    // ------------------------------------------------ 注销、成年信息、激活

    /** 删除账号：sid 和 token 须是同一账号的 */
    private static String destroy(Map<String, String> p) {
        Account a = byToken(p.get("token"));
        if (a == null || !String.valueOf(a.sid).equals(p.get("sid"))) {
            return result(10003, "登录已失效，请重新登录", null);
        }
        revoke(a);
        ACCOUNTS.remove(a.sid);
        return result(0, "账号已删除", null);
    }

    /** 成年信息（BaseBean）：10013 未实名，10014 未成年，10015 成年；账号不存在时 type 为 -1 */
    private static String adultInfo(Map<String, String> p) {
        Account a = bySid(p.get("sid"));
        Map<String, Object> answer = new LinkedHashMap<>();
        if (a == null) {
            answer.put("status", "10016");
            answer.put("message", "账号不存在");
            answer.put("type", "-1");
        } else if (a.idCard == null) {
            answer.put("status", "10013");
            answer.put("message", "未实名认证");
        } else if ("0".equals(adult(a))) {
            answer.put("status", "10014");
            answer.put("message", "未成年");
        } else {
            answer.put("status", "10015");
            answer.put("message", "已成年");
        }
        return GSON.toJson(answer);
    }

    /** 激活（ActivateDialog）：sid 和 token 须是同一账号的，code 为该账号的激活码 */
    private static String activate(Map<String, String> p) {
        Account a = byToken(p.get("token"));
        if (a == null || !String.valueOf(a.sid).equals(p.get("sid"))) {
            return result(10003, "登录已失效，请重新登录", null);
        }
        String code = p.get("code");
        if (a.activationCode != null && (code == null || !a.activationCode.equalsIgnoreCase(code.trim()))) {
            return result(10010, "激活码错误", null);
        }
        a.activationCode = null;
        return result(0, "激活成功", null);
    }

    /** 个人中心、协议等账号网页 */
    private static void page(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        StandInServer.record(path, StandInServer.form(ex));
        String name = path.substring(path.lastIndexOf('/') + 1);
        String title;
        String text = "";
        if (path.equals(BaseConstantUtil.LT_PROTOCOL_HTML)) {
            title = "用户协议";
            text = "<p>欢迎使用本游戏。注册、登录即表示您同意本协议。</p><p>请妥善保管账号与密码，不得转让或出借账号。</p>";
        } else if (path.equals(BaseConstantUtil.LT_PRIVACY_HTML)) {
            title = "隐私政策";
            text = "<p>我们仅为登录、支付与防沉迷收集必要的信息：手机号、设备标识、实名信息。</p>"
                    + "<p>未经您同意，我们不会向第三方提供您的个人信息。</p>";
        } else if (path.equals(BaseConstantUtil.LT_CHILD_PROTOCOL_HTML)) {
            title = "儿童个人信息保护规则";
            text = "<p>不满14周岁的儿童须在监护人同意后使用本游戏。</p>";
        } else if (name.startsWith("account_center")) {
            title = "个人中心";
        } else if (name.startsWith("guest_account_center")) {
            title = "游客个人中心";
        } else if (name.startsWith("protocol")) {
            title = "用户协议与隐私政策";
        } else {
            title = "页面不存在";
        }
        // 协议页由客户端以文本显示，不带 title（否则标题显示两次）
        String head = text.isEmpty() ? "<title>" + title + "</title>" : "";
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">" + head
                + "</head><body><h3>" + title + "</h3>" + text + "</body></html>";
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders("页面不存在".equals(title) ? 404 : 200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        ex.close();
    }

    // ------------------------------------------------ 内部

    private static void context(HttpServer server, String path, Action action) {
        server.createContext(path, ex -> {
            try {
                Map<String, String> params = StandInServer.form(ex);
                StandInServer.record(ex.getRequestURI().getPath(), params);
                String body;
                synchronized (LOCK) {
                    body = action.answer(params);
                }
                StandInServer.reply(ex, body);
            } catch (RuntimeException e) {
                e.printStackTrace();
                ex.sendResponseHeaders(500, -1);
                ex.close();
            }
        });
    }

    /** 登录结果：需要激活的账号回答 9 并打印激活码 */
    private static String loginResult(Account a, Map<String, Object> data) {
        if (a.activationCode != null) {
            StandInServer.note("ACTIVATE " + a.username + ": " + a.activationCode);
            return result(9, "账号需要激活码激活", data);
        }
        return result(0, "登录成功", data);
    }

    /** 登录返回的用户信息（UserBean 的字段） */
    private static Map<String, Object> loginData(Account a, String token, boolean isRegister, String game) {
        if (!isBlank(game)) {
            a.games.add(game);
        }
        tellPay(a);
        String adult = adult(a);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("sid", String.valueOf(a.sid));
        data.put("userId", String.valueOf(a.sid));
        data.put("username", a.username);
        data.put("token", token);
        data.put("timestamp", String.valueOf(System.currentTimeMillis()));
        data.put("isFast", a.guest ? "1" : "0");
        data.put("realNameAuth", a.idCard != null ? "1" : "0");
        data.put("adult", adult);
        data.put("age", age(a));
        data.put("bind", a.phone != null ? "1" : "0");
        data.put("registTime", String.valueOf(a.registTime));
        data.put("code", LOGIN_CODES.get(a.sid));
        data.put("isSetPwd", a.password != null ? 1 : 0);
        data.put("isRegister", isRegister ? 1 : 0);
        if (a.guest || "0".equals(adult)) {
            data.put("usableTime", LIMITED_PLAY_SECONDS);
        }
        if (sNotice != null) {
            data.put("noticeId", sNotice.get("noticeId"));
        }
        return data;
    }

    /** 把账号的成年状态告诉支付接口（防沉迷检测用） */
    private static void tellPay(Account a) {
        String adult = adult(a);
        if ("2".equals(adult)) {
            return;
        }
        PayApi.setAdult(a.username, adult);
        if (a.phone != null) {
            PayApi.setAdult(a.phone, adult);
        }
    }

    private static String result(int status, String message, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", status);
        answer.put("message", message);
        if (data != null) {
            answer.put("data", data);
        }
        return GSON.toJson(answer);
    }

    private static Account seed(String username, String password, String phone) {
        Account a = newAccount(username);
        a.password = password;
        a.phone = phone;
        return a;
    }

    private static Account newAccount(String username) {
        Account a = new Account(sNextSid++, username);
        ACCOUNTS.put(a.sid, a);
        return a;
    }

    /** 按账号名找，找不到时按绑定的手机号找（只绑定一个账号时） */
    private static Account find(String name) {
        if (isBlank(name)) {
            return null;
        }
        for (Account a : ACCOUNTS.values()) {
            if (name.equals(a.username)) {
                return a;
            }
        }
        List<Account> bound = byPhone(name);
        return bound.size() == 1 ? bound.get(0) : null;
    }

    private static List<Account> byPhone(String phone) {
        List<Account> list = new ArrayList<>();
        for (Account a : ACCOUNTS.values()) {
            if (phone != null && (phone.equals(a.phone) || phone.equals(a.username))) {
                list.add(a);
            }
        }
        return list;
    }

    private static Account bySid(String sid) {
        try {
            return sid == null ? null : ACCOUNTS.get(Long.parseLong(sid.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Account byToken(String token) {
        Long sid = token == null ? null : TOKENS.get(token);
        return sid == null ? null : ACCOUNTS.get(sid);
    }

    private static String issueToken(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(token, a.sid);
        LOGIN_CODES.put(a.sid, randomText(8));
        return token;
    }

    /** 作废账号的全部token */
    private static void revoke(Account a) {
        TOKENS.values().removeIf(sid -> sid == a.sid);
        LOGIN_CODES.remove(a.sid);
    }

    /** 发短信：验证码记在 key|type 下，打印到发往的手机 */
    private static void sendSms(String destination, String key, String type) {
        String code = newSmsCode();
        SMS_CODES.put(key + "|" + type, code);
        StandInServer.note("SMS " + destination + ": " + code);
    }

    /** 核对并用掉验证码 */
    private static boolean useCode(String key, String type, String code) {
        String sent = SMS_CODES.get(key + "|" + type);
        if (sent == null || code == null || !sent.equals(code.trim())) {
            return false;
        }
        SMS_CODES.remove(key + "|" + type);
        return true;
    }

    /** 身份证号须为18位（17位数字加数字或X，出生日期有效），姓名不能为空；不通过时返回提示 */
    private static String checkIdCard(String idCard, String realName) {
        if (idCard == null || !idCard.matches("\\d{17}[\\dXx]") || birthday(idCard) == null) {
            return "身份证号码格式不正确";
        }
        if (isBlank(realName) || "null".equals(realName)) {
            return "请输入真实姓名";
        }
        return null;
    }

    private static Date birthday(String idCard) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        try {
            Date date = format.parse(idCard.substring(6, 14));
            return date.after(new Date()) ? null : date;
        } catch (ParseException e) {
            return null;
        }
    }

    private static int age(Account a) {
        Date birthday = a.idCard == null ? null : birthday(a.idCard);
        if (birthday == null) {
            return 0;
        }
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return age;
    }

    /** "1" 成年，"0" 未成年，"2" 未实名 */
    private static String adult(Account a) {
        if (a.idCard == null) {
            return "2";
        }
        return age(a) >= 18 ? "1" : "0";
    }

    private static String desDecrypt(String cipher) {
        return isBlank(cipher) ? null : DesUtil.decrypt(cipher.replace(' ', '+'));
    }

    private static boolean isPassword(String password) {
        return password != null && password.length() >= 6 && password.length() <= 20;
    }

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static String dateAfterDays(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    private static String newSmsCode() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    private static String newActivationCode() {
        return randomText(8).toUpperCase();
    }

    private static String randomText(int length) {
        String chars = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
