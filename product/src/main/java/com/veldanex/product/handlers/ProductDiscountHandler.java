/*
 * Opens the product discount plan view in the active workbench page and readies it for use. On the
 * view that showView returns, initOperateGroup is called before show. If the view cannot be
 * created, the stack trace is printed and the command still returns null.
 */
package com.veldanex.product.handlers;

import com.veldanex.product.view.ProductDiscountPlanView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * 打开商品折扣管理页面
 */
public class ProductDiscountHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			ProductDiscountPlanView discountView = (ProductDiscountPlanView) page.showView(ProductDiscountPlanView.class.getName());
			discountView.initOperateGroup();
			discountView.show();
		} catch (PartInitException e) {
			e.printStackTrace();
		}
		return null;
	}
}
