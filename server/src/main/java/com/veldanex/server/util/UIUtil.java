/*
 * Workbench helpers: one reloads an open list view by its id, the other makes a tree's right-click
 * menu follow the row under the pointer.
 */
package com.veldanex.server.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.CMViewPart;

/**
 * 界面工具。
 */
public class UIUtil {

	/**
	 * 刷新已打开的列表视图。
	 */
	public static void refreshView(String viewId) {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null) {
			return;
		}
		IWorkbenchPage page = window.getActivePage();
		if (page == null) {
			return;
		}
		IViewPart view = page.findView(viewId);
		// findView gives null when the view is not open, so only an open CMViewPart reloads.
		if (view instanceof CMViewPart) {
			((CMViewPart) view).initData();
		}
	}

	/**
	 * GTK 在右键按下时先弹出树当时的菜单，之后才选中指针下的行：所以在弹出前（MenuDetect）先选中该行并发出选择事件，
	 * 树的选择监听器随即为这一行建好菜单（表格的同一处理见 MouseAdapterForTable）。
	 */
	public static void selectRowOnMenuDetect(Tree tree) {
		tree.addListener(SWT.MenuDetect, e -> {
			// The event's coordinates are relative to the display, hence toControl; over empty
			// space getItem gives null, and the selection stays as it was.
			TreeItem item = tree.getItem(tree.toControl(e.x, e.y));
			if (item != null) {
				tree.setSelection(item);
				// setSelection alone sends no Selection event, so one is sent by hand with the
				// item set.
				Event selection = new Event();
				selection.item = item;
				tree.notifyListeners(SWT.Selection, selection);
			}
		});
	}
}
