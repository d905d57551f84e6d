// 替身 (stand-in)：代替本项目之外的兄弟插件 cftcard.transcation 的积分换购对话框。
package com.veldanex.transaction.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import com.veldanex.server.po.Commondity;
import com.veldanex.server.service.ServiceFactory;

/**
 * 换购对话框（替身）：显示商品名称与换购积分。
 */
public class CardRewardsDialog extends Dialog {

	private final String commondityId;

	public CardRewardsDialog(Shell parent, String cardNo, String commondityId) {
		super(parent);
		// 替身不用卡号
		this.commondityId = commondityId;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("换购");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(1, false));

		// 按 id 取商品
		Commondity comm = (Commondity) ServiceFactory.getInstance().getCftProductService()
				.find(Commondity.class, commondityId);
		String name = comm == null ? "" : comm.getName();
		String score = comm == null ? "" : String.valueOf(comm.getScore());

		Label nameLabel = new Label(area, SWT.NONE);
		nameLabel.setText("商品: " + name);
		Label scoreLabel = new Label(area, SWT.NONE);
		scoreLabel.setText("换购积分: " + score);
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// 只有一个确定按钮
		createButton(parent, IDialogConstants.OK_ID, "确定", true);
	}
}
