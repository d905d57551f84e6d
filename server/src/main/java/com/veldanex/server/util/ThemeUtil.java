/*
 * Sets a button's label and its size hints through its GridData layout data.
 */
package com.veldanex.server.util;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;

/**
 * 界面样式工具。
 */
public class ThemeUtil {

	/**
	 * 设置按钮文字和大小（GridData 的 widthHint/heightHint）。
	 */
	public static void renderButton(Button button, String text, int width, int height) {
		button.setText(text);
		GridData gd;
		// An existing GridData is reused so its other settings survive; any other kind of layout
		// data is replaced by a new GridData.
		if (button.getLayoutData() instanceof GridData) {
			gd = (GridData) button.getLayoutData();
		} else {
			gd = new GridData();
			button.setLayoutData(gd);
		}
		gd.widthHint = width;
		gd.heightHint = height;
	}
}
