/*
 * Adds row ticking and right-click selection to a table viewer, with a MenuDetect listener routed
 * into the same mouseDown so the row under the pointer is selected before the menu is built.
 */
package com.veldanex.server.common;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * 表格鼠标监听：左键点击行（复选框列以外）时切换该行的勾选状态；右键点击先选中指针下的行，子类随后按选中行处理。
 * GTK 在右键按下的监听器之前弹出表格当时的菜单，之后才移动选中行：所以在弹出前（MenuDetect）先按右键按下处理一次，
 * 与 Windows 的顺序一致。
 */
public class MouseAdapterForTable extends MouseAdapter {

	protected TableViewer tableViewer;

	public MouseAdapterForTable(TableViewer tableViewer) {
		this.tableViewer = tableViewer;
		Table table = tableViewer.getTable();
		table.addListener(SWT.MenuDetect, e -> {
			Event down = new Event();
			down.widget = table;
			down.button = 3;
			// MenuDetect carries display coordinates; converting them makes the synthetic event
			// match a real MouseDown.
			Point point = table.toControl(e.x, e.y);
			down.x = point.x;
			down.y = point.y;
			mouseDown(new MouseEvent(down));
		});
	}

	@Override
	public void mouseDown(MouseEvent e) {
		Table table = tableViewer.getTable();
		// getItem returns null when the point is not over a row, and then nothing is selected or
		// toggled.
		TableItem item = table.getItem(new Point(e.x, e.y));
		if (e.button == 3 && item != null) {
			table.setSelection(item);
		}
		// From here only a left click on a row goes on.
		if (e.button != 1 || item == null) {
			return;
		}
		// 第一列是原生复选框，点击时自己会切换
		int firstWidth = table.getColumnCount() > 0 ? table.getColumn(0).getWidth() : 0;
		if (e.x >= firstWidth) {
			item.setChecked(!item.getChecked());
		}
	}
}
