/*
 * A Composite whose only child is a Text filling it; text and enabled state are passed through to
 * that Text.
 */
package com.veldanex.server.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * 日期显示框。
 */
public class DatePickerCombo extends Composite {

	private Text text;

	public DatePickerCombo(Composite parent, int style) {
		// The composite itself takes no style; only border and read-only reach the text.
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		// 边框和只读样式交给文本框
		text = new Text(this, style & (SWT.BORDER | SWT.READ_ONLY));
	}

	public void setText(String value) {
		// A null value is shown as an empty field.
		text.setText(value == null ? "" : value);
	}

	public String getText() {
		return text.getText();
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Both the composite and the text are switched, so the text's own state matches the
		// composite's.
		super.setEnabled(enabled);
		text.setEnabled(enabled);
	}
}
