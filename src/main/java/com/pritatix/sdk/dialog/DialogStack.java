/*
 * Keeps SDK dialogs in one process-wide stack so that only the top dialog is visible. push, pop
 * and clear are synchronized on the single instance.
 */
package com.pritatix.sdk.dialog;

import android.app.Activity;

import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

import java.util.Stack;

/**
 * 弹框栈：同一时间只显示栈顶的弹框。
 * push 隐藏当前栈顶再显示新弹框，pop 关闭栈顶并重新显示下一个，clear 关闭全部。
 */
public class DialogStack {

	private static volatile DialogStack sInstance;

	private final Stack<IDialog> mStack = new Stack<>();

	private DialogStack() {
	}

	/**
	 * Double-checked locking; the volatile field makes the newly created instance visible to other
	 * threads.
	 */
	public static DialogStack getInstance() {
		if (sInstance == null) {
			synchronized (DialogStack.class) {
				if (sInstance == null) {
					sInstance = new DialogStack();
				}
			}
		}
		return sInstance;
	}

	/**
	 * 弹框入栈并显示。已在栈中的弹框（复用的实例）移到栈顶重新显示，不再重复创建。
	 */
	public synchronized void push(IDialog dialog, Activity activity) {
		if (dialog == null) {
			return;
		}
		// remove reports whether the dialog was already stacked; e.g. with [A, B], pushing A gives
		// [B, A], hides B and calls display on A instead of show.
		boolean inStack = mStack.remove(dialog);
		if (!mStack.isEmpty()) {
			mStack.peek().hide();
		}
		mStack.push(dialog);
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "弹框入栈：" + dialog.getIDialogName() + "，当前数量：" + mStack.size());
		if (inStack) {
			dialog.display();
		} else {
			dialog.show();
		}
	}

	/**
	 * 关闭栈顶弹框，并重新显示下面的弹框。
	 */
	public synchronized void pop(Activity activity) {
		if (mStack.isEmpty()) {
			return;
		}
		IDialog top = mStack.pop();
		top.dismiss();
		BaseUtil.logDebugMsg(ConstantUtil.TAG, "弹框出栈：" + top.getIDialogName() + "，当前数量：" + mStack.size());
		if (!mStack.isEmpty()) {
			mStack.peek().display();
		}
	}

	/**
	 * 关闭栈中所有弹框。
	 */
	public synchronized void clear() {
		while (!mStack.isEmpty()) {
			mStack.pop().dismiss();
		}
	}
}
