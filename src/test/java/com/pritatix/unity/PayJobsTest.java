package com.pritatix.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.custom.toast.ToastUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pritatix.sdk.pay.activity.PayActivity;
import com.pritatix.sdk.pay.wechatpay.WechatH5Activity;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.stub.server.PayApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.util.List;
import java.util.Properties;

/**
 * 任务 9（支付）与 24（订单状态）：AppActivity.Pay 经 PayActivity、微信H5支付页到 PayCallBack；
 * 替身支付服务器只回答未支付，已支付由测试标记。
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest extends HostTest {

    /**
     * %s takes the logged-in userId; money 600 and orderId o1 reappear in the createOrder request
     * that is checked.
     */
    private static final String PAY = "Pay {\"money\":600,\"orderId\":\"o1\",\"userId\":\"%s\",\"productName\":\"60元宝\",\"zoneId\":\"1\"}";

    /** 手机验证码登录 pritatix01（已实名成年，手机 13800000001），返回 sid */
    private String loginAdult() throws Exception {
        host.run("Login", "type et_content 13800000001", "tap cb_agreement", "tap lt_next_step",
                "type et_content $sms", "tap lt_common_submit", "tap btn_positive");
        return sid();
    }

    /** 游客登录（下次再说，同意隐私政策，关掉剩余时长提示），返回 sid */
    private String loginGuest() throws Exception {
        host.run("Login", "tap guest_login", "tap button2", "tap btn_positive", "tap lt_common_submit");
        return sid();
    }

    private static String sid() {
        // Reads the first LoginCallBack and throws if the login produced none.
        return json(unity("LoginCallBack").get(0)).get("userId").getAsString();
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** 登录后下单，停在微信H5支付页 */
    private void payUntilWechatPage() throws Exception {
        host.run(String.format(PAY, loginAdult()));
        assertTrue(host.top() instanceof PayActivity);
        host.run("tap btn_pay");
        // The order request must carry the template's o1 and 600 plus chargeChannel=2 before the
        // WeChat H5 page opens.
        assertTrue(records().stream().anyMatch(r -> r.startsWith("/sdk/pay!createOrder.action ")
                && r.contains("gameOrderNo=o1") && r.contains("money=600") && r.contains("chargeChannel=2")));
        assertTrue(host.top() instanceof WechatH5Activity);
    }

    @Test
    public void unpaidOrderShowsResultAndAnswersStatus2() throws Exception {
        payUntilWechatPage();
        // 微信H5页带着 Referer 打开订单的 mweb_url
        Activity page = host.top();
        // The order page's WebView is expected as the first child of the activity's content view.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView shadow = shadowOf(web);
        assertTrue(shadow.getLastLoadedUrl().endsWith("/wechat/h5?order=" + PayApi.lastOrderNo()));
        // Besides loading the mweb_url, the page must send this exact Referer header.
        assertEquals("https://pay.beta.example/", shadow.getLastAdditionalHttpHeaders().get("Referer"));

        host.run("back");
        // 返回支付页后轮询三次支付结果
        assertEquals(3, records().stream().filter(r -> r.startsWith("/sdk/pay!getResult.action ")).count());
        assertTrue(unity("PayCallBack").isEmpty());
        host.run("tap iv_close");
        // Closing with iv_close sends a single unpaid answer and leaves PayActivity.
        assertEquals(List.of("{\"status\":\"2\",\"resultMsg\":\"订单未支付\"}"), unity("PayCallBack"));
        assertFalse(host.top() instanceof PayActivity);
    }

    @Test
    public void paidOrderAnswersStatus1WithOrder() throws Exception {
        payUntilWechatPage();
        String pritatixNo = PayApi.lastOrderNo();
        // Marked paid before going back, so the polls see a paid order. The callback then carries
        // status 1, the order number, money 600 and CNY.
        PayApi.markPaid(pritatixNo);
        host.run("back", "tap iv_close");
        List<String> answers = unity("PayCallBack");
        assertEquals(1, answers.size());
        JsonObject answer = json(answers.get(0));
        assertEquals("1", answer.get("status").getAsString());
        assertEquals(pritatixNo, answer.get("pritatixNo").getAsString());
        assertEquals("600", answer.get("money").getAsString());
        assertEquals("CNY", answer.get("currency").getAsString());
    }

    @Test
    public void backOnPayScreenCancelsOnce() throws Exception {
        // Pressing back on PayActivity before paying sends exactly one cancel answer with
        // resultCode -1 and creates no order.
        host.run(String.format(PAY, loginAdult()), "back");
        assertEquals(List.of("{\"status\":\"2\",\"resultMsg\":\"支付取消\",\"resultCode\":\"-1\"}"), unity("PayCallBack"));
        assertFalse(records().stream().anyMatch(r -> r.startsWith("/sdk/pay!createOrder.action ")));
    }

    /** 主地址网络不佳、在备用地址重试下单：透传参数 extInfo 只编码一次。 */
    @Test
    public void orderRetriedOnBackupAddressEncodesExtInfoOnce() throws Exception {
        host.run("Pay {\"money\":600,\"orderId\":\"o2\",\"userId\":\"" + loginAdult() + "\",\"productName\":\"60元宝\",\"extInfo\":\"区1&x\"}");
        int closedPort;
        // Binds an ephemeral loopback port and closes the socket at once, leaving a port with
        // nothing listening. Pointing mPayUrl there makes the main address fail.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        setConfigUrl("mPayUrl", "http://127.0.0.1:" + closedPort);
        host.run("tap btn_pay");
        // URLEncoder turns "区1&x" into "%E5%8C%BA1%26x"; a second encoding would turn each % into
        // %25. The trailing comma pins where the value ends in the recorded parameters.
        String extInfo = "extInfo=" + URLEncoder.encode("区1&x", "UTF-8") + ",";
        assertTrue(records().stream().anyMatch(r -> r.startsWith("/sdk/pay!createOrder.action ") && r.contains(extInfo)));
    }

    /** 配置里没有支付方式时点支付：提示配置错误，不下单。 */
    @Test
    public void payWithoutPayWaysShowsConfigError() throws Exception {
        Field field = PropertiesUtil.class.getDeclaredField("sProperties");
        field.setAccessible(true);
        // This static Properties object is shared across tests, so payWays is put back in finally.
        Properties settings = (Properties) field.get(null);
        String payWays = settings.getProperty("payWays");
        settings.setProperty("payWays", "");
        try {
            host.run(String.format(PAY, loginAdult()), "tap btn_pay");
        } finally {
            settings.setProperty("payWays", payWays);
        }
        assertTrue(host.top() instanceof PayActivity);
        // The config error is checked with Robolectric's ShadowToast, not ToastUtils; the app
        // stays on PayActivity and no order is created.
        assertTrue(ShadowToast.showedToast("支付渠道配置错误"));
        assertFalse(records().stream().anyMatch(r -> r.startsWith("/sdk/pay!createOrder.action ")));
    }

    @Test
    public void payWithoutLoginOnlyToasts() throws Exception {
        // Without a login, Pay only toasts: no PayActivity opens and no PayCallBack is sent.
        host.run(String.format(PAY, "10000001"));
        assertTrue(ToastUtils.shown().contains("请先登录"));
        assertFalse(host.top() instanceof PayActivity);
        assertTrue(unity("PayCallBack").isEmpty());
    }

    @Test
    public void guestIsRefusedByCheckWallow() throws Exception {
        host.run(String.format(PAY, loginGuest()));
        // A guest's pay request goes to checkWallow with isFast=1 and amount=600 and is refused
        // before PayActivity opens.
        assertTrue(records().stream().anyMatch(r -> r.startsWith("/sdk/pay!checkWallow.action ")
                && r.contains("isFast=1") && r.contains("amount=600")));
        assertFalse(host.top() instanceof PayActivity);
        // 防沉迷提醒：取消
        host.run("tap button2");
        assertEquals(List.of("{\"status\":\"2\",\"resultMsg\":\"支付失败\"}"), unity("PayCallBack"));
        assertFalse(records().stream().anyMatch(r -> r.startsWith("/sdk/pay!createOrder.action ")));
    }

    @Test
    public void payOrderStatusIsThePayServersAnswer() throws Exception {
        payUntilWechatPage();
        String pritatixNo = PayApi.lastOrderNo();
        // Queried once before and once after markPaid. The first answer has status 10019; the
        // second has status 0 and the order number.
        host.run("GetPayOrderStatus " + pritatixNo + " OrderStatus");
        PayApi.markPaid(pritatixNo);
        host.run("GetPayOrderStatus " + pritatixNo + " OrderStatus");
        List<String> answers = unity("OrderStatus");
        assertEquals(10019, json(answers.get(0)).get("status").getAsInt());
        JsonObject paid = json(answers.get(1));
        assertEquals(0, paid.get("status").getAsInt());
        assertEquals(pritatixNo, paid.get("pritatixNo").getAsString());
    }
}
