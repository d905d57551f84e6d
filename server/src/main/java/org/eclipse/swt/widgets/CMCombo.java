/*
 * Combo whose items array runs parallel to the labels it shows, so a selection index maps back to
 * its ComboItem and value.
 */
package org.eclipse.swt.widgets;

/**
 * 带值的下拉框：显示 ComboItem 的文字，取值用 getComboItem。
 */
public class CMCombo extends Combo {

	/**
	 * Entry i is the item shown at index i; only changeItems keeps the two in step.
	 */
	private ComboItem[] items;

	/**
	 * @param items 下拉项
	 * @param selectFirst 为 true 时选中第一项
	 */
	public CMCombo(Composite parent, int style, ComboItem[] items, boolean selectFirst) {
		super(parent, style);
		changeItems(items);
		if (selectFirst && getItemCount() > 0) {
			select(0);
		}
	}

	/**
	 * 当前选中的项；未选中时返回第一项，没有项时返回 null。
	 */
	public ComboItem getComboItem() {
		if (items == null || items.length == 0) {
			return null;
		}
		int index = getSelectionIndex();
		// getSelectionIndex gives -1 when nothing is selected, so the first item is returned
		// instead.
		if (index < 0 || index >= items.length) {
			return items[0];
		}
		return items[index];
	}

	/**
	 * 替换全部下拉项。
	 */
	public void changeItems(ComboItem[] items) {
		// Null becomes an empty array: the list is cleared and getComboItem then returns null.
		this.items = items == null ? new ComboItem[0] : items;
		String[] labels = new String[this.items.length];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = this.items[i].getLabel();
		}
		setItems(labels);
	}

	@Override
	protected void checkSubclass() {
	}
}
