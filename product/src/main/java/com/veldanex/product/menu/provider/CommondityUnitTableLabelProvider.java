/*
 * Gives the text for a table of commodity units: column 1 shows the id and column 2 the name,
 * while column 0 and any other column show no text, and no column has an image.
 */
package com.veldanex.product.menu.provider;

import com.veldanex.server.po.CommondityUnit;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class CommondityUnitTableLabelProvider extends LabelProvider implements
		ITableLabelProvider {
	public CommondityUnitTableLabelProvider() {

	}

	public String getColumnText(Object element, int columnIndex) {
		CommondityUnit unit = (CommondityUnit) element;
		if (columnIndex == 1) {
			return unit.getId().toString();
		}

		if (columnIndex == 2) {
			return unit.getName();
		}

		return null;
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}
}
