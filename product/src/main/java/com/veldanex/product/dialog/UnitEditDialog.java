/*
 * Adds, edits or shows the name of one CommondityUnit. A null unit means add; otherwise isView
 * chooses between viewing and editing. This choice sets the title, whether the name field is
 * disabled, and which buttons appear. In add or edit mode, okPressed rejects a blank name or one
 * already used by another unit, then saves through the unit service from
 * ServiceFactory.getInstance() and closes.
 */
package com.veldanex.product.dialog;

import com.veldanex.server.po.CommondityUnit;
import com.veldanex.server.service.CommondityUnitService;
import com.veldanex.server.service.ServiceFactory;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.CMDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class UnitEditDialog extends CMDialog {
	private ServiceFactory serviceFactory;
	private CommondityUnitService commondityUnitService;

	/**
	 * Null means a new unit; okPressed replaces it with a fresh instance and then writes into it,
	 * so an existing unit passed by the caller is changed in place.
	 */
	private CommondityUnit commUnit;

	private Text nameTxt;
	private boolean isView;

	public UnitEditDialog(Shell parent, CommondityUnit commUnit,
			boolean isView) {
		super(parent);
		this.setShellStyle(this.getShellStyle() | SWT.RESIZE);
		this.commUnit = commUnit;
		serviceFactory = ServiceFactory.getInstance();
		commondityUnitService = serviceFactory.getCommondityUnitService();
		this.isView = isView;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		if (commUnit == null) {
			container.getShell().setText("新增商品单位");
		} else {
			if (isView) {
				container.getShell().setText(commUnit.getName() + " -- 查看商品单位");
			} else {
				container.getShell().setText(commUnit.getName() + " -- 修改商品单位");
			}
		}

		container.setLayout(new GridLayout(2, false));

		CLabel unitNameLabel = new CLabel(container, SWT.NONE);
		unitNameLabel.setText("单位名称");
		nameTxt = new Text(container, SWT.BORDER);
		// Caps input at 20 characters.
		nameTxt.setTextLimit(20);
		nameTxt.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		initValues();
		if (isView) {
			// Runs after initValues, so the name is filled in before the field is disabled.
			super.disableChildren(container);
		}
		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		if (isView) {
			createButton(parent, IDialogConstants.CANCEL_ID,
					"完成", true);
		} else {
			createButton(parent, IDialogConstants.OK_ID,
					"提交", true);
			createButton(parent, IDialogConstants.CANCEL_ID,
					"取消", false);
		}

	}

	@Override
	protected void okPressed() {
		String name = nameTxt.getText();
		// Only the check trims. The lookup and the save use the raw text, so " kg " passes and is
		// stored with its spaces.
		if (name == null || name.trim().equals("")) {
			MsgDialog.openInformation(null, "输入提示", "请输入单位名称");
			nameTxt.forceFocus();
			return;
		}
		CommondityUnit hasUnit = commondityUnitService
				.getUnitByName(name);
		// When adding, any existing unit with this name is a duplicate. When editing, only a unit
		// with a different id counts, so saving a unit under its own unchanged name passes.
		if ((commUnit == null && hasUnit != null)
				|| (commUnit != null && hasUnit != null && !commUnit.getId()
						.equals(hasUnit.getId()))) {
			MsgDialog.openInformation(null, "输入提示", "单位名称重复，请重新输入");
			nameTxt.forceFocus();
			return;
		}
		if (commUnit == null) {
			commUnit = new CommondityUnit();
		}
		commUnit.setIsDel("0");
		commUnit.setName(name);
		commondityUnitService
				.saveOrUpdateCommondityUnit(commUnit);

		// Reached only after the save returns, so the dialog ends with OK only once the unit has
		// been stored.
		super.okPressed();
	}

	private void initValues() {
		if (commUnit != null) {
			nameTxt.setText(commUnit.getName());
		}
	}

	@Override
	protected Point getInitialSize() {
		// Returns the default size; getInitialLocation uses it to centre the dialog over the
		// workbench window.
		return super.getInitialSize();
	}

	protected Point getInitialLocation(Point initialSize) {
		final IWorkbenchWindow ww = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		final Shell shell = ww.getShell();
		// Same centring as the view dialog: half the difference between the window and dialog
		// sizes is added to the window origin.
		int x = shell.getLocation().x
				+ (shell.getBounds().width - getInitialSize().x) / 2;
		int y = shell.getLocation().y
				+ (shell.getBounds().height - getInitialSize().y) / 2;
		Point location = new Point(x, y);
		return location;
	}

}
