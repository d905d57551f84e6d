/*
 * Shows a small form for adding or editing one price-interval entry of a product discount plan,
 * for either the card plan (type "1") or the cash plan (type "2"). The constructor stores the
 * plan, the entry text and the type, and createDialogArea builds the fields and calls initValues,
 * which fills them from detailMsg when editing. okPressed validates the fields and encodes them as
 * "start-end-rule-value#". It merges that entry into the plan string, passes the result through
 * PlanUtil.buildArraysOrderByInterval and saves the plan through the discount service before
 * closing.
 */
package com.veldanex.product.dialog;

import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.po.CommondityDiscount;
import com.veldanex.server.service.CftProductDiscountService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.PlanUtil;

import java.math.BigInteger;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.CMCombo;
import org.eclipse.swt.widgets.CMDialog;
import org.eclipse.swt.widgets.ComboItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * 商品打折方案区间新增/修改dialog
 */
public class CommondityDiscountDetailDialog extends CMDialog {

	private ServiceFactory serviceFactory;
	private CftProductDiscountService cftProductDiscountService;
	/**
	 * The plan being edited; okPressed writes its card or cash plan string and saves it, so it
	 * must be non-null by then, while initValues alone tolerates null.
	 */
	private CommondityDiscount discountRule;
	/**
	 * "1" selects the card plan and "2" the cash plan; any other value leaves typeLabel unset and
	 * makes okPressed save the plan without changing either string.
	 */
	private String type;
	private String typeLabel;
	/**
	 * Empty for a new entry; otherwise "index-start-end-rule-value", where index is the entry's
	 * position in the '#'-separated plan string, e.g. "1-100-*-2-0.85".
	 */
	private String detailMsg;
	private Text discountPlanTxt;
	private Text areaStartTxt;
	private Text areaEndTxt;
	private CMCombo typeCombo;
	private Text valueTxt;
	
	/**
	 * Assigned only after the combo's selection listener is registered, and that listener
	 * dereferences it, so it must be set before any selection event arrives.
	 */
	CLabel valueLabel = null;// 定额值 or 比率值
	
	
	/**
	 * 构造方法
	 */
	public CommondityDiscountDetailDialog(Shell parent,CommondityDiscount discountRule,String detailMsg,String type) {
		super(parent);
		this.setShellStyle(getShellStyle() | SWT.RESIZE);
		this.discountRule = discountRule;
		this.detailMsg = detailMsg;
		this.type = type;
		
		if("1".equals(type)){//卡消费
			this.typeLabel = "卡消费";
		}else if("2".equals(type)){//现金消费
			this.typeLabel = "现金消费";
		}
		
		// 获取业务类
		serviceFactory = ServiceFactory.getInstance();
		cftProductDiscountService = serviceFactory.getProductDiscountService();
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		
		if(StringUtils.isEmpty(detailMsg)){
			container.getShell().setText("新增打折方案区间 -- "+this.typeLabel);
		}else{
			container.getShell().setText("修改打折方案区间 -- "+this.typeLabel);
		}
		
		// 设置布局
		GridLayout gridLayout = new GridLayout();
		// Three columns: each label takes the first column and most fields span the other two
		// through gridData, while the upper-bound row puts its field in column two and the '*'
		// hint label in column three.
		gridLayout.numColumns = 3;
		container.setLayout(gridLayout);
		
		// 设置布局基础
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = GridData.FILL;
		
		// 方案名
		CLabel discountPlanLabel = new CLabel(container, SWT.NONE);
		discountPlanLabel.setText("方案名");
		discountPlanTxt = new Text(container, SWT.BORDER | SWT.READ_ONLY);
		discountPlanTxt.setTextLimit(20);
		discountPlanTxt.setLayoutData(gridData);

		// 价格区间下限
		CLabel areaStartLabel = new CLabel(container, SWT.NONE);
		areaStartLabel.setText("价格区间下限");
		areaStartTxt = new Text(container, SWT.BORDER);
		areaStartTxt.setLayoutData(gridData);
		
		// 价格区间上限
		CLabel areaEndLabel = new CLabel(container, SWT.NONE);
		areaEndLabel.setText("价格区间上限");
		areaEndTxt = new Text(container, SWT.BORDER);
		GridData gridData2 = new GridData();
		gridData2.grabExcessHorizontalSpace = true;
		gridData2.horizontalAlignment = GridData.FILL;
		areaEndTxt.setLayoutData(gridData2);
		
		// 提示信息设置
		CLabel remarkLabel = new CLabel(container, SWT.NONE);
		Color red = new Color(container.getDisplay(), 255, 38, 44);
		remarkLabel.setForeground(red);
		remarkLabel.setText("('*'代表无限)");
		
		// 打折计算规则
		CLabel typeLabel = new CLabel(container, SWT.NONE);
		typeLabel.setText("打折计算规则");
		// Index 0 is the fixed-amount rule and index 1 the ratio rule; okPressed stores index+1,
		// so the plan string holds rule code 1 or 2.
		ComboItem[] items = ComboItemList.getPlanType();
		
		typeCombo = new CMCombo(container, SWT.READ_ONLY, items,true);
		typeCombo.select(0);
		typeCombo.addSelectionListener(new SelectionAdapter(){
			
			
			public void widgetSelected(SelectionEvent e) {
				if(typeCombo.getSelectionIndex() == 0){
					valueLabel.setText("定额值");
					
				}else if(typeCombo.getSelectionIndex() == 1){
					valueLabel.setText("比率值");
				}
				
				
			}
			
		});
		
		typeCombo.setLayoutData(gridData);
		
		valueLabel = new CLabel(container, SWT.NONE);
		valueLabel.setText("定额值");
		valueTxt = new Text(container, SWT.BORDER);
		valueTxt.setLayoutData(gridData);
		
		// 初始化界面参数
		initValues();
		
		return container;
	}

