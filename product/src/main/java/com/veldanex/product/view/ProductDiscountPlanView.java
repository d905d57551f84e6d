/*
 * Provides a workbench view for listing, querying, creating, editing and deleting product discount
 * plans, each holding a card-payment rule string and a cash-payment rule string. createComposite
 * builds a query panel, an operation panel and a checkbox table of plans, then adds a double-click
 * handler and a right-click View menu that both open the plan dialog with its flag set to true.
 * The protected init* hooks work through inherited state: initQuery leaves a filter object in obj,
 * initDelete removes rows and returns a blocking message, and initNew and initModify open the plan
 * dialog. Separate card and cash detail handlers change the rule string of the single checked
 * plan. Each then reloads through initData, fetches the plan again by id, reselects it and refills
 * the matching detail table.
 */
package com.veldanex.product.view;

import com.veldanex.product.dialog.CommondityDiscountDetailDialog;
import com.veldanex.product.dialog.ProductDiscountDialog;
import com.veldanex.product.view.provider.ContentProvider;
import com.veldanex.product.view.provider.ProductDiscountTableLabelProvider;
import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.common.MouseAdapterForTable;
import com.veldanex.server.po.Commondity;
import com.veldanex.server.po.CommondityDiscount;
import com.veldanex.server.service.CftProductDiscountService;
import com.veldanex.server.service.CftProductService;
import com.veldanex.server.util.PlanUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMButton;
import org.eclipse.swt.widgets.CMCombo;
import org.eclipse.swt.widgets.CMComposite;
import org.eclipse.swt.widgets.CMTableColumn;
import org.eclipse.swt.widgets.ComboItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.CMViewPart;

public class ProductDiscountPlanView extends CMViewPart{
	/**
	 * Query inputs read by initQuery; both combos are built from the same item array returned by
	 * ComboItemList.getCommDiscount.
	 */
	private Text queryNameTxt;
	private CMCombo queryCardRuleCombo;
	private CMCombo queryCashRuleCombo;
	
	/**
	 * Detail viewers for the rule entries of the checked plan; after each change a detail handler
	 * refills one of them from PlanUtil.getRuleArrayByOrgStr.
	 */
	private TableViewer cardPlanTableViewer;
	private TableViewer cashPlanTableViewer;
	
	/**
	 * Tables under the detail viewers; the detail handlers wrap them in a CheckboxTableViewer to
	 * read which entries are checked.
	 */
	private Table cardPlanTable;
	private Table cashPlanTable;
	
	/**
	 * Card entry buttons; the card detail handlers attach their mouse-down listeners to these, and
	 * show() hides them in read-only mode.
	 */
	private Button cardAddBtn;
	private Button cardEditBtn;
	private Button cardDelBtn;
	/**
	 * Cash entry buttons, used the same way as the card ones by the cash detail handlers.
	 */
	private Button cashAddBtn;
	private Button cashEditBtn;
	private Button cashDelBtn;
	
	/**
	 * Pop-up menu that createMenu attaches to the plan table.
	 */
	private Menu rightMouseMenu;
	
	/**
	 * Used by initDelete to find products that still reference a plan.
	 */
	private CftProductService productService;
	
	public ProductDiscountPlanView(){
		// The inherited cftBaseService is the discount service that every remove, find and save
		// call below goes through.
		this.cftBaseService = serviceFactory.getProductDiscountService();
		this.productService = serviceFactory.getCftProductService();
	}
	
	@Override
	public void createComposite(Composite parent) {
		// The outer grid has three columns: the 250-pixel side panel takes one and spans two rows,
		// and the plan table spans the other two.
		composite = new CMComposite(parent, SWT.CENTER, true);
		GridLayout gridLayout = new GridLayout(3, false);
		composite.setLayout(gridLayout);
		
		GridData gridData = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gridData);
		
		Composite btnComp = new CMComposite(composite, SWT.NONE, true);
		GridLayout btnGridLayout = new GridLayout();
		btnComp.setLayout(btnGridLayout);
		
		GridData compGd = new GridData(GridData.FILL_VERTICAL | GridData.VERTICAL_ALIGN_BEGINNING);
		compGd.widthHint=250;
		compGd.verticalSpan = 2;
		btnComp.setLayoutData(compGd);
		
