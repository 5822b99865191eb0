/*
 * Shows the payment screen for the order that PritatixPay holds. It reads the order map, shows the
 * amount, the account and the game area, and builds a list of pay channels from the "payWays"
 * property with one entry checked. The pay button hands the checked channel to
 * PritatixPay.sureOrder and reports a charge event. Lifecycle calls and activity results are
 * passed on to PritatixPay. The isNomoal flag controls cancel reporting: the close button, the
 * back key and setNormalSign can set it, and onDestroy reports a cancel only while it is still
 * false.
 */
package com.pritatix.sdk.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.js.BaseObject;
import com.pritatix.sdk.pay.PritatixPay;
import com.pritatix.sdk.pay.adapter.PayTypeListAdapter;
import com.pritatix.sdk.pay.constant.PayChannelEnum;
import com.pritatix.sdk.pay.constant.ResId;
import com.pritatix.sdk.pay.constant.TypeResBean;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PreferencesUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.util.StringUtil;
import com.pritatix.sdk.view.ClickProxy;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Payment screen for a single order taken from PritatixPay; it lists the usable channels, keeps one
 * checked, and reports a cancel to PritatixPay whenever the screen closes without the normal flag
 * set.
 */
public class PayActivity extends Activity {

    // 关闭按钮
    private ImageView backBtn;
    // 支付
    private Button payBtn;
    private ListView lv_type;
    private Map<String, Object> payInfo;// 订单信息
    private PayTypeListAdapter adapter;
    private List<TypeResBean> channelList;
    /**
     * Index into channelList of the checked entry. The pay button and the item click handler read
     * it without a range check, so every path that replaces channelList must also update it.
     */
    private int checkedPosition;
    private View bottomView;

    /**
     * Starts false in onCreate. When it is set to true, onDestroy skips its own cancel report, so
     * a cancel that was already sent is not sent twice.
     */
    private boolean isNomoal;

    /**
     * Holds the most recently created screen. It is assigned only in onCreate and is not cleared
     * when the screen is destroyed.
     */
    public static PayActivity instance;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置全屏
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        instance = this;

        isNomoal = false;

