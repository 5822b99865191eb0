/*
 * Shows the account-center panel for the logged-in user, built on the long-panel base dialog. The
 * constructor reads the current login user once and builds the panel from a named layout. It turns
 * on the back and help icons, and help only appears when a non-empty plugin config entry exists.
 * It also registers a sub-view callback, which later finds the views, fills in the texts and wires
 * the clicks. Switching accounts goes to the SDK, and the policy link pushes a help-center dialog
 * onto the dialog stack; in debug mode, five taps on the title trigger a quit.
 */
package com.pritatix.sdk.channel.pritatix.dialog;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.view.CommonDialogFactory;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.ClickProxy;

/**
 * 账号中心
 */
public class ChannelAccountCenterDialog extends CommonLongPanelDialog {

    private Activity mContext;

    /**
     * Captured once in the constructor, so the title shows the user who was logged in when this
     * dialog was created.
     */
    private UserBean mUserBean;

    private LinearLayout switchAccountItem;
    private TextView mLogoutText;
    private TextView mPolicyText;

    /**
     * Title taps counted toward the debug quit; set back to zero at five taps and on every hide.
     */
    private int mClickCount;

    public ChannelAccountCenterDialog(Activity activity) {
        super(activity);

        this.mContext = activity;

        this.mUserBean = PritatixUserManager.getInstance().getLoginUser();

        // Creates the underlying dialog; the visibility flags and sub-view listener set below are
        // read inside the base class's view-creation callback rather than here.
        this.setContentView("lt_channel_account_center_panel", true);

        this.setBackVisible(View.VISIBLE);
        this.setHelpVisible(View.VISIBLE);
        // Help stays hidden unless this plugin config exists and has at least one entry;
        // getPlugConfig is called once for the null check and again for the size.
        if (SdkConfigManager.getInstanse().getPlugConfig("sobot") != null && SdkConfigManager.getInstanse().getPlugConfig("sobot").size() > 0) {
            this.setShowHelp(true);
        }
        this.setOnCreateSubViewListener(new CommonScaleDialog.IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View rootView, int requestOrientation) {
                // setLogo has an empty body in CommonLongPanelDialog, so this call has no effect
                // here.
                setLogo("lt_login_diy_logo", false);

                // initView must run first, because initAction attaches listeners to the views that
                // initView looks up.
                initView(rootView);
                initAction();
            }
        });
    }

    private void initView(final View rootView) {

        TextView title = rootView.findViewById(ResUtil.getResId(mContext, "id", "tv_dialog_title"));
        switchAccountItem = rootView.findViewById(ResUtil.getResId(mContext, "id", "item_switch_account"));
        mLogoutText = rootView.findViewById(ResUtil.getResId(mContext, "id", "account_center_logout"));
        mPolicyText = rootView.findViewById(ResUtil.getResId(mContext, "id", "account_center_policy"));

        // setFlags replaces every paint flag at once, so anti-aliasing is switched back on right
        // after the underline is set; the policy text below does the same.
        mLogoutText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mLogoutText.getPaint().setAntiAlias(true);

        mPolicyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mPolicyText.getPaint().setAntiAlias(true);

        ImageView icon = switchAccountItem.findViewById(ResUtil.getResId(mContext, "id", "iv_icon"));
        TextView desc = switchAccountItem.findViewById(ResUtil.getResId(mContext, "id", "tv_desc"));
        icon.setImageResource(ResUtil.getResId(mContext, "drawable", "lt_ic_account"));
        desc.setText("切换账号");

        // The base class fills this same title view from mTitle before it calls the sub-view
        // callback, so this text replaces any title set through setLtTitle.
        title.setText("当前账号：" + mUserBean.getUsername());
        // If reading the mode property throws, the stack trace is printed and the title gets no
        // tap listener.
        try {
            String mode = PropertiesUtil.getPropertiesValue("mode");
            if ("debug".equals(mode)) {
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mClickCount++;
                        // Example: the fifth tap calls initiativeQuit and zeroes the count, so a
                        // sixth tap starts again from one.
                        if (mClickCount >= 5) {
                            PritatixUserManager.getInstance().initiativeQuit();
                            mClickCount = 0;
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initAction() {
        switchAccountItem.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PritatixSDK.getInstance().switchAccount(null);
            }
        }));
        mPolicyText.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help-center dialog is pushed onto the shared DialogStack rather than shown
                // directly.
                CommonScaleDialog dialog = CommonDialogFactory.getInstance().createHelpCenterDialog(mContext, "", false, true);
                DialogStack.getInstance().push(dialog, mContext);
            }
        }));
    }

    @Override
    public void hide() {
        // Resetting here means taps made before the panel was hidden do not count toward the five
        // once it is shown again.
        super.hide();
        mClickCount = 0;
    }
}