		Group queryGroup = new Group(btnComp, SWT.NONE);
		queryGroup.setText("查询");
		GridLayout queryGridLayout = new GridLayout() ;
		queryGridLayout.numColumns = 2;
		queryGroup.setLayout(queryGridLayout);
		
		queryGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// This layout data goes only to the name text, so only it stretches across the query
		// group; the combos keep their default size.
		GridData queryGroupGridData = new GridData(GridData.FILL_HORIZONTAL);
		
		Label queryLabel = new Label(queryGroup, SWT.NONE);
		queryLabel.setText("方案名");
		queryNameTxt = new Text(queryGroup, SWT.BORDER);
		queryNameTxt.setLayoutData(queryGroupGridData);
		
		Label queryCardLabel = new Label(queryGroup, SWT.NONE);
		queryCardLabel.setText("卡消费打折规则");
		// One item array serves both rule combos, so they offer the same choices.
		ComboItem[] items = ComboItemList.getCommDiscount();
		queryCardRuleCombo = new CMCombo(queryGroup, SWT.READ_ONLY, items, false);
		
		Label queryCashLabel = new Label(queryGroup, SWT.NONE);
		queryCashLabel.setText("现金消费打折规则");
		queryCashRuleCombo = new CMCombo(queryGroup, SWT.READ_ONLY, items, false);
		
		// queryBtn, operateGroup and the three operation buttons are assigned to inherited fields
		// rather than locals.
		queryBtn = new CMButton(queryGroup, SWT.NONE, "查询");
		
		operateGroup = new Group(btnComp, SWT.NONE);
		operateGroup.setText("操作");
		GridLayout operateGridLayout = new GridLayout() ;
		operateGridLayout.numColumns = 3;
		operateGroup.setLayout(operateGridLayout);
		
		operateGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		deleteBtn = new CMButton(operateGroup, SWT.NONE, "删除");
		newBtn = new CMButton(operateGroup, SWT.NONE, "新增");
		modifyBtn = new CMButton(operateGroup, SWT.NONE, "修改");
		
