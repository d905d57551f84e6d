/*
 * Table column that is hidden at width zero; when sortable, a header click writes an asc or desc
 * order into a shared map and reloads a view.
 */
package org.eclipse.swt.widgets;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.ui.part.CMViewPart;

/**
 * 表格列：宽度为 0 时隐藏；可排序时点击列头切换升序/降序并刷新视图。
 */
public class CMTableColumn extends TableColumn {

	public CMTableColumn(Table table, int style, int align, boolean sortable, int width, String text) {
		this(table, style, align, sortable, width, text, null, null, null);
	}

	/**
	 * @param sortHolder 排序条件存放处（键为 CMViewPart.ORDER_BY）
	 * @param sortKey 排序字段，如 "c.name"
	 * @param view 排序后刷新的视图
	 */
	public CMTableColumn(final Table table, int style, int align, boolean sortable, int width, String text,
			final Map<String, String> sortHolder, final String sortKey, final CMViewPart view) {
		super(table, style);
		setAlignment(align);
		setWidth(width);
		setText(text);
		// A column of width zero also cannot be resized, so it cannot be dragged back into view.
		setResizable(width > 0);
		// If any sort argument is null, the column gets no listener and cannot be sorted.
		if (sortable && sortHolder != null && sortKey != null && view != null) {
			addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// 同一字段升序时改为降序，否则从升序开始
					boolean asc = !(sortKey + " asc").equals(sortHolder.get(CMViewPart.ORDER_BY));
					sortHolder.put(CMViewPart.ORDER_BY, sortKey + (asc ? " asc" : " desc"));
					table.setSortColumn(CMTableColumn.this);
					table.setSortDirection(asc ? SWT.UP : SWT.DOWN);
					// CMViewPart.initData reads the order from its own po map, so the new order
					// appears only when sortHolder is that map.
					view.initData();
				}
			});
		}
	}

	@Override
	protected void checkSubclass() {
	}
}
