package com.veldanex.server.util;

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
		if (view instanceof CMViewPart) {
			((CMViewPart) view).initData();
		}
	}
}