        // Compares the current display width with its height to pick the layout. For example,
        // 1920x1080 gives the landscape layout and locks the sensor to landscape.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        String layout;
        if (size.x > size.y) {
            // The orientation request is skipped only when the device runs API level 26. The
            // layout choice still follows the width and height comparison.
            if (Build.VERSION_CODES.O != Build.VERSION.SDK_INT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            layout = "lt_layout_pay_landscape";
        } else {
            if (Build.VERSION_CODES.O != Build.VERSION.SDK_INT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
            layout = "lt_layout_pay_portrait";
        }

        // Resets PritatixPay's state before any view is built or any order data is read.
        PritatixPay.getInstance().restPayStatus();
        setContentView(ResUtil.getResId(this, "layout", layout));

        // initView must run before initAction, because initAction sets listeners on backBtn,
        // payBtn and lv_type, which initView finds and fills.
        initView();

        //设置支付宝福利链接文案
        setAlipayWelfare();

        initAction();
    }

    private void initView() {
        payInfo = PritatixPay.getInstance().getPayInfo();

        // Only the String "0" hides the area row and its divider. A missing key or any other
        // value, including a non-String 0, keeps them visible.
        boolean isHide = "0".equals(payInfo.get("showGameArea"));

        backBtn = findViewById(ResUtil.getResId(this, "id", ResId.id.iv_back));
        payBtn = findViewById(ResUtil.getResId(this, "id", ResId.id.btn_pay));
        lv_type = findViewById(ResUtil.getResId(this, "id", ResId.id.lv_type));
        // Inflated without a parent. initData may attach it as a list footer that expands to the
        // full channel list.
        bottomView = getLayoutInflater().inflate(ResUtil.getLayoutId(this, "lt_pay_channel_list_bottom_view"), null);

        final TextView tv_username = findViewById(ResUtil.getResId(this, "id",
                ResId.id.tv_username));
        final TextView tv_zone = findViewById(ResUtil.getResId(this, "id", ResId.id.tv_zone));
        View view_zone_layout = findViewById(ResUtil.getResId(this, "id", ResId.id.layout_zone));
        View view_line = findViewById(ResUtil.getResId(this, "id", ResId.id.view_line));

        TextView tv_amount = findViewById(ResUtil.getResId(this, "id", ResId.id.tv_amount));

        // The amount is stored in hundredths, so it is divided by 100: "1234" gives "12.34" and
        // "600" gives "6". A missing or non-numeric amount throws NumberFormatException here.
        BigDecimal hundredBig = new BigDecimal("100");
        BigDecimal amountBig = new BigDecimal(String.valueOf(payInfo.get("amount")));
        String amount = amountBig.divide(hundredBig).toString();
        tv_amount.setText(Html.fromHtml("<font color='#FF0000'>" + amount + "</font>"));

        String username = String.valueOf(payInfo.get("username"));
        // 带区号的账号
        if (username.contains("(")) {
            // An account such as "(86)abc" becomes "+86  " followed by getAccountName("abc"). This
            // branch assumes that a ")" follows the "(".
            username = "+" + username.substring(username.indexOf("(") + 1, username.indexOf(")")) +
                    "  " + StringUtil.getAccountName(username.substring(username.indexOf(")") + 1));
        } else {
            // 不带区号的账号
            username = StringUtil.getAccountName(username);
        }
        tv_username.setText(username);
        // A missing gameArea key is shown as the text "null".
        tv_zone.setText(String.valueOf(payInfo.get("gameArea")));
        view_zone_layout.setVisibility(isHide ? View.GONE : View.VISIBLE);
        view_line.setVisibility(isHide ? View.GONE : View.VISIBLE);

        initData();
    }

    private void initData() {
        try {
            // A comma-separated list of channel aliases. getPayChannel turns it into list entries.
            String payChannel =
                    PropertiesUtil.getPropertiesValue("payWays");
            // The last channel used is stored per username in "payWay_data". The value is 0 when
            // none has been saved.
            int type = (int) SharedPreferencesUtil.get(this, "payWay_data",
                    String.valueOf(payInfo.get("username")), 0);
            //如果渠道为支付宝
            if (PayChannelEnum.ALIPAY.getChannel() == type) {
                channelList = new ArrayList<>();
                channelList.add(new TypeResBean(PayChannelEnum.ALIPAY, "lt_ic_alipay", true, true));
                checkedPosition = 0;
                //添加“更多支付”按钮
                lv_type.addFooterView(bottomView);
            } else if (PayChannelEnum.HUABEI.getChannel() == type
            ) {//如果渠道为花呗
                channelList = new ArrayList<>();
                channelList.add(new TypeResBean(PayChannelEnum.HUABEI, "lt_ic_huabei", true, false));
                //添加“更多支付”按钮
                checkedPosition = 0;
                lv_type.addFooterView(bottomView);
            } else if (type == 0) {
                type = PayChannelEnum.ALIPAY.getChannel();
                channelList = getPayChannel(payChannel, type);
            } else {
                channelList = getPayChannel(payChannel, type);
            }
            final int finalDefaultChannel = type;

            // A footer click rebuilds the full list with the saved channel checked. getPayChannel
            // also resets checkedPosition to match the new list. The footer is then removed, so
            // this can happen only once.
            bottomView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    channelList = getPayChannel(payChannel, finalDefaultChannel);
                    adapter.setDatas(channelList);
                    adapter.notifyDataSetChanged();
                    lv_type.removeFooterView(bottomView);
                }
            });
            adapter = new PayTypeListAdapter(this, channelList,
                    ResUtil.getLayoutId(this, "lt_item_type"));
            lv_type.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置支付宝福利链接文案
     */
    private void setAlipayWelfare() {
        // Reads the "alipay_welfare" plugin configuration. The welfare link's text comes from
        // "title" and its target from "link".
        Map<String, Object> welfareConfig = SdkConfigManager.getInstanse().getPlugConfig("alipay_welfare");
        String title = String.valueOf(welfareConfig.get("title"));
        final String link = String.valueOf(welfareConfig.get("link"));

        // The welfare link shows only when both title and link are non-blank. String.valueOf turns
        // a missing key into the text "null", which isAnyBlankOrNull also counts as blank.
        if (!PreCheck.isAnyBlankOrNull(title, link)) {
            TextView linkView = findViewById(ResUtil.getId(this, "alipay_welfare_link"));
            linkView.setVisibility(View.VISIBLE);
            linkView.setText(title);

            // setFlags replaces all paint flags with underline alone, so anti-aliasing has to be
            // turned back on in the next line.
            linkView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            linkView.getPaint().setAntiAlias(true);

            linkView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 将传递到Activity的数据
                    Bundle bundle = new Bundle();
                    // Opens the link in SdkActivity and passes the BaseObject class name under
                    // "objectName" next to the URL.
                    bundle.putString("url", link);
                    bundle.putString("objectName", BaseObject.class.getName());

                    Intent intent = new Intent();

                    intent.setClass(PayActivity.this, SdkActivity.class);

                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }

    }

