/*
 * Group whose empty checkSubclass turns off SWT's subclassing check.
 */
package org.eclipse.swt.widgets;

/**
 * 分组框。
 */
public class CMGroup extends Group {

	public CMGroup(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void checkSubclass() {
	}
}
