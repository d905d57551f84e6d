/*
 * Shows a dialog with a tree of commodity and service categories, loaded from the category service
 * starting at the entries with an empty parent id. Selecting a row rebuilds the tree's pop-up
 * menu, bound to that category. The menu offers edit, delete of the category with its
 * sub-categories after confirmation, and adding a sibling. Edit and add open CommondityTypeDialog
 * and then refresh the tree. A delete also refreshes the product list view. Only an OK button is
 * shown.
 */
package com.veldanex.product.dialog;

import com.veldanex.product.preferences.provider.CommTypeTreeContentProvider;
import com.veldanex.product.preferences.provider.CommTypeTreeLabelProvider;
import com.veldanex.server.po.CommondityType;
import com.veldanex.server.service.CftProductService;
import com.veldanex.server.service.CommondityTypeService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.UIUtil;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.CMDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;

/**
 * 商品/服务分类管理
 * 
 *
 */
public class CommodityCategoryDialog extends CMDialog{
		private ServiceFactory serviceFactory = ServiceFactory.getInstance();
		private CftProductService productService = serviceFactory.getCftProductService();
		private CommondityTypeService typeService = serviceFactory.getCommondityTypeService();
		private Composite composite;
		private TreeViewer treeViewer;
		private Tree tree;
		/**
		 * Holds the current pop-up menu, so the next selection can dispose of it, or keep it while
		 * it is showing.
		 */
		private Menu rightMouseMenu;
		
		public CommodityCategoryDialog(Shell parent) {
			super(parent);
		}
		
		@Override
		protected Control createDialogArea(Composite parent) {
			parent.getShell().setText("商品/服务分类");
			composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout(1,false));
			composite.setLayoutData(new GridData(GridData.FILL_BOTH));
			Text tipText = new Text(composite,SWT.WRAP);
			tipText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			tipText.setText("提示: 请在分类设置区域内点击鼠标右键，执行分类“修改”、“删除”、“增加同级别分类”、“创建子分类”操作。");
			tipText.setEditable(false);
			
			Group commondityTypeGroup = new Group(composite, SWT.NONE);
			commondityTypeGroup.setLayout(new GridLayout(1,false));
			commondityTypeGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
			commondityTypeGroup.setText("商品/服务分类");
			
