package com.pritatix.stub.server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pritatix.sdk.util.MD5Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the game's account, pay and log servers (and the SDK config server), so the SDK
 * runs on this machine without them. One JDK HttpServer bound to 127.0.0.1:{@link #PORT}:
 * this class serves /sdk/config and the shared helpers; {@link AccountApi} the account and login
 * endpoints, PayApi the pay endpoints, LogApi the log and report sinks. Every request is recorded
 * ("StandInServer &lt;path&gt; &lt;params&gt;" on stdout and in {@link #records()}).
 */
public final class StandInServer {

    /** Port of the stand-in server (the settings file's sdkConfigUrl points here). */
    public static final int PORT = 18080;

    /** payOrderKey given in the "pritatix" channel config (signs the v2 pay-result query). */
    public static final String PAY_ORDER_KEY = "standin-pay-order-key";

    private static final List<String> RECORDS = Collections.synchronizedList(new ArrayList<String>());

    private static HttpServer sServer;
    private static ExecutorService sExecutor;

    private StandInServer() {
    }

    /** Starts the server once; later calls do nothing while it runs. */
    public static synchronized void start() {
        if (sServer != null) {
            return;
        }
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            server.createContext("/sdk/config", exchange -> {
                try {
                    record("/sdk/config", form(exchange));
                    reply(exchange, new GsonBuilder().disableHtmlEscaping().create().toJson(config()));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    exchange.sendResponseHeaders(500, -1);
                    exchange.close();
                }
            });
            AccountApi.register(server);
            PayApi.register(server);
            LogApi.register(server);
            ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "StandInServer");
                thread.setDaemon(true);
                return thread;
            });
            server.setExecutor(executor);
            server.start();
            sServer = server;
            sExecutor = executor;
            System.out.println("StandInServer started on " + base());
        } catch (IOException e) {
            throw new UncheckedIOException("StandInServer cannot bind " + base(), e);
        }
    }

    /** Stops the server; the accounts and records kept in memory stay. */
    public static synchronized void stop() {
        if (sServer == null) {
            return;
        }
        sServer.stop(0);
        sExecutor.shutdownNow();
        sServer = null;
        sExecutor = null;
    }

    /** "http://127.0.0.1:18080" */
    public static String base() {
        return "http://127.0.0.1:" + PORT;
    }

    /**
     * The request's parameters: the query string merged with the body (urlencoded form, or the
     * top-level fields of a JSON object body), UTF-8. Reads the body, so call it once a request.
     */
    public static Map<String, String> form(HttpExchange ex) {
        Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
        String body = readBody(ex).trim();
        params.putAll(body.startsWith("{") ? flatten(body) : parseForm(body));
        return params;
    }

    /** Answers 200 with the body as application/json; charset=utf-8 and closes the exchange. */
    public static void reply(HttpExchange ex, String body) {
        byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
        try {
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(bytes);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            ex.close();
        }
    }

    /** Keeps "path params" in the record and prints it as "StandInServer path params". */
    public static void record(String path, Map<String, String> params) {
        String line = path + " " + (params == null ? "{}" : new TreeMap<>(params).toString());
        note(line);
    }

    /** Every recorded line so far ("path params", and "SMS phone: code" / "ACTIVATE user: code"). */
    public static List<String> records() {
        synchronized (RECORDS) {
            return new ArrayList<>(RECORDS);
        }
    }

    /** Keeps a line in the record and prints it with the "StandInServer " prefix. */
    static void note(String line) {
        RECORDS.add(line);
        System.out.println("StandInServer " + line);
    }

    /** The SDK config: service addresses, urlApi paths, channel and plug configs, texts. */
    static Map<String, Object> config() {
        String base = base();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("loginUrl", base);
        data.put("accountUrl", base);
        data.put("payUrl", base);
        data.put("backupPayUrl1", base);
        data.put("backupPayUrl2", base);
        data.put("logmonitorUrl", base);
        data.put("recordBattery", "1");

        Map<String, Object> urlApi = new LinkedHashMap<>();
        urlApi.put("payLogin", "/sdk/pay/v2/pay_login");
        urlApi.put("getAdultInfo", "/aes/user/get_adult_info");
        urlApi.put("checkUserExists", "/sdk/user/check_user_exists");
        urlApi.put("getPhoneBindStatus", "/sdk/phone/get_bind_status");
        urlApi.put("getIdcardBindStatus", "/sdk/id_card/get_bind_status");
        data.put("urlApi", urlApi);

        Map<String, Object> pritatix = new LinkedHashMap<>();
        pritatix.put("payLevel", "1");
        pritatix.put("gmPhoneNum", "400-800-1234");
        pritatix.put("guestLogin", "1");
        pritatix.put("payOrderKey", PAY_ORDER_KEY);
        Map<String, Object> channelConfig = new LinkedHashMap<>();
        channelConfig.put("pritatix", pritatix);
        data.put("channelConfig", channelConfig);

        Map<String, Object> plugConfig = new LinkedHashMap<>();
        Map<String, Object> sobot = new LinkedHashMap<>();
        sobot.put("appKey", "standin-sobot-appkey");
        sobot.put("groupId", "standin-group");
        sobot.put("vipGroupId", "standin-vip-group");
        plugConfig.put("sobot", sobot);

        Map<String, Object> shushu = new LinkedHashMap<>();
        shushu.put("sdkReportUrl", base + "/shushu/sdk");
        shushu.put("gameReportUrl", base + "/shushu/game");
        shushu.put("sdkReportSwitch", "1");
        shushu.put("sdkAppId", "standin-sdk-app");
        shushu.put("gameAppId", "standin-game-app");
        plugConfig.put("shushu", shushu);

        Map<String, Object> wechath5 = new LinkedHashMap<>();
        wechath5.put("payResult", "/sdk/pay!getResult.action");
        wechath5.put("payLoginResult", "/sdk/pay!getResult.action");
        plugConfig.put("wechath5", wechath5);

        Map<String, Object> alipayWelfare = new LinkedHashMap<>();
        alipayWelfare.put("title", "支付宝支付福利");
        alipayWelfare.put("link", base + "/activity/alipay_welfare");
        plugConfig.put("alipay_welfare", alipayWelfare);

        Map<String, Object> picAudit = new LinkedHashMap<>();
        picAudit.put("picAuditUrl", base + "/picaudit/upload");
        plugConfig.put("picAudit", picAudit);

        Map<String, Object> feedback = new LinkedHashMap<>();
        feedback.put("commitUrl", base + "/");
        feedback.put("commitApi", "common/feedback/index.php?act=submit");
        plugConfig.put("feedback", feedback);

        Map<String, Object> feedbackweb = new LinkedHashMap<>();
        feedbackweb.put("webUrl", base + "/feedback/web");
        plugConfig.put("feedbackweb", feedbackweb);

        Map<String, Object> contribute = new LinkedHashMap<>();
        contribute.put("switch", "1");
        contribute.put("inside", "1");
        contribute.put("webUrl", base + "/contribute/web");
        plugConfig.put("contribute", contribute);

        // keys are md5(activity url) + "switch" / "inside", as AutoLoginWebHelper reads them
        String autoLoginPage = MD5Util.getMd5(base + "/activity/autologin");
        Map<String, Object> autologinweb = new LinkedHashMap<>();
        autologinweb.put(autoLoginPage + "switch", "1");
        autologinweb.put(autoLoginPage + "inside", "1");
        plugConfig.put("autologinweb", autologinweb);

        Map<String, Object> openOtherApp = new LinkedHashMap<>();
        openOtherApp.put("isOpen", "1");
        openOtherApp.put("method", "browser");
        openOtherApp.put("url", base + "/activity/other_app");
        openOtherApp.put("packageName", "com.pritatix.other");
        openOtherApp.put("classUrl", "");
        plugConfig.put("openOtherApp", openOtherApp);
        data.put("plugConfig", plugConfig);

        Map<String, Object> resValue = new LinkedHashMap<>();
        resValue.put("lt_fast_login_toast_msg1", "您当前使用的是游客账号，根据国家防沉迷规定，游客账号每日仅可体验1小时且无法充值，建议您注册并完成实名认证。");
        resValue.put("lt_fast_login_toast_msg2", "根据国家防沉迷规定，游客账号须完成注册和实名认证后才能继续游戏。");
        resValue.put("lt_fast_login_pay_toast_msg", "根据国家相关规定，游客账号无法充值，请升级为正式账号并完成实名认证。");
        resValue.put("lt_realname_auth_toast_msg1", "根据国家相关规定，未实名认证的账号无法充值，请先完成实名认证。");
        resValue.put("lt_password_leak_toast_msg", "您的账号密码存在泄露风险，为了账号安全，请尽快修改密码。");
        resValue.put("lt_guest_pay_login_tip", "本游戏需付费后登录，游客账号无法付费，请先注册并完成实名认证。");
        resValue.put("lt_pay_login_tip", "本游戏需付费后登录，确认后将前往支付。");
        data.put("resValue", resValue);

        Map<String, Object> config = new LinkedHashMap<>();
        config.put("status", "success");
        config.put("data", data);
        return config;
    }

    /** The top-level fields of a JSON object; values that are not strings keep their JSON text. */
    static Map<String, String> flatten(String json) {
        Map<String, String> map = new LinkedHashMap<>();
        try {
            JsonObject object = JsonParser.parseString(json).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                JsonElement value = entry.getValue();
                if (value.isJsonNull()) {
                    continue;
                }
                map.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        } catch (RuntimeException e) {
            map.put("body", json);
        }
        return map;
    }

    /** Parses a=1&b=2 (UTF-8 URL encoding). */
    static Map<String, String> parseForm(String text) {
        Map<String, String> params = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return params;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(key), decode(value));
        }
        return params;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /** The request body (UTF-8). */
    static String readBody(HttpExchange ex) {
        try (InputStream in = ex.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