	/**
	 * 创建按钮
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "提交", true);
		createButton(parent, IDialogConstants.CANCEL_ID, "取消", false);
	}

	/**
	 * 重载确定按钮
	 */
	@Override
	protected void okPressed() {
		
		//判断
		String areaStart = areaStartTxt.getText();
		// matches() must cover the whole text, so the lower bound is either "0" or a positive
		// integer without leading zeros; "05" and "-3" are rejected.
		if(StringUtils.isEmpty(areaStart) || !areaStart.matches("(^[1-9]\\d*$)|0")){
			MsgDialog.openInformation(null, "输入提示", "请输入打折区间的起始点，必须为整数");
			areaStartTxt.forceFocus();
			return;
		}
		
		String areaEnd = areaEndTxt.getText();
		// Unlike the lower bound, the upper bound cannot be 0; "*" stands for no upper limit.
		if(StringUtils.isEmpty(areaEnd) || !areaEnd.matches("(^[1-9]\\d*$)|\\*")){
			MsgDialog.openInformation(null, "输入提示", "请输入打折区间的结束点，必须为整数或者*，*代表无限");
			areaEndTxt.forceFocus();
			return;
		}
		
		// Both regexes have passed, so both sides are digit strings of any length, compared as
		// BigIntegers. An upper bound of '*' is open-ended and skips the comparison.
		if(!areaEnd.equals("*") && (new BigInteger(areaStart).compareTo(new BigInteger(areaEnd)) >= 0)){
			MsgDialog.openInformation(null, "输入提示", "请输入打折区间的结束点，结束点必须大于起始点");
			areaEndTxt.forceFocus();
			return;
		}
		
		//对比率值或者定额值，进行验证
		String value = valueTxt.getText();
		// Rule 1 takes a non-negative integer; rule 2 takes exactly "1" or zeros with up to two
		// decimals, so "0.85" and "0" pass while "1.0", ".5" and "0.855" fail.
		if(this.typeCombo.getSelectionIndex() == 0 && (StringUtils.isEmpty(value) || !value.matches("(^[1-9]\\d*$)|0"))){
			MsgDialog.openInformation(null, "输入提示", "请输入商品打折定额，必须为整数");
			valueTxt.forceFocus();
			return;
		}else if(this.typeCombo.getSelectionIndex() == 1 && (StringUtils.isEmpty(value) || !value.matches("(^[0]+(\\.\\d{1,2})?$)|1"))){
			MsgDialog.openInformation(null, "输入提示", "请输入商品打折比例，打折比率为0-1之间的数值(最多两位小数)，1为不打折");
			valueTxt.forceFocus();
			return;
		}
		
		//最终拼装的detail消息
		StringBuffer newDetail = new StringBuffer();
		//dialog中的信息按照顺序拼装
		newDetail.append(areaStart).append("-").append(areaEnd).append("-").append(typeCombo.getSelectionIndex()+1).append("-").append(value).append("#");
		
		//如果为新增方案细则，detailMsg为空
		if(StringUtils.isEmpty(detailMsg)){
			// Adding: the new entry, already ending in '#', is appended to the current plan text
			// (trimToEmpty turns null into empty), e.g. "0-100-1-5#" plus "100-*-2-0.9#", and the
			// combined text goes through PlanUtil before replacing the plan.
			if("1".equals(type)){
				//方案计算规则存在--拼装
				String temp = StringUtils.trimToEmpty(discountRule.getCardPlan())+newDetail.toString();
				//排序
				discountRule.setCardPlan(PlanUtil.buildArraysOrderByInterval(temp));
			}else if("2".equals(type)){//现金消费
				//方案计算规则存在--拼装
				String temp = StringUtils.trimToEmpty(discountRule.getCashPlan())+newDetail.toString();
				//排序
				discountRule.setCashPlan(PlanUtil.buildArraysOrderByInterval(temp));
			}
		}else{//detailMsg不为空，有消息
			// The index prefix of detailMsg picks which '#'-separated entry to overwrite; it must
			// parse as an int inside the split array, or parseInt or the array access throws.
			if(StringUtils.isNotEmpty(detailMsg)){
				//序号
				String num = detailMsg.split("-")[0];
				
				if("1".equals(type)){//有信息，是修改信息
					// split drops trailing empty strings, so "0-100-1-5#100-*-2-0.9#" gives two
					// entries and index 1 replaces the second; the loop re-adds '#' after every
					// entry, including the replacement, which is newDetail without its '#'.
					String details[] = discountRule.getCardPlan().split("#");
					
					//先将数组中detail值，进行替换
					details[Integer.parseInt(num)] = newDetail.toString().split("#")[0];
					
					StringBuffer newDiscountRule = new StringBuffer();
					for (String temp : details) {
						newDiscountRule.append(temp).append("#");
					}
					//拼装好后在次排序
					discountRule.setCardPlan(PlanUtil.buildArraysOrderByInterval(newDiscountRule.toString()));
					
				}else if("2".equals(type)){//现金消费
					
					String details[] = discountRule.getCashPlan().split("#");
					
					//先将数组中detail值，进行替换
					details[Integer.parseInt(num)] = newDetail.toString().split("#")[0];
					
					StringBuffer newDiscountRule = new StringBuffer();
					for (String temp : details) {
						newDiscountRule.append(temp).append("#");
					}
					//拼装好后在次排序
					discountRule.setCashPlan(PlanUtil.buildArraysOrderByInterval(newDiscountRule.toString()));
				}
			}
		}
		
		//重新保存新建或者修改的打折方案
		cftProductDiscountService.saveDiscountPlan(discountRule);
		
		// The dialog closes only after the save; each validation failure above returns early and
		// keeps it open.
		super.okPressed();
	}
	
