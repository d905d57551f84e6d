/*
 * Static wrappers that open JFace MessageDialog boxes for information, confirmation and warning
 * messages, passing their arguments straight through.
 */
package org.eclipse.jface.dialogs;

import org.eclipse.swt.widgets.Shell;

/**
 * 提示框，委托给 MessageDialog。parent 可为 null。
 */
public class MsgDialog {

	/**
	 * 信息提示。
	 */
	public static void openInformation(Shell parent, String title, String message) {
		MessageDialog.openInformation(parent, title, message);
	}

	/**
	 * 确认提示，点击确定返回 true。
	 */
	public static boolean openConfirm(Shell parent, String title, String message) {
		return MessageDialog.openConfirm(parent, title, message);
	}

	/**
	 * 警告提示。
	 */
	public static void openWarning(Shell parent, String title, String message) {
		MessageDialog.openWarning(parent, title, message);
	}
}
