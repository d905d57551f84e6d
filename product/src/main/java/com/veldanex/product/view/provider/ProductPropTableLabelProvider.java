/*
 * Shows a String[] row in a table: columns 1 to 3 display array entries 0 to 2. Any other column
 * gets null, and no column has an image.
 */
package com.veldanex.product.view.provider;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ProductPropTableLabelProvider extends LabelProvider implements ITableLabelProvider {

	@Override
	public String getColumnText(Object element, int columnIndex) {
		// The element must be a String[] with at least three entries for columns 1 to 3.
		String[] propArray = (String[]) element;
		if (columnIndex == 1) {
			return propArray[0];
		} else if (columnIndex == 2) {
			return propArray[1];
		} else if (columnIndex == 3) {
			return propArray[2];
		}
		return null;
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

}