	/**
	 * 初始化界面的参数
	 */
	private void initValues(){
		
		if(discountRule != null){
			discountPlanTxt.setText(discountRule.getPlanName());
		}
		
		//detailMsg有值表示修改
		if(StringUtils.isNotEmpty(detailMsg)){
			// Fields 1 to 4 are start, end, rule code and value; field 0, the index, is used only
			// in okPressed.
			String detail[] = detailMsg.split("-");
			areaStartTxt.setText(detail[1]);
			areaEndTxt.setText(detail[2]);
			if("1".equals(detail[3])){
				typeCombo.select(0);
				// The label is set directly here rather than left to the combo's selection
				// listener.
				valueLabel.setText("定额值");
				
			}else if("2".equals(detail[3])){
				typeCombo.select(1);
				valueLabel.setText("比率值");
			}
			
			valueTxt.setText(detail[4]);
		}
	}
	
	/**
	 * 设置打开窗体的大小
	 */
	@Override
	protected Point getInitialSize() {

		return new Point(300, 250);
	}

	/**
	 * 设置打开窗体显示的位置(居中)
	 */
	protected Point getInitialLocation(Point initialSize) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell();
		// Centres on the active workbench window using getInitialSize, not the passed size: a
		// window at x=100 that is 1000 wide gives x = 100 + (1000-300)/2 = 450.
		int x = shell.getLocation().x
				+ (shell.getBounds().width - getInitialSize().x) / 2;
		int y = shell.getLocation().y
				+ (shell.getBounds().height - getInitialSize().y) / 2;
		Point location = new Point(x, y);
		return location;
	}
}
