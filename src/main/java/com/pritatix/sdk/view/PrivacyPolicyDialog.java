/*
 * Shows the privacy-policy or user-agreement page in a full-screen dialog and reports the user's
 * choice back through a Callable. The constructor picks the layout from the game and channel
 * properties and builds the dialog. The dialog's create-view listener calls initViewAction, which
 * wires the buttons and starts a background fetch of the agreement HTML for the current mType.
 * show() must be called to display the dialog and to set the callback that receives "positive" or
 * "cancel". The revoke path logs out, clears the stored consent flag and ends the process.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.util.TextViewShowHtmlUtil;
import com.pritatix.sdk.util.UrlChangeHtmlContentUtil;

/**
 * 隐私协议弹框
 */
public class PrivacyPolicyDialog {
    //隐私协议类型
    private static final int TYPE_PRIVACY_POLICY = 1;
    //用户协议类型
    private static final int TYPE_USER = 3;

    private Activity mActivity;
    private SystemBaseDialog.Builder mBuilder;
    private SystemBaseDialog mDialog;
    /**
     * When true, the agree/refuse panel is shown and the back arrow is hidden; when false, only
     * the back arrow is shown. Set once in the constructor.
     */
    private boolean mShowBottomBtn = false;
    private boolean mShowRevokeBtn = false;
    /**
     * Selects which agreement is fetched, which refusal message is used and which page-view report
     * is sent. show() overwrites it; it starts as TYPE_PRIVACY_POLICY.
     */
    private int mType = TYPE_PRIVACY_POLICY;
    private ImageView backBtn;
    private LinearLayout buttonPanel;
    private TextView revokePrivacy;
    private Callable mCallback;
    private TextView mTvHtmlView;
    private String channelNo;
    private String game;
    /**
     * Written by the loader thread once the fetch ends, whether it succeeded or failed. While
     * false, show() puts up a wait tip that the loader later removes.
     */
    private boolean mIsLoaded;

    /**
     * Reads the game and channel properties once; both are later passed to the HTML loader. The
     * dialog is built here, so the bottom-button and revoke flags must be known at construction
     * and cannot change per show().
     */
    public PrivacyPolicyDialog(final Activity activity, boolean showBottomBtn, boolean showRevokeBtn) {
        mActivity = activity;
        mShowBottomBtn = showBottomBtn;
        mShowRevokeBtn = showRevokeBtn;
        channelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        //数字游戏号且不以2开头时使用jys布局, 否则使用lt布局
        boolean isJys = PreCheck.isNum(game);
        if (isJys) {
            if (game.startsWith("2")) {
                isJys = false;
            }
        }
        // A game value of "1001" is numeric and does not start with "2", so it gives
        // "jys_privacy_policy". Both "2001" and a non-numeric value give "lt_privacy_policy".
        String layoutName = (isJys ? "jys" : "lt") + "_privacy_policy";
        mBuilder = new SystemBaseDialog.Builder(activity)
                .setContentView(layoutName, false)
                .setNeedPaddingTop(true)
                .setOnCreateViewListener(new SystemBaseDialog.IOnCreateViewListener() {
                    @Override
                    public void setViewAction(View view, int orientation) {
                        initViewAction(view, orientation);
                    }
                });
        // Passes the inverse of the bottom-button flag, so the cancel setting is off exactly when
        // the agree/refuse panel is shown.
        mBuilder.setCanceled(!mShowBottomBtn);
        mDialog = mBuilder
                .build();
    }

