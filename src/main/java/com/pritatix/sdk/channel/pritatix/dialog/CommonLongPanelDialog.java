/*
 * Wraps a long-panel CustomScaleDialog with a back icon, a help icon and an optional title, and
 * lets subclasses add their own views through a sub-view callback. setContentView creates the
 * dialog and registers a view-creation callback. That callback reads the stored title, visibility
 * flags and help switch, applies them, and hands the root view to the sub-view callback. It then
 * wires the icon clicks, so these fields count only at the moment it runs. show, dismiss, hide and
 * display forward to the dialog and do nothing until setContentView has created it.
 */
package com.pritatix.sdk.channel.pritatix.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.dialog.IDialog;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;

public class CommonLongPanelDialog implements IDialog {

    /**
     * Null until setContentView runs; each IDialog method below checks for that.
     */
    private CustomScaleDialog mDialog;
    private ImageView iv_back;
    private ImageView iv_help;
    private int helpVisible = View.GONE;
    /**
     * Both icons default to GONE; helpVisible only counts when mShowHelp is also true.
     */
    private int backVisible = View.GONE;
    private Listener backListener;
    private boolean mShowHelp = false;

    private Activity mContext;
    private String mTitle;

    private CommonScaleDialog.IOnCreateSubViewListener mOnCreateSubViewListener;

    /**
     * Package-private, so it can only be constructed from within this package, for example by a
     * subclass's super call.
     */
    CommonLongPanelDialog(Activity context) {
        this.mContext = context;
    }

    public void setContentView(String layoutName, boolean isPortrait) {
        mDialog = CustomScaleDialog.newInstance(mContext, CustomScaleDialog.TYPE_LONG_PANEL);
        mDialog.setContentView(layoutName, true);
        mDialog.setCancelable(false);

        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
            @Override
            public void setViewAction(View rootView, int requestOrientation) {
                // A null or blank title leaves the layout's own text in the title view.
                if (!PreCheck.isAnyBlankOrNull(mTitle)) {
                    TextView title = rootView.findViewById(ResUtil.getResId(mContext, "id", "tv_dialog_title"));
                    title.setText(mTitle);
                }
                iv_back = rootView.findViewById(ResUtil.getResId(mContext, "id", "lt_iv_dialog_close"));
                iv_help = rootView.findViewById(ResUtil.getResId(mContext, "id", "lt_iv_dialog_help"));
                // Visibility uses the values stored at view-creation time; changing them later
                // does not update views already created. Help shows only when it was flagged on.
                iv_back.setVisibility(backVisible);
                iv_help.setVisibility(mShowHelp ? helpVisible : View.GONE);
                // The sub-view callback gets the whole root view, and it runs after iv_back and
                // iv_help are found but before their listeners are attached.
                if (mOnCreateSubViewListener != null) {
                    mOnCreateSubViewListener.setSubViewAction(rootView, requestOrientation);
                }
                // Must follow the two lookups above, because initAction calls setOnClickListener
                // on iv_back and iv_help.
                initAction();
            }
        });
    }

    void setOnCreateSubViewListener(CommonScaleDialog.IOnCreateSubViewListener onCreateSubViewListener) {
        this.mOnCreateSubViewListener = onCreateSubViewListener;
    }

    void setBackVisible(int backVisible) {
        this.backVisible = backVisible;
    }

    void setHelpVisible(int helpVisible) {
        this.helpVisible = helpVisible;
    }

    /**
     * Empty body: the logo name and size flag are ignored.
     */
    void setLogo(String logoStr, boolean isSmall) {
    }

    public void setBackListener(Listener listener) {
        this.backListener = listener;
    }
    public interface Listener {
        public void onBack();
    }

    public void setShowHelp(boolean mShowHelp) {
        this.mShowHelp = mShowHelp;
    }



    private void initAction() {

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the top dialog off the shared stack first, then notifies the optional back
                // listener, then records the click report.
                DialogStack.getInstance().pop(mContext);
                if (backListener != null) {
                    backListener.onBack();
                }
                ShushuLogHelper.getInstance().clickReport(mContext,"返回");
            }
        });


        iv_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the SDK helper with a resource name and null for the other three
                // arguments.
                PritatixSDK.getInstance().helper("lt_sdk_helper",null,null,null);
                ShushuLogHelper.getInstance().clickReport(mContext,"联系客服");

            }
        });
    }

    public void setLtTitle(String title) {
        this.mTitle = title;
    }
    @Override
    public void show() {
        if (mDialog != null) {
            mDialog.show(mContext);
        }
    }

    @Override
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void hide() {
        // Skips the call when the dialog already reports itself hidden.
        if (mDialog != null && !mDialog.isHidden()) {
            mDialog.hide();
        }
    }

    @Override
    public void display() {
        if (mDialog != null) {
            mDialog.display();
        }
    }
}
