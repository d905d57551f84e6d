/*
 * Builds a preference page that shows commodity types as a tree, starting from the types whose
 * parent id is empty, and lets the user move them by drag and drop. Selecting a row builds a popup
 * menu bound to that row's type. Its items edit the type, add a sibling or a child, or delete the
 * type with all its sub-types when no product is bound to any of them. After each action the
 * viewer is refreshed, and the root list is fetched again when a top-level type may have changed.
 */
package com.veldanex.product.preferences;

import com.veldanex.product.dialog.CommondityTypeDialog;
import com.veldanex.product.preferences.provider.CommTypeTreeContentProvider;
import com.veldanex.product.preferences.provider.CommTypeTreeLabelProvider;
import com.veldanex.product.preferences.provider.TreeViewerDragSourceListener;
import com.veldanex.product.preferences.provider.TreeViewerDropListener;
import com.veldanex.server.po.CommondityType;
import com.veldanex.server.service.CftProductService;
import com.veldanex.server.service.CommondityTypeService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.UIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class CategoryPage extends PreferencePage implements
		IWorkbenchPreferencePage {
	/**
	 * Parent of the page's widgets; its shell is also the parent of the popup menu and of every
	 * dialog the menu opens.
	 */
	private Composite composite;
	private TreeViewer treeViewer;
	private Tree tree;

	private ServiceFactory serviceFactory = ServiceFactory.getInstance();
	private CftProductService productService = serviceFactory.getCftProductService();
	private CommondityTypeService typeService = serviceFactory.getCommondityTypeService();

	/**
	 * Popup menu for the selected type; only one is kept, because createRightMenu releases the old
	 * one before it builds the next.
	 */
	private Menu rightMouseMenu;

	public CategoryPage() {

	}

	protected Control createContents(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		Label tipLabel = new Label(composite, SWT.NONE);
		tipLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		tipLabel.setText("提示:" + "请在分类设置区域内点击鼠标右键，执行分类“修改”、“删除”、\n"
				+ "“增加同级别分类”、“创建子分类”操作。");
		Group commondityTypeGroup = new Group(composite, SWT.NONE);
		commondityTypeGroup.setLayout(new GridLayout(1, false));
		commondityTypeGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		commondityTypeGroup.setText("商品/服务分类");
		treeViewer = new TreeViewer(commondityTypeGroup, SWT.SINGLE);
		treeViewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
		treeViewer.setLabelProvider(new CommTypeTreeLabelProvider());
		treeViewer.setContentProvider(new CommTypeTreeContentProvider());

		// The input is the list of top-level types, those with an empty parent id; the deeper
		// levels come from the content provider.
		treeViewer.setInput(typeService.getCommondityTypesByParId(""));

		// Only moves are allowed, carrying text; the two listeners, both given this viewer, handle
		// the drag side and the drop side.
		int operations = DND.DROP_MOVE;
		Transfer[] transferTypes = new Transfer[] { TextTransfer.getInstance() };
		treeViewer.addDragSupport(operations, transferTypes, new TreeViewerDragSourceListener(treeViewer));
		treeViewer.addDropSupport(operations, transferTypes, new TreeViewerDropListener(treeViewer));

		tree = treeViewer.getTree();
		// Each selection builds the popup menu again, so its items act on the type of the row
		// selected last.
		tree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TreeItem tempItem = (TreeItem) e.item;
				CommondityType type = (CommondityType) tempItem.getData();
				createRightMenu(type);
			}
		});
		// GTK shows the menu before a right click selects the row under the pointer, so that row
		// is selected, and its menu built, first.
		UIUtil.selectRowOnMenuDetect(tree);

		return composite;
	}

	/**
	 * Builds the popup for one type; each item's listener keeps that type, so a menu is valid only
	 * for the row it was built for.
	 */
	private void createRightMenu(final CommondityType type) {
		// A right click builds the menu at MenuDetect, and GTK then selects the row once more: the
		// menu on screen is kept, and the one a new menu replaces is released.
		if (rightMouseMenu != null) {
			if (rightMouseMenu.getVisible()) {
				return;
			}
			rightMouseMenu.dispose();
		}
		// The menu is attached to the whole tree, so a right click anywhere in the tree shows the
		// menu of the selected type.
		rightMouseMenu = new Menu(composite.getShell(), SWT.POP_UP);
		tree.setMenu(rightMouseMenu);
		MenuItem edit = new MenuItem(rightMouseMenu, SWT.PUSH);
		edit.setText("修改");
		edit.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The dialog gets the type and its parent, looked up by the parent id, and the
				// tree is refreshed once the dialog returns.
				String parTypeId = type.getParTypeId();
				CommondityType parType = typeService.getTypeById(parTypeId);
				CommondityTypeDialog commondityTypeDialog = new CommondityTypeDialog(composite.getShell(), type, false, parType);
				commondityTypeDialog.open();
				treeViewer.refresh();
			}
		});
		MenuItem delete = new MenuItem(rightMouseMenu, SWT.PUSH);
		delete.setText("删除");
		delete.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String typeId = type.getId();
				// The children's own children are added in turn, so the array holds the sub-types
				// of every level.
				List<CommondityType> subTypes = new ArrayList<CommondityType>(Arrays.asList(typeService.getTypeArrayByParTypeId(typeId)));
				// The list grows while it is being read, and size() is checked on every pass, so
				// new entries are visited too. With A holding B and C, and B holding D, the list
				// starts as [B, C]; pass 0 adds D, and passes 1 and 2 add nothing.
				for (int i = 0; i < subTypes.size(); i++) {
					subTypes.addAll(Arrays.asList(typeService.getTypeArrayByParTypeId(subTypes.get(i).getId())));
				}
				CommondityType[] subTypeArray = subTypes.toArray(new CommondityType[0]);
				// Slot 0 holds the selected id and the sub-types' ids follow it. With 3 sub-types
				// the array holds 4 ids; with null it holds 1.
				String[] typeIdArray = new String[subTypeArray == null ? 1 : subTypeArray.length + 1];
				typeIdArray[0] = typeId;
				if (subTypeArray != null) {
					for (int i = 1; i <= subTypeArray.length; i++) {
						CommondityType type = subTypeArray[i - 1];
						typeIdArray[i] = type.getId();
					}
				}
				// Deletion is refused if any product is bound to the type or to one of these
				// sub-types. In that case nothing is removed.
				int commCount = productService.getCommCountByTypeId(typeIdArray);
				if (commCount > 0) {
					MsgDialog.openWarning(PlatformUI.getWorkbench()
							.getActiveWorkbenchWindow().getShell(), "分类删除","要删除的分类或其子分类与商品数据绑定，不可以删除!");
					return;
				}

				if (MsgDialog.openConfirm(PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell(), "分类删除", "确认删除分类'"+ type.getName() + "'? 该分类的子分类也将会被删除。")
				) {
					// The selected type and all its sub-types are deleted in one call, using the
					// id array built above.
					typeService.deleteTypeInArray(typeIdArray);
					// A top-level type sits in the array given to setInput, so that array is
					// fetched again; for deeper types a refresh alone is used.
					if (StringUtils.isEmpty(type.getParTypeId())) {
						treeViewer.setInput(typeService.getCommondityTypesByParId(""));
					}
					treeViewer.refresh();
				}
			}
		});
		MenuItem add = new MenuItem(rightMouseMenu, SWT.PUSH);
		add.setText("增加同级别分类");
		add.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Passing null as the type makes a new one, and passing the selected type's parent
				// places it on the same level.
				String parTypeId = type.getParTypeId();
				CommondityType parType = typeService.getTypeById(parTypeId);
				CommondityTypeDialog commondityTypeDialog = new CommondityTypeDialog(composite.getShell(), null, false, parType);
				commondityTypeDialog.open();
				// When the new sibling is top-level, the root array is fetched again, as after a
				// delete.
				if (StringUtils.isEmpty(parTypeId)) {
					treeViewer.setInput(typeService.getCommondityTypesByParId(""));
				}
				treeViewer.refresh();
			}
		});
		
		// The child item is offered only for types whose level is below 4, so no child can be
		// added from this menu beneath a level-4 type.
		if (type.getLevel() < 4) {
			MenuItem addSub = new MenuItem(rightMouseMenu, SWT.PUSH);
			addSub.setText("创建子分类");
			addSub.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// The selected type is passed as the parent of the new type.
					CommondityTypeDialog commondityTypeDialog = new CommondityTypeDialog(composite.getShell(), null, false, type);
					commondityTypeDialog.open();
					treeViewer.refresh();
				}
			});
		}
	}

	/**
	 * Nothing is taken from the workbench; the page builds all its state in createContents.
	 */
	public void init(IWorkbench workbench) {

	}
}
