/*
 * Opened as the initial perspective by ApplicationWorkbenchAdvisor; hiding the editor area leaves
 * the page to views only.
 */
package com.veldanex.product.app;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * 唯一的透视图：没有编辑区，视图由菜单打开。
 */
public class Perspective implements IPerspectiveFactory {

	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
	}
}
