/*
 * Builds a product list screen: a left column of query, operation and setup controls beside a
 * checkable table of products. The table shows rows whose first element is a Commondity. initQuery
 * turns the query fields into a filter map held in obj. initNew, initModify and initDelete back
 * the inherited new, modify and delete buttons. Own listeners add copy-as-new, publish,
 * view-on-double-click and a right-click menu whose items depend on which optional bundles are
 * installed. Bundle presence is read once in the constructor and decides what the layout and menu
 * show.
 */
package com.veldanex.product.view;

import com.veldanex.product.Activator;
import com.veldanex.product.dialog.CommodityCategoryDialog;
import com.veldanex.product.dialog.CommodityUnitDialog;
import com.veldanex.product.dialog.ProdPublishDialog;
import com.veldanex.product.dialog.ProductDialog;
import com.veldanex.product.view.provider.CommContentProposalProvider;
import com.veldanex.product.view.provider.ContentProvider;
import com.veldanex.product.view.provider.ProductTableLabelProvider;
import com.veldanex.product.widgets.CommodityTypeCombo;
import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.common.MouseAdapterForTable;
import com.veldanex.server.po.Commondity;
import com.veldanex.server.po.CommondityType;
import com.veldanex.server.service.CommondityTypeService;
import com.veldanex.server.service.ISynchService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.transaction.dialog.CardRewardsDialog;
import com.veldanex.transaction.view.SaleView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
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
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.CMViewPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Widgets built by createComposite and its helpers are kept in fields, so the listeners and
 * initQuery can read them later.
 */
public class ProductListView extends CMViewPart {

	private Composite btnComp;

	private Text queryNameTxt;

	private Text queryProdNoText;

	private CMCombo queryBuyByRewardCombo;

	private CMCombo queryStatusCombo;

	private Text queryPriceStartText;

	private Text queryPriceEndText;

	private Text queryRewardStartText;

	private Text queryRewardEndText;

	private Button categorySetupBtn;

	private Button unitSetupBtn;

	private Button copyBtn;

	private Button publishBtn;

	private Menu rightMouseMenu;

	private CommodityTypeCombo commodityTypeCombo;

	/**
	 * Set once in the constructor; if false, the publish button is hidden.
	 */
	private boolean haveWebappPlugin;

	/**
	 * If true, the right-click menu never offers the buy item.
	 */
	private boolean haveDiningPlugin;

	/**
	 * If false, right clicks build no menu at all.
	 */
	private boolean haveTransactionPlugin;

	private CommondityTypeService typeService;

	/**
	 * Each plugin flag is true when Platform.getBundle finds the bundle; it does not test whether
	 * the bundle is active.
	 */
	public ProductListView() {
		cftBaseService = serviceFactory.getCftProductService();
		typeService = ServiceFactory.getInstance().getCommondityTypeService();
		haveWebappPlugin = Platform.getBundle("cftcard.webapp") != null;
		haveDiningPlugin = Platform.getBundle("cftcard.dining") != null;
		haveTransactionPlugin = Platform.getBundle("cftcard.transcation") != null;
	}

