/*
 * Turns viewer input into table rows: an array is returned unchanged, a collection is copied into
 * a new array, and null or any other input gives an empty table.
 */
package com.veldanex.product.view.provider;

import java.util.Collection;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * 表格内容：支持数组和集合输入。
 */
public class ContentProvider implements IStructuredContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof Object[]) {
			return (Object[]) inputElement;
		}
		if (inputElement instanceof Collection) {
			return ((Collection<?>) inputElement).toArray();
		}
		return new Object[0];
	}
}
