/*
 * A dialog for adding, viewing or editing a product discount plan that holds one pricing rule for
 * card payments and one for cash payments. The constructor fixes the mode: a null plan means add,
 * and otherwise the view flag chooses read-only or edit. createDialogArea builds the widgets, then
 * initValues fills them from the plan, and in view mode both rule groups are disabled. okPressed
 * checks the input, encodes each rule as a dash-separated string on the same plan object, and
 * saves it through the discount service before closing. The info button and performAfterActivated
 * show a tooltip that explains the rules.
 */
package com.veldanex.product.dialog;

import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.common.DatePickerCombo;
import com.veldanex.server.po.CommondityDiscount;
import com.veldanex.server.service.CftProductDiscountService;
import com.veldanex.server.service.ServiceFactory;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.eclipse.equinox.internal.p2.discovery.model.Overview;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.CMCombo;
import org.eclipse.swt.widgets.CMDialog;
import org.eclipse.swt.widgets.CMGroup;
import org.eclipse.swt.widgets.ComboItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ProductDiscountDialog extends CMDialog {
	private Control parentControl;
	private CftProductDiscountService productDiscountService;
	private ServiceFactory serviceFactory;
	
	
	private Text planNameTxt;
	private DatePickerCombo createTime;
	
	private CLabel cardValueLabel;
	private CLabel cashValueLabel;
	
	private Text cardValueTxt;
	private Text cashValueTxt;
	
	private CMCombo cardRuleCombo;
	private CMCombo cashRuleCombo;
		
	/**
	 * Null until okPressed creates one in add mode; in edit mode the passed object is updated in
	 * place and saved, so the caller sees the new values.
	 */
	private CommondityDiscount commondityDiscount;
	
	private Composite container;
	private ToolBar toolBar;
	private boolean isView;
	
	/**
	 * Set by performAfterActivated so the automatic tooltip appears at most once per dialog
	 * instance.
	 */
	private boolean haveActivated;
	
	public ProductDiscountDialog(Shell parentShell,
			CommondityDiscount commondityDiscount,boolean isView) {
		super(parentShell);
		parentControl=parentShell;
		// RESIZE is added to the inherited style bits rather than replacing them, so the other
		// default shell styles are kept.
		this.setShellStyle(this.getShellStyle() | SWT.RESIZE);
		this.commondityDiscount = commondityDiscount;
		serviceFactory = ServiceFactory.getInstance();
		this.productDiscountService =serviceFactory.getProductDiscountService();
		this.isView=isView;
	}
	
	/**
	 * The widgets have to exist before initValues runs, and the groups are disabled only after
	 * they are filled, so the steps stay in this order.
	 */
	protected Control createDialogArea(Composite parent) {
		container = (Composite) super.createDialogArea(parent);
		//设置标题
		if(commondityDiscount==null){
			container.getShell().setText("新增打折方案");
		}else{
			if(isView)
				container.getShell().setText(commondityDiscount.getPlanName()+" -- 查看打折方案");
			else
				container.getShell().setText(commondityDiscount.getPlanName()+" -- 修改打折方案");
		}
		
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns =3;
		container.setLayout(gridLayout);
						
		//打折方案名称
		CLabel planNameLabel = new CLabel(container, SWT.NULL);
		planNameLabel.setText("方案名");	
		planNameLabel.setLayoutData(new GridData());
		
		planNameTxt = new Text(container, SWT.BORDER);
		// Limits typed input to 20 characters, so okPressed never sees a longer name from the
		// keyboard.
		planNameTxt.setTextLimit(20);
		planNameTxt.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		toolBar = new ToolBar(container, SWT.FLAT);
		toolBar.setLayoutData(new GridData());
		
		final ToolItem infoBtn = new ToolItem(toolBar, SWT.NONE);
		infoBtn.setToolTipText("点击查看规则说明");
		infoBtn.setImage(AbstractUIPlugin.imageDescriptorFromPlugin("cftcard.product", "icons/message_info.gif").createImage());
		// The image is released with the tool item.
		infoBtn.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				infoBtn.getImage().dispose();
			}
		});
		infoBtn.addSelectionListener(new SelectionAdapter(){

			public void widgetSelected(SelectionEvent e) {
				showToolTip();
			}			
		});
		
		//卡消费打折规则: the cash group gets its own copy, as GridData caches the size of its control
		GridData groupGd=new GridData(GridData.FILL_HORIZONTAL);
		groupGd.horizontalSpan=3;
		CMGroup cardGroup=new CMGroup(container, SWT.NULL);
		cardGroup.setText("卡消费打折规则");
		cardGroup.setLayoutData(groupGd);
		GridLayout cardGl=new GridLayout(2,false);
		cardGroup.setLayout(cardGl);
			
		CLabel cardRuleLabel = new CLabel(cardGroup, SWT.NULL);
		cardRuleLabel.setText("计算规则");
		
		ComboItem[] typeItems = ComboItemList.getPlanType();
		cardRuleCombo = new CMCombo(cardGroup, SWT.READ_ONLY, typeItems,true);
		// This default of index 0 is what remains when initValues finds no matching rule value,
		// and it is the starting choice in add mode.
		cardRuleCombo.select(0);
		cardRuleCombo.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only indices 0 and 1 change the label; any other index keeps the label it had.
				if(cardRuleCombo.getSelectionIndex()==0){
					cardValueLabel.setText("定额值");
				}else if(cardRuleCombo.getSelectionIndex()==1){
					cardValueLabel.setText("比率值");
				}
			}			
		});
		
		cardValueLabel= new CLabel(cardGroup, SWT.NULL);
		cardValueLabel.setText("定额值");
		cardValueTxt= new Text(cardGroup, SWT.BORDER);
		cardValueTxt.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));		
		
		
		//现金消费打折规则
		CMGroup cashGroup=new CMGroup(container, SWT.NULL);
		cashGroup.setText("现金消费打折规则");
		cashGroup.setLayoutData(GridDataFactory.copyData(groupGd));
		GridLayout cashGl=new GridLayout(2,false);
		cashGroup.setLayout(cashGl);
						
		CLabel cashRuleLabel = new CLabel(cashGroup, SWT.NULL);
		cashRuleLabel.setText("计算规则");
		
		cashRuleCombo = new CMCombo(cashGroup, SWT.READ_ONLY, typeItems,true);
		cashRuleCombo.select(0);
		cashRuleCombo.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				if(cashRuleCombo.getSelectionIndex()==0){
					cashValueLabel.setText("定额值");
				}else if(cashRuleCombo.getSelectionIndex()==1){
					cashValueLabel.setText("比率值");
				}
			}			
		});
		
		cashValueLabel= new CLabel(cashGroup, SWT.NULL);
		cashValueLabel.setText("定额值");
		
		cashValueTxt= new Text(cashGroup, SWT.BORDER);
		cashValueTxt.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// The creation-time picker exists only when a plan was passed, which is the same condition
		// under which initValues writes to it.
		if(commondityDiscount!=null){
			CLabel createLabel = new CLabel(container, SWT.NULL);
			createLabel.setText("创建时间");
			
			createTime = new DatePickerCombo(container, SWT.BORDER|SWT.READ_ONLY);
			createTime.setEnabled(false);			
			createTime.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
		
		
		initValues();
		if(isView){
			disableChildren(cardGroup);
			disableChildren(cashGroup);
		}
		
		
		return container;
	}

	/**
	 * The help text is rebuilt on each call and shown anchored at the tool bar, so the info button
	 * and first activation show the same content.
	 */
	private void showToolTip() {
		Overview view = new Overview();
		view.setSummary("<font color=\"blue\">卡消费打折规则</font>：当使用刷卡方式进行消费操作时，使用此规则；"+
                "<br/><font color=\"blue\">现金消费打折规则</font>：当使用现金方式进行消费操作时，使用此规则；" +
                "<p><font color=\"blue\">计算规则</font>：（1）按定额计算；优惠后金额=商品原金额-优惠定额金额；"+
                "<br/>（2）按比率计算：优惠后金额=商品原金额*优惠比率值（为0~1之间的数值，最多两位小数）；</p>"+
                "<font color=\"blue\">例</font>：卡消费打折规则：计算规则:\"按定额计算\"、定额值:\"1.5\"；" +
                "<br/>现金消费打折规则：计算规则:\"按比率计算\"、比率值:\"0.95\"；" +
                "<br/>商品价格：10元；"+
                "<br/>（1）卡消费优惠后金额：10-1.5=8.5（元）"+
                "<br/>（2）现金消费优惠后金额：10*0.95=9.5（元）");
		OverviewToolTip toolTip = new OverviewToolTip(container,view);		
		toolTip.show(toolBar);		
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// OK_ID reaches okPressed and saves; CANCEL_ID closes without saving. View mode offers
		// only CANCEL_ID, so it can never save.
		if(isView){
			createButton(parent, IDialogConstants.CANCEL_ID, "完成", false);
		}else{
			if (commondityDiscount == null) {
				createButton(parent, IDialogConstants.OK_ID, "新增", true);
				createButton(parent, IDialogConstants.CANCEL_ID, "取消", false);
			} else {
				createButton(parent, IDialogConstants.OK_ID, "修改", true);
				createButton(parent, IDialogConstants.CANCEL_ID, "取消", false);
			}
		}
		
	}
	
	
	/**
	 * Each failed check shows a message, focuses the faulty field and returns, so the dialog stays
	 * open and nothing is saved.
	 */
	protected void okPressed() {
		String planName=planNameTxt.getText();
		if(planName==null||planName.trim().equals("")){
			MsgDialog.openInformation(null,"输入提示","请输入方案名");
			planNameTxt.forceFocus();
			return;
		}
		
		//没有打折方案信息
		if (commondityDiscount == null) {
			// In add mode the object is assigned before the rule checks run, so if a check fails,
			// a retry reuses this object and its creation date.
			commondityDiscount = new CommondityDiscount();
			commondityDiscount.setCreateDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		}
		String cardValue=cardValueTxt.getText();
		if(cardRuleCombo.getSelectionIndex()==0){
			// For a fixed amount the whole text must be "0" or digits without a leading zero: "15"
			// passes, and "015", "1.5" and "-3" fail.
			if(StringUtils.isEmpty(cardValue)||!cardValue.matches("(^[1-9]\\d*$)|0")){
				MsgDialog.openInformation(null,"输入提示","请输入卡消费打折定额，必须为整数");
				cardValueTxt.forceFocus();
				return;
			}
		}else if(cardRuleCombo.getSelectionIndex()==1){
			// For a ratio the text must be "1" or one or more zeros with up to two decimals:
			// "0.95" and "00.5" pass, and "1.0", ".5" and "0.955" fail.
			if(StringUtils.isEmpty(cardValue)||!cardValue.matches("(^[0]+(\\.\\d{1,2})?$)|1")){
				MsgDialog.openInformation(null,"输入提示","请输入卡消费打折比例，打折比率为0-1之间的数值(最多两位小数)，1为不打折");
				cardValueTxt.forceFocus();
				return;
			}
		}
		
		String cashValue=cashValueTxt.getText();
		if(cashRuleCombo.getSelectionIndex()==0){
			if(StringUtils.isEmpty(cashValue)||!cashValue.matches("(^[1-9]\\d*$)|0")){
				MsgDialog.openInformation(null,"输入提示","请输入现金消费打折定额，必须为整数");
				cashValueTxt.forceFocus();
				return;
			}
		}else if(cashRuleCombo.getSelectionIndex()==1){
			if(StringUtils.isEmpty(cashValue)||!cashValue.matches("(^[0]+(\\.\\d{1,2})?$)|1")){
				MsgDialog.openInformation(null,"输入提示","请输入现金消费打折比例，打折比率为0-1之间的数值(最多两位小数)，1为不打折");
				cashValueTxt.forceFocus();
				return;
			}
		}
		// The name and plans are written after every check, so a rejected value leaves the
		// object as it was.
		commondityDiscount.setPlanName(planName);
		// The rule field is the combo index plus one. For example, ratio (index 1) with "0.95"
		// gives "0-*-2-0.95", which initValues later splits on "-" into field 2 "2" and field 3
		// "0.95".
		commondityDiscount.setCardPlan("0-*-"+ (cardRuleCombo.getSelectionIndex()+1)+ "-"+cardValue);
		commondityDiscount.setCashPlan("0-*-"+ (cashRuleCombo.getSelectionIndex()+1)+ "-"+cashValue);

		this.productDiscountService.saveDiscountPlan(commondityDiscount);
		// Called only after the save call returns, so the dialog closes with OK only when the save
		// is reached.
		super.okPressed();
		
	}
	
	/**
	 * Expects both plan strings to have at least four dash-separated fields. If a rule field
	 * matches no combo item, that combo keeps index 0. If several items match, the last one wins.
	 */
	private void initValues() {
		if (commondityDiscount != null) {
			planNameTxt.setText(commondityDiscount.getPlanName());
			createTime.setText(commondityDiscount.getCreateDate());

			String[] cardRule = commondityDiscount.getCardPlan().split("-");
			String[] cashRule = commondityDiscount.getCashPlan().split("-");

			// 打折规则
			ComboItem[] typeItems = ComboItemList.getPlanType();
			for (int i = 0; i < typeItems.length; i++) {
				ComboItem item = typeItems[i];
				if (item.getValue().equals(cardRule[2])) {
					cardRuleCombo.select(i);
				}
				if (item.getValue().equals(cashRule[2])) {
					cashRuleCombo.select(i);
				}
			}
			// Field 3 is shown as stored, without the checks okPressed applies.
			cardValueTxt.setText(cardRule[3]);
			cashValueTxt.setText(cashRule[3]);
		}
	}

	protected Point getInitialSize() {
		// A fixed starting size; the user can still resize the dialog because of the RESIZE style.
		return new Point(250, 300);
	}
	
	/**
	 * Centres the dialog over the active workbench window and uses getInitialSize instead of the
	 * parameter. For example, a window at x=100 that is 1000 wide gives x = 100 + (1000 - 250) / 2
	 * = 475.
	 */
	protected Point getInitialLocation(Point initialSize) {		
		Shell s=PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		int x=s.getLocation().x+(s.getBounds().width-this.getInitialSize().x)/2;
		int y=s.getLocation().y+(s.getBounds().height-this.getInitialSize().y)/2;
		Point location = new Point(x,y);
		return location;
	}

	/**
	 * Every call after the first does nothing, so the help tooltip pops up once automatically and
	 * afterwards only through the info button.
	 */
	protected void performAfterActivated() {
		if(!haveActivated){
			showToolTip();
			haveActivated=true;
		}
	}
	
}