	@Override
	public void createComposite(Composite parent) {
		// A two-column grid: the 300-wide control column on the left, and the table filling the
		// rest.
		composite = new CMComposite(parent, SWT.CENTER, true);

		GridLayout gridLayout = new GridLayout(2, false);

		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		btnComp = new CMComposite(composite, SWT.NULL, true);

		GridLayout data_gridLayout = new GridLayout();
		data_gridLayout.numColumns = 1;

		btnComp.setLayout(data_gridLayout);

		// The column grabs vertical space, so buildSetupGroup can push its buttons to the bottom
		// with VERTICAL_ALIGN_END.
		GridData compGd = new GridData(GridData.GRAB_VERTICAL
				| GridData.VERTICAL_ALIGN_FILL);
		compGd.widthHint = 300;

		btnComp.setLayoutData(compGd);

		// The groups stack top to bottom in call order, as btnComp has one column.
		buildQueryGroup();
		buildOperateGroup();

		buildSetupGroup();

		// SWT.CHECK puts a check box on each row; the copy and publish actions act on ticked rows
		// rather than on the highlighted selection.
		tableViewer = new TableViewer(composite, SWT.CHECK | SWT.FULL_SELECTION
				| SWT.MULTI | SWT.BORDER);
		table = tableViewer.getTable();

		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		table.setLayoutData(new GridData(GridData.FILL_BOTH));

		/** column */

		allCheckColumn = new CMTableColumn(table, SWT.NULL, SWT.CENTER, false,
				50, "全选");
		// Zero width keeps the ID column in the table but out of sight.
		new CMTableColumn(table, SWT.NULL, SWT.CENTER, false, 0, "ID");

		// Each data column carries a query expression such as "c.name" along with po and this
		// view.
		new CMTableColumn(table, SWT.NULL, SWT.CENTER, true, 100, "名称", po,
				"c.name", this);

		new CMTableColumn(table, SWT.NULL, SWT.CENTER, true, 100, "商品编号", po,
				"c.no", this);

		new CMTableColumn(table, SWT.NULL, SWT.CENTER, true, 70, "商品分类", po,
				"t.name", this);

		new CMTableColumn(table, SWT.NULL, SWT.CENTER, true, 60, "价格", po,
				"c.price", this);

		new CMTableColumn(table, SWT.NULL, SWT.CENTER, true, 80, "换购积分", po,
				"c.score", this);

		new CMTableColumn(table, SWT.NULL, SWT.CENTER, true, 50, "数量", po,
				"c.num", this);

		new CMTableColumn(table, SWT.NULL, SWT.CENTER, true, 70, "积分购买",
				po, "c.canByReward", this);

		new CMTableColumn(table, SWT.NULL, SWT.CENTER, true, 50, "状态", po,
				"status", this);

		new CMTableColumn(table, SWT.NULL, SWT.CENTER, true, 150, "员工提成方案",
				po, "c.commissionPlan", this);
		new CMTableColumn(table, SWT.NULL, SWT.CENTER, true, 150, "商品打折方案",
				po, "c.commondityDiscount", this);

		new CMTableColumn(table, SWT.NULL, SWT.CENTER, true, 150,
				"是否享受卡打折优惠", po, "c.canCardDiscount", this);

		new CMTableColumn(table, SWT.NULL, SWT.CENTER, true, 150, "创建时间", po,
				"c.createTime", this);

		new CMTableColumn(table, SWT.NULL, SWT.CENTER, true, 150, "最后同步时间", po,
				"c.remark1", this);

		tableViewer.setLabelProvider(new ProductTableLabelProvider());
		tableViewer.setContentProvider(new ContentProvider());

		// These run after the table and the operation buttons exist, since they attach listeners
		// to them; calling them before buildOperateGroup would fail on null buttons.
		buildTableListener();
		copyBtnListener();
		this.publishBtnListener();
	}

