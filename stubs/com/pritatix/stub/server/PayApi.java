package com.pritatix.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pritatix.sdk.SocketHelper;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.MD5Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the pay server (part of StandInServer): the anti-addiction check, order creation
 * (data AES-encrypted with this build's AesUtil, both ways), the pay result queries and the WeChat
 * H5 page the pay screen loads. Every order stays unpaid until a test calls {@link #markPaid}.
 */
public class PayApi {

    /** 订单未支付（与客户端 BaseConstantUtil.NOTPAY 相同） */
    private static final String NOT_PAY = "10019";
    /** 订单不存在，客户端收到后停止轮询 */
    private static final String NO_ORDER = "20017";
    /** 防沉迷检测不通过（与客户端 BaseConstantUtil.STATUS_CHECK_WALLOW_ACCESS_PAY_FAIL 相同） */
    private static final String WALLOW_FAIL = "-13";

    /** 全部订单，按 pritatixNo（平台订单号） */
    private static final Map<String, Order> ORDERS = new ConcurrentHashMap<>();
    private static final AtomicInteger SEQ = new AtomicInteger();
    private static volatile String sLastOrderNo;
    /** 账号的成年状态（"1" 已实名成年，"0" 未成年），由账号接口在实名认证后告知 */
    private static final Map<String, String> ADULTS = new ConcurrentHashMap<>();

    /** 一笔订单：下单时收到的数据和是否已支付 */
    private static final class Order {
        final String pritatixNo;
        final Map<String, String> info;
        volatile boolean paid;

        Order(String pritatixNo, Map<String, String> info) {
            this.pritatixNo = pritatixNo;
            this.info = info;
        }
    }

    /** 一次请求的数据，encrypted 表示数据是AES加密发来的 */
    private static final class PayRequest {
        final Map<String, String> params;
        final boolean encrypted;

        PayRequest(Map<String, String> params, boolean encrypted) {
            this.params = params;
            this.encrypted = encrypted;
        }
    }

    static void register(HttpServer server) {
        context(server, "/sdk/pay!checkWallow.action", PayApi::checkWallow);
        context(server, "/terrace/phone_charge!checkWallowAccess.action", PayApi::checkWallow);
        context(server, "/sdk/pay!createOrder.action", PayApi::createOrder);
        context(server, "/sdk/pay/v2/pay_login", PayApi::createOrder);
        context(server, "/sdk/pay/v2/create_order", PayApi::createOrderV2);
        context(server, "/sdk/pay!getResult.action", PayApi::getResult);
        context(server, "/sdk/pay/v2/get_pay_result", PayApi::getPayResultV2);
        context(server, "/terrace/notify_back!payRecord.action", PayApi::payRecord);
        context(server, "/wechat/h5", PayApi::wechatH5Page);
    }

    /**
     * 标记订单已支付（只由测试调用），之后的支付结果查询回答已支付。
     *
     * @throws IllegalArgumentException 没有这个订单
     */
    public static void markPaid(String pritatixNo) {
        Order order = pritatixNo == null ? null : ORDERS.get(pritatixNo);
        if (order == null) {
            throw new IllegalArgumentException("没有这个订单：" + pritatixNo);
        }
        order.paid = true;
        Map<String, String> params = new LinkedHashMap<>();
        params.put("pritatixNo", pritatixNo);
        params.put("money", order.info.get("money"));
        StandInServer.record("markPaid", params);
    }

    /**
     * 账号接口在实名认证（或登录返回实名信息）时告知账号的成年状态，防沉迷检测据此放行。
     *
     * @param adult "1" 已实名成年，"0" 未成年
     */
    static void setAdult(String username, String adult) {
        if (username != null && adult != null) {
            ADULTS.put(username, adult);
        }
    }

    /** 最近一次下单生成的 pritatixNo（平台订单号），没有下过单时为null（供测试取订单号） */
    public static String lastOrderNo() {
        return sLastOrderNo;
    }

    /**
     * 防沉迷检测：token = md5(username + game + amount + G1)；游客、未实名用户和未成年用户
     * 不能充值（status -13，message 为提示文字），已实名的成年用户通过（status 1）。
     */
    private static void checkWallow(HttpExchange ex) throws IOException {
        Map<String, String> params = StandInServer.form(ex);
        StandInServer.record(ex.getRequestURI().getPath(), params);
        String username = params.get("username");
        String game = params.get("game");
        String amount = params.get("amount");
        String token = MD5Util.getMD5(username + game + amount + SocketHelper.G1());
        if (isBlank(username) || !token.equalsIgnoreCase(params.get("token"))) {
            StandInServer.reply(ex, status("2", "参数校验失败"));
            return;
        }
        if ("1".equals(params.get("isFast"))) {
            StandInServer.reply(ex, status(WALLOW_FAIL,
                    "根据国家防沉迷相关规定，游客账号无法充值，请完成实名认证后再进行充值。"));
            return;
        }
        String adult = ADULTS.get(username);
        if ("1".equals(adult)) {
            StandInServer.reply(ex, status("1", "success"));
        } else if ("0".equals(adult)) {
            StandInServer.reply(ex, status(WALLOW_FAIL,
                    "根据国家防沉迷相关规定，未成年人账号暂不支持在本游戏中充值。"));
        } else {
            StandInServer.reply(ex, status(WALLOW_FAIL,
                    "根据国家防沉迷相关规定，未实名认证的账号无法充值，请先完成实名认证。"));
        }
    }

    /**
     * 下单（/sdk/pay!createOrder.action，以及走同一流程的支付登录下单）：请求数据是AES加密的
     * JSON，回答 status "0" 和AES加密的订单数据。支付登录下单以表单发来时按新格式回答：
     * status 为数字1，data 为订单对象。
     */
    private static void createOrder(HttpExchange ex) throws IOException {
        PayRequest request = payRequest(ex);
        String path = ex.getRequestURI().getPath();
        String error = checkOrder(request.params);
        if (error != null) {
            StandInServer.record(path, request.params);
            if (request.encrypted) {
                StandInServer.reply(ex, status("2", error));
            } else {
                JsonObject json = new JsonObject();
                json.addProperty("status", 2);
                json.addProperty("message", error);
                StandInServer.reply(ex, json.toString());
            }
            return;
        }
        Order order = newOrder(path, request.params);
        if (request.encrypted) {
            StandInServer.reply(ex, encryptedOrder("0", order));
        } else {
            JsonObject json = new JsonObject();
            json.addProperty("status", 1);
            json.addProperty("message", "success");
            json.add("data", orderData(order));
            StandInServer.reply(ex, json.toString());
        }
    }

    /** 新版下单（/sdk/pay/v2/create_order）：JSON请求，回答 status "success" 和AES加密的订单数据 */
    private static void createOrderV2(HttpExchange ex) throws IOException {
        PayRequest request = payRequest(ex);
        String error = checkOrder(request.params);
        if (error != null) {
            StandInServer.record(ex.getRequestURI().getPath(), request.params);
            StandInServer.reply(ex, status("2", error));
            return;
        }
        Order order = newOrder(ex.getRequestURI().getPath(), request.params);
        StandInServer.reply(ex, encryptedOrder("success", order));
    }

    /**
     * 支付结果（/sdk/pay!getResult.action，微信H5的 payResult / payLoginResult 也指向这里）：
     * status 为数字，0 已支付，10019 未支付，20017 订单不存在。
     */
    private static void getResult(HttpExchange ex) throws IOException {
        PayRequest request = payRequest(ex);
        StandInServer.record(ex.getRequestURI().getPath(), request.params);
        Order order = findOrder(request.params);
        JsonObject json = new JsonObject();
        if (order == null) {
            json.addProperty("status", Integer.parseInt(NO_ORDER));
            json.addProperty("message", "订单不存在");
        } else if (!order.paid) {
            json.addProperty("status", Integer.parseInt(NOT_PAY));
            json.addProperty("message", "订单未支付");
        } else {
            json.addProperty("status", 0);
            json.addProperty("message", "支付成功");
            json.addProperty("pritatixNo", order.pritatixNo);
            json.addProperty("money", order.info.get("money"));
        }
        StandInServer.reply(ex, json.toString());
    }

    /**
     * 新版支付结果（/sdk/pay/v2/get_pay_result）：sign = md5(pritatixNo + channelNo + payOrderKey)；
     * 已支付为 status "success"、message "success" 并带订单数据；未支付 "10019"；订单不存在 "20017"。
     */
    private static void getPayResultV2(HttpExchange ex) throws IOException {
        PayRequest request = payRequest(ex);
        StandInServer.record(ex.getRequestURI().getPath(), request.params);
        Map<String, String> params = request.params;
        String sign = MD5Util.getMD5(params.get("pritatixNo") + params.get("channelNo") + StandInServer.PAY_ORDER_KEY);
        Order order = findOrder(params);
        if (!sign.equalsIgnoreCase(params.get("sign"))) {
            StandInServer.reply(ex, status("2", "签名错误"));
        } else if (order == null) {
            StandInServer.reply(ex, status(NO_ORDER, "订单不存在"));
        } else if (!order.paid) {
            StandInServer.reply(ex, status(NOT_PAY, "订单未支付"));
        } else {
            JsonObject json = new JsonObject();
            json.addProperty("status", "success");
            json.addProperty("message", "success");
            json.add("data", orderData(order));
            StandInServer.reply(ex, json.toString());
        }
    }

    /** 支付记录上报：记下并回答成功 */
    private static void payRecord(HttpExchange ex) throws IOException {
        PayRequest request = payRequest(ex);
        StandInServer.record(ex.getRequestURI().getPath(), request.params);
        StandInServer.reply(ex, status("success", "success"));
    }

    /** 微信H5支付页（订单的 mweb_url），显示订单号、商品、金额和支付状态 */
    private static void wechatH5Page(HttpExchange ex) throws IOException {
        Map<String, String> params = StandInServer.form(ex);
        StandInServer.record(ex.getRequestURI().getPath(), params);
        Order order = ORDERS.get(String.valueOf(params.get("order")));
        String body;
        if (order == null) {
            body = "<p>订单不存在</p>";
        } else {
            body = "<p>订单号：" + escape(order.pritatixNo) + "</p>"
                    + "<p>商品：" + escape(order.info.get("productName")) + "</p>"
                    + "<p>金额：" + escape(order.info.get("money")) + "</p>"
                    + "<p>" + (order.paid ? "已支付" : "等待支付") + "</p>";
        }
        html(ex, 200, "微信支付", body);
    }

    /** 下单数据的检查，不通过时返回提示文字：金额为正整数，sign = md5(channelNo#game#订单号#money#G1) */
    private static String checkOrder(Map<String, String> info) {
        int money;
        try {
            money = Integer.parseInt(String.valueOf(info.get("money")));
        } catch (NumberFormatException e) {
            return "下单金额错误";
        }
        if (money <= 0) {
            return "下单金额错误";
        }
        String gameOrderNo = info.containsKey("gameOrderNo") ? info.get("gameOrderNo") : "null";
        String sign = MD5Util.getMD5(info.get("channelNo") + "#" + info.get("game") + "#" + gameOrderNo + "#"
                + info.get("money") + "#" + SocketHelper.G1());
        if (!sign.equalsIgnoreCase(info.get("sign"))) {
            return "下单签名错误";
        }
        return null;
    }

    /** 生成订单并记下 */
    private static Order newOrder(String path, Map<String, String> info) {
        String pritatixNo = "PT" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                + String.format("%04d", SEQ.incrementAndGet() % 10000);
        Order order = new Order(pritatixNo, new LinkedHashMap<>(info));
        ORDERS.put(pritatixNo, order);
        sLastOrderNo = pritatixNo;
        Map<String, String> record = new LinkedHashMap<>(info);
        record.put("pritatixNo", pritatixNo);
        StandInServer.record(path, record);
        return order;
    }

    /** 按 pritatixNo 找订单，没有时按 orderId（pritatixNo 平台订单号或游戏订单号） */
    private static Order findOrder(Map<String, String> params) {
        String pritatixNo = params.get("pritatixNo");
        if (pritatixNo != null && ORDERS.containsKey(pritatixNo)) {
            return ORDERS.get(pritatixNo);
        }
        String orderId = params.get("orderId");
        if (orderId == null) {
            return null;
        }
        if (ORDERS.containsKey(orderId)) {
            return ORDERS.get(orderId);
        }
        for (Order order : ORDERS.values()) {
            if (orderId.equals(order.info.get("gameOrderNo"))) {
                return order;
            }
        }
        return null;
    }

    /** 回给客户端的订单数据（PayBean 的字段） */
    private static JsonObject orderData(Order order) {
        JsonObject data = new JsonObject();
        data.addProperty("pritatixNo", order.pritatixNo);
        data.addProperty("channelNo", order.info.get("channelNo"));
        data.addProperty("money", order.info.get("money"));
        data.addProperty("productName", order.info.get("productName"));
        data.addProperty("gameOrderNo", order.info.get("gameOrderNo"));
        data.addProperty("paid", order.paid);
        data.addProperty("mweb_url", StandInServer.base() + "/wechat/h5?order=" + order.pritatixNo);
        return data;
    }

    /** {"status":..,"message":"success","data":"AES(订单数据)"} */
    private static String encryptedOrder(String status, Order order) {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        json.addProperty("message", "success");
        json.addProperty("data", AesUtil.encrypt(orderData(order).toString()));
        return json.toString();
    }

    /**
     * 读出支付请求的数据：请求体是AES密文、表单里某个字段是AES密文（如 data=...）、明文JSON
     * 或普通表单，都整理成一层的键值（查询串也并入）。
     */
    private static PayRequest payRequest(HttpExchange ex) {
        Map<String, String> params = StandInServer.parseForm(ex.getRequestURI().getRawQuery());
        String raw = StandInServer.readBody(ex).trim();
        String json = decryptJson(raw);
        boolean encrypted = json != null;
        if (json == null && raw.startsWith("{")) {
            json = raw;
        }
        if (json == null) {
            Map<String, String> form = StandInServer.parseForm(raw);
            for (String value : form.values()) {
                json = decryptJson(value);
                if (json != null) {
                    encrypted = true;
                    break;
                }
            }
            if (json == null) {
                params.putAll(form);
            }
        }
        if (json != null) {
            params.putAll(StandInServer.flatten(json));
        }
        return new PayRequest(params, encrypted);
    }

    /** AES解密，结果是JSON对象时返回，否则null */
    private static String decryptJson(String text) {
        if (isBlank(text) || text.startsWith("{")) {
            return null;
        }
        try {
            String plain = AesUtil.decrypt(text);
            if (plain != null && plain.trim().startsWith("{")) {
                return plain.trim();
            }
        } catch (Throwable ignored) {
            // 不是本版本密钥加密的数据
        }
        return null;
    }

    /** 回答一个简单的HTML页面 */
    static void html(HttpExchange ex, int code, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head><body><h3>" + escape(title) + "</h3>" + body + "</body></html>";
        byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** 注册接口；处理出错时打印并回答 500，免得客户端只看到断开的连接 */
    static void context(HttpServer server, String path, HttpHandler handler) {
        server.createContext(path, ex -> {
            try {
                handler.handle(ex);
            } catch (Throwable e) {
                e.printStackTrace();
                byte[] bytes = status("-1", "服务器错误").getBytes(StandardCharsets.UTF_8);
                try {
                    ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                    ex.sendResponseHeaders(500, bytes.length);
                    ex.getResponseBody().write(bytes);
                } catch (IOException ignored) {
                    // 已经开始回答
                }
            } finally {
                ex.close();
            }
        });
    }

    /** {"status":..,"message":..}，status 为字符串 */
    static String status(String status, String message) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("status", status);
        map.put("message", message);
        return new Gson().toJson(map);
    }

    static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
