package org.eclipse.swt.widgets;

import org.eclipse.swt.SWT;

/**
 * 面板：可选择让子控件继承背景。
 */
public class CMComposite extends Composite {

	/**
	 * @param inheritBackground 为 true 时子控件继承本面板背景
	 */
	public CMComposite(Composite parent, int style, boolean inheritBackground) {
		// 对齐样式 SWT.CENTER 与 SWT.EMBEDDED 同值，面板不取它，否则成为嵌入窗口而不显示子控件
		super(parent, style & ~SWT.EMBEDDED);
		if (inheritBackground) {
			setBackgroundMode(SWT.INHERIT_DEFAULT);
		}
	}
}
