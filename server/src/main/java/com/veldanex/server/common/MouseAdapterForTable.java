package com.veldanex.server.common;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * 表格鼠标监听：左键点击行（复选框列以外）时切换该行的勾选状态。
 */
public class MouseAdapterForTable extends MouseAdapter {

	protected TableViewer tableViewer;

	public MouseAdapterForTable(TableViewer tableViewer) {
		this.tableViewer = tableViewer;
	}

	@Override
	public void mouseDown(MouseEvent e) {
		if (e.button != 1) {
			return;
		}
		Table table = tableViewer.getTable();
		TableItem item = table.getItem(new Point(e.x, e.y));
		if (item == null) {
			return;
		}
		// 第一列是原生复选框，点击时自己会切换
		int firstWidth = table.getColumnCount() > 0 ? table.getColumn(0).getWidth() : 0;
		if (e.x >= firstWidth) {
			item.setChecked(!item.getChecked());
		}
	}
}
