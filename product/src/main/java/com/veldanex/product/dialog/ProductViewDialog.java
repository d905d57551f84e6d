/*
 * Shows one Commondity read-only in a resizable dialog. The constructor picks the image path.
 * createDialogArea builds a two-column area with a four-column info group and an image group, then
 * calls initValues to fill the texts and select combo entries by matching item values against the
 * commodity's ids and codes. It then calls initImage, which loads the picture into img and paints
 * it scaled into the image group; close disposes it. createDialogArea reads commondity without a
 * null check, so opening the dialog needs a non-null commodity even though the constructor accepts
 * null.
 */
package com.veldanex.product.dialog;

import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.po.Commondity;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.CMCombo;
import org.eclipse.swt.widgets.CMDialog;
import org.eclipse.swt.widgets.ComboItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ProductViewDialog extends CMDialog {

	private Composite container;
	private Commondity commondity;
	private Text nameTxt;
	private Text noTxt;
	private Text detailTxt;
	private Text priceTxt;
	private Text rationTxt;
	private Text numTxt;
	private Text createTimeTxt;
	private CMCombo buyByRewardCombo;
	private CMCombo statusCombo;
	private CMCombo typeCombo;
	private CMCombo commissionPlanCombo;
	private CMCombo commDiscountCombo;
	private Group imageGroup;
	/**
	 * Created in initImage, read by the paint listener on every repaint, and disposed in close.
	 */
	private Image img;
	/**
	 * Set once in the constructor, either to the commodity's own image path or to the bundled
	 * fallback, and read only by initImage.
	 */
	private String prodImage;
	FileInputStream FIS;
	FileOutputStream FOS;
	
	public ProductViewDialog(Shell parent, Commondity commondity) {
		super(parent);
		// Adds SWT.RESIZE to the default style; both groups use FILL_BOTH, so they stretch when
		// the user resizes.
		this.setShellStyle(this.getShellStyle() | SWT.RESIZE);
		this.commondity = commondity;
		// Without an image the dialog falls back to a bundled icon. initImage treats a path
		// starting with "icons/" as a plugin resource, so the fallback must keep that prefix.
		if(commondity != null && StringUtils.isNotEmpty(commondity.getImage())) {
			prodImage = commondity.getImage();
		} else {
			prodImage = "icons/prod_none.gif";
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		container = (Composite) super.createDialogArea(parent);
		container.getShell().setText(commondity.getName() + " -- 商品详细信息");
		
		GridLayout gridLayout = new GridLayout();
		// The info group and the image group sit side by side, in creation order.
		gridLayout.numColumns = 2;
		container.setLayout(gridLayout);
		
		Group infoGroup = new Group(container, SWT.NONE);
		GridLayout infoLayout = new GridLayout();
		infoLayout.numColumns = 4;
		infoGroup.setLayout(infoLayout);
		GridData infoGridData = new GridData(GridData.FILL_BOTH);
		infoGridData.widthHint = 200;
		infoGroup.setLayoutData(infoGridData);
		infoGroup.setText("基本信息");
		
		// Each control that uses this GridData gets its own copy, as GridData caches the size of
		// its control. Spanning 3 of the 4 columns lets the control fill the rest of the row after
		// its label.
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = 3;
		
		CLabel nameLabel = new CLabel(infoGroup, SWT.NONE);
		nameLabel.setText("名称");
		nameTxt = new Text(infoGroup, SWT.BORDER | SWT.READ_ONLY);
		// Name and number take one column each, so label, text, label, text fill the four columns
		// of one row.
		nameTxt.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		CLabel noLabel = new CLabel(infoGroup, SWT.NONE);
		noLabel.setText("编号");
		noTxt = new Text(infoGroup, SWT.BORDER | SWT.READ_ONLY);
		noTxt.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		CLabel detailLabel = new CLabel(infoGroup, SWT.NONE);
		detailLabel.setText("描述");
		detailTxt = new Text(infoGroup, SWT.BORDER | SWT.READ_ONLY);
		// Spans 3 columns, so the description and its label take a row of their own.
		detailTxt.setLayoutData(GridDataFactory.copyData(gridData));
		
		CLabel typeLabel = new CLabel(infoGroup, SWT.NONE);
		typeLabel.setText("分类");
		ComboItem[] typeItems = ComboItemList.getCommidtyType();
		typeCombo = new CMCombo(infoGroup, SWT.READ_ONLY, typeItems, true);
		typeCombo.setLayoutData(GridDataFactory.copyData(gridData));
		// Disabling the combo keeps it read-only; READ_ONLY alone would still let the user pick
		// another entry.
		typeCombo.setEnabled(false);
		
		CLabel priceLabel = new CLabel(infoGroup, SWT.NONE);
		priceLabel.setText("价格");
		priceTxt = new Text(infoGroup, SWT.BORDER | SWT.READ_ONLY);
		priceTxt.setLayoutData(GridDataFactory.copyData(gridData));
		
		CLabel buyByRewardLabel = new CLabel(infoGroup, SWT.NONE);
		buyByRewardLabel.setText("积分购买");
		ComboItem[] buyByRewardItems = ComboItemList.getBuyByReward();
		buyByRewardCombo = new CMCombo(infoGroup, SWT.READ_ONLY, buyByRewardItems, true);
		// This combo keeps default layout data, one column wide, so it shares a row with the score
		// label and text: label, combo, label, text.
		buyByRewardCombo.setEnabled(false);
		
		CLabel rationLabel = new CLabel(infoGroup, SWT.NONE);
		rationLabel.setText("积分");
		rationTxt = new Text(infoGroup, SWT.BORDER | SWT.READ_ONLY);
		
		CLabel numLabel = new CLabel(infoGroup, SWT.NONE);
		numLabel.setText("数量");
		numTxt = new Text(infoGroup, SWT.BORDER | SWT.READ_ONLY);
		numTxt.setLayoutData(GridDataFactory.copyData(gridData));
		
		CLabel statusLabel = new CLabel(infoGroup, SWT.NONE);
		statusLabel.setText("状态");
		ComboItem[] statusItems = ComboItemList.getCommidityStatus();
		statusCombo = new CMCombo(infoGroup, SWT.READ_ONLY, statusItems, true);
		statusCombo.setLayoutData(GridDataFactory.copyData(gridData));
		statusCombo.setEnabled(false);
		
		CLabel commissionPlanLabel = new CLabel(infoGroup, SWT.NONE);
		commissionPlanLabel.setText("员工提成方案");
		ComboItem[] commissionPlanItems = ComboItemList.getCommissionPlan();
		commissionPlanCombo = new CMCombo(infoGroup, SWT.READ_ONLY, commissionPlanItems, true);
		commissionPlanCombo.setLayoutData(GridDataFactory.copyData(gridData));
		commissionPlanCombo.setEnabled(false);
		
		CLabel commDiscountLabel = new CLabel(infoGroup, SWT.NONE);
		commDiscountLabel.setText("商品打折方案");
		ComboItem[] commDiscountItems = ComboItemList.getCommDiscountPlan();
		commDiscountCombo = new CMCombo(infoGroup, SWT.READ_ONLY, commDiscountItems, true);
		commDiscountCombo.setLayoutData(GridDataFactory.copyData(gridData));
		commDiscountCombo.setEnabled(false);
		
		CLabel createTimeLabel = new CLabel(infoGroup, SWT.NONE);
		createTimeLabel.setText("创建时间");
		createTimeTxt = new Text(infoGroup, SWT.BORDER | SWT.READ_ONLY);
		createTimeTxt.setLayoutData(GridDataFactory.copyData(gridData));
		
		// The group has no child controls; its whole content is drawn by the paint listener added
		// in initImage.
		imageGroup = new Group(container, SWT.NONE);
		GridLayout imageGridLayout = new GridLayout();
		imageGridLayout.numColumns = 4;
		imageGroup.setLayout(imageGridLayout);
		GridData gd = new GridData(GridData.FILL_BOTH);
		imageGroup.setLayoutData(gd);
		imageGroup.setText("商品图片");
		
		// Both calls need the widgets created above, and initImage needs imageGroup for its
		// listener.
		initValues();
		initImage();
		return container;
	}

	private void initValues() {
		// Name and creation time go in unguarded, while the other strings pass through
		// trimToEmpty, since Text.setText throws on null.
		nameTxt.setText(commondity.getName());
		noTxt.setText(StringUtils.trimToEmpty(commondity.getNo()));
		detailTxt.setText(StringUtils.trimToEmpty(commondity.getCommDesc()));
		priceTxt.setText(commondity.getPrice().toString());
		rationTxt.setText(String.valueOf(commondity.getScore()));
		numTxt.setText(commondity.getNum()+"");
		createTimeTxt.setText(commondity.getCreateTime());
		
		ComboItem[] typeItems = ComboItemList.getCommidtyType();
		// Selects the index whose item value equals the type id. There is no break, so with
		// duplicate values the last match wins, and with no match the combo is left without a
		// selection.
		for(int i = 0; i < typeItems.length; i++) {
			ComboItem item = typeItems[i];
			if(item.getValue().equals(commondity.getCommondityType().getId())) {
				typeCombo.select(i);
			}
		}
		
		ComboItem[] statusItems = ComboItemList.getCommidityStatus();
		for(int i = 0; i < statusItems.length; i++) {
			ComboItem item = statusItems[i];
			if(item.getValue().equals(commondity.getStatus())) {
				statusCombo.select(i);
			}
		}
		
		ComboItem[] commissionPlanItems = ComboItemList.getCommissionPlan();
		for(int i = 0; i < commissionPlanItems.length; i++) {
			ComboItem item = commissionPlanItems[i];
			// Checks for a null plan and an empty id first, so a commodity with no plan leaves
			// this combo unselected instead of failing.
			if(commondity.getCommissionPlan() != null && StringUtils.isNotEmpty(commondity.getCommissionPlan().getId())
					&& item.getValue().equals(commondity.getCommissionPlan().getId())) {
				commissionPlanCombo.select(i);
			}
		}
		
		ComboItem[] commDiscountItems = ComboItemList.getCommDiscountPlan();
		for(int i = 0; i < commDiscountItems.length; i++) {
			ComboItem item = commDiscountItems[i];
			if(commondity.getCommondityDiscount() != null && StringUtils.isNotEmpty(commondity.getCommondityDiscount().getId())
					&& item.getValue().equals(commondity.getCommondityDiscount().getId())) {
				commDiscountCombo.select(i);
			}
		}
		
		ComboItem[] buyByRewardItems = ComboItemList.getBuyByReward();
		for(int i = 0; i < buyByRewardItems.length; i++) {
			ComboItem item = buyByRewardItems[i];
			// Compares from the commodity's side after the emptiness check, so a blank canByReward
			// selects nothing.
			if(StringUtils.isNotEmpty(commondity.getCanByReward()) && commondity.getCanByReward().equals(item.getValue())) {
				buyByRewardCombo.select(i);
			}
		}
		// Runs after the loop, so it sees the final selection; when that entry's value is "1" the
		// score text is blanked.
		if("1".equals(buyByRewardCombo.getComboItem().getValue())) {
			rationTxt.setEditable(false);
			rationTxt.setText("");
		}
	}
	
	private void initImage() {
		// A path starting with "icons/" loads from the "cftcard.product" bundle. Any other path is
		// relative to the install location, as ProductDialog.initImage reads it.
		if(prodImage.startsWith("icons/")) {
			img = AbstractUIPlugin.imageDescriptorFromPlugin("cftcard.product", prodImage).createImage();
		} else {
			// The install URL path and prodImage are joined as plain strings, e.g. "/opt/app/"
			// plus "images/p1.jpg" gives "/opt/app/images/p1.jpg". If the file cannot be read, the
			// Image constructor throws an SWTException out of createDialogArea.
			img = new Image(container.getDisplay(), Platform.getInstallLocation().getURL().getPath() + prodImage);
		}

		
		imageGroup.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				// The whole source image is drawn into a 180 by 180 box at (10, 20), so every
				// picture is stretched to a square, whatever its aspect ratio.
				e.gc.drawImage(img, 0, 0, img.getImageData().width,
						img.getImageData().height, 10, 20, 180, 180);
			}
		});
	}

	@Override
	public boolean close() {
		// The product image is released with the dialog.
		if (img != null) {
			// img stays null if the dialog closes before createDialogArea has run.
			img.dispose();
		}
		return super.close();
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// The only button uses CANCEL_ID, so pressing it closes the dialog with the cancel return
		// code; nothing is saved.
		createButton(parent, IDialogConstants.CANCEL_ID,
				"完成", true);
	}

	@Override
	protected Point getInitialSize() {
		// Fixed size in pixels; getInitialLocation also calls this to centre the dialog.
		return new Point(550, 350);
	}

	// centre the dialog over the active workbench window
	protected Point getInitialLocation(Point initialSize) {
		final IWorkbenchWindow ww = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		final Shell shell = ww.getShell();
		// E.g. a window at x 100 and 1200 wide gives 100 + (1200 - 550) / 2 = 425. If the window
		// is narrower than 550 the offset goes negative, and the dialog starts left of the window.
		int x = shell.getLocation().x
				+ (shell.getBounds().width - getInitialSize().x) / 2;
		int y = shell.getLocation().y
				+ (shell.getBounds().height - getInitialSize().y) / 2;
		Point location = new Point(x, y);
		return location;
	}

}
