/*
 * Holds the text that a CMCombo shows and the value behind it, both set once in the constructor.
 */
package org.eclipse.swt.widgets;

/**
 * CMCombo 的一项：显示的文字和对应的值。
 */
public class ComboItem {

	private String label;

	private String value;

	public ComboItem(String label, String value) {
		this.label = label;
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}
}
