/*
 * Opens the product list view in the active page, then sets up its operation group and shows it,
 * in that order. A PartInitException is printed and swallowed, so the command returns null either
 * way.
 */
package com.veldanex.product.handlers;

import com.veldanex.product.view.ProductListView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * 打开商品列表页面
 */
public class ProductListHandler extends AbstractHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		ProductListView listView;
		try {
			listView = (ProductListView) page.showView(ProductListView.class.getName());
			listView.initOperateGroup();
			listView.show();
		} catch (PartInitException e) {
			e.printStackTrace();
		}
		return null;
	}

}
