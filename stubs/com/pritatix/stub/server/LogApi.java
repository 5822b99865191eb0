package com.pritatix.stub.server;

import com.pritatix.sdk.util.MD5Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the log-monitor, report and helper servers (part of StandInServer): the log sinks
 * (LogMonitor, screen/battery logs, privacy-consent reports, device reports), the Shushu report
 * sinks, and the endpoints and pages of the business helpers (picture audit, feedback, the web
 * pages the SDK opens). Each records what it was sent and answers what its caller parses.
 */
public class LogApi {

    static void register(HttpServer server) {
        // 日志监测：LogMonitor 激活日志、屏幕/电量日志（params=JSON），回答 status "success"
        PayApi.context(server, "/api/mg_log!addMgActivateLog.action", LogApi::logSink);
        PayApi.context(server, "/api/sdk_log!addScreenLog.action", LogApi::logSink);
        // 隐私政策同意上报（PritatixSdkUser.reportPrivacyPolicyPermission）
        PayApi.context(server, "/api/log_report!gdprAgreeLog.action", LogApi::logSink);
        // 违规应用上报
        PayApi.context(server, "/api/plugin_check_log!report.action", LogApi::logSink);
        // 其余日志监测接口
        PayApi.context(server, "/api/", LogApi::logSink);
        // 隐私协议同意/拒绝上报（PolicyReportUtil），成功为 status "0"
        PayApi.context(server, "/api/policy/report", LogApi::policyReport);
        // 易盾设备id查询与设备信息上报（NeDeviceSdkHelper）
        PayApi.context(server, "/yidun_device_log/report", LogApi::deviceReport);
        // 数数上报（ShushuLogHelper），成功为 code 0
        PayApi.context(server, "/shushu/sdk", LogApi::shushuReport);
        PayApi.context(server, "/shushu/game", LogApi::shushuReport);
        // 图片审核上传（PicAuditHelper，multipart）
        PayApi.context(server, "/picaudit/upload", LogApi::picAudit);
        // 问题反馈提交（FeedBackHelper：commitUrl + commitApi）
        PayApi.context(server, "/common/feedback/index.php", LogApi::feedbackCommit);
        // SDK打开的网页：网页问题反馈、实时投稿、活动页（自动登录活动、跳转链接、支付宝福利）
        PayApi.context(server, "/feedback/web", LogApi::webPage);
        PayApi.context(server, "/contribute/web", LogApi::webPage);
        PayApi.context(server, "/activity/", LogApi::webPage);
    }

    /** 日志接口：记下并回答 {"status":"success"} */
    private static void logSink(HttpExchange ex) throws IOException {
        Map<String, String> params = StandInServer.form(ex);
        StandInServer.record(ex.getRequestURI().getPath(), params);
        StandInServer.reply(ex, PayApi.status("success", "success"));
    }

    /** 隐私协议上报：缺少游戏或签名时 status "1"，否则 "0"（客户端只把 "0" 当作成功） */
    private static void policyReport(HttpExchange ex) throws IOException {
        Map<String, String> params = StandInServer.form(ex);
        if (params.containsKey("params") && params.size() == 1) {
            params = StandInServer.flatten(params.get("params"));
        }
        StandInServer.record(ex.getRequestURI().getPath(), params);
        if (PayApi.isBlank(params.get("gameCode")) || PayApi.isBlank(params.get("sign"))) {
            StandInServer.reply(ex, PayApi.status("1", "参数缺失"));
            return;
        }
        StandInServer.reply(ex, PayApi.status("0", "success"));
    }

    /**
     * 易盾设备接口（params=JSON）：带 accountName 的是设备信息上报，回答成功；否则是按token
     * 查设备id，回答 data.deviceId（同一token得到同一id），token为空时失败。
     */
    private static void deviceReport(HttpExchange ex) throws IOException {
        Map<String, String> params = StandInServer.flatten(String.valueOf(StandInServer.form(ex).get("params")));
        StandInServer.record(ex.getRequestURI().getPath(), params);
        if (params.containsKey("accountName")) {
            StandInServer.reply(ex, "{\"status\":\"success\",\"message\":\"success\",\"data\":{}}");
            return;
        }
        String token = params.get("token");
        if (PayApi.isBlank(token)) {
            StandInServer.reply(ex, PayApi.status("fail", "token为空"));
            return;
        }
        String deviceId = "YD" + MD5Util.getMD5(token).substring(0, 24);
        StandInServer.reply(ex, "{\"status\":\"success\",\"message\":\"success\",\"data\":{\"deviceId\":\""
                + deviceId + "\"}}");
    }

