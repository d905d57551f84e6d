/*
 * Base of list views: a subclass's createComposite builds the widgets and assigns the protected
 * fields, and createPartControl then attaches listeners to whichever buttons and all-check column
 * were set. Each button runs its subclass hook and then initData, which loads the table from
 * cftBaseService.getList using the query object obj and the order stored in po under ORDER_BY.
 * Modify and delete act on the rows whose check boxes are ticked, read back as each item's data.
 */
package org.eclipse.ui.part;

import com.veldanex.server.service.CftBaseService;
import com.veldanex.server.service.ServiceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMTableColumn;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * 列表视图基类：查询、新增、修改、删除按钮和表格全选、排序。
 */
public abstract class CMViewPart extends ViewPart {

	/**
	 * 排序条件在 po 中的键。
	 */
	public static final String ORDER_BY = "orderBy";

	protected ServiceFactory serviceFactory = ServiceFactory.getInstance();

	/**
	 * initData uses this field and tableViewer without a null check, so a subclass must set both
	 * before any reload.
	 */
	protected CftBaseService cftBaseService;

	protected Composite composite;

	protected TableViewer tableViewer;

	protected Table table;

	/**
	 * 全选列
	 */
	protected CMTableColumn allCheckColumn;

	/**
	 * 排序条件
	 */
	protected Map<String, String> po = new HashMap<String, String>();

	protected Button queryBtn;

	protected Button newBtn;

	protected Button modifyBtn;

	protected Button deleteBtn;

	/**
	 * 操作组，只读时隐藏
	 */
	protected Group operateGroup;

	/**
	 * 是否只读
	 */
	protected boolean readOnlyFlag;

	/**
	 * 查询条件
	 */
	protected Object obj;

	/**
	 * 创建界面
	 */
	public abstract void createComposite(Composite parent);

	/**
	 * 设置查询条件 obj
	 */
	protected abstract void initQuery();

	/**
	 * 新增
	 */
	protected abstract void initNew();

	/**
	 * 修改
	 */
	protected abstract void initModify(Object[] selectedRows);

	/**
	 * 删除，返回提示信息（可为空）
	 */
	protected abstract String initDelete(Object[] selectedRows);

	@Override
	public void createPartControl(Composite parent) {
		// createComposite 给 composite 设的是 GridData
		parent.setLayout(new GridLayout());
		// Fields are null until the subclass has built its widgets, so the wiring must come after
		// this call; a button left null gets no listener.
		createComposite(parent);
		if (queryBtn != null) {
			queryBtn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					initQuery();
					initData();
				}
			});
		}
		if (newBtn != null) {
			newBtn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					initNew();
					initData();
				}
			});
		}
		if (modifyBtn != null) {
			modifyBtn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Object[] rows = getCheckedRows();
					// Modify needs exactly one ticked row; a row that is only highlighted does not
					// count.
					if (rows.length == 0) {
						MsgDialog.openInformation(null, "修改提示", "请选择要修改的记录!");
					} else if (rows.length > 1) {
						MsgDialog.openInformation(null, "修改提示", "只能选择一行进行修改!");
					} else {
						initModify(rows);
						initData();
					}
				}
			});
		}
		if (deleteBtn != null) {
			deleteBtn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Object[] rows = getCheckedRows();
					if (rows.length == 0) {
						MsgDialog.openInformation(null, "删除提示", "请选择要删除的记录");
					} else if (MsgDialog.openConfirm(composite.getShell(), "删除提示", "您确认删除选择的记录吗？")) {
						String msg = initDelete(rows);
						// A null or empty message shows nothing; the table reloads either way.
						if (msg != null && msg.length() > 0) {
							MsgDialog.openInformation(null, "删除提示", msg);
						}
						initData();
					}
				}
			});
		}
		if (allCheckColumn != null) {
			allCheckColumn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// 全部已选时取消全选，否则全选
					TableItem[] items = table.getItems();
					// E.g. with 2 of 3 rows ticked all become ticked, and with 3 of 3 all are
					// unticked; an empty table stays empty.
					boolean allChecked = true;
					for (TableItem item : items) {
						if (!item.getChecked()) {
							allChecked = false;
							break;
						}
					}
					for (TableItem item : items) {
						item.setChecked(!allChecked);
					}
				}
			});
		}
	}

	/**
	 * 表格中勾选的行数据。
	 */
	protected Object[] getCheckedRows() {
		List<Object> rows = new ArrayList<Object>();
		if (table != null) {
			for (TableItem item : table.getItems()) {
				if (item.getChecked()) {
					// TableViewer stores each element as its item's data, so these are the model
					// objects.
					rows.add(item.getData());
				}
			}
		}
		return rows.toArray();
	}

	/**
	 * 按查询条件和排序加载表格数据。
	 */
	public void initData() {
		// The order is null until something, such as a sortable column, stores it under ORDER_BY.
		tableViewer.setInput(cftBaseService.getList(obj, po.get(ORDER_BY)));
	}

	/**
	 * 查询并显示数据。
	 */
	public void show() {
		// initQuery runs first so that obj holds the current query before loading.
		initQuery();
		initData();
	}

	/**
	 * 只读时隐藏操作组。
	 */
	public void initOperateGroup() {
		if (operateGroup != null) {
			// Must run after readOnlyFlag is set and the group is built; createPartControl does
			// not call it.
			operateGroup.setVisible(!readOnlyFlag);
		}
	}

	@Override
	public void setFocus() {
		if (table != null && !table.isDisposed()) {
			table.setFocus();
		}
	}
}