			//创建tree
			treeViewer = new TreeViewer(commondityTypeGroup,SWT.SINGLE);
			treeViewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
			treeViewer.setLabelProvider(new CommTypeTreeLabelProvider());
			treeViewer.setContentProvider(new CommTypeTreeContentProvider());
			// The input is this top-level list object. A root-level add or delete reloads it,
			// because refresh works on the same input object.
			treeViewer.setInput(typeService.getCommondityTypesByParId(""));//设置treeViewer的input
			tree = treeViewer.getTree();
			tree.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// e.item is the selected row, and its data is the CommondityType that the
					// content provider supplied for it.
					TreeItem tempItem = (TreeItem)e.item;
					CommondityType type = (CommondityType)tempItem.getData();
					// The pop-up menu is rebuilt on every selection and bound to the type selected
					// at that moment. A right click on a row selects it first (see below).
					createRightMenu(type);
				}
			});
			// GTK shows the menu before a right click selects the row under the pointer, so that
			// row is selected, and its menu built, first.
			UIUtil.selectRowOnMenuDetect(tree);
			
			return composite;
		}
		
		private void createRightMenu(final CommondityType type){
			
			// A new Menu replaces the tree's menu each time an item is selected, and the old one is
			// released. A right click builds it at MenuDetect, and GTK then selects the row once
			// more: the menu on screen is kept.
			if (rightMouseMenu != null) {
				if (rightMouseMenu.getVisible()) {
					return;
				}
				rightMouseMenu.dispose();
			}
			rightMouseMenu = new Menu(composite.getShell(), SWT.POP_UP);
	        tree.setMenu(rightMouseMenu);
	        MenuItem edit = new MenuItem(rightMouseMenu,SWT.PUSH);
	        edit.setText("修改");
	        
	        //为菜单项添加监听器
	        edit.addSelectionListener(new SelectionAdapter(){
	        	public void widgetSelected(SelectionEvent e){
	        		// Editing needs the parent category, looked up by the parent id, as well as
	        		// the category itself.
	        		String parTypeId = type.getParTypeId();//得到父类别的id
	        		CommondityType parType = typeService.getTypeById(parTypeId);//得到父类别信息
	        		CommondityTypeDialog commondityTypeDialog = new CommondityTypeDialog(getShell(),type,false,parType);
	        		commondityTypeDialog.open();
	        		// The tree is refreshed after the dialog returns, so that changed names
	        		// appear.
	        		treeViewer.refresh();
	        	}
	        });
	        
	        MenuItem delete = new MenuItem(rightMouseMenu,SWT.PUSH);
	        delete.setText("删除");
	        delete.addSelectionListener(new SelectionAdapter(){
	        	public void widgetSelected(SelectionEvent e){
	        		String typeId = type.getId();
	        		CommondityType[] subTypeArray = typeService.getTypeArrayByParTypeId(typeId);
	        	
	        		// One slot holds the category itself, plus one slot for each sub-category the
	        		// service returns. With two sub-categories len is 3, which gives [typeId,
	        		// sub1, sub2].
	        		int len = (subTypeArray==null?0:subTypeArray.length)+1;
	        		String[] typeIdArray = new String[len];
	        		typeIdArray[0] = typeId;
	        		if(subTypeArray!=null){
	        			for(int i=1; i<=subTypeArray.length; i++){
	        				// This local hides the captured type only inside the loop. The confirm
	        				// text below still uses the selected category's name.
	        				CommondityType type = subTypeArray[i-1];
	        				typeIdArray[i] = type.getId();
	        			}
	        		}
	        		
	        		// The prompt warns that the category's goods are deleted too. Nothing is
	        		// removed if the user cancels.
	        		if(MsgDialog.openConfirm(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),"分类删除","删除分类后," +
	        				"该分类下的商品也将全部删除! 确认删除分类'"+type.getName()+"'?")){
	        			typeService.deleteTypeInArray(typeIdArray);
	        			// A root category sits in the input list itself, so that list is reloaded
	        			// before the refresh.
	        			if(StringUtils.isEmpty(type.getParTypeId())){
	        				treeViewer.setInput(typeService.getCommondityTypesByParId(""));
	    				}
	        			treeViewer.refresh();
	        			
	                	// The product list view is refreshed by its id so that it reflects the
	                	// deletion.
	                	UIUtil.refreshView("com.veldanex.product.view.ProductListView");
		            	
	        		}
	        	}
	        });
	        
	        //增加同级别分类
	        MenuItem add = new MenuItem(rightMouseMenu,SWT.PUSH);
	        add.setText("增加同级别分类");
	        add.addSelectionListener(new SelectionAdapter(){
	        	public void widgetSelected(SelectionEvent e){
	        		String parTypeId = type.getParTypeId();//得到父类别的id
	        		CommondityType parType = typeService.getTypeById(parTypeId);
	        		// Unlike edit, no category is passed here, only the selected row's parent.
	        		CommondityTypeDialog commondityTypeDialog = new CommondityTypeDialog(getShell(),null,false,parType);
	        		commondityTypeDialog.open();
	        		// For a root-level row the parent id is empty, and the input list was fetched
	        		// before the dialog ran, so the list is fetched again.
	        		if(StringUtils.isEmpty(parTypeId)){
	        			treeViewer.setInput(typeService.getCommondityTypesByParId(""));
	        		}
	        		treeViewer.refresh();
	        	}
	        });
	        
		}
		
		protected void createButtonsForButtonBar(Composite parent) {
			// Only an OK button is created, so there is no cancel button. Delete acts at once
			// through the service, not on OK.
			createButton(parent, IDialogConstants.OK_ID, "确定", true);
		}
		
		@Override
		protected Point getInitialSize() {
			// The dialog opens 400 pixels wide and 450 pixels tall.
			return new Point(400, 450);
		}
}