    /** 数数上报（appid 和 data 或 data_list）：成功 {"code":0}，缺参数时 code -1 */
    private static void shushuReport(HttpExchange ex) throws IOException {
        Map<String, String> params = StandInServer.form(ex);
        StandInServer.record(ex.getRequestURI().getPath(), params);
        if (PayApi.isBlank(params.get("appid"))
                || (PayApi.isBlank(params.get("data")) && PayApi.isBlank(params.get("data_list")))) {
            StandInServer.reply(ex, "{\"code\":-1,\"msg\":\"appid或数据为空\"}");
            return;
        }
        StandInServer.reply(ex, "{\"code\":0,\"msg\":\"success\"}");
    }

    /** 图片上传（multipart：表单字段和 file）：收到图片时 status 1，否则 0 */
    private static void picAudit(HttpExchange ex) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        int fileSize = readMultipart(ex, params);
        StandInServer.record(ex.getRequestURI().getPath(), params);
        if (fileSize <= 0) {
            StandInServer.reply(ex, "{\"status\":0,\"message\":\"未收到图片\"}");
            return;
        }
        StandInServer.reply(ex, "{\"status\":1,\"message\":\"图片上传成功\"}");
    }

    /** 问题反馈提交：有反馈内容时 status "1"，否则 "0" 和提示 */
    private static void feedbackCommit(HttpExchange ex) throws IOException {
        Map<String, String> params = new LinkedHashMap<>(StandInServer.form(ex));
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // 图片是base64，记录里只留长度
            if (entry.getKey().startsWith("image") && entry.getValue() != null) {
                entry.setValue("(" + entry.getValue().length() + " chars)");
            }
        }
        StandInServer.record(ex.getRequestURI().getPath(), params);
        if (PayApi.isBlank(params.get("content"))) {
            StandInServer.reply(ex, PayApi.status("0", "反馈内容不能为空"));
            return;
        }
        StandInServer.reply(ex, PayApi.status("1", "提交成功"));
    }

    /** SDK打开的网页：记下查询参数，回答一个简单页面 */
    private static void webPage(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = StandInServer.form(ex);
        StandInServer.record(path, params);
        String title;
        if (path.startsWith("/feedback/web")) {
            title = "问题反馈";
        } else if (path.startsWith("/contribute/web")) {
            title = "实时投稿";
        } else {
            title = "活动页面";
        }
        StringBuilder body = new StringBuilder("<ul>");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.append("<li>").append(PayApi.escape(entry.getKey())).append("：")
                    .append(PayApi.escape(entry.getValue())).append("</li>");
        }
        body.append("</ul>");
        PayApi.html(ex, 200, title, body.toString());
    }

    /**
     * 读出 multipart 请求：普通字段放入 params，文件字段记为 "文件名 (字节数 bytes)"。
     *
     * @return 文件字节数，没有文件时 -1
     */
    private static int readMultipart(HttpExchange ex, Map<String, String> params) throws IOException {
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int index = contentType.indexOf("boundary=");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        if (index < 0) {
            return -1;
        }
        String boundary = "--" + contentType.substring(index + "boundary=".length()).trim();
        int fileSize = -1;
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = headerValue(headers, "name");
            if (name == null) {
                continue;
            }
            String fileName = headerValue(headers, "filename");
            if (fileName != null) {
                fileSize = content.length();
                params.put(name, fileName + " (" + fileSize + " bytes)");
            } else {
                params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return fileSize;
    }

    /** Content-Disposition 中 key="value" 的值 */
    private static String headerValue(String headers, String key) {
        java.util.regex.Matcher matcher = java.util.regex.Pattern
                .compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        return matcher.find() ? matcher.group(1) : null;
    }
}
