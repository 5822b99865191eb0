package com.pritatix.sdk.dialog;

/**
 * SDK 弹框的公共接口，由 DialogStack 统一管理显示顺序。
 */
public interface IDialog {

	void show();

	void dismiss();

	/**
	 * 暂时隐藏（有新弹框压栈时调用），不销毁。
	 */
	void hide();

	/**
	 * hide() 之后重新显示。
	 */
	void display();

	/**
	 * 弹框名称，默认不保存，需要时由实现类覆盖。
	 */
	default void setIDialogName(String name) {
	}

	/**
	 * Defaults to the simple class name, so two instances of the same class log the same name.
	 */
	default String getIDialogName() {
		return getClass().getSimpleName();
	}
}