		// tableViewer
		tableViewer = new TableViewer(composite, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
		// SWT.CHECK gives every row a checkbox; the detail handlers read these checks rather than
		// the row selection.
		table = tableViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
	
		GridData tableCompGd = new GridData(GridData.FILL_BOTH);
		tableCompGd.horizontalSpan = 2;
		table.setLayoutData(tableCompGd);

		// table colum name
		// 选择
		allCheckColumn = new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 50, "全选");
		// id
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 0, "ID");
		// The ID column above has width 0, so it takes no visible space. Only the plan name and
		// create date columns receive po, a property name and this view.
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 100, "方案名", po, "planName", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 150, "卡消费打折规则");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 100, "卡消费折扣值");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 150, "现金消费打折规则");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 100, "现金消费折扣值");
  	new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 100, "创建时间", po, "createDate", this);
		
		tableViewer.setLabelProvider(new ProductDiscountTableLabelProvider());
		tableViewer.setContentProvider(new ContentProvider());
		
		// The listener and the menu use table, tableViewer and composite, so they are built only
		// after those exist.
		buildTableListener();
		createMenu();
	}
	
	/**
	 * A double-click opens the plan dialog for the row at the table's selection index, with the
	 * flag true as in the View menu, while initNew and initModify pass false. With no row selected
	 * the index is -1, getElementAt returns null, and null is handed to the dialog.
	 */
	private void buildTableListener(){
		table.addMouseListener(new MouseAdapterForTable(tableViewer){
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				CommondityDiscount discount = (CommondityDiscount) tableViewer.getElementAt(table.getSelectionIndex());
				ProductDiscountDialog discountPlanDialog = new ProductDiscountDialog(composite.getShell(), discount, true);
				discountPlanDialog.open();
			}
		});
	}
	
	private void createMenu(){
		
		// The menu belongs to the view's shell but appears only over the plan table, because only
		// the table is given it.
		rightMouseMenu = new Menu(composite.getShell(), SWT.POP_UP);
		table.setMenu(rightMouseMenu);
		
		MenuItem view = new MenuItem(rightMouseMenu, SWT.POP_UP);
		view.setText("查看");
		
		// The single View item opens the same dialog as a double-click, for the selected row.
		view.addListener(SWT.Selection, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				CommondityDiscount discount = (CommondityDiscount) tableViewer.getElementAt(table.getSelectionIndex());
				ProductDiscountDialog discountPlanDialog = new ProductDiscountDialog(composite.getShell(), discount, true);
				discountPlanDialog.open();
			}
		});
																																	
	}
	
	/**
	 * 新增
	 */
	protected void initNew() {
		// A new plan starts from a null entity and the flag false; nothing is reloaded here after
		// open() returns.
		ProductDiscountDialog productDiscountDialog = new ProductDiscountDialog(composite.getShell(), null, false);
		productDiscountDialog.open();
		
	}

	/**
	 * 修改
	 * 
	 * @param selectedRows
	 */
	protected void initModify(Object[] selectedRows) {
	
		// Only the first selected row is edited, so extra rows are ignored, and an empty array
		// throws ArrayIndexOutOfBoundsException.
		CommondityDiscount commondityDiscount = (CommondityDiscount) selectedRows[0];
		ProductDiscountDialog productDiscountDialog = 
				new ProductDiscountDialog(composite.getShell(), commondityDiscount, false);
		productDiscountDialog.open();
		
	}

	/**
	 * 查询
	 */
	protected void initQuery() {
		// Builds a filter object that carries only the non-empty inputs; an empty combo value
		// leaves that rule unset.
		CommondityDiscount commondityDiscount= new CommondityDiscount();

		String name = queryNameTxt.getText();
		if (StringUtils.isNotEmpty(name)){
			commondityDiscount.setPlanName(name);
		}
		
		String cardRule = queryCardRuleCombo.getComboItem().getValue();
		if (StringUtils.isNotEmpty(cardRule)){
			commondityDiscount.setCardPlan(cardRule);
		}
		
		String cashRule = queryCashRuleCombo.getComboItem().getValue();
		if (StringUtils.isNotEmpty(cashRule)){
			commondityDiscount.setCashPlan(cashRule);
		}
		
		// Nothing is queried here; the filter is left in the inherited obj field.
		obj = commondityDiscount;
	}

	/**
	 * 删除
	 * 
	 * @param selectedRows
	 */
	protected String initDelete(Object[] selectedRows) {
		// Deletes the rows in order but stops at the first plan still referenced by a product. For
		// example, with rows A, B and C where only B is in use, A is removed from the service and
		// the viewer, B and C stay, and the message is returned. An empty string means every row
		// was deleted.
		String errMsg = "";
		for(int i = 0; i < selectedRows.length; i++){
			CommondityDiscount commondityDiscount = (CommondityDiscount)selectedRows[i];
			
			List<Commondity> productDisList = productService.getProductByDiscountId(commondityDiscount.getId());
			if(productDisList != null && productDisList.size() > 0){
				errMsg = "该商品打折方案已被商品使用，不能删除！";
				break;
			}
			// The service removal runs first, so if it throws, the row stays in the viewer.
			cftBaseService.remove(commondityDiscount);
			tableViewer.remove(commondityDiscount);
		}

		return errMsg;
	}
	
	
	/**
	 * 删除方案明细——删除卡消费打折规则
	 */
	private void deleteCardDiscountDetail(){
		// Needs exactly one checked plan and at least one checked card entry. The checks are read
		// by wrapping the existing tables in new CheckboxTableViewer objects on every click.
		cardDelBtn.addMouseListener(new MouseAdapter() {
		public void mouseDown(MouseEvent e) {
			CheckboxTableViewer discountCtv = new CheckboxTableViewer(table);
			Object[] discountSelectedRows = discountCtv.getCheckedElements();
			CheckboxTableViewer detailCtv = new CheckboxTableViewer(cardPlanTable);
			Object[] detailSelectedRows = detailCtv.getCheckedElements();
			
			if(discountSelectedRows == null || discountSelectedRows.length == 0){
				MsgDialog.openInformation(null, "提示", "请选择一个商品打折方案！");
				return;
			}else if(discountSelectedRows != null && discountSelectedRows.length != 1){
				MsgDialog.openInformation(null, "提示", "只能选择一个商品打折方案！");
				return;
			}
			
			if(detailSelectedRows == null || detailSelectedRows.length == 0){
				MsgDialog.openInformation(null, "提示", "请选择区间商品打折规则！");
				return;
			}
			CommondityDiscount discountRule = (CommondityDiscount)discountSelectedRows[0];
			String ruleTemp = discountRule.getCardPlan();
			for(int i = 0; i < detailSelectedRows.length; i ++){
			  // For each entry, its text after the first two characters plus '#' is cut from the
			  // plan string. For example, an entry whose tail is R1 removes "R1#", turning
			  // "R1#R2#" into "R2#". String.replace removes every occurrence of that text.
			  String delTemp = detailSelectedRows[i].toString().substring(2)+"#";
			  ruleTemp=ruleTemp.replace(delTemp, "");
			}
			
			// The new string is set on the checked object and saved only when the service is a
			// CftProductDiscountService.
			discountRule.setCardPlan(ruleTemp);
			//保存打折规则
			if(cftBaseService instanceof CftProductDiscountService){
				((CftProductDiscountService)cftBaseService).saveDiscountPlan(discountRule);
			}
			
			MsgDialog.openInformation(null, "删除提示", "删除成功！");
			// initData reloads the plan list and leaves the checked object stale, so the plan is
			// fetched again by id and found with indexOf, which matches by equals. When there is
			// no match, indexOf gives -1, and setSelection then clears the selection because SWT
			// ignores out-of-range indices.
			initData();
			
			List<CommondityDiscount> discountList = (List<CommondityDiscount>)tableViewer.getInput();
			CommondityDiscount  newDiscount = (CommondityDiscount)cftBaseService.find(CommondityDiscount.class, discountRule.getId());
			table.setFocus();
			table.setSelection(discountList.indexOf(newDiscount));
			
			// The card detail table is refilled from the card string of the plan fetched again.
			List<String> detailList = PlanUtil.getRuleArrayByOrgStr(newDiscount.getCardPlan());
			cardPlanTableViewer.setInput(detailList);
		}
	});
}
	
	/**
	 * 新增方案明细——增加卡消费打折规则
	 */
	private void addCardDiscountDetail(){
		
		// Needs only a single checked plan; the detail dialog gets a null entry and type "1",
		// which every card handler passes and every cash handler replaces with "2".
		cardAddBtn.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				CheckboxTableViewer discountCtv = new CheckboxTableViewer(table);
				Object[] discountSelectedRows = discountCtv.getCheckedElements();
				
				if(discountSelectedRows == null || discountSelectedRows.length == 0){
					MsgDialog.openInformation(null, "提示", "请选择一个商品打折方案！");
					return;
				}else if(discountSelectedRows != null && discountSelectedRows.length != 1){
					MsgDialog.openInformation(null, "提示", "只能选择一个商品打折方案！");
					return;
				}
				
				CommondityDiscount discount = (CommondityDiscount)discountSelectedRows[0];
				CommondityDiscountDetailDialog dialog = new CommondityDiscountDetailDialog(new Shell(), discount, null, "1");
				dialog.open();
				
				// Once open() returns, the same reload, fetch, reselect and refill sequence as the
				// card delete handler runs.
				initData();
				
				List<CommondityDiscount> discountList = (List<CommondityDiscount>)tableViewer.getInput();
				CommondityDiscount  newDiscount = (CommondityDiscount)cftBaseService.find(CommondityDiscount.class, discount.getId());
				table.setFocus();
				table.setSelection(discountList.indexOf(newDiscount));
				
				List<String> detailList = PlanUtil.getRuleArrayByOrgStr(newDiscount.getCardPlan());
				cardPlanTableViewer.setInput(detailList);
			}
		});
	}
	
	
	/**
	 * 修改方案明细——更改卡消费打折规则
	 */
	private void editCardDiscountDetail(){
		
		// Editing needs exactly one checked plan and exactly one checked card entry. The entry's
		// full string goes to the dialog, whereas the delete handler drops its first two
		// characters.
		cardEditBtn.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				CheckboxTableViewer discountCtv = new CheckboxTableViewer(table);
				Object[] discountSelectedRows = discountCtv.getCheckedElements();
				CheckboxTableViewer detailCtv = new CheckboxTableViewer(cardPlanTable);
				Object[] detailSelectedRows = detailCtv.getCheckedElements();
				
				if(discountSelectedRows == null || discountSelectedRows.length == 0){
					MsgDialog.openInformation(null, "提示", "请选择一个商品打折方案！");
					return;
				}else if(discountSelectedRows != null && discountSelectedRows.length != 1){
					MsgDialog.openInformation(null, "提示", "只能选择一个商品打折方案！");
					return;
				}
				
				if(detailSelectedRows == null || detailSelectedRows.length == 0){
					MsgDialog.openInformation(null, "提示", "请选择区间商品打折规则！");
					return;
				}else if(detailSelectedRows != null && detailSelectedRows.length != 1){
					MsgDialog.openInformation(null, "提示", "只能选择一条区间商品打折规则！");
					return;
				}
				
				
				CommondityDiscount discount = (CommondityDiscount)discountSelectedRows[0];
				String detail = detailSelectedRows[0].toString();
				
				CommondityDiscountDetailDialog dialog = new CommondityDiscountDetailDialog(new Shell(), discount, detail, "1");
				// Selects plan row index 1 before the dialog opens; the reselect after initData
				// replaces this selection.
				table.setSelection(1);
				dialog.open();
				
				initData();
				
				List<CommondityDiscount> discountList = (List<CommondityDiscount>)tableViewer.getInput();
				CommondityDiscount  newDiscount = (CommondityDiscount)cftBaseService.find(CommondityDiscount.class, discount.getId());
				table.setFocus();
				table.setSelection(discountList.indexOf(newDiscount));
				
				List<String> detailList = PlanUtil.getRuleArrayByOrgStr(newDiscount.getCardPlan());
				cardPlanTableViewer.setInput(detailList);
			}
		});
	}
	
	/**
	 * 删除方案明细——删除现金消费打折规则
	 */
	private void deleteCashDiscountDetail(){
		// Follows the card delete handler step for step, but uses cashPlan and the cash detail
		// table.
		cashDelBtn.addMouseListener(new MouseAdapter() {
		public void mouseDown(MouseEvent e) {
			CheckboxTableViewer discountCtv = new CheckboxTableViewer(table);
			Object[] discountSelectedRows = discountCtv.getCheckedElements();
			CheckboxTableViewer detailCtv = new CheckboxTableViewer(cashPlanTable);
			Object[] detailSelectedRows = detailCtv.getCheckedElements();
			
			if(discountSelectedRows == null || discountSelectedRows.length == 0){
				MsgDialog.openInformation(null, "提示", "请选择一个商品打折方案！");
				return;
			}else if(discountSelectedRows != null && discountSelectedRows.length != 1){
				MsgDialog.openInformation(null, "提示", "只能选择一个商品打折方案！");
				return;
			}
			
			if(detailSelectedRows == null || detailSelectedRows.length == 0){
				MsgDialog.openInformation(null, "提示", "请选择区间商品打折规则！");
				return;
			}

			
			CommondityDiscount discountRule = (CommondityDiscount)discountSelectedRows[0];
			String ruleTemp = discountRule.getCashPlan();
			for(int i = 0; i < detailSelectedRows.length; i ++){
			  String delTemp = detailSelectedRows[i].toString().substring(2)+"#";
			  ruleTemp=ruleTemp.replace(delTemp, "");
			}
			
			discountRule.setCashPlan(ruleTemp);
			//保存打折规则
			if(cftBaseService instanceof CftProductDiscountService){
				((CftProductDiscountService)cftBaseService).saveDiscountPlan(discountRule);
			}
			
			MsgDialog.openInformation(null, "删除提示", "删除成功！");
			initData();
			
			List<CommondityDiscount> discountList = (List<CommondityDiscount>)tableViewer.getInput();
			CommondityDiscount  newDiscount = (CommondityDiscount)cftBaseService.find(CommondityDiscount.class, discountRule.getId());
			table.setFocus();
			table.setSelection(discountList.indexOf(newDiscount));
			
			List<String> detailList = PlanUtil.getRuleArrayByOrgStr(newDiscount.getCashPlan());
			cashPlanTableViewer.setInput(detailList);
		}
	});
}
	
	/**
	 * 新增方案明细——增加现金消费打折规则
	 */
	private void addCashDiscountDetail(){
		
		// Follows the card add handler, but passes type "2" and refills from the cash string.
		cashAddBtn.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				CheckboxTableViewer discountCtv = new CheckboxTableViewer(table);
				Object[] discountSelectedRows = discountCtv.getCheckedElements();
				
				if(discountSelectedRows == null || discountSelectedRows.length == 0){
					MsgDialog.openInformation(null, "提示", "请选择一个商品打折方案！");
					return;
				}else if(discountSelectedRows != null && discountSelectedRows.length != 1){
					MsgDialog.openInformation(null, "提示", "只能选择一个商品打折方案！");
					return;
				}
				
				CommondityDiscount discount = (CommondityDiscount)discountSelectedRows[0];
				CommondityDiscountDetailDialog dialog = new CommondityDiscountDetailDialog(new Shell(), discount, null, "2");
				dialog.open();
				
				initData();
				
				List<CommondityDiscount> discountList = (List<CommondityDiscount>)tableViewer.getInput();
				CommondityDiscount  newDiscount = (CommondityDiscount)cftBaseService.find(CommondityDiscount.class, discount.getId());
				table.setFocus();
				table.setSelection(discountList.indexOf(newDiscount));
				
				List<String> detailList = PlanUtil.getRuleArrayByOrgStr(newDiscount.getCashPlan());
				cashPlanTableViewer.setInput(detailList);
				
			}
		});
	}
	
	
	/**
	 * 修改方案明细——更改现金消费打折规则
	 */
	private void editCashDiscountDetail(){
		
		// Follows the card edit handler with type "2" and the cash string, but without the
		// preselection of row 1.
		cashEditBtn.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				
				CheckboxTableViewer discountCtv = new CheckboxTableViewer(table);
				Object[] discountSelectedRows = discountCtv.getCheckedElements();
				
				CheckboxTableViewer detailCtv = new CheckboxTableViewer(cashPlanTable);
				Object[] detailSelectedRows = detailCtv.getCheckedElements();
				
				if(discountSelectedRows == null || discountSelectedRows.length == 0){
					MsgDialog.openInformation(null, "提示", "请选择一个商品打折方案！");
					return;
				}else if(discountSelectedRows != null && discountSelectedRows.length != 1){
					MsgDialog.openInformation(null, "提示", "只能选择一个商品打折方案！");
					return;
				}
				
				if(detailSelectedRows == null || detailSelectedRows.length == 0){
					MsgDialog.openInformation(null, "提示", "请选择区间商品打折规则！");
					return;
				}else if(detailSelectedRows != null && detailSelectedRows.length != 1){
					MsgDialog.openInformation(null, "提示", "只能选择一条区间商品打折规则！");
					return;
				}
				
				CommondityDiscount discount = (CommondityDiscount)discountSelectedRows[0];
				String detail = detailSelectedRows[0].toString();
				
				CommondityDiscountDetailDialog dialog = new CommondityDiscountDetailDialog(new Shell(), discount, detail, "2");
				dialog.open();
				
				initData();
				
				List<CommondityDiscount> discountList = (List<CommondityDiscount>)tableViewer.getInput();
				CommondityDiscount  newDiscount = (CommondityDiscount)cftBaseService.find(CommondityDiscount.class, discount.getId());
				table.setFocus();
				table.setSelection(discountList.indexOf(newDiscount));
				
				List<String> detailList = PlanUtil.getRuleArrayByOrgStr(newDiscount.getCashPlan());
				cashPlanTableViewer.setInput(detailList);
			}
		});
	}
	
	@Override
	public void show() {
		super.show();
		// In read-only mode the add, edit and delete buttons for both detail tables are hidden,
		// where this version built them.
		if (readOnlyFlag && cardAddBtn != null) {
			this.cardAddBtn.setVisible(false);
			this.cardEditBtn.setVisible(false);
			this.cardDelBtn.setVisible(false);
		}
		if (readOnlyFlag && cashAddBtn != null) {
			this.cashAddBtn.setVisible(false);
			this.cashEditBtn.setVisible(false);
			this.cashDelBtn.setVisible(false);
		}
	}
}
