/*
 * Opens the commodity category dialog when the command runs, with the default display's active
 * shell as its parent; the handler returns null and does nothing with the dialog's result.
 */
package com.veldanex.product.handlers;

import com.veldanex.product.dialog.CommodityCategoryDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Display;

public class ProductCategoryHandler extends AbstractHandler {
	public ProductCategoryHandler() {
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		CommodityCategoryDialog categoryDialog=new CommodityCategoryDialog(
				Display.getDefault().getActiveShell());
		categoryDialog.open();
		return null;
	}
}
