/*
 * Asks the user to confirm publishing the products they selected, listing them in a checkable
 * table. The rows are wrapped into a list and shown through the product label and content
 * providers. On Publish, okPressed passes the whole selectedRows array to the sync service; the
 * table's check states are not read. The dialog closes after a publish attempt even when it fails,
 * after showing the error message.
 */
package com.veldanex.product.dialog;

import com.veldanex.product.Activator;
import com.veldanex.product.view.provider.ContentProvider;
import com.veldanex.product.view.provider.ProductTableLabelProvider;
import com.veldanex.server.service.ISynchService;

import java.util.Arrays;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.CMDialog;
import org.eclipse.swt.widgets.CMTableColumn;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * 商品发布对话框
 */
public class ProdPublishDialog extends CMDialog {
    private TableViewer tableViewer;
    private Table table;
    private Object[] selectedRows;
    private Text verficationCodeTxt;

    private boolean haveWebappPlugin;
    private ISynchService synchService;
    
    public ProdPublishDialog(Shell parent,Object[] selectedRows) {
        super(parent);
        setShellStyle(getShellStyle() | SWT.RESIZE);
        this.selectedRows = selectedRows;
        // Records whether a bundle with that symbolic name is installed in the running platform.
        this.haveWebappPlugin = Platform.getBundle("cftcard.webapp") != null;
        // Null while the webapp bundle is absent, not active or has no service named commSynch.
        this.synchService = Activator.getSynchService();
    }
    
    
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        
        container.getShell().setText("商品发布");
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        container.setLayout(gridLayout);
        container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        Label confirmLabel = new Label(container, SWT.BEGINNING);
        confirmLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // The count shown is the length of the array handed to the constructor.
        confirmLabel.setText("确认发布以下" + selectedRows.length + "个商品？");
        
        Group publishDataGroup = new Group(container, SWT.NONE);
        publishDataGroup.setText("商品发布数据");
        publishDataGroup.setLayout(new GridLayout(1, false));
        publishDataGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
            
        // SWT.CHECK puts a checkbox in front of each row.
        tableViewer = new TableViewer(publishDataGroup, SWT.CHECK | SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
        
        table = tableViewer.getTable();
        table.setLinesVisible(true); 
        table.setHeaderVisible(true);
        GridData tableGd = new GridData(GridData.FILL_HORIZONTAL);
        // A fixed 200-pixel height hint keeps a long list from stretching the dialog; the table
        // scrolls instead.
        tableGd.heightHint = 200;
        table.setLayoutData(tableGd);
        
        //表列
        new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 0, "hidden");
        // A JFace table label provider fills cells by column index, so the order of these columns
        // is the order its values must follow.
        new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 0,"ID");
        new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 100,"名称");
        new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 80,"编号");
        new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 50,"类别");
        new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 40,"价格");
        new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 0,"换购积分");
        new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 40,"数量");
        new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 0,"积分购买");
        new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 50,"状态");
        new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 0,"员工提成方案");
        new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 0,"商品打折方案");
        new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 0,"是否享受卡打折优惠");
        new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 0,"创建时间");
        new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 150,"最后同步时间");
        
        tableViewer.setLabelProvider(new ProductTableLabelProvider());
        tableViewer.setContentProvider(new ContentProvider());
        
        initData();
        
        return container;
    }
    
    /**
     * 初始化表格数据
     */
    private void initData(){
        // Arrays.asList wraps the array as a fixed-size list, which becomes the content provider's
        // input.
        tableViewer.setInput(Arrays.asList(selectedRows));
        tableViewer.refresh();
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, "发布", true);
        createButton(parent, IDialogConstants.CANCEL_ID, "取消", false);
    }

    @Override
    protected void okPressed() {
        try {
            // Any exception, including the one thrown when synchService is null, is printed and
            // its message shown, and the dialog still closes with OK.
            synchService.synch4BundleOSGI(selectedRows);
        } catch (Exception e1) {
            e1.printStackTrace();
            MsgDialog.openInformation(null, "发布商品提示",e1.getMessage());
        }
        
        super.okPressed();
    }
    
    @Override
    protected Point getInitialSize() {
        // Uses the default computed size, which getInitialLocation also reads for centring.
        return super.getInitialSize();
    }
    
    @Override
    protected Point getInitialLocation(Point initialSize) {
        // Centres on the active workbench window: x = window x + (window width - dialog width) /
        // 2, and the same for y.
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();        
        int x = shell.getLocation().x + (shell.getBounds().width - getInitialSize().x)/2;
        int y = shell.getLocation().y + (shell.getBounds().height - getInitialSize().y)/2;
        Point location = new Point(x,y);
        return location;
    }
}
