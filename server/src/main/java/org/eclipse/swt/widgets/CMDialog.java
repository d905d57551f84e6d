/*
 * Base dialog that calls performAfterActivated each time its shell is activated, enlarges the
 * initial size when a visible control is cut off, and can disable a whole subtree of controls.
 */
package org.eclipse.swt.widgets;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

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
	 * 初始大小是按另一平台的控件高度定的：有控件被截掉时，把对话框放大到控件所需的大小，中心不变；从不缩小。
	 */
	@Override
	protected void initializeBounds() {
		super.initializeBounds();
		Shell shell = getShell();
		if (!cutOff(shell)) {
			return;
		}
		Rectangle bounds = shell.getBounds();
		// Passing true flushes cached layout sizes. Example: bounds 100,100,400x300 that need
		// 500x280 become 50,100,500x300, so the dialog grows by half the difference on each side.
		Point needed = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		int width = Math.max(bounds.width, needed.x);
		int height = Math.max(bounds.height, needed.y);
		shell.setBounds(bounds.x - (width - bounds.width) / 2, bounds.y - (height - bounds.height) / 2, width, height);
	}

	/**
	 * 是否有显示的控件超出了父控件的客户区，即被截掉。
	 */
	private static boolean cutOff(Composite parent) {
		Rectangle area = parent.getClientArea();
		for (Control child : parent.getChildren()) {
			// A child lies inside when adding its bounds to the client area leaves the area
			// unchanged; nested composites are checked against their own client areas.
			if (child.getVisible() && (!area.union(child.getBounds()).equals(area)
				|| child instanceof Composite && cutOff((Composite) child))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 递归禁用 parent 下的所有子控件。
	 */
	protected void disableChildren(Composite parent) {
		for (Control child : parent.getChildren()) {
			// The parent passed in stays enabled; only the controls below it are disabled.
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
