/*
 * Button that sets its label and size through ThemeUtil when it is built; the empty checkSubclass
 * turns off SWT's check against subclassing its widgets.
 */
package org.eclipse.swt.widgets;

import com.veldanex.server.util.ThemeUtil;

/**
 * 统一样式的按钮，布局数据为 GridData。
 */
public class CMButton extends Button {

	/**
	 * 默认大小 60x25。
	 */
	public CMButton(Composite parent, int style, String text) {
		this(parent, style, text, 60, 25);
	}

	public CMButton(Composite parent, int style, String text, int width, int height) {
		super(parent, style);
		ThemeUtil.renderButton(this, text, width, height);
	}

	@Override
	protected void checkSubclass() {
	}
}