    /**
     * Stores the callback and type before showing, so view setup that runs during show() already
     * sees them. Any type other than TYPE_PRIVACY_POLICY is reported as a user-agreement view.
     */
    public void show(int type, Callable callback) {
        mCallback = callback;
        mType = type;
        mDialog.show();
        // Applied after show(), so the window is resized to fill the screen in both directions.
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Shows the spinner only until the first load finishes. Once mIsLoaded is true, later
        // show() calls skip it.
        if (!mIsLoaded) {
            ProgressUtil.showTipSupportCancelable(mActivity,
                    ResUtil.getString(mActivity, "lt_wait_page_load_msg"), true);
        }
        //上报埋点
        if (mType == TYPE_PRIVACY_POLICY) {
            ShushuLogHelper.getInstance().viewReport(mActivity, "隐私政策", "");
        } else {
            ShushuLogHelper.getInstance().viewReport(mActivity, "用户协议", "");
        }
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Looks up each view by resource name through ResUtil, so the chosen layout must contain
     * back_image, button_panel, revoke_privacy, btn_negative, btn_positive and tv_html. It then
     * starts the HTML load, which uses the mType in effect at this moment.
     */
    private void initViewAction(View v, int orientation) {
        final Activity activity = mActivity;
        int backImageId = ResUtil.getResId(activity, "id", "back_image");
        int buttonPanelId = ResUtil.getResId(activity, "id", "button_panel");
        int revokePrivacyId = ResUtil.getResId(activity, "id", "revoke_privacy");
        backBtn = v.findViewById(backImageId);
        buttonPanel = v.findViewById(buttonPanelId);
        revokePrivacy = v.findViewById(revokePrivacyId);

        Button negativeBtn = v.findViewById(ResUtil.getResId(activity, "id", "btn_negative"));
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //上报埋点
                ShushuLogHelper.getInstance().clickReport(activity, "拒绝");

                String title = ResUtil.getString(activity, "lt_remind_text");
                String msg = ResUtil.getString(activity, "lt_cancel_privacy_policy_msg");
                String negativeStr = ResUtil.getString(activity, "lt_privacy_policy_negative");
                String positiveStr = ResUtil.getString(activity, "lt_privacy_policy_positive");
                // Title and button labels are the same for both types; only the message switches
                // to the user-licence text.
                if (mType == TYPE_USER) {
                    title = ResUtil.getString(activity, "lt_remind_text");
                    msg = ResUtil.getString(activity, "lt_cancel_user_license_msg");
                    negativeStr = ResUtil.getString(activity, "lt_privacy_policy_negative");
                    positiveStr = ResUtil.getString(activity, "lt_privacy_policy_positive");
                }

                final CustomAlertDialog builder = new CustomAlertDialog(activity);
                builder.setTitle(title);
                // The refusal prompt cannot be dismissed by back or outside touch, so it ends only
                // through one of its two buttons.
                builder.setCancelable(false);
                builder.setMessage(msg);
                // Confirms the refusal: closes the prompt and sends "cancel" to the callback. The
                // policy dialog itself stays open; the caller decides what to do next.
                builder.setNegativeButton(negativeStr, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        builder.dismiss();
                        //上报埋点
                        ShushuLogHelper.getInstance().clickReport(activity, "确定");

                        if (mCallback != null) {
                            mCallback.call("cancel");
                        }
                    }
                });
                // Withdraws the refusal: only the prompt closes, and the user returns to the
                // policy page with no callback.
                builder.setPositiveButton(positiveStr,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                builder.dismiss();
                                //上报埋点
                                ShushuLogHelper.getInstance().clickReport(activity, "取消");
                            }
                        });
                builder.create().show();
            }
        });

        Button positiveBtn = v.findViewById(ResUtil.getResId(activity, "id", "btn_positive"));
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog before invoking the callback, so the caller may open other UI
                // from "positive". The click report is sent after the callback returns.
                dismiss();
                if (mCallback != null) {
                    mCallback.call("positive");
                }

                //上报埋点
                ShushuLogHelper.getInstance().clickReport(activity, "同意");
            }
        });

        // Exactly one of the back arrow and the button panel is visible, chosen by mShowBottomBtn.
        if (mShowBottomBtn) {
            backBtn.setVisibility(View.GONE);
            buttonPanel.setVisibility(View.VISIBLE);
        } else {
            backBtn.setVisibility(View.VISIBLE);
            buttonPanel.setVisibility(View.GONE);
        }

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                //上报埋点
                ShushuLogHelper.getInstance().clickReport(activity, "返回");
            }
        });

        // The revoke link's visibility follows mShowRevokeBtn, but its click listener is attached
        // in both cases.
        if (mShowRevokeBtn) {
            revokePrivacy.setVisibility(View.VISIBLE);
        } else {
            revokePrivacy.setVisibility(View.GONE);

        }
        revokePrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //上报埋点
                ShushuLogHelper.getInstance().clickReport(activity, "撤回");

                final CustomAlertDialog builder = new CustomAlertDialog(mActivity);
                builder.setTitle(ResUtil.getString(mActivity, "lt_remind_text"));
                builder.setCancelable(false);
                builder.setMessage(ResUtil.getString(mActivity, "lt_revoke_privacy_msg"));
                builder.setNegativeButton(ResUtil.getString(mActivity, "lt_cancel_text"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        builder.dismiss();
                        //上报埋点
                        ShushuLogHelper.getInstance().clickReport(mActivity, "取消");
                    }
                });
                builder.setPositiveButton(ResUtil.getString(mActivity, "lt_confirm_text"),
                        new DialogInterface.OnClickListener() {
                            // Logs out without a callback and sets the "policy_exist_type_23"
                            // preference to false. It then reports the click and closes both
                            // dialogs, all before the process is ended below.
                            public void onClick(DialogInterface dialog, int which) {
                                //注销当前用户信息
                                PritatixSDK.getInstance().logout(null);
                                //删除相关隐私协议记录
                                SharedPreferencesUtil.put(activity, "policy_exist_type_23", false);
                                //上报埋点
                                ShushuLogHelper.getInstance().clickReport(activity, "确定");
                                //退出Dialog
                                mDialog.dismiss();
                                builder.dismiss();
                                //杀死应用
                                mActivity.finish();
                                // Ends the process right after finishing the activity, so any step
                                // placed after this line would never run.
                                System.exit(0);
                            }
                        });
                builder.create().show();
            }
        });


        //解析网络中的链接
        mTvHtmlView = v.findViewById(ResUtil.getResId(activity, "id", "tv_html"));
        mTvHtmlView.setMovementMethod(ScrollingMovementMethod.getInstance());
        mTvHtmlView.setMovementMethod(LinkMovementMethod.getInstance());
        //开子线程去网路拉取网页源代码
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker thread so the HTML fetch does not block the UI. The text is set
                // back on the main thread because views may only be touched there.
                try {
                    final String htmlContent = new UrlChangeHtmlContentUtil(mActivity, game, channelNo, mType).getHtml();
                    //切换到主线程去显示数据
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TextViewShowHtmlUtil textViewShowHtmlUtil = new TextViewShowHtmlUtil(mActivity, mTvHtmlView);
                            textViewShowHtmlUtil.showProtocolTip(htmlContent);
                        }
                    });
                } catch (Exception e) {
                    // On failure the text view keeps its layout content and no callback is sent.
                    // The finally block below still removes the spinner.
                    e.printStackTrace();
                } finally {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressUtil.dismiss();
                        }
                    });
                    // Set after the UI post is queued, in every outcome, so a later show() will
                    // not display the wait tip again even if this load failed.
                    mIsLoaded = true;
                }
            }
        }).start();
    }
}
