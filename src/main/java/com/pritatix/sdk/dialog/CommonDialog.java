/*
 * Builds a scaled dialog with an optional title, a message, and either one or two buttons, plus a
 * hook for extra content. The constructor creates the wrapped dialog and registers a view
 * callback. The setters only store text and listeners in fields. initView reads those fields when
 * that callback runs and applies them to views it finds by resource name. show, hide, display and
 * dismiss pass through to the wrapped dialog.
 */
package com.pritatix.sdk.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomScaleDialog;

public class CommonDialog implements IDialog {

	private Activity mActivity;
	
	private CustomScaleDialog mDialog;
	private IOnCreateSubViewListener mOnCreateSubViewListener;
	
	private String mTitle;
	private String mContent;
	
	/**
	 * Text and click handlers for the positive, negative and single buttons; which set is used
	 * depends on whether both the positive and negative texts are filled in.
	 */
	private String mBtnPText, mBtnNText, mBtnSText;
	private View.OnClickListener mBtnPListener, mBtnNListener, mBtnSListener;
	
	/**
	 * Starts as the class name; setIDialogName replaces it and also passes it on to the wrapped
	 * dialog.
	 */
	private String mIDialogName = "CommonDialog";
	
	public CommonDialog(Activity activity) {
		this.mActivity = activity;
        // Creates the wrapped dialog right away, before any setter runs; the setters never touch
        // it, they only fill fields.
        setSubContentView();
	}
	
	public void setTitle(String title) {
		this.mTitle = title;
	}
	
	public void setMessage(String message) {
		this.mContent = message;
	}
	
	public void setPositiveListener(String btn, View.OnClickListener listener) {
		this.mBtnPText = btn;
		this.mBtnPListener = listener;
	}
	
	public void setNegativeListener(String btn, View.OnClickListener listener) {
		this.mBtnNText = btn;
		this.mBtnNListener = listener;
	}
	
	public void setSingleListener(String btn, View.OnClickListener listener) {
		this.mBtnSText = btn;
		this.mBtnSListener = listener;
	}
	
	public void setSubContentView() {
        mDialog = CustomScaleDialog.newInstance(mActivity, CustomScaleDialog.TYPE_SCALE);
        mDialog.setContentView("lt_common_dialog", true);
        mDialog.setCancelable(false);
        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
            @Override
            public void setViewAction(View contentView, int orientation) {
                // Reads the fields at the moment the callback fires, so the title, message and
                // buttons shown are whatever was set before that point.
                initView(contentView, mActivity, orientation);
            }
    	});
	}
	
	public void initView(View contentView, Activity activity, int orientation) {
//		========= 标题-可选 =========
		TextView tvTitle = contentView.findViewById(ResUtil.getResId(activity, "id", "common_title"));
		// A null or blank title removes the title view instead of leaving an empty line.
		if (PreCheck.isAnyBlankOrNull(mTitle)) {
			tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(mTitle);
		}
		
//		========= 提示内容 =========
		TextView tvContent = contentView.findViewById(ResUtil.getResId(activity, "id", "common_content"));
		// A null or blank message leaves whatever text the layout already holds.
		if (!PreCheck.isAnyBlankOrNull(mContent)) {
			tvContent.setText(mContent);
		}
		
//		========= 按钮-互斥 =========
		RelativeLayout rlBtnTwo = contentView.findViewById(ResUtil.getResId(activity, "id", "btn_two"));
		Button btnPositive = contentView.findViewById(ResUtil.getResId(activity, "id", "btn_positive"));
		Button btnNegative = contentView.findViewById(ResUtil.getResId(activity, "id", "btn_negative"));
		Button btnSingle = contentView.findViewById(ResUtil.getResId(activity, "id", "btn_single"));
		// Two buttons need both texts: positive "OK" with the negative unset falls into the
		// single-button branch, which shows mBtnSText and mBtnSListener instead.
		if (PreCheck.isAnyBlankOrNull(mBtnPText, mBtnNText)) {
			// 单按钮
			rlBtnTwo.setVisibility(View.GONE);
			btnSingle.setVisibility(View.VISIBLE);
			btnSingle.setText(mBtnSText);
			btnSingle.setOnClickListener(mBtnSListener);
		} else {
			// 双按钮
			rlBtnTwo.setVisibility(View.VISIBLE);
			btnSingle.setVisibility(View.GONE);
			btnPositive.setText(mBtnPText);
			btnNegative.setText(mBtnNText);
			btnPositive.setOnClickListener(mBtnPListener);
			btnNegative.setOnClickListener(mBtnNListener);
		}
		
//		==========自定义内容==========
		if (mOnCreateSubViewListener!=null) {
            mOnCreateSubViewListener.setSubViewAction(contentView, orientation);
        }
	}
	
	
	// 接口回调
	public interface IOnCreateSubViewListener {
        void setSubViewAction(View contentView, int orientation);
    }
	
	public void setOnCreateSubViewListener(IOnCreateSubViewListener listener) {
        this.mOnCreateSubViewListener = listener;
    }
	
	@Override
	public void show() {
		if (mDialog != null) {
			mDialog.show(mActivity);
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
		// Skips the call when the dialog is already hidden, so repeated hide calls do nothing.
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

	@Override
	public void setIDialogName(String name) {
		mIDialogName = name;
		if (mDialog != null) {
			mDialog.setDialogName(name);
		}
	}

	@Override
	public String getIDialogName() {
		return mIDialogName;
	}

}
