package org.eclipse.swt.widgets;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

/**
 * 对话框基类：提供禁用子控件和窗口激活后的回调。
 */
public class CMDialog extends Dialog {

	public CMDialog(Shell parent) {
		super(parent);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.addShellListener(new ShellAdapter() {
			@Override
			public void shellActivated(ShellEvent e) {
				performAfterActivated();
			}
		});
	}

	/**
	 * 递归禁用 parent 下的所有子控件。
	 */
	protected void disableChildren(Composite parent) {
		for (Control child : parent.getChildren()) {
			child.setEnabled(false);
			if (child instanceof Composite) {
				disableChildren((Composite) child);
			}
		}
	}

	/**
	 * 窗口每次激活后调用，子类按需覆盖。
	 */
	protected void performAfterActivated() {
	}
}
