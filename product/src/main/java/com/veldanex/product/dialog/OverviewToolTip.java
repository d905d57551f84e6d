/*
 * Shows an Overview's HTML summary as plain, wrapped text in a JFace tooltip that callers open
 * explicitly. createToolTipContentArea strips the markup into a 400-pixel-wide label, and
 * show(anchor) places the tip just below the anchor control.
 */
package com.veldanex.product.dialog;

import org.eclipse.equinox.internal.p2.discovery.model.Overview;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

/**
 * 显示说明文字的提示框（手动弹出）。
 */
public class OverviewToolTip extends ToolTip {

	private final Control control;

	private final Overview overview;

	public OverviewToolTip(Control control, Overview overview) {
		// RECREATE rebuilds the content area on every show, and true turns on manual activation,
		// so hovering does not open it.
		super(control, ToolTip.RECREATE, true);
		this.control = control;
		this.overview = overview;
	}

	@Override
	protected Composite createToolTipContentArea(Event event, Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		Label label = new Label(container, SWT.WRAP);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 400;
		label.setLayoutData(gd);
		label.setText(toPlainText(overview.getSummary()));
		return container;
	}

	/**
	 * 换行标签转为换行，其余标签去掉。
	 */
	private static String toPlainText(String html) {
		if (html == null) {
			return "";
		}
		// Example: "a<br/>b<p>c</p>" becomes "a\nb\nc\n". (?i) makes the br and p patterns match
		// in any case, before the other tags are dropped.
		String text = html.replaceAll("(?i)<br\\s*/?>|<p>|</p>", "\n");
		return text.replaceAll("<[^>]*>", "");
	}

	/**
	 * 在 anchor 下方显示。
	 */
	public void show(Control anchor) {
		// Takes the anchor's bottom-left corner in display coordinates, then converts it to
		// coordinates relative to the control the tooltip was built on, which show(Point) expects.
		Point location = control.toControl(anchor.toDisplay(0, anchor.getSize().y));
		show(location);
	}
}