	private void buildQueryGroup() {
		Group queryGroup = new Group(btnComp, SWT.NULL);
		queryGroup.setText("查询");

		GridLayout queryGridLayout = new GridLayout();
		// A four-column grid: a label with a three-column field fills one row. The price and
		// reward rows are label, start, " - ", end. Each field gets its own copy of the layout
		// data, as GridData caches the size of its control.
		queryGridLayout.numColumns = 4;
		queryGroup.setLayout(queryGridLayout);

		GridData queryGridData = new GridData(GridData.FILL_HORIZONTAL);
		queryGroup.setLayoutData(queryGridData);

		GridData queryGroup3GridData = new GridData(
				GridData.FILL_HORIZONTAL);
		queryGroup3GridData.horizontalSpan = 3;

		// Row 1: label plus a field spanning the other three columns.
		Label queryNameLabel = new Label(queryGroup, SWT.NULL);
		queryNameLabel.setText("名称");

		queryNameTxt = new Text(queryGroup, SWT.BORDER);
		queryNameTxt.setLayoutData(GridDataFactory.copyData(queryGroup3GridData));

		Label prodNoLabel = new Label(queryGroup, SWT.NULL);
		prodNoLabel.setText("商品/服务编号");

		queryProdNoText = new Text(queryGroup, SWT.BORDER);
		queryProdNoText.setLayoutData(GridDataFactory.copyData(queryGroup3GridData));
		// The proposal provider gets an empty map; the proposals argument is null.
		this.buildAutoCompleteField(queryProdNoText, null);

		queryProdNoText.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				if (e.text.length() >= 2) {
					e.doit = true;
				}
			}
		});

		Label queryProductTypeLabel = new Label(queryGroup, SWT.NULL);
		queryProductTypeLabel.setText("商品/服务分类");
		// The combo takes two columns, leaving the fourth for the settings link, so this row still
		// fills four cells.
		commodityTypeCombo = new CommodityTypeCombo(queryGroup,
				SWT.READ_ONLY | SWT.BORDER);
		GridData compositeGd = new GridData();
		compositeGd.horizontalSpan = 2;
		commodityTypeCombo.setLayoutData(compositeGd);

		Link setProductTypeLink = new Link(queryGroup, SWT.NULL);
		setProductTypeLink.setText("<a>设置</a>");

		setProductTypeLink.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Opens the same category dialog as the category setup button.
				new CommodityCategoryDialog(composite.getShell()).open();
			}
		});
		setProductTypeLink.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

		Label queryBuyByRewardLabel = new Label(queryGroup, SWT.NULL);
		queryBuyByRewardLabel.setText("积分购买");

		ComboItem[] buyByRewardItems = ComboItemList.getBuyByReward();
		queryBuyByRewardCombo = new CMCombo(queryGroup, SWT.READ_ONLY,
				buyByRewardItems, true);
		// Index 0 is selected at start; initQuery adds no filter while the selected item's value
		// is empty.
		queryBuyByRewardCombo.select(0);
		queryBuyByRewardCombo.setLayoutData(GridDataFactory.copyData(queryGroup3GridData));

		Label queryStatusLabel = new Label(queryGroup, SWT.NULL);
		queryStatusLabel.setText("状态");

		ComboItem[] statusItems = ComboItemList.getCommidityStatus();
		queryStatusCombo = new CMCombo(queryGroup, SWT.READ_ONLY, statusItems,
				true);
		queryStatusCombo.select(0);
		queryStatusCombo.setLayoutData(GridDataFactory.copyData(queryGroup3GridData));

		Label queryPriceLabel = new Label(queryGroup, SWT.NULL);
		queryPriceLabel.setText("价格区间");

		// The price and reward rows fill four cells each: label, start, dash, end.
		queryPriceStartText = new Text(queryGroup, SWT.BORDER);

		Label priceDashLabel = new Label(queryGroup, SWT.NULL);
		priceDashLabel.setText(" - ");

		queryPriceEndText = new Text(queryGroup, SWT.BORDER);

		Label queryRewardLabel = new Label(queryGroup, SWT.NULL);
		queryRewardLabel.setText("积分区间");

		queryRewardStartText = new Text(queryGroup, SWT.BORDER);

		Label rewardDashLabel = new Label(queryGroup, SWT.NULL);
		rewardDashLabel.setText(" - ");

		queryRewardEndText = new Text(queryGroup, SWT.BORDER);

		// Goes into the first cell of a new row after the reward range.
		queryBtn = new CMButton(queryGroup, SWT.NULL, "查询");
	}

	private void buildOperateGroup() {
		operateGroup = new Group(btnComp, SWT.NULL);
		operateGroup.setText("操作");

		GridLayout operateGridLayout = new GridLayout();
		// Four columns for five buttons, so the publish button wraps to a second row.
		operateGridLayout.numColumns = 4;
		operateGroup.setLayout(operateGridLayout);

		GridData operateGridData = new GridData(GridData.FILL_HORIZONTAL);
		operateGroup.setLayoutData(operateGridData);

		copyBtn = new CMButton(operateGroup, SWT.NULL, "同类新增", 71, 25);

		newBtn = new CMButton(operateGroup, SWT.NULL, "新增");

		modifyBtn = new CMButton(operateGroup, SWT.NULL, "修改");

		deleteBtn = new CMButton(operateGroup, SWT.NULL, "删除");

		publishBtn = new CMButton(operateGroup, SWT.NULL, "发布商品", 71, 25);

		if (!haveWebappPlugin) {
			// setVisible(false) hides the button but it still takes its grid cell, as no exclude
			// flag is set.
			publishBtn.setVisible(false);
		}
	}

	private void buildSetupGroup() {
		Composite setupComposite = new Composite(btnComp, SWT.NULL);

		setupComposite.setLayoutData(new GridData(GridData.FILL_BOTH
				| GridData.HORIZONTAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_END));

		// Two equal columns, one for each square icon button.
		GridLayout setupGridLayout = new GridLayout(2, true);
		setupComposite.setLayout(setupGridLayout);

		categorySetupBtn = new Button(setupComposite, SWT.NONE);

		// Both buttons are 58 by 58 and centred in their cells.
		GridData gd = new GridData(GridData.CENTER, GridData.CENTER, true, true);
		gd.heightHint = 58;
		gd.widthHint = 58;

		categorySetupBtn.setLayoutData(gd);
		categorySetupBtn.setImage(AbstractUIPlugin.imageDescriptorFromPlugin(
				"cftcard.product", "icons/png/prod_ctgy.png").createImage());
		categorySetupBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				new CommodityCategoryDialog(composite.getShell()).open();
			}
		});

		unitSetupBtn = new Button(setupComposite, SWT.NONE);
		unitSetupBtn.setLayoutData(gd);
		unitSetupBtn.setImage(AbstractUIPlugin.imageDescriptorFromPlugin(
				"cftcard.product", "icons/png/prod_unit.png").createImage());
		unitSetupBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				new CommodityUnitDialog(composite.getShell()).open();
			}
		});
	}

	private void buildTableListener() {
		// MouseAdapterForTable handles the base behaviour; these overrides add the menu and the
		// double-click view.
		table.addMouseListener(new MouseAdapterForTable(tableViewer) {

			@Override
			public void mouseDown(MouseEvent e) {
				// Runs the base handling before the menu is built.
				super.mouseDown(e);

				// Button 3 is the right button. A read-only view or one without the transaction
				// bundle gets no menu.
				if (e.button == 3 && haveTransactionPlugin && !readOnlyFlag) {
					// getElementAt returns null when the index is out of range, as with -1 for no
					// selection, so the null check covers an empty selection.
					Object[] objAray = (Object[]) tableViewer
							.getElementAt(table.getSelectionIndex());
					if (objAray == null) {
						return;
					}
					// Element 0 of each row array is the product.
					Commondity commondity = (Commondity) objAray[0];
					ProductListView.this.createMenu(commondity);
				}
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				Object[] objAray = (Object[]) tableViewer.getElementAt(table
						.getSelectionIndex());
				if (objAray == null) {
					return;
				}
				Commondity commondity = (Commondity) objAray[0];
				// Opens the dialog with true, as the menu's view item does.
				ProductDialog productDialog = new ProductDialog(composite.getShell(),
						commondity, true);
				productDialog.open();
			}
		});
	}

	private void copyBtnListener() {
		copyBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The rows whose check boxes are ticked (the table has SWT.CHECK), which can
				// differ from the highlighted selection.
				Object[] selectedRows = getCheckedRows();

				// No ticked row: the user is told to pick a product to copy.
				if (selectedRows.length == 0) {
					MsgDialog.openInformation(null, "修改提示", "请选择要新增的同类商品!");
					return;
				}

				// More than one ticked row is refused; copying needs exactly one source.
				if (selectedRows.length > 1) {
					MsgDialog.openInformation(null, "修改提示", "只能选择一个同类商品!");
					return;
				}

				Object[] objArray = (Object[]) selectedRows[0];

				Commondity commondity = (Commondity) objArray[0];
				// Clearing the id on the row's product lets the dialog treat it as a new record
				// that starts from this product's values.
				commondity.setId(null);

				ProductDialog dialog = new ProductDialog(composite.getShell(),
						commondity, false);
				dialog.open();
				// The list is reloaded through initData once open returns.
				ProductListView.this.initData();
			}
		});
	}

	private void publishBtnListener() {
		publishBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The merchant is asked through the ISynchService registered with name=commSynch
				// in the webapp bundle. While the bundle is not active or has no such service, the
				// dialog opens and reports the failure when publishing.
				ISynchService synchService = Activator.getSynchService();
				// A found service whose merchant is not registered stops the publish. A missing
				// service (null) lets it go on.
				if (synchService != null && !synchService.merchantRegistered()) {
					return;
				}

				Object[] selectedRows = getCheckedRows();

				if (selectedRows.length == 0) {
					MsgDialog.openInformation(null, "发布商品提示", "请选择要发布的商品!");
					return;
				}

				// All ticked rows go to the dialog, not only the first.
				ProdPublishDialog dialog = new ProdPublishDialog(composite.getShell(),
						selectedRows);

				dialog.open();

				// Reloads the list once open returns, so publish results show.
				ProductListView.this.initData();
			}
		});
	}

	private void createMenu(final Commondity commondity) {
		// A right click builds the menu at MenuDetect and again at the mouse-down that follows
		// (see MouseAdapterForTable): the menu on screen is kept, and the one it replaces is
		// released with its images.
		if (rightMouseMenu != null) {
			// A menu on screen is not rebuilt under the user.
			if (rightMouseMenu.getVisible()) {
				return;
			}
			for (MenuItem item : rightMouseMenu.getItems()) {
				// Every item in this menu gets an image made here with createImage, which must be
				// disposed by hand; disposing the menu does not free it.
				item.getImage().dispose();
			}
			rightMouseMenu.dispose();
		}
		rightMouseMenu = new Menu(composite.getShell(), SWT.POP_UP);
		// Binding the new menu to the table makes it the one a right click shows.
		table.setMenu(rightMouseMenu);

		MenuItem view = new MenuItem(rightMouseMenu, SWT.POP_UP);
		view.setText("查看");
		view.setImage(AbstractUIPlugin.imageDescriptorFromPlugin(
				"cftcard.product", "icons/jycx.gif").createImage());
		// Opens the selected product in the dialog with true, as double-click does.
		view.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				ProductDialog productDialog = new ProductDialog(composite.getShell(),
						commondity, true);
				productDialog.open();
			}
		});

		// 创建一个新的菜单项－积分购买
		if ("0".equals(commondity.getCanByReward())
				&& new BigDecimal(commondity.getNum()).compareTo(BigDecimal.ZERO) == 1) {
			// Shown only when canByReward is "0", the value initQuery also sets for a reward
			// range, and stock is above zero. compareTo returns 1 only for a strictly greater
			// value: num 3 gives 1 and shows the item; num 0 gives 0 and hides it.
			MenuItem rewardBuy = new MenuItem(rightMouseMenu, SWT.POP_UP);
			rewardBuy.setText("换购");
			rewardBuy.setImage(AbstractUIPlugin.imageDescriptorFromPlugin(
					"cftcard.product", "icons/hg.gif").createImage());

			rewardBuy.addListener(SWT.Selection, new Listener() {

				public void handleEvent(Event event) {
					// The dialog gets an empty string and the product's id.
					CardRewardsDialog cardRewardsDialog = new CardRewardsDialog(
							composite.getShell(), "", commondity.getId());
					cardRewardsDialog.open();
				}
			});
		}

		// The buy item needs no dining bundle, stock above zero and status "1".
		if (!haveDiningPlugin
				&& new BigDecimal(commondity.getNum()).compareTo(BigDecimal.ZERO) == 1
				&& "1".equals(commondity.getStatus())) {
			// 创建一个新的菜单项－快销
			MenuItem buy = new MenuItem(rightMouseMenu, SWT.POP_UP);
			buy.setText("购买");
			buy.setImage(AbstractUIPlugin.imageDescriptorFromPlugin(
					"cftcard.product", "icons/kxf.gif").createImage());

			buy.addListener(SWT.Selection, new Listener() {

				public void handleEvent(Event event) {
					// Assumes an active workbench window and page.
					IWorkbenchPage workbenchPage = PlatformUI.getWorkbench()
							.getActiveWorkbenchWindow().getActivePage();

					try {
						// showView opens the SaleView, or brings it forward, using its class name
						// as the view id; the product is then handed to it.
						SaleView saleView = (SaleView) workbenchPage
								.showView(SaleView.class.getName());
						saleView
								.sendValueByCommList(commondity);
						saleView.show();
					} catch (PartInitException e) {
						// If the view cannot be created, the error is only printed and nothing is
						// shown to the user.
						e.printStackTrace();
					}
				}
			});
		}
	}

	protected void initNew() {
		// A null product and false open the dialog for a blank new product.
		ProductDialog productDialog = new ProductDialog(composite.getShell(), null,
				false);
		productDialog.open();
	}

	@Override
	protected void initModify(Object[] selectedRows) {
		try {
			// Only the first selected row is used. An empty array throws inside the try and is
			// only printed.
			Object[] objArray = (Object[]) selectedRows[0];
			Commondity commondity = (Commondity) objArray[0];

			ProductDialog productDialog = new ProductDialog(composite.getShell(),
					commondity, false);
			productDialog.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initQuery() {
		// Only fields with a value add a key, so an empty map means no filter.
		Map<String, String> queryMap = new HashMap<String, String>();

		String name = queryNameTxt.getText();
		if (StringUtils.isNotEmpty(name)) {
			queryMap.put("name", name);
		}

		String commNo = queryProdNoText.getText();
		if (StringUtils.isNotEmpty(commNo)) {
			queryMap.put("no", commNo);
		}

		// Looked up by the combo's shown text; if no type has that name, the result is null and no
		// type filter is added.
		CommondityType commodityType = typeService
				.getCommondityTypeByName(commodityTypeCombo.getText());
		if (commodityType != null) {
			queryMap.put("commondityType", commodityType.getId());
		}

		String buyByReward = queryBuyByRewardCombo.getComboItem().getValue();
		if (StringUtils.isNotEmpty(buyByReward)) {
			queryMap.put("canByReward", buyByReward);
		}

		String status = queryStatusCombo.getComboItem().getValue();
		if (StringUtils.isNotEmpty(status)) {
			// The status filter goes under the key "staus".
			queryMap.put("staus", status);
		}

		String priceStart = queryPriceStartText.getText();

		String priceEnd = queryPriceEndText.getText();

		// If either end is given, both keys are added, the empty one as "". Start "10", end blank
		// gives priceStart "10", priceEnd "".
		if (StringUtils.isNotEmpty(priceStart)
				|| StringUtils.isNotEmpty(priceEnd)) {
			queryMap.put("priceStart", StringUtils.trimToEmpty(priceStart));
			queryMap.put("priceEnd", StringUtils.trimToEmpty(priceEnd));
		}

		String rewardStart = queryRewardStartText.getText();
		String rewardEnd = queryRewardEndText.getText();

		if (StringUtils.isNotEmpty(rewardStart)
				|| StringUtils.isNotEmpty(rewardEnd)) {
			// Unlike the price range, the reward values are passed without trimming.
			queryMap.put("rewardStart", rewardStart);
			queryMap.put("rewardEnd", rewardEnd);
			// A reward range forces canByReward to "0", overriding any value the combo put there
			// earlier.
			queryMap.put("canByReward", "0");
		}

		// The map is stored in obj for the inherited query code to use.
		this.obj = queryMap;
	}

	protected String initDelete(Object[] selectedRows) {
		// cleanFKS is called for CFT_COMMONDITY before any row is removed.
		serviceFactory.getDataCleaner().cleanFKS("CFT_COMMONDITY");

		// Each row is removed through the service first, then from the viewer, one at a time; a
		// failure partway leaves the earlier rows deleted.
		for (int i = 0; i < selectedRows.length; i++) {
			Object[] delObj = (Object[]) selectedRows[i];
			Commondity commondity = (Commondity) delObj[0];
			cftBaseService.remove(commondity);
			tableViewer.remove(commondity);
		}

		// Returned as the success message text.
		return "删除成功！";
	}

	private void buildAutoCompleteField(Text textField, String[] proposals) {
		Map<String, String> queryMap = new HashMap<String, String>();

		CommContentProposalProvider proposalProvider = new CommContentProposalProvider(
				queryMap);

		// Without a keystroke or activation characters, the adapter opens proposals as the user
		// types.
		ContentProposalAdapter adapter = new ContentProposalAdapter(textField,
				new TextContentAdapter(), proposalProvider, null, null);

		// Keys still reach the text field while the proposal popup is open.
		adapter.setPropagateKeys(true);
		// Accepting a proposal replaces the whole field text instead of inserting it at the
		// cursor.
		adapter
				.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
	}
}
