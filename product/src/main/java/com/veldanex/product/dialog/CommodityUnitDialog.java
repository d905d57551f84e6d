/*
 * Manages commodity units in a dialog: a table with check boxes is filled from the unit service,
 * and add, edit and delete buttons sit above it. Each button opens UnitEditDialog or a confirm box
 * and then calls initData, which swaps in a fresh unit list as the table input. Edit and delete
 * find their rows by reading the checked elements through a CheckboxTableViewer wrapped around the
 * same table. The button bar offers only an OK button.
 */
package com.veldanex.product.dialog;

import com.veldanex.product.menu.provider.CommondityUnitTableLabelProvider;
import com.veldanex.product.view.provider.ContentProvider;
import com.veldanex.server.common.MouseAdapterForTable;
import com.veldanex.server.po.CommondityUnit;
import com.veldanex.server.service.CommondityUnitService;
import com.veldanex.server.service.ServiceFactory;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMButton;
import org.eclipse.swt.widgets.CMDialog;
import org.eclipse.swt.widgets.CMTableColumn;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class CommodityUnitDialog extends CMDialog{
    //服务工厂
    private ServiceFactory serviceFactory = ServiceFactory.getInstance();
    //商品单位service
    private CommondityUnitService commondityUnitService = serviceFactory.getCommondityUnitService();
    /**
     * Its shell is the parent shell for the add and edit dialogs and for the delete confirm box.
     */
    private Composite composite;
    //新增、修改、删除按钮
    private Button addBtn;
    private Button editBtn;
    private Button delBtn;
    
    private TableViewer tableViewer;
    
    private Table table;
    
    public CommodityUnitDialog(Shell parent) {
        super(parent);
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        parent.getShell().setText("商品单位管理");
        composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1,false));
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
                    
        Group commondityUnitGroup = new Group(composite, SWT.NONE);
        // Three columns hold the three buttons on one row; the table spans all three below them.
        commondityUnitGroup.setLayout(new GridLayout(3,false));
        commondityUnitGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
        commondityUnitGroup.setText("商品单位");
        
        //新增
        addBtn = new CMButton(commondityUnitGroup, SWT.NONE, "新增");
        // The buttons are created before the table, so the grid places them in the three cells of
        // the first row, in this order.
        editBtn = new CMButton(commondityUnitGroup, SWT.NONE, "修改");
        delBtn = new CMButton(commondityUnitGroup, SWT.NONE, "删除");
        
        // SWT.CHECK is set because edit and delete act on checked rows, not on highlighted ones.
        tableViewer = new TableViewer(commondityUnitGroup,SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK | SWT.MULTI);
        table = tableViewer.getTable();
        //表头可见，线可见
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        GridData tableGD = new GridData(GridData.FILL_BOTH);
        tableGD.horizontalSpan = 3;
        table.setLayoutData(tableGD);
        
        table.addMouseListener(new MouseAdapterForTable(tableViewer));
        
        //选择，ID，单位名称
        new CMTableColumn(table, SWT.NONE,SWT.CENTER,false, 50, "选择");
        // Width 0 keeps the ID column in the table but hides it from view.
        new CMTableColumn(table, SWT.NONE,SWT.CENTER,false, 0, "ID");
        new CMTableColumn(table, SWT.NONE,SWT.CENTER,true, 80, "单位名称");
        
        tableViewer.setLabelProvider(new CommondityUnitTableLabelProvider());
        // Both providers must be set before initData runs, because setInput needs a content
        // provider to turn the unit list into rows.
        tableViewer.setContentProvider(new ContentProvider());
        
       //初始化数据
        initData();
        
        //初始化监听器
        initListener();
        return composite;
    }
    
    /**
     * Reloads the whole unit list. It is called after every add, edit or delete dialog, including
     * when the user cancels.
     */
    private void initData(){
        //设置表格内容
        tableViewer.setInput(commondityUnitService.findAllUnit());
    }
    
    /**
     * Must be called after createDialogArea has created the three buttons, or the listener calls
     * would hit null fields.
     */
    private void initListener(){
        addBtn.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e) {
                // A null unit opens the edit dialog for a new entry.
                UnitEditDialog  addUnitDialog = new UnitEditDialog(composite.getShell(),null,false);
                addUnitDialog.open();
                //更新数据
                initData();
            }    
        });
        
        editBtn.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e) {
                //根据选中的复选框进行更新
                CheckboxTableViewer ctv =  new CheckboxTableViewer(tableViewer.getTable());
                // Each click wraps the existing table in a new CheckboxTableViewer, so the checked
                // rows come back as the CommondityUnit objects from the current input rather than
                // as table items.
                Object[] selectedRows = ctv.getCheckedElements();
                
                // Editing needs exactly one checked row; zero or several rows only show a notice.
                if(selectedRows.length == 0){
                    MsgDialog.openInformation(null,"修改提示","请选择要修改的记录!");
                    return;   
                }else if(selectedRows.length > 1){
                    MsgDialog.openInformation(null,"修改提示","只能选择一行进行修改!");
                    return;  
                }else{
                    //修改
                    CommondityUnit unit = (CommondityUnit)selectedRows[0];
                    // The checked object itself goes to the edit dialog. initData then reloads the
                    // list, so the table does not rely on changes to that object.
                    UnitEditDialog  editUnitDialog = new UnitEditDialog(composite.getShell(),unit,false);
                    editUnitDialog.open();
                    //更新数据
                    initData();
                }
            }    
        });
        
        
        delBtn.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e) {
                 //根据选中的复选框进行删除
                 CheckboxTableViewer ctv =  new CheckboxTableViewer(tableViewer.getTable());
                 // Unlike edit, delete accepts any number of checked rows.
                 Object[] selectedRows = ctv.getCheckedElements();
                 if(selectedRows.length == 0){
                     MsgDialog.openInformation(null,"删除提示","请选择要删除的记录");
                     return;   
                 }
                // Because the confirm box follows the zero-rows check, it only appears when at
                // least one row is checked.
                boolean sure = MsgDialog.openConfirm(composite.getShell(),"删除商品单位","您确认删除选择的商品单位吗？");
                // If the user declines, nothing is removed. initData still runs below, and the new
                // input drops all check marks.
                if(sure){
                    // All checked units are removed in one call.
                    commondityUnitService.removeUnitArray(selectedRows);
                }
                
                //更新数据
                initData();
            }    
        });
    }
    
    
    /**
     * Only OK is added. The delete handler calls the service directly, so nothing is left for OK
     * to save.
     */
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, "确定", true);
    }
    
    @Override
    protected Point getInitialSize() {
        // The dialog opens at 400 by 450 pixels, the same size as the category dialog.
        return new Point(400, 450);
    }
}
