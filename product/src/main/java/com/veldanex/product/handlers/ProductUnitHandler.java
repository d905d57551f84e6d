/*
 * Opens the commodity unit dialog over the default display's active shell when the command runs,
 * and returns null whatever the dialog's result.
 */
package com.veldanex.product.handlers;

import com.veldanex.product.dialog.CommodityUnitDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Display;

public class ProductUnitHandler extends AbstractHandler {
	public ProductUnitHandler() {
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		CommodityUnitDialog unitDialog = new CommodityUnitDialog(Display
				.getDefault().getActiveShell());
		unitDialog.open();
		return null;
	}
}
