// 替身 (stand-in)：代替本项目之外的兄弟插件 cftcard.transcation 的销售视图，供商品插件把商品送入销售列表。
package com.veldanex.transaction.view;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.part.ViewPart;

import com.veldanex.server.po.Commondity;

/**
 * 销售视图（替身）：按顺序保存送来的商品，显示列表与合计。
 */
public class SaleView extends ViewPart {

	// 销售列表，按加入顺序，同一商品可重复
	private final List<Commondity> commList = new ArrayList<>();

	private TableViewer viewer;
	private Label totalLabel;

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout(1, false));

		viewer = new TableViewer(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
		Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		addColumn(table, "名称", 160);
		addColumn(table, "编号", 120);
		addColumn(table, "价格", 90);

		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new CommLabelProvider());

		totalLabel = new Label(parent, SWT.NONE);
		totalLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		show();
	}

	private static void addColumn(Table table, String text, int width) {
		TableColumn column = new TableColumn(table, SWT.LEFT);
		column.setText(text);
		column.setWidth(width);
	}

	/**
	 * 把商品加入销售列表。
	 */
	public void sendValueByCommList(Commondity commondity) {
		if (commondity != null) {
			commList.add(commondity);
		}
	}

	/**
	 * 刷新表格与合计。
	 */
	public void show() {
		if (viewer == null || viewer.getTable().isDisposed()) {
			return;
		}
		viewer.setInput(commList.toArray());
		BigDecimal total = BigDecimal.ZERO;
		for (Commondity c : commList) {
			if (c.getPrice() != null) {
				total = total.add(c.getPrice());
			}
		}
		totalLabel.setText("合计: " + total.setScale(2, RoundingMode.HALF_UP).toPlainString());
		totalLabel.getParent().layout();
	}

	@Override
	public void setFocus() {
		if (viewer != null && !viewer.getTable().isDisposed()) {
			viewer.getTable().setFocus();
		}
	}

	// 表格文字：名称、编号、价格
	private static class CommLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			Commondity c = (Commondity) element;
			switch (columnIndex) {
			case 0:
				return c.getName() == null ? "" : c.getName();
			case 1:
				return c.getNo() == null ? "" : c.getNo();
			case 2:
				return c.getPrice() == null ? "" : c.getPrice().setScale(2, RoundingMode.HALF_UP).toPlainString();
			default:
				return "";
			}
		}
	}
}
