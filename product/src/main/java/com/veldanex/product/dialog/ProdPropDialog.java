/*
 * Adds or edits one product property, stored as a String array of index, name and value inside a
 * shared list. A null propArray means a new entry; otherwise that array is edited in place. On
 * submit okPressed rejects blank fields and duplicate names, writes the entry into the list,
 * publishes the list through ProductDialog.propList, and only then closes.
 */
package com.veldanex.product.dialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MsgDialog;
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
 * 商品属性编辑对话框
 * 
 * @see ProductDialog
 */
public class ProdPropDialog extends CMDialog {
    private List<String[]> propList;
    private String[] propArray;
    private Text propNameTxt;
    private Text propValueTxt;

    /**
     * When editing, propArray[0] must be the row's position in propList as a decimal string,
     * because okPressed writes the row back at that index.
     */
    public ProdPropDialog(Shell parent,List<String[]> propList,String[] propArray) {
        super(parent);
        setShellStyle(getShellStyle() | SWT.RESIZE);
        this.propList = propList;
        this.propArray = propArray;
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        
        if(propArray == null){
            container.getShell().setText("新增商品属性");
        }else{
            // The title shows the property name held at index 1.
            container.getShell().setText(propArray[1] + " -- 修改商品属性");
        }
        
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        container.setLayout(gridLayout);
        
        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        
        CLabel propNameLabel = new CLabel(container, SWT.NONE);
        propNameLabel.setText("属性名称");
        propNameTxt = new Text(container, SWT.BORDER);
        propNameTxt.setLayoutData(gridData);
        
        CLabel propValueLabel = new CLabel(container, SWT.NONE);
        propValueLabel.setText("属性参数");
        propValueTxt = new Text(container, SWT.BORDER);
        propValueTxt.setLayoutData(gridData);
        
        initValues();
        
        return container;
    }
    
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, "提交", true);
        createButton(parent, IDialogConstants.CANCEL_ID, "取消", false);
    }

    @Override
    protected void okPressed() {
        //校验
        String propName = propNameTxt.getText();
        // Text made only of spaces counts as empty, so "  " is refused and focus returns to the
        // field.
        if(propName == null || propName.trim().equals("")){
            MsgDialog.openInformation(null, "输入提示", "请输入属性名称");
            propNameTxt.forceFocus();
            return;
        }else{
            String propValue = propValueTxt.getText();
            if(propValue == null || propValue.trim().equals("")){
                MsgDialog.openInformation(null, "输入提示", "请输入属性参数");
                propValueTxt.forceFocus();
                return;
            }
            
            boolean repeatFlag = false;
            //检验属性名称是否重复
            if(propList == null){
                propList = new ArrayList<String[]>();
            }
            
            // When adding, any row with the same name is a duplicate; when editing, only a row
            // with a different index counts, so keeping a property's own name is allowed.
            for(int i = 0;i < propList.size();i++){
                String[] tempArray = propList.get(i);
                if(propArray == null && propName.equals(tempArray[1])){
                    repeatFlag = true;
                }
                if(propArray != null && propName.equals(tempArray[1]) && !propArray[0].equals(tempArray[0])){
                    repeatFlag = true;
                }
            }

            if(repeatFlag){
                MsgDialog.openInformation(null, "输入提示", "属性名称重复，请重新输入");
                propNameTxt.forceFocus();
                return;
            }
            
            if(propArray == null){
                // The new index is the size before adding, so with three rows the entry gets "3"
                // and lands at position 3, keeping index and position equal.
                propArray = new String[]{propList.size() + "",propName,propValue};
                propList.add(propArray);
            }
            
            // This also runs straight after an add, where it writes the same values to the same
            // slot again; when editing, it updates the array and stores it back at its index.
            if(propArray != null){
                propArray[1] = propName;
                propArray[2] = propValue;
                propList.set(Integer.parseInt(propArray[0]), propArray);
            }
            
            // The result is handed over through a static field of ProductDialog rather than a
            // return value.
            ProductDialog.propList = propList;
            
            super.okPressed();
        }
        
    }
    
    private void initValues(){
        if(propArray != null){
            propNameTxt.setText(propArray[1]);
            propValueTxt.setText(propArray[2]);
        }
    }
    
    @Override
    protected Point getInitialSize() {
        return new Point(250,150);
    }
    
    @Override
    protected Point getInitialLocation(Point initialSize) {
        // Centres the dialog on the active workbench window using the 250x150 initial size.
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();        
        int x = shell.getLocation().x + (shell.getBounds().width - getInitialSize().x)/2;
        int y = shell.getLocation().y + (shell.getBounds().height - getInitialSize().y)/2;
        Point location = new Point(x,y);
        return location;
    }
}
