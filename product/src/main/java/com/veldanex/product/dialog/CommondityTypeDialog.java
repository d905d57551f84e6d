/*
 * Shows a form for creating, editing or viewing a product category, with its parent shown as a
 * label. A null category means create, and isView switches to a read-only form with a single close
 * button. okPressed checks that the name is non-blank and not used by another category and that
 * the description is non-blank. It then fills in the category's name, description, parent id and
 * level and saves it through the category service before closing.
 */
package com.veldanex.product.dialog;

import com.veldanex.server.po.CommondityType;
import com.veldanex.server.service.CommondityTypeService;
import com.veldanex.server.service.ServiceFactory;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.jface.layout.GridDataFactory;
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
import org.eclipse.ui.PlatformUI;

/**
 * 商品分类信息dialog
 */
public class CommondityTypeDialog extends CMDialog {

	private CommondityTypeService commondityTypeService;
	private ServiceFactory serviceFactory;// 业务工厂类
	
	private CLabel parLabel;// 父类别
	private Text nameTxt;// 类型名字
	private Text descTxt;// 类型描述
	
	private CommondityType commondityType;// 类型实体
	/**
	 * Null makes the category top level; it decides both the heading label and the parent id and
	 * level written on save.
	 */
	private CommondityType parType;// 父类型
	/**
	 * In view mode every control is disabled and only a cancel-id button is created, so no button
	 * triggers okPressed.
	 */
	private boolean isView;// 是否为查看
	
	/**
	 * 构造方法
	 */
	public CommondityTypeDialog(Shell parent, CommondityType commondityType,boolean isView,CommondityType parType) {
		super(parent);
		this.setShellStyle(getShellStyle() | SWT.RESIZE);
		this.commondityType = commondityType;
		this.parType = parType;
		
		// 获取业务类
		serviceFactory = ServiceFactory.getInstance();
		commondityTypeService = serviceFactory.getCommondityTypeService();
		this.isView = isView;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		
		if(commondityType == null){
			container.getShell().setText("新增商品分类");
		} else{
			if(isView){
				container.getShell().setText(commondityType.getName()+" -- 查看商品分类");
			}else{
				container.getShell().setText(commondityType.getName()+" -- 修改商品分类");
			}
		}
		
		// 设置布局
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		container.setLayout(gridLayout);
		
		// 设置布局基础: each text field gets its own copy, as GridData caches the size of its control
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		
		//父分类名字
		parLabel = new CLabel(container, SWT.NONE);
		GridData parGd = new GridData();
		parGd.horizontalSpan = 2;
		parLabel.setLayoutData(parGd);
		if(parType == null){
			parLabel.setText("顶级分类");
		}else{
			parLabel.setText("父分类："+parType.getName());
		}
		
		// 商品类型名称
		CLabel typeNameLabel = new CLabel(container, SWT.NONE);
		typeNameLabel.setText("类型名称");
		nameTxt = new Text(container, SWT.BORDER);
		nameTxt.setTextLimit(20);
		nameTxt.setLayoutData(GridDataFactory.copyData(gridData));
		
		// 商品类型描述
		CLabel typeDescLabel = new CLabel(container, SWT.NONE);
		typeDescLabel.setText("类型描述");
		descTxt = new Text(container, SWT.BORDER);
		descTxt.setTextLimit(50);
		descTxt.setLayoutData(GridDataFactory.copyData(gridData));
		
		// 初始化界面参数
		initValues();
		
		// Runs after initValues so the disabled fields still show the stored values.
		if(isView == true){
			// 禁用各个控件
			disableChildren(container);
		}
		
		return container;
	}

	/**
	 * 创建按钮
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		if(isView == true){
			createButton(parent, IDialogConstants.CANCEL_ID, "完成", true);
		}else{
			createButton(parent, IDialogConstants.OK_ID, "提交", true);
			createButton(parent, IDialogConstants.CANCEL_ID, "取消", false);
		}
	}

	/**
	 * 重载确定按钮
	 */
	@Override
	protected void okPressed() {
		
		//判断
		String name = nameTxt.getText();
		// Blank or whitespace-only names are rejected, but a name with surrounding spaces is
		// looked up and saved untrimmed.
		if(name == null || name.trim().equals("")){
			MsgDialog.openInformation(null, "输入提示", "请输入类型名称");
			nameTxt.forceFocus();
			return;
		}
		
		//name是否存在
		CommondityType typeByName = commondityTypeService.getTypeByName(name,false);
		
		// A new category clashes with any match; an edited one clashes only with a match of a
		// different id, so keeping its own name passes.
		if( (commondityType == null && typeByName != null) || (commondityType != null && typeByName != null && !commondityType.getId().equals(typeByName.getId()))){
			MsgDialog.openInformation(null, "输入提示", "分类名称重复，请重新输入");
			nameTxt.forceFocus();
			return;
		}
		
		String desc = descTxt.getText();
		if(desc == null || desc.trim().equals("")){
			MsgDialog.openInformation(null, "输入提示", "请输入类型描述");
			descTxt.forceFocus();
			return;
		}
		
		if(commondityType == null){
			//获取新增分类
			commondityType = commondityTypeService.getTypeByName(name, true);
			if(commondityType == null){
				commondityType = new CommondityType();
			}
		}

		commondityType.setIsDel("0");
		commondityType.setName(name);
		commondityType.setRemark(desc);
		if(parType == null){
			commondityType.setParTypeId("");
			// Levels count from 1 at the top; a child of a level-2 parent gets level 3.
			commondityType.setLevel(1);
		}else{
			commondityType.setParTypeId(parType.getId());
			commondityType.setLevel(parType.getLevel()+1);
		}
		commondityTypeService.saveCommondityType(commondityType);
		
		super.okPressed();
	}
	
	/**
	 * 初始化界面的参数
	 */
	private void initValues(){
		if(commondityType != null){
			nameTxt.setText(commondityType.getName());
			descTxt.setText(commondityType.getRemark());
		}
	}
	
	/**
	 * 设置打开窗体的大小
	 */
	@Override
	protected Point getInitialSize() {

		return new Point(300, 200);
	}

	/**
	 * 设置打开窗体显示的位置(居中)
	 */
	protected Point getInitialLocation(Point initialSize) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell();
		// Centres on the active workbench window with the fixed 300x200 size: a window at y=50
		// that is 800 high gives y = 50 + (800-200)/2 = 350.
		int x = shell.getLocation().x
				+ (shell.getBounds().width - getInitialSize().x) / 2;
		int y = shell.getLocation().y
				+ (shell.getBounds().height - getInitialSize().y) / 2;
		Point location = new Point(x, y);
		return location;
	}
}