    /**
     * Builds entries in the order the comma-separated aliases appear; unknown aliases are skipped
     * and a blank string gives an empty list. Only Alipay is built with the last flag set to true.
     * checkedPosition is set to the first checked entry; when no entry matches type, the first
     * entry is checked.
     */
    private List<TypeResBean> getPayChannel(String payWaysStr, int type) {
        List<TypeResBean> channels = new ArrayList<>();
        if (PreCheck.isAnyBlank(payWaysStr)) {
            return channels;
        }
        // Only the whole string is trimmed. An alias with spaces around its comma, such as " x",
        // matches nothing and is skipped. A repeated alias adds a second entry.
        String payWays[] = payWaysStr.trim().split(",");
        for (String payWay : payWays) {
            if (PayChannelEnum.ALIPAY.getAlias().equals(payWay)) {
                channels.add(new TypeResBean(PayChannelEnum.ALIPAY, "lt_ic_alipay",
                        type == PayChannelEnum.ALIPAY.getChannel(), true));
            } else if (PayChannelEnum.WECHAT.getAlias().equals(payWay)) {
                channels.add(new TypeResBean(PayChannelEnum.WECHAT, "lt_ic_wechat",
                        type == PayChannelEnum.WECHAT.getChannel(), false));
            } else if (PayChannelEnum.UNION.getAlias().equals(payWay)) {
                channels.add(new TypeResBean(PayChannelEnum.UNION, "lt_ic_unionpay",
                        type == PayChannelEnum.UNION.getChannel(), false));
            } else if (PayChannelEnum.ALIPAY_QR.getAlias().equals(payWay)) {
                channels.add(new TypeResBean(PayChannelEnum.ALIPAY_QR, "lt_ic_alipay_qr",
                        type == PayChannelEnum.ALIPAY_QR.getChannel(), false));
            } else if (PayChannelEnum.WECHAT_QR.getAlias().equals(payWay)) {
                channels.add(new TypeResBean(PayChannelEnum.WECHAT_QR, "lt_ic_wechat_qr",
                        type == PayChannelEnum.WECHAT_QR.getChannel(), false));
            } else if (PayChannelEnum.HUABEI.getAlias().equals(payWay)) {
                channels.add(new TypeResBean(PayChannelEnum.HUABEI, "lt_ic_huabei",
                        type == PayChannelEnum.HUABEI.getChannel(), false));
            }
        }
        // Picks the first checked entry. For example, if the matching alias is the second one
        // listed, checkedPosition becomes 1.
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).isChecked()) {
                checkedPosition = i;
                break;
            }
        }
        // 没有与 type 相同的支付方式时选中第一个，显示的就是支付所用的
        if (!channels.isEmpty() && !channels.get(checkedPosition).isChecked()) {
            checkedPosition = 0;
            channels.get(0).setChecked(true);
        }
        return channels;
    }

    // 设置按钮事件
    private void initAction() {
        // Close reports a cancel and sets the flag so onDestroy does not report it again. It then
        // finishes the screen.
        backBtn.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PritatixPay.getInstance().payFailNotify(
                        ResUtil.getString(PayActivity.this, "lt_pay_cancel_msg"));

                isNomoal = true;
                finish();
            }
        }));

        payBtn.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 没有可用的支付方式时提示，不下单
                if (channelList.isEmpty()) {
                    Toast.makeText(PayActivity.this, "支付渠道配置错误", Toast.LENGTH_LONG).show();
                    return;
                }
                // The checked channel is sent to PritatixPay.sureOrder. After that a "charge"
                // event is reported with action "2", an empty order id and failure reason, and the
                // raw hundredths amount as the price.
                TypeResBean type = channelList.get(checkedPosition);
                PritatixPay.getInstance().sureOrder(PayActivity.this, type.getPayChannel());

                Map<String, Object> chargeData = new HashMap<>();
                chargeData.put("order_id", "");
                chargeData.put("charge_action", "2");
                chargeData.put("charge_fail_reason", "");
                chargeData.put("price", String.valueOf(payInfo.get("amount")));
                chargeData.put("charge_channel", type.getPayChannel().getChannel());

                PlugManager.getInstance().eventReport("ShushuLog", "charge", new Gson().toJson(chargeData));
            }
        }));

        lv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // No header views are added, so the ListView position maps directly to an index in
                // channelList. The old entry is unchecked before the new one is checked, which
                // keeps exactly one entry checked.
                channelList.get(checkedPosition).setChecked(false);

                channelList.get(position).setChecked(true);
                adapter.notifyDataSetChanged();
                checkedPosition = position;
            }
        });
    }

    // 支付结果处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String str = PritatixPay.getInstance()
                .onActivityResult(PayActivity.this, requestCode, resultCode, data);
        // A null result means PritatixPay did not handle this request, and no result is shown.
        if (str == null) {
            return;
        }

        String resultMsg = str;
        boolean isPaySuccess = false;
        // Only the exact string "success" counts as a success and is swapped for the localized
        // message. Any other string is shown as the failure message unchanged.
        if ("success".equals(str)) {
            isPaySuccess = true;
            resultMsg = ResUtil.getString(this, "lt_pay_success_msg");
        }
        PritatixPay.getInstance().showPayResult(isPaySuccess, resultMsg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back reports a cancel and sets the normal flag, so onDestroy does not report it again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PritatixPay.getInstance().payFailNotify(
                    ResUtil.getString(this, "lt_pay_cancel_msg"));
            isNomoal = true;
        }
        // The key event still goes to the default handling after the cancel has been reported.
        return super.onKeyDown(keyCode, keyEvent);
    }

    // 配置变化时重新设置语言
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the language saved under "preConfig" with the key "language". An empty value
        // leaves the current locale as it is.
        String language = PreferencesUtil.getPreferences(this, "preConfig", "language");
        if (!TextUtils.isEmpty(language)) {
            Locale locale = new Locale(language);
            PhoneUtil.setLanguage(this, locale);
        }
    }

    /**
     * PritatixPay is notified after super in onStart, onResume and onRestart, and before super in
     * onPause, onStop and onDestroy.
     */
    @Override
    public void onResume() {
        super.onResume();
        PritatixPay.getInstance().onResume();
    }

    @Override
    public void onPause() {
        PritatixPay.getInstance().onPause();
        super.onPause();

    }

    @Override
    public void onRestart() {
        super.onRestart();
        PritatixPay.getInstance().onRestart();
    }

    @Override
    public void onStop() {
        PritatixPay.getInstance().onStop();
        super.onStop();

    }

    @Override
    public void onStart() {
        super.onStart();
        PritatixPay.getInstance().onStart();
    }

    @Override
    public void onDestroy() {
        PritatixPay.getInstance().onDestroy();
        super.onDestroy();

        // A cancel is reported here only if no earlier path set the flag, for example when the
        // screen is closed by something other than the close button or the back key.
        if (!isNomoal) {
            PritatixPay.getInstance().payFailNotify(
                    ResUtil.getString(this, "lt_pay_cancel_msg"));
        }
    }

    /**
     * Lets other code mark the coming close as expected, so onDestroy skips the cancel report.
     * Passing false turns the report back on.
     */
    public void setNormalSign(boolean sign) {
        this.isNomoal = sign;
    }
}
