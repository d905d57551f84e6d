/*
 * Builds and runs a modal dialog for adding, copying, viewing or editing one product record, then
 * saving it through the product service. The constructor takes the product (null for a new one)
 * and a view flag; createDialogArea lays out the basic-info, image and property groups, then
 * initValues fills them from the product and initImage loads its picture. okPressed checks the
 * fields in a fixed order and stops at the first failure, copies the values into the product,
 * serialises the property rows, saves, and can then push the product to the webapp sync service.
 * Property rows live in the static propList, shared by the table buttons, initValues, okPressed
 * and close. The image path in prodImage is shared by initImage, the image callbacks, copyFile and
 * okPressed.
 */
package com.veldanex.product.dialog;

import com.veldanex.product.Activator;
import com.veldanex.product.view.provider.ContentProvider;
import com.veldanex.product.view.provider.ProductPropTableLabelProvider;
import com.veldanex.product.widgets.CommodityTypeCombo;
import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.po.CommissionPlan;
import com.veldanex.server.po.Commondity;
import com.veldanex.server.po.CommondityDiscount;
import com.veldanex.server.po.CommondityImage;
import com.veldanex.server.po.CommondityType;
import com.veldanex.server.po.CommondityUnit;
import com.veldanex.server.service.CftCommissionPlanService;
import com.veldanex.server.service.CftProductDiscountService;
import com.veldanex.server.service.CftProductService;
import com.veldanex.server.service.CommondityTypeService;
import com.veldanex.server.service.CommondityUnitService;
import com.veldanex.server.service.ISynchService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.PinYinUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMButton;
import org.eclipse.swt.widgets.CMCombo;
import org.eclipse.swt.widgets.CMDialog;
import org.eclipse.swt.widgets.CMTableColumn;
import org.eclipse.swt.widgets.ComboItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ProductDialog extends CMDialog {
    /**
     * 商品图片
     */
    private List<String> picturePathList;
    /**
     * Dialog area returned by super.createDialogArea. Its shell title picks the success message in
     * okPressed, and initImage takes its display to load file images.
     */
    private Composite container;

    /**
     * 是否查看
     */
    private boolean isView;

    /**
     * 基本信息组合
     */
    private Group infoGroup;

    /**
     * 商品名称(必输)
     */
    private Text nameTxt;

    /**
     * 商品编号
     */
    private Text noTxt;
    /**
     * 商品描述
     */
    private Text detailTxt;
    /**
     * 商品价格
     */
    private Text priceTxt;

    /**
     * 积分
     */
    private Text rationTxt;

    /**
     * 数量
     */
    private Text numTxt;

    /**
     * 数量单位是否可为小数
     */
    private Button unitCanPointCheckBox;

    /**
     * 商品
     */
    private Commondity commondity;

    /**
     * 是否可积分购买
     */
    private CMCombo buyByRewardCombo;

    /**
     * 商品状态(启用或不启用)
     */
    private CMCombo statusCombo;

    /**
     * 商品分类
     */
    private CommodityTypeCombo commodityTypeCombo;

    /**
     * 商品数量单位
     */
    private CMCombo unitCombo;

    /**
     * 员工提成方案
     */
    private CMCombo commissionPlanCombo;

    /**
     * 商品打折方案
     */
    private CMCombo commDiscountCombo;

    /**
     * 享受卡打折
     */
    private Button canCardRadio;

    /**
     * 不享受卡打折
     */
    private Button notCanCardRadio;

    /**
     * 图片组合
     */
    private Group imageGroup;

    /**
     * 商品图片
     */
    private Image productImg;

    /**
     * 文件选择对话框
     */
    private FileDialog fd;

    /**
     * Holds either a path inside the product bundle, recognised by starting with "icons/", or a
     * path relative to the install location. initImage and okPressed both branch on that prefix.
     */
    private String prodImage;

    /**
     * 商品属性组合
     */
    private Group commPropGroup;

    /**
     * Shows propList through ContentProvider and ProductPropTableLabelProvider. SWT.CHECK gives
     * each row the checkbox that the row listener toggles and the edit and delete buttons read.
     */
    private TableViewer propTableViewer;

    private Table propTable;

    private Button propAddButton;

    private Button propEditButton;

    private Button propDelButton;

    /**
     * Rows of {index, name, value} strings. Being static, every ProductDialog shares one list:
     * initValues replaces it, the delete button rebuilds it, okPressed serialises it and close
     * sets it to null.
     */
    static List<String[]> propList = new ArrayList<String[]>();

    /**
     * All services are fetched from the ServiceFactory singleton in the constructor, so they
     * already exist when createDialogArea calls guideCreateCommDiscount.
     */
    private ServiceFactory serviceFactory;

    private CftProductService productService;

    private CftProductDiscountService productDiscountService;

    private CommondityTypeService commondityTypeService;

    private CftCommissionPlanService commissionPlanService;

    private CommondityUnitService commondityUnitService;

    /**
     * OSGI通信
     */
    private ISynchService synchService;

    /**
     * 同时发布到网站
     */
    private Button publishCheckBox;

    /**
     * 促销价文本框
     */
    private Text promPriceText;

    /**
     * 商品图片路径
     * 
     */
    private static final String COMMONDITY_PIC_PATH = "/images/commondity";

    /**
     * 
     * 构造器
     * 
     * @param parent 父窗口
     * @param commondity 商品
     * @param isView 如果是查看商品信息请传递true
     */
    public ProductDialog(Shell parent, Commondity commondity, boolean isView) {
        // Everything here runs before any widget exists; only plain fields and services are set
        // up.
        super(parent);
        // 设置可缩放
        this.setShellStyle(this.getShellStyle() | SWT.RESIZE);
        // Starts empty so okPressed can call size() when nothing was uploaded.
        picturePathList = new ArrayList<String>();
        this.isView = isView;
        this.commondity = commondity;
        // A product with a stored image path keeps it; any other case gets the bundle's no-image
        // icon, which okPressed never writes back because of its "icons/" prefix.
        if (commondity != null && StringUtils.isNotEmpty(commondity.getImage())) {
            prodImage = commondity.getImage();
        } else {
            prodImage = "icons/prod_none.gif";
        }
        serviceFactory = ServiceFactory.getInstance();
        productService = serviceFactory.getCftProductService();
        commondityTypeService = serviceFactory.getCommondityTypeService();
        productDiscountService = serviceFactory.getProductDiscountService();
        commissionPlanService = serviceFactory.getCommissionPlanService();
        commondityUnitService = serviceFactory.getCommondityUnitService();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // Runs before the dialog area is built, so any discount plan created from the prompt is
        // already stored when the discount combo fetches its items further down.
        if (commondity == null) {
            // 新增商品提醒创建‘商品打折方案’
            guideCreateCommDiscount();
        }
        container = (Composite) super.createDialogArea(parent);
        // Title chosen in this order: null product is a new one, a product with an empty id is a
        // copy to be added as new, then the view flag, else an edit. A product with an empty id
        // and isView true is titled as a copy.
        if (commondity == null) {
            container.getShell().setText("新增商品");
        } else if (StringUtils.isEmpty(commondity.getId())) {
            container.getShell().setText("同类商品新增");
        } else if (this.isView) {
            container.getShell().setText("查看商品");
        } else {
            container.getShell().setText("修改商品");
        }
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        container.setLayout(gridLayout);
        // 基本信息
        infoGroup = new Group(container, SWT.NONE);
        GridLayout infoLayout = new GridLayout();
        infoLayout.numColumns = 4;
        infoGroup.setLayout(infoLayout);
        GridData infoGridData = new GridData(GridData.FILL_BOTH);
        infoGridData.widthHint = 330;
        infoGridData.heightHint = SWT.DEFAULT;
        infoGroup.setLayoutData(infoGridData);
        infoGroup.setText("基本信息");
        // 基本信息区域
        // 单元格填充: each control gets its own copy, as GridData caches the size of its control
        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        gridData.horizontalSpan = 3;

        // 商品名称
        CLabel nameLabel = new CLabel(infoGroup, SWT.NONE);
        nameLabel.setText("名称");
        nameTxt = new Text(infoGroup, SWT.BORDER);
        // Name and number are both capped at 20 characters by the text box itself, so okPressed
        // never sees longer input.
        nameTxt.setTextLimit(20);
        nameTxt.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // 商品编号
        CLabel noLabel = new CLabel(infoGroup, SWT.NONE);
        noLabel.setText("商品/服务编号");
        noTxt = new Text(infoGroup, SWT.BORDER);
        noTxt.setTextLimit(20);
        noTxt.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // 商品描述
        CLabel detailLabel = new CLabel(infoGroup, SWT.NONE);
        detailLabel.setText("描述");
        detailTxt = new Text(infoGroup, SWT.BORDER);
        detailTxt.setTextLimit(100);
        detailTxt.setLayoutData(GridDataFactory.copyData(gridData));

        // 商品分类选择区域
        CLabel typeLabel = new CLabel(infoGroup, SWT.NONE);
        typeLabel.setText("商品/服务分类");
        commodityTypeCombo = new CommodityTypeCombo(infoGroup, SWT.BORDER
                | SWT.READ_ONLY);
        // Copied for the category and unit combos. Label, combo spanning two columns and link fill
        // one four-column row.
        final GridData compositeGd = new GridData();
        compositeGd.horizontalSpan = 2;
        commodityTypeCombo.setLayoutData(GridDataFactory.copyData(compositeGd));
        // 设置一个Link用于点击进入商品分类的编辑
        final Link setProductTypeLink = new Link(infoGroup, SWT.NONE);
        setProductTypeLink.setText("<a>设置</a>");
        // Opens the category editor modally; the dialog waits here until it is closed.
        setProductTypeLink.addSelectionListener(new SelectionAdapter() {
            // 打开商品分类编辑对话框
            public void widgetSelected(SelectionEvent e) {
                new CommodityCategoryDialog(parent.getShell()).open();
            }
        });
        setProductTypeLink.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

        // 商品数量单位
        CLabel unitLabel = new CLabel(infoGroup, SWT.NONE);
        unitLabel.setText("数量单位");
        unitCombo = new CMCombo(infoGroup, SWT.BORDER | SWT.READ_ONLY,
                ComboItemList.getCommondityUnit(), false);
        unitCombo.setLayoutData(GridDataFactory.copyData(compositeGd));
        // 设置一个Link用于点击进入商品数量单位的编辑
        final Link setCommUnitLink = new Link(infoGroup, SWT.NONE);
        setCommUnitLink.setText("<a>设置</a>");
        setCommUnitLink.addSelectionListener(new SelectionAdapter() {
            // 打开商品数量单位编辑对话框, 并刷新单位下拉框
            public void widgetSelected(SelectionEvent e) {
                new CommodityUnitDialog(parent.getShell()).open();
                unitCombo.changeItems(ComboItemList.getCommondityUnit());
                // After the reload the first unit is selected, so an earlier unit choice in this
                // form is replaced by the first entry of the new list.
                unitCombo.select(0);
            }
        });
        setCommUnitLink.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

        // 商品价格
        CLabel priceLabel = new CLabel(infoGroup, SWT.NONE);
        priceLabel.setText("价格");
        priceTxt = new Text(infoGroup, SWT.BORDER);
        priceTxt.setLayoutData(GridDataFactory.copyData(gridData));
        // The promotion price is recomputed when the price box loses focus, not on each keystroke;
        // setPromPrice returns at once on an empty price.
        priceTxt.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                setPromPrice();
            }
        });

        // 积分兑换
        CLabel buyByRewardLabel = new CLabel(infoGroup, SWT.NONE);
        buyByRewardLabel.setText("积分购买");
        ComboItem[] buyByRewardItems = ComboItemList.getBuyByReward();
        buyByRewardCombo = new CMCombo(infoGroup, SWT.READ_ONLY, buyByRewardItems, true);
        buyByRewardCombo.select(0);
        // Value "0" makes the points box editable and "1" clears and locks it; any other value
        // leaves it as it was. okPressed demands points only for "0" and stores 0 otherwise.
        buyByRewardCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // 是否可积分购买
                if (buyByRewardCombo.getComboItem().getValue().equals("0")) {
                    rationTxt.setEditable(true);
                }
                if (buyByRewardCombo.getComboItem().getValue().equals("1")) {
                    rationTxt.setEditable(false);
                    rationTxt.setText("");
                }
            }
        });

        // 商品积分
        CLabel rationLabel = new CLabel(infoGroup, SWT.NONE);
        rationLabel.setText("换购积分");
        rationTxt = new Text(infoGroup, SWT.BORDER);
        rationTxt.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // 商品数量
        CLabel numLabel = new CLabel(infoGroup, SWT.NONE);
        numLabel.setText("数量");
        numTxt = new Text(infoGroup, SWT.BORDER);
        numTxt.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Eight characters allow at most "99999.99" with two decimals or an eight-digit whole
        // number.
        numTxt.setTextLimit(8);

        // 数量是否可为小数
        unitCanPointCheckBox = new Button(infoGroup, SWT.CHECK);
        unitCanPointCheckBox.setText("数量可为小数");
        final GridData unitCanPointGd = new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_END);
        unitCanPointGd.horizontalSpan = 2;
        unitCanPointCheckBox.setLayoutData(unitCanPointGd);

        // 商品状态
        CLabel statusLabel = new CLabel(infoGroup, SWT.NONE);
        statusLabel.setText("状态");
        ComboItem[] statusItems = ComboItemList.getCommidityStatus();
        statusCombo = new CMCombo(infoGroup, SWT.READ_ONLY, statusItems, true);
        statusCombo.setLayoutData(GridDataFactory.copyData(gridData));
        statusCombo.select(0);
        // Value "0" forces quantity "0" and disables the box; any other non-empty value enables it
        // again. okPressed goes further and stores "0" for every non-empty status other than "1".
        statusCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // 对于不启用商品的数量不用填写，默认为0
                if (statusCombo.getComboItem() != null
                    && StringUtils.isNotEmpty(statusCombo.getComboItem().getValue())) {
                    if ("0".equals(statusCombo.getComboItem().getValue())) {
                        numTxt.setText("0");
                        numTxt.setEnabled(false);
                    } else {
                        numTxt.setEnabled(true);
                    }
                }
            }
        });

        // 员工提成方案
        CLabel commissionPlanLabel = new CLabel(infoGroup, SWT.NONE);
        commissionPlanLabel.setText("员工提成方案");
        ComboItem[] commissionPlanItems = ComboItemList.getCommissionPlan();
        commissionPlanCombo = new CMCombo(infoGroup, SWT.READ_ONLY, commissionPlanItems, true);
        commissionPlanCombo.setLayoutData(GridDataFactory.copyData(gridData));
        commissionPlanCombo.select(0);

        // 商品打折方案
        CLabel commDiscountLabel = new CLabel(infoGroup, SWT.NONE);
        commDiscountLabel.setText("商品打折方案");
        ComboItem[] commDiscountItems = ComboItemList.getCommDiscountPlan();
        commDiscountCombo = new CMCombo(infoGroup, SWT.READ_ONLY, commDiscountItems, true);
        commDiscountCombo.setLayoutData(GridDataFactory.copyData(gridData));
        commDiscountCombo.select(0);
        // Any change of the discount selection's text recomputes the promotion price from the
        // current list price.
        commDiscountCombo.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                setPromPrice();
            }
        });

        // 享受卡打折
        CLabel canCardDiscountLabel = new CLabel(infoGroup, SWT.NONE);
        canCardDiscountLabel.setText("享受卡打折");
        notCanCardRadio = new Button(infoGroup, SWT.RADIO);
        notCanCardRadio.setText("不享受");
        notCanCardRadio.setSelection(true);
        canCardRadio = new Button(infoGroup, SWT.RADIO);
        canCardRadio.setText("享受");
        // Filler cell: label, two radios and this label fill one four-column row, so the publish
        // row starts in the first column.
        new Label(infoGroup, SWT.NONE);

        // 商品发布
        CLabel publishLabel = new CLabel(infoGroup, SWT.NONE);
        publishLabel.setText("商品发布");
        publishCheckBox = new Button(infoGroup, SWT.CHECK);
        publishCheckBox.setText("同时发布到维欧网");
        // Label, checkbox, promotion label and text fill one four-column row.
        Label promPriceLabel = new Label(infoGroup, SWT.NONE);
        promPriceLabel.setText("促销价");
        promPriceLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
        promPriceText = new Text(infoGroup, SWT.BORDER);
        promPriceText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Without the webapp bundle the publish controls are hidden. synchService then stays null,
        // as it does when that bundle is not active or has no service named commSynch, and
        // publish2Online skips the push.
        boolean haveWebappPlugin = Platform.getBundle("cftcard.webapp") != null;
        if (!haveWebappPlugin) {
            publishCheckBox.setVisible(false);
            publishLabel.setVisible(false);
        } else {
            synchService = Activator.getSynchService();
        }

        // 图片显示位置
        imageGroup = new Group(container, SWT.NONE);
        GridLayout imageGridLayout = new GridLayout();
        imageGridLayout.numColumns = 4;
        imageGroup.setLayout(imageGridLayout);
        GridData gd = new GridData(GridData.FILL_BOTH);
        imageGroup.setLayoutData(gd);
        imageGroup.setText("商品图片");

        // 创建保存目标参数对象
        fd = new FileDialog(imageGroup.getShell());
        // 设定保存对话框的标题
        fd.setText("文件保存路径");
        // 设定过滤的文件名的后缀
        String[] filterExtensions = {"*.gif", "*.jpg", "*.*"};
        fd.setFilterExtensions(filterExtensions);

        // Empty 220-pixel-high label reserves the area where the paint listener from initImage
        // draws the picture, with the two buttons aligned to the bottom beside it.
        Label tempLabel = new Label(imageGroup, SWT.NONE);
        GridData tempGd = new GridData();
        tempGd.heightHint = 220;
        tempLabel.setLayoutData(tempGd);

        // 上传图片按钮
        Button uploadBtn = new CMButton(imageGroup, SWT.PUSH, "上传图片", 80, 25);
        ((GridData) uploadBtn.getLayoutData()).verticalAlignment = GridData.END;
        // The upload result replaces picturePathList and its first path becomes the displayed
        // picture. For an existing product object every path is saved as an image record at once;
        // for a new product the paths wait until okPressed has saved the product.
        uploadBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                UploadImageDialog uploadImgDialog =
                    new UploadImageDialog(uploadBtn.getShell(),
                        new UploadImageDialog.UploadImageCallBack() {
                            @Override
                            public void uploadSuccess(List<String> picturePathList) {
                                // Replaces, not extends, any list from an earlier upload in this
                                // dialog; an empty result still replaces it but leaves the picture
                                // as it was.
                                ProductDialog.this.picturePathList = picturePathList;
                                if (picturePathList.size() != 0) {
                                    // 每次只显示第一张图片
                                    prodImage = picturePathList.get(0);
                                    initImage();
                                    imageGroup.redraw();
                                    if (ProductDialog.this.commondity != null
                                        && picturePathList.size() > 0) {
                                        for (String picturePath : picturePathList) {
                                            CommondityImage commImage = new CommondityImage();
                                            commImage.setPicPath(picturePath);
                                            commImage.setCommondity(commondity);
                                            productService.saveImage(commImage);
                                        }
                                    }
                                }
                            }
                        });
                uploadImgDialog.open();
            }
        });

        // 编辑图片按钮
        Button editImageBtn = new CMButton(imageGroup, SWT.PUSH, "编辑图片", 80, 25);
        ((GridData) editImageBtn.getLayoutData()).verticalAlignment = GridData.END;
        // 打开编辑图片对话框
        editImageBtn.addSelectionListener(new SelectionAdapter() {
            // Only a dialog holding a product object opens the image editor; with none, the click
            // does nothing.
            public void widgetSelected(SelectionEvent e) {
                if (commondity != null) {
                    EditImageDialog editImgDialog =
                        new EditImageDialog(uploadBtn.getShell(),
                            new EditImageDialog.EditImageCallBack() {

                                @Override
                                public List<CommondityImage> getImageList() {
                                    return productService
                                        .findImagesByCommodity(ProductDialog.this.commondity);
                                }

                                @Override
                                public void delImage(String path) {
                                    productService.delImage(path);
                                }

                                @Override
                                public void setMainPicture(String picPath) {
                                    // Setting the main picture saves the product at once, before
                                    // OK is pressed, then shows the new picture by reloading it
                                    // and repainting the group.
                                    commondity.setImage(picPath);
                                    productService.saveOrUpdate(commondity);
                                    // 重新设置主页面图片信息
                                    prodImage = picPath;
                                    initImage();
                                    imageGroup.redraw();
                                }
                            });
                    editImgDialog.open();
                }
            }
        });

        // 商品属性组合
        commPropGroup = new Group(container, SWT.NONE);
        commPropGroup.setText("商品属性");
        GridLayout commPropGridLayout = new GridLayout();
        commPropGridLayout.numColumns = 2;
        commPropGroup.setLayout(commPropGridLayout);
        GridData propTableGd = new GridData(GridData.FILL_BOTH);
        propTableGd.horizontalSpan = 2;
        propTableGd.heightHint = 150;
        commPropGroup.setLayoutData(propTableGd);

        propTableViewer = new TableViewer(commPropGroup, SWT.MULTI | SWT.BORDER
            | SWT.CHECK | SWT.FULL_SELECTION);
        // 设置table的相关属性
        propTable = propTableViewer.getTable();
        propTable.setLinesVisible(true);
        propTable.setHeaderVisible(true);
        final GridData tableGd = new GridData(GridData.FILL_BOTH);
        tableGd.verticalSpan = 4;
        propTable.setLayoutData(tableGd);

        // 属性表格列
        new CMTableColumn(propTable, SWT.NONE, SWT.CENTER, false, 50, "选择");
        new CMTableColumn(propTable, SWT.NONE, SWT.CENTER, false, 0, "INDEX");
        new CMTableColumn(propTable, SWT.NONE, SWT.CENTER, true, 100, "属性名");
        new CMTableColumn(propTable, SWT.NONE, SWT.CENTER, true, 100, "属性参数");
        // 设置table-lable和content相关属性
        propTableViewer.setLabelProvider(new ProductPropTableLabelProvider());
        propTableViewer.setContentProvider(new ContentProvider());

        // 属性增加按钮
        propAddButton = new CMButton(commPropGroup, SWT.NONE, "新增属性", 71, 25);
        // 属性编辑按钮
        propEditButton = new CMButton(commPropGroup, SWT.NONE, "修改属性", 71, 25);
        // 属性删除按钮
        propDelButton = new CMButton(commPropGroup, SWT.NONE, "删除属性", 71, 25);
        // 初始化各实体对象
        initValues();
        // 设置图片
        initImage();
        initTableListener();
        // In view mode every control in the three groups is disabled after being filled, and
        // createButtonsForButtonBar offers only a cancel button.
        if (this.isView) {
            disableChildren(infoGroup);
            disableChildren(imageGroup);
            disableChildren(commPropGroup);
        }
        return container;
    }

    /**
     * 新增商品提醒创建商品打折方案
     */
    private void guideCreateCommDiscount() {
        // A null list and an empty list are treated alike; declining the prompt continues straight
        // to the new-product form.
        List<CommondityDiscount> plans = productDiscountService.getCommDiscountPlan();
        if (plans == null || plans.size() == 0) {
            boolean confirm =
                MsgDialog.openConfirm(getShell(), "创建商品打折方案",
                    "系统当前尚未创建'商品打折方案'，可设定用户消费时商品的打折规则，现在去设置吗？");
            if (confirm) {
                ProductDiscountDialog productDiscountDialog =
                    new ProductDiscountDialog(getShell(), null, false);
                productDiscountDialog.open();
            }
        }
    }

    /**
     * View mode has only a cancel button labelled as done. A product with a non-empty id gets an
     * update button; a null product or one with an empty id gets an add button.
     */
    protected void createButtonsForButtonBar(Composite parent) {
        if (isView) {
            createButton(parent, IDialogConstants.CANCEL_ID, "完成", true);
        } else if (commondity != null && !StringUtils.isEmpty(commondity.getId())) {
            createButton(parent, IDialogConstants.OK_ID, "修改", true);
            createButton(parent, IDialogConstants.CANCEL_ID, "取消", false);
        } else {
            createButton(parent, IDialogConstants.OK_ID, "新增", true);
            createButton(parent, IDialogConstants.CANCEL_ID, "取消", false);
        }
    }

    @Override
    protected void okPressed() {
        // OK does nothing while the category combo holds keyboard focus; the dialog stays open
        // without a message.
        if (commodityTypeCombo.isFocusControl()) {
            return;
        }
        // Each check below shows a message and returns, leaving the dialog open and nothing saved,
        // so a failed check never half-updates the product.
        String name = nameTxt.getText().trim();
        if (StringUtils.isEmpty(name)) {
            MsgDialog.openInformation(null, "输入提示", "请输入名称");
            nameTxt.forceFocus();
            return;
        }
        // 判断name是否含有非法字符
        String tempMatchStr = "^[一-龥A-Za-z0-9-_]+$";
        if (!name.matches(tempMatchStr)) {
            MsgDialog.openInformation(null, "输入提示", "名称输入有误，不能含有特殊字符.");
            nameTxt.forceFocus();
            return;
        }
        // 根据名称判断新增的商品是否重复
        if (commondity != null && commondity.getId() != null
            || productService.getCommByName(name, false) == null) {
        } else {
            MsgDialog.openInformation(null, "输入提示", "名称不能重复，请重新输入");
            nameTxt.forceFocus();
            return;
        }

        // A number is rejected when another record has it: for a new product any match fails; for
        // an edited product a match with a different id fails; for a copy with a null id any match
        // fails. Editing a product whose number is unchanged finds itself and passes.
        String no = noTxt.getText();
        if (StringUtils.isNotEmpty(no)) {
            Commondity temp = productService.getCommByNo(no);
            if ((commondity == null && temp != null) || commondity != null && temp != null
                && commondity.getId() != null && !commondity.getId().equals(temp.getId())
                || (commondity != null && temp != null && commondity.getId() == null)) {
                MsgDialog.openInformation(null, "输入提示", "商品编号重复，请重新输入");
                noTxt.forceFocus();
                return;
            }
        } else {
            // An empty number is stored as "", so the field is never null after saving.
            no = "";
        }
        String commType = commodityTypeCombo.getText();
        if (StringUtils.isEmpty(commType)) {
            MsgDialog.openInformation(null, "输入提示", "请选择商品分类");
            return;
        }
        ComboItem commUnitCombo = unitCombo.getComboItem();
        if (commUnitCombo == null || StringUtils.isEmpty(commUnitCombo.getValue())) {
            MsgDialog.openInformation(null, "输入提示", "请选择商品数量单位");
            return;
        }
        String price = priceTxt.getText();
        // 判断价格是否为有效数据,目前只包括两位小数
        String temMatchPrice = "^\\d+(\\.\\d{1,2})?$";
        if (StringUtils.isEmpty(price) || !price.matches(temMatchPrice)) {
            MsgDialog.openInformation(null, "输入提示", "请输入价格,价格为最多包含两位小数的数值");
            // 价格输入框获得焦点
            priceTxt.forceFocus();
            return;
        }
        ComboItem canByReward = buyByRewardCombo.getComboItem();
        if (StringUtils.isEmpty(canByReward.getValue())) {
            MsgDialog.openInformation(null, "输入提示", "请选择商品是否可积分购买");
            return;
        }

        String ration = rationTxt.getText();
        if ("0".equals(canByReward.getValue())) {
            // Points must be "0" or a positive integer of at most nine digits, which an int holds,
            // without a leading zero, so "05" is rejected. When the reward combo value is not "0",
            // points are stored as 0.
            if (StringUtils.isEmpty(ration) || !(ration.matches("(^[1-9]\\d{0,8}$)|0"))) {
                MsgDialog.openInformation(null, "输入提示", "请输入积分,积分为整数");
                // 积分输入框获得焦点
                rationTxt.forceFocus();
                return;
            }
        } else {
            ration = "0";
        }
        // A non-empty status other than "1" stores quantity "0" without reading the box; status
        // "1" or an empty status requires a typed quantity.
        String num = "";
        if (!("1".equals(statusCombo.getComboItem().getValue()))
            && !StringUtils.isEmpty(statusCombo.getComboItem().getValue())) {
            // 数量默认为 0
            num = "0";
        } else {
            num = numTxt.getText();
            if (StringUtils.isEmpty(num)) {
                MsgDialog.openInformation(null, "输入提示", "请输入数量");
                // 数量输入框获得焦点
                numTxt.forceFocus();
                return;
            }

            // 判断商品数量应为整数或小数
            temMatchPrice = "^\\d+(\\.\\d{1,2})?$";
            // With decimals allowed, "3" and "2.75" pass and "2.755" fails; "0" also passes here.
            if (unitCanPointCheckBox.getSelection() && !num.matches(temMatchPrice)) {
                MsgDialog.openInformation(null, "输入提示", "商品数量应为整数或小数");
                // 数量输入框获得焦点
                numTxt.forceFocus();
                return;
            }

            // 判断商品数量应为整数
            temMatchPrice = "^[1-9]\\d*$";
            if (!unitCanPointCheckBox.getSelection() && !num.matches(temMatchPrice)) {
                MsgDialog.openInformation(null, "输入提示", "商品数量应为整数");
                // 数量输入框获得焦点
                numTxt.forceFocus();
                return;
            }
        }

        ComboItem stausCom = statusCombo.getComboItem();
        if (StringUtils.isEmpty(stausCom.getValue())) {
            MsgDialog.openInformation(null, "输入提示", "请选择商品状态");
            return;
        }
        // Publishing needs an explicit promotion price; without publishing an empty box later
        // defaults to the list price.
        if (publishCheckBox != null && publishCheckBox.getSelection()
            && promPriceText.getText().equals("")) {
            MsgDialog.openInformation(null, "输入提示", "请输入促销价格");
            return;
        }
        // A promotion price that is not a number is refused before anything is changed.
        try {
            if (!promPriceText.getText().equals("")) {
                new BigDecimal(promPriceText.getText());
            }
        } catch (NumberFormatException e) {
            MsgDialog.openInformation(null, "输入提示", "促销价格应为数值");
            promPriceText.forceFocus();
            return;
        }
        // Selecting the enjoy radio stores "0" and the not-enjoy radio stores "1"; initValues
        // reads the same mapping back.
        String cardDiscount = "";
        if (canCardRadio.getSelection()) {
            cardDiscount = "0";
        } else if (notCanCardRadio.getSelection()) {
            cardDiscount = "1";
        }
        // For a new product a record found by getCommByName with true is reused, and its isDel is
        // set to "0" just below; only when none exists is a fresh Commondity created.
        if (commondity == null) {
            commondity = productService.getCommByName(name, true);
            if (commondity == null) {
                commondity = new Commondity();
            }
        }
        // Every save sets isDel to "0", including saves of a reused record.
        commondity.setIsDel("0");
        commondity.setName(name);
        // Stores the first-letter spelling of the name from PinYinUtil, recomputed on every save
        // so it follows name changes.
        commondity.setFirstSpell(PinYinUtil.cn2FirstSpell(name));
        commondity.setNo(no);
        // ASCII double quotes in the description are turned into full-width quotes, e.g. ab"c
        // becomes ab＂c; the property values below get the same treatment.
        commondity.setCommDesc(StringUtils.isEmpty(detailTxt.getText()) ? detailTxt.getText()
            : detailTxt.getText().replaceAll("\"", "＂"));
        // The category is looked up by its displayed name, so the combo text must match a stored
        // category name.
        CommondityType type = commondityTypeService.getCommondityTypeByName(commType);
        commondity.setCommondityType(type);
        // The unit combo's value is the unit id, resolved to the unit object here.
        CommondityUnit commUnit = commondityUnitService.getById(commUnitCombo.getValue());
        commondity.setCommondityUnit(commUnit);
        if (unitCanPointCheckBox.getSelection()) {
            commondity.setUnitCanUsePoint("1");
        } else {
            commondity.setUnitCanUsePoint("0");
        }

        // The regex already limits the price to two decimals, so setScale does not change it. The
        // promotion price is only checked to be a number, so "9.999" is stored as 10.00 after
        // HALF_UP.
        commondity.setPrice(new BigDecimal(price).setScale(2, RoundingMode.HALF_UP));
        // An empty promotion box stores the list price as the promotion price, e.g. price "25.5"
        // gives promotion price 25.50.
        String promPrice = promPriceText.getText();
        if (promPrice.equals("")) {
            promPrice = price;
        }
        commondity.setPromPrice(new BigDecimal(promPrice).setScale(2, RoundingMode.HALF_UP));
        // parseInt cannot overflow: points are either "0" or at most nine digits from the regex,
        // or forced to "0".
        commondity.setScore(Integer.parseInt(ration));
        commondity.setNum(num);
        commondity.setCanByReward(canByReward.getValue());
        commondity.setStatus(stausCom.getValue());
        commondity.setCanCardDiscount(cardDiscount);
        if (commissionPlanCombo.getComboItem() != null
            && StringUtils.isNotEmpty(commissionPlanCombo.getComboItem().getValue())) {
            commondity.setCommissionPlan((CommissionPlan) commissionPlanService.find(
                CommissionPlan.class, commissionPlanCombo.getComboItem().getValue()));
        }
        // With no discount plan selected the product's plan is cleared, whereas an empty
        // commission plan selection leaves the old plan on the product.
        if (commDiscountCombo.getComboItem() != null
            && StringUtils.isNotEmpty(commDiscountCombo.getComboItem().getValue())) {
            commondity.setCommondityDiscount((CommondityDiscount) productDiscountService.find(
                CommondityDiscount.class, commDiscountCombo.getComboItem().getValue()));
        } else {
            commondity.setCommondityDiscount(null);
        }

        // Creation time is set only for records without an id, so edits keep their original time.
        if (StringUtils.isEmpty(commondity.getId())) {
            commondity.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        }
        // The no-image icon path is never stored; an uploaded, chosen or copied path replaces the
        // product's image.
        if (!prodImage.startsWith("icons/")) {
            commondity.setImage(prodImage);
        }

        // Rows are joined as index-name-value followed by "#", e.g. {"0","color","red"} and
        // {"1","size","L"} give "0-color-red#1-size-L#". Only the value has its quotes replaced. A
        // null or empty list stores "".
        if (propList != null && propList.size() > 0) {
            StringBuffer propSb = new StringBuffer();
            for (String[] strArray : propList) {
                propSb.append(strArray[0]).append("-").append(strArray[1]).append("-").append(
                    StringUtils.isEmpty(strArray[2]) ? strArray[2] : strArray[2].replaceAll("\"",
                        "＂")).append("#");
            }
            commondity.setCommProp(propSb.toString());
        } else {
            commondity.setCommProp("");
        }
        // A new product with uploaded pictures is saved first so the image records can refer to
        // it, then saved again below like any other product.
        if (StringUtils.isEmpty(commondity.getId()) && picturePathList.size() > 0) {
            // 新增时保存图片 文件
            productService.saveOrUpdate(commondity);
            for (String picturePath : picturePathList) {
                CommondityImage commImage = new CommondityImage();
                commImage.setPicPath(picturePath);
                commImage.setCommondity(commondity);
                productService.saveImage(commImage);
            }
        }
        productService.saveOrUpdate(commondity);
        // 发布到在线服务器
        publish2Online();
        // The message reuses the shell title set in createDialogArea, so it names the action that
        // was done.
        MessageDialog.openInformation(null, "商品管理", container.getShell().getText() + " 操作成功");
        super.okPressed();
    }

    /**
     * 把商品信息推送到在线服务器.
     */
    private void publish2Online() {
        // Pushes only when the checkbox is ticked and the sync service was found; any exception is
        // printed and shown in a message rather than thrown to okPressed.
        try {
            if (publishCheckBox != null && publishCheckBox.getSelection() && synchService != null) {
                synchService.synch4BundleOSGI(new Object[] {commondity});
                MsgDialog.openInformation(null, "提示", "商品新增成功并发布到维欧网.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            MsgDialog.openInformation(null, "提示", "发布商品失败: " + e.getMessage());
        }
    }

    /**
     * 
     * 描述：初始化表单各控件值
     */
    private void initValues() {
        // A null product leaves the form at its defaults and propList untouched.
        if (commondity == null) {
            return;
        }
        nameTxt.setText(commondity.getName());
        noTxt.setText(StringUtils.trimToEmpty(commondity.getNo()));
        detailTxt.setText(StringUtils.trimToEmpty(commondity.getCommDesc()));
        priceTxt.setText(commondity.getPrice().toString());
        rationTxt.setText(String.valueOf(commondity.getScore()));
        // Quantity is shown with string concatenation, so a null quantity appears as "null".
        numTxt.setText(commondity.getNum() + "");
        commodityTypeCombo.setText(commondity.getCommondityType().getName());
        ComboItem[] statusItems = ComboItemList.getCommidityStatus();
        // The combo loops do not stop at a match, so if two items share a value the last one is
        // selected; no match keeps the default selection.
        for (int i = 0; i < statusItems.length; i++) {
            ComboItem item = statusItems[i];
            if (item.getValue().equals(commondity.getStatus())) {
                statusCombo.select(i);
            }
        }
        // 商品数量单位设置
        if (commondity.getCommondityUnit() != null) {
            ComboItem[] commUnitItems = ComboItemList.getCommondityUnit();
            for (int i = 0; i < commUnitItems.length; i++) {
                ComboItem item = commUnitItems[i];
                if (item.getValue().equals(commondity.getCommondityUnit().getId())) {
                    unitCombo.select(i);
                }
            }
        }
        // 处理unitCanPointCheckBox值如下
        if ("1".equals(commondity.getUnitCanUsePoint())) {
            unitCanPointCheckBox.setSelection(true);
        }
        // 设置员工提成方案
        ComboItem[] commissionPlanItems = ComboItemList.getCommissionPlan();
        for (int i = 0; i < commissionPlanItems.length; i++) {
            ComboItem item = commissionPlanItems[i];
            if (commondity.getCommissionPlan() != null
                && StringUtils.isNotEmpty(commondity.getCommissionPlan().getId())
                && item.getValue().equals(commondity.getCommissionPlan().getId())) {
                commissionPlanCombo.select(i);
            }
        }

        // 设置是否可积分购买
        ComboItem[] buyByRewardItems = ComboItemList.getBuyByReward();
        for (int i = 0; i < buyByRewardItems.length; i++) {
            ComboItem item = buyByRewardItems[i];
            if (StringUtils.isNotEmpty(commondity.getCanByReward())
                && commondity.getCanByReward().equals(item.getValue())) {
                buyByRewardCombo.select(i);
            }
        }

        // 设置商品打折方案
        ComboItem[] commDiscountItems = ComboItemList.getCommDiscountPlan();
        if (commDiscountItems != null) {
            for (int i = 0; i < commDiscountItems.length; i++) {
                ComboItem item = commDiscountItems[i];
                if (commondity.getCommondityDiscount() != null
                    && item.getValue().equals(commondity.getCommondityDiscount().getId())) {
                    commDiscountCombo.select(i);
                }
            }
        }

        // Runs after the reward combo is set, giving the same locked, empty points box the combo
        // listener would give for "1".
        if ("1".equals(buyByRewardCombo.getComboItem().getValue())) {
            rationTxt.setEditable(false);
            rationTxt.setText("");
        }
        // 设置‘享受卡打折’按钮
        if ("0".equals(commondity.getCanCardDiscount())) {
            canCardRadio.setSelection(true);
            notCanCardRadio.setSelection(false);
        } else if ("1".equals(commondity.getCanCardDiscount())) {
            canCardRadio.setSelection(false);
            notCanCardRadio.setSelection(true);
        }
        // 处理属性
        if (StringUtils.isEmpty(commondity.getId())) {
            propList = productService.getListByString(commondity.getCommProp());
        } else {
            propList = productService.getPropListById(commondity.getId());
        }
        // A null promotion price leaves the box empty, so okPressed would then store the list
        // price.
        if (commondity.getPromPrice() != null) {
            promPriceText.setText(commondity.getPromPrice().toString());
        }
        // Binds the loaded rows to the table; the buttons later rebind the same static list after
        // changing it.
        propTableViewer.setInput(propList);
    }

    /**
     * 
     * 描述：初始化商品图片
     */
    public void initImage() {

        try {
            // Icon paths load from the cftcard.product bundle. Other paths are appended to the
            // install location path, e.g. "/opt/app/" + "/images/commondity/x.jpg". Any failure
            // falls back to the no-image icon. The image shown before is released first.
            if (productImg != null) {
                productImg.dispose();
            }
            if (prodImage.startsWith("icons/")) {
                // 创建商品图片对象
                productImg =
                    AbstractUIPlugin.imageDescriptorFromPlugin("cftcard.product", prodImage)
                        .createImage();
            } else {
                productImg =
                    new Image(container.getDisplay(), Platform.getInstallLocation().getURL()
                        .getPath()
                        + prodImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            productImg =
                AbstractUIPlugin.imageDescriptorFromPlugin("cftcard.product",
                    "icons/prod_none.gif").createImage();
        }
        // Draws the whole source image scaled into a 180 by 180 square at x 10, y 20 of the group,
        // whatever its original size.
        imageGroup.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                e.gc.drawImage(productImg, 0, 0, productImg.getImageData().width,
                    productImg.getImageData().height, 10, 20, 180, 180);
            }
        });
    }

    /**
     * Streams are fields so the catch block in copyFile can close whichever of them was opened.
     */
    FileInputStream FIS;

    FileOutputStream FOS;

    /**
     * 
     * 描述：将源图片拷贝至目标路径
     * 
     * @param src 源图片路径
     * @param des 目标文件路径
     * @return 如果拷贝成功返回true
     */
    public boolean copyFile(String src, String des) {
        // Copies the source file into directory des under a new name and points prodImage at it.
        // Returns false on any exception, including a missing source.
        try {
            FIS = new FileInputStream(src);
            // 接收传递过来的源文件路径
            File srcFile = new File(src);
            // 取出源文件的文件名，及其后缀名
            String srcImageName = srcFile.getAbsoluteFile().getName();
            // 目标文件夹
            File desFile = new File(des);
            if (!desFile.exists()) {
                // A failed mkdirs only prints a message; opening the output file then fails and
                // the method returns false.
                if (!desFile.mkdirs()) {
                    System.out.println("目标文件夹不存在，创建失败!");
                }
            }
            // 拷贝文件的名称暂时时间命名
            String tempName =
                new SimpleDateFormat("yyyyMMddHHmmssSSSS").format(new Date())
                    + srcImageName.substring(srcImageName.indexOf('.'), srcImageName.length());
            // 创建拷贝文件
            FOS = new FileOutputStream(des + File.separator + tempName);
            // Copies in 1024-byte chunks, writing only the bytes each read returned.
            byte[] bt = new byte[1024];
            int readNum = 0;
            while ((readNum = FIS.read(bt)) != -1) {
                FOS.write(bt, 0, readNum);
            }
            FIS.close();
            FOS.close();
            // prodImage now holds a path under COMMONDITY_PIC_PATH, which initImage appends to the
            // install location and okPressed stores on the product.
            this.prodImage = COMMONDITY_PIC_PATH + "/" + tempName;
            return true;
        } catch (Exception ex) {
            // Closes whichever streams were opened before the failure; a close error is only
            // printed.
            try {
                if (FIS != null) {
                    FIS.close();
                }
                if (FOS != null) {
                    FOS.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return false;
        }
    }

    /**
     * 初始化属性表格及属性按钮的监听器.
     */
    private void initTableListener() {
        // 属性table监听
        propTable.addSelectionListener(new SelectionAdapter() {
            // Clicking anywhere on a row toggles its checkbox, so the checked rows, not the
            // highlighted ones, drive edit and delete. An empty-table click finds no element and
            // does nothing.
            public void widgetSelected(SelectionEvent e) {
                // A new CheckboxTableViewer is wrapped around the same table on each use; the
                // checked state lives on the table items, so each wrapper sees it.
                CheckboxTableViewer ctv = new CheckboxTableViewer(propTable);
                // 取得当前选中的属性数据
                Object obj = propTableViewer.getElementAt(propTable.getSelectionIndex());
                if (obj == null) {
                    return;
                }
                boolean selected = ctv.getChecked(obj);
                if (selected) {
                    ctv.setChecked(obj, false);
                } else {
                    ctv.setChecked(obj, true);
                }
            }
        });

        // 属性新增按钮监听
        propAddButton.addSelectionListener(new SelectionAdapter() {
            // After the property dialog closes, the table is rebound to propList to show whatever
            // the dialog left in it.
            public void widgetSelected(SelectionEvent e) {
                ProdPropDialog dialog = new ProdPropDialog(getShell(), propList, null);
                dialog.open();
                propTableViewer.setInput(propList);
                propTableViewer.refresh();
            }
        });

        // 属性编辑table监听
        propEditButton.addSelectionListener(new SelectionAdapter() {
            // Editing needs exactly one checked row: none and more than one each show their own
            // message and stop.
            public void widgetSelected(SelectionEvent e) {
                CheckboxTableViewer propCtv = new CheckboxTableViewer(propTable);
                // 取得当前选中的属性数据
                Object[] propSelectedRows = propCtv.getCheckedElements();
                if (propSelectedRows == null || propSelectedRows.length == 0) {
                    MsgDialog.openInformation(null, "提示", "请选择一个商品属性！");
                    return;
                }
                if (propSelectedRows != null && propSelectedRows.length != 1) {
                    MsgDialog.openInformation(null, "提示", "只能选择一个商品属性！");
                    return;
                }
                // The checked row array is passed to the property dialog together with the shared
                // list.
                ProdPropDialog dialog =
                    new ProdPropDialog(getShell(), propList, (String[]) propSelectedRows[0]);
                dialog.open();
                propTableViewer.setInput(propList);
                propTableViewer.refresh();

            }
        });

        // 属性删除table监听
        propDelButton.addSelectionListener(new SelectionAdapter() {
            // Every checked row is removed, then the remaining rows are renumbered and the table
            // is rebound.
            public void widgetSelected(SelectionEvent e) {
                CheckboxTableViewer propCtv = new CheckboxTableViewer(propTable);
                // 取得当前选中的属性数据
                Object[] propSelectedRows = propCtv.getCheckedElements();
                if (propSelectedRows == null || propSelectedRows.length == 0) {
                    MsgDialog.openInformation(null, "提示", "请选择一个商品属性！");
                    return;
                }
                for (int i = 0; i < propSelectedRows.length; i++) {
                    String[] tempArray = (String[]) propSelectedRows[i];
                    // List.remove compares with equals, which for arrays is identity, so only the
                    // array instances held in propList are removed.
                    propList.remove(tempArray);
                }
                // Renumbering replaces propList with a new list of new arrays.
                propList = buildListStringArrayByIndex(propList);
                propTableViewer.setInput(propList);
                propTableViewer.refresh();

            }
        });

    }

    /**
     * 重组List<String[]>,使之index重新按序排列.
     * 
     * @param tempList
     * @return list
     */
    private List<String[]> buildListStringArrayByIndex(List<String[]> tempList) {
        // Keeps name and value and rewrites the index as the position, e.g. rows indexed 0, 1, 2
        // with row 1 deleted come back as 0 and 1. Null or empty input gives an empty list.
        List<String[]> result = new ArrayList<String[]>();
        if (tempList != null && tempList.size() > 0) {
            for (int i = 0; i < tempList.size(); i++) {
                String[] tempArray = tempList.get(i);
                result
                    .add(new String[] {String.valueOf(i), tempArray[1], tempArray[2]});
            }
            return result;
        } else {
            return result;
        }
    }

    @Override
    protected Point getInitialSize() {
        // The dialog opens at 680 by 720 pixels; getInitialLocation centres this size.
        return new Point(680, 720);
    }

    @Override
    protected Point getInitialLocation(Point initialSize) {
        // Centres on the active workbench window, e.g. a window at x 100 and 1280 wide gives x =
        // 100 + (1280 - 680) / 2 = 400. A window smaller than the dialog gives a position left of
        // or above it.
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        int x = shell.getLocation().x + (shell.getBounds().width - getInitialSize().x) / 2;
        int y = shell.getLocation().y + (shell.getBounds().height - getInitialSize().y) / 2;
        Point location = new Point(x, y);
        return location;
    }

    @Override
    public boolean close() {
        // Clears the shared static list so the next dialog starts from what initValues loads, and
        // releases the product image.
        propList = null;
        if (productImg != null) {
            productImg.dispose();
        }
        return super.close();
    }

    /**
     * 设置促销价到promPrice
     */
    private void setPromPrice() {
        // An empty price leaves the promotion box as it is.
        if (priceTxt.getText().equals("")) {
            return;
        }
        String planId = commDiscountCombo.getComboItem().getValue();
        // The plan id from the discount combo is looked up as a CommondityDiscount; when nothing
        // is found the promotion box is left unchanged.
        CommondityDiscount discount =
            (CommondityDiscount) ServiceFactory.getInstance().getCftDiscountPlanService().find(
                CommondityDiscount.class, planId);
        if (discount == null) {
            return;
        }
        // The discount service computes the promotion price from the plan's cash plan and the raw
        // price text, and the result overwrites any value typed in the box.
        String promPrice =
            ServiceFactory.getInstance().getProductDiscountService().getDiscountValueByCommDiscount(
                discount.getCashPlan(), priceTxt.getText());
        promPriceText.setText(promPrice);
    }
}
