/*
 * Exercises product categories and units through the workbench UI. The category dialog and the
 * preference page share a tree with a right-click menu for editing, deleting and adding
 * categories, and the page also moves a category by drag and drop. The CommodityTypeCombo popup
 * fills its text field, and the unit dialog adds, edits and deletes units. Helpers find tree nodes
 * breadth-first, build the context menu as a left click or a GTK right click does, and build drop
 * events reflectively. Entries that open modal dialogs are fired with UI.async so the test thread
 * is not blocked. Results are checked both in the widgets and through the type and product
 * services.
 */
package com.veldanex.product.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veldanex.product.Fixtures;
import com.veldanex.product.UI;
import com.veldanex.product.view.ProductListView;
import com.veldanex.product.view.ProductListViewTest;
import com.veldanex.product.widgets.CommodityTypeCombo;
import com.veldanex.server.po.Commondity;
import com.veldanex.server.po.CommondityType;
import com.veldanex.server.service.CommondityTypeService;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Test;

/**
 * Categories (CommodityCategoryDialog, CategoryPage, drag and drop, the CommodityTypeCombo popup) and units.
 */
public class CategoryAndUnitTest {

	/**
	 * Reads category data back from the database after each UI step.
	 */
	private final CommondityTypeService types = Fixtures.SERVICES.getCommondityTypeService();

	@After
	public void closeDialogs() {
		UI.closeDialogs();
	}

	/**
	 * Breadth-first search: the list grows with each visited item's children while the index walks
	 * it, so top-level nodes are checked before their descendants and the first text match wins;
	 * returns null when nothing matches, and menu and drop expand the viewer before searching.
	 */
	static TreeItem item(Tree tree, String name) {
		return UI.sync(() -> {
			List<TreeItem> items = new ArrayList<TreeItem>(Arrays.asList(tree.getItems()));
			for (int i = 0; i < items.size(); i++) {
				if (name.equals(items.get(i).getText())) {
					return items.get(i);
				}
				items.addAll(Arrays.asList(items.get(i).getItems()));
			}
			return null;
		});
	}

	/** Selects the node as a click does (which builds the right-click menu) and returns the menu's entries. */
	static List<MenuItem> menu(TreeViewer viewer, String name) {
		return UI.sync(() -> {
			viewer.expandAll();
			Tree tree = viewer.getTree();
			TreeItem item = item(tree, name);
			tree.setSelection(item);
			// The Selection event carries the item, as a real click does, so the tree's listener
			// can rebuild the menu for that node before the entries are read.
			Event e = new Event();
			e.item = item;
			tree.notifyListeners(SWT.Selection, e);
			return Arrays.asList(tree.getMenu().getItems());
		});
	}

	/**
	 * Fires the named entry of the node's menu asynchronously, since the entry may open a modal
	 * dialog or message that would block this thread; an unknown entry fails the test.
	 */
	static void choose(TreeViewer viewer, String name, String entry) {
		for (MenuItem item : menu(viewer, name)) {
			if (entry.equals(UI.sync(() -> item.getText()))) {
				UI.async(() -> item.notifyListeners(SWT.Selection, new Event()));
				return;
			}
		}
		throw new AssertionError("no entry " + entry);
	}

	/** A right click as GTK sends it: MenuDetect at the node, before the node is selected; then the entry. */
	static void rightClick(TreeViewer viewer, String name, String entry) {
		MenuItem chosen = UI.sync(() -> {
			Tree tree = viewer.getTree();
			Rectangle bounds = item(tree, name).getBounds();
			// One pixel inside the row's left edge and at its vertical middle, converted to
			// display coordinates because MenuDetect carries screen positions.
			Point point = tree.toDisplay(bounds.x + 1, bounds.y + bounds.height / 2);
			Event e = new Event();
			e.x = point.x;
			e.y = point.y;
			tree.notifyListeners(SWT.MenuDetect, e);
			for (MenuItem item : tree.getMenu().getItems()) {
				if (entry.equals(item.getText())) {
					return item;
				}
			}
			return null;
		});
		// Fired asynchronously because the chosen entry, such as 修改, opens a modal editor that the
		// test then closes.
		UI.async(() -> chosen.notifyListeners(SWT.Selection, new Event()));
	}

	/**
	 * Texts of the node's menu entries in menu order, each read on the display thread.
	 */
	static List<String> entries(TreeViewer viewer, String name) {
		List<String> texts = new ArrayList<String>();
		for (MenuItem item : menu(viewer, name)) {
			texts.add(UI.sync(() -> item.getText()));
		}
		return texts;
	}

	/**
	 * Sets a Text field, found by name, on the dialog object held as the shell's data.
	 */
	static void set(Shell shell, String field, String text) {
		UI.run(() -> UI.<Text>field(shell.getData(), field).setText(text));
	}

	@Test
	public void categoryDialogEditsDeletesAndAddsSiblings() {
		CommondityType root = Fixtures.type("树根甲", null);
		CommondityType child = Fixtures.type("树子", root);
		Fixtures.type("树根乙", null);
		Commondity product = Fixtures.product("树品", "T1", child, "1", 0, "1", "1", "1");
		ProductListViewTest.open();
		UI.command("cftcard.product.productCategory");
		Shell dialog = UI.shell("商品/服务分类");
		TreeViewer viewer = UI.sync(() -> UI.field(dialog.getData(), "treeViewer"));
		// In this dialog the second-level 树子 is offered only these three entries, without the
		// 创建子分类 entry that the preference page shows.
		assertEquals(Arrays.asList("修改", "删除", "增加同级别分类"), entries(viewer, "树子"));
		// A GTK-style right click on a node that is not yet selected must still open the editor
		// for that node, here 树根乙.
		rightClick(viewer, "树根乙", "修改");
		UI.click(UI.shell("树根乙 -- 修改商品分类"), "取消");

		choose(viewer, "树子", "修改");
		Shell edit = UI.shell("树子 -- 修改商品分类");
		assertEquals("父分类：树根甲", UI.sync(() -> UI.<CLabel>field(edit.getData(), "parLabel").getText()));
		set(edit, "nameTxt", " ");
		// A blank name, a name already used by 树根乙 and an empty description are each refused in
		// turn before the edit is accepted.
		UI.click(edit, "提交");
		assertEquals("请输入类型名称", UI.message("输入提示"));
		set(edit, "nameTxt", "树根乙");
		UI.click(edit, "提交");
		assertEquals("分类名称重复，请重新输入", UI.message("输入提示"));
		set(edit, "nameTxt", "树子改");
		set(edit, "descTxt", "");
		UI.click(edit, "提交");
		assertEquals("请输入类型描述", UI.message("输入提示"));
		set(edit, "descTxt", "改过");
		UI.click(edit, "提交");
		UI.waitClosed(edit);
		// The saved remark comes from the description field.
		assertEquals("改过", types.getTypeById(child.getId()).getRemark());

		choose(viewer, "树子改", "增加同级别分类");
		Shell add = UI.shell("新增商品分类");
		set(add, "nameTxt", "树子二");
		set(add, "descTxt", "二");
		UI.click(add, "提交");
		UI.waitClosed(add);
		// A sibling added beside the level-2 child takes the same parent, the root, and level 2.
		assertEquals(root.getId(), types.getCommondityTypeByName("树子二").getParTypeId());
		assertEquals(2, types.getCommondityTypeByName("树子二").getLevel());

		choose(viewer, "树根甲", "删除");
		assertTrue(UI.message("分类删除").contains("确认删除分类'树根甲'"));
		// Confirming deletion of the root in this dialog removes the whole subtree, the product
		// bound to its child, and the tree node.
		assertNull(types.getCommondityTypeByName("树子二"));
		assertNull(Fixtures.SERVICES.getCftProductService().getCommByName(product.getName(), false));
		assertNull(item(UI.sync(() -> viewer.getTree()), "树根甲"));
	}

	@Test
	public void preferencePageLimitsDepthRefusesBoundTypesAndMovesByDragAndDrop() throws Exception {
		// Fixtures: a four-level chain 页一 to 页四 with a product on 页二, a three-level chain whose
		// leaf 删丙 holds a product, and the top-level 拖甲 with one child plus the top-level 拖乙 for
		// drag and drop.
		CommondityType one = Fixtures.type("页一", null);
		CommondityType two = Fixtures.type("页二", one);
		CommondityType three = Fixtures.type("页三", two);
		Fixtures.type("页四", three);
		Fixtures.product("页品", "PG1", two, "1", 0, "1", "1", "1");
		CommondityType grandParent = Fixtures.type("删甲", null);
		Fixtures.product("删品", "PG2", Fixtures.type("删丙", Fixtures.type("删乙", grandParent)), "1", 0, "1", "1", "1");
		CommondityType dragged = Fixtures.type("拖甲", null);
		CommondityType draggedChild = Fixtures.type("拖甲子", dragged);
		CommondityType target = Fixtures.type("拖乙", null);

		UI.command("org.eclipse.ui.window.preferences");
		Shell shell = UI.shell("Preferences");
		// The preference dialog's selected page is expected to be the category page, and its
		// treeViewer field is read from it.
		TreeViewer viewer = UI.sync(() -> UI.field(((PreferenceDialog) shell.getData()).getSelectedPage(), "treeViewer"));
		Tree categories = UI.sync(() -> viewer.getTree());
		// 创建子分类 is offered at level 3 but not at level 4, so categories stop at four levels.
		assertEquals(Arrays.asList("修改", "删除", "增加同级别分类", "创建子分类"), entries(viewer, "页三"));
		assertEquals(Arrays.asList("修改", "删除", "增加同级别分类"), entries(viewer, "页四"));

		choose(viewer, "页三", "创建子分类");
		Shell add = UI.shell("新增商品分类");
		set(add, "nameTxt", "页四乙");
		set(add, "descTxt", "四");
		UI.click(add, "提交");
		UI.waitClosed(add);
		// A child created under the third level is level 4.
		assertEquals(4, types.getCommondityTypeByName("页四乙").getLevel());

		// Deletion is refused whether the product is bound to a direct child (页二 under 页一) or to a
		// deeper descendant (删丙 two levels below 删甲), and both types remain.
		choose(viewer, "页一", "删除");
		assertEquals("要删除的分类或其子分类与商品数据绑定，不可以删除!", UI.message("分类删除"));
		assertEquals(one.getId(), types.getCommondityTypeByName("页一").getId());
		choose(viewer, "删甲", "删除");
		assertEquals("要删除的分类或其子分类与商品数据绑定，不可以删除!", UI.message("分类删除"));
		assertEquals(grandParent.getId(), types.getCommondityTypeByName("删甲").getId());
		// The right-click case is also checked on the page: 拖乙's editor opens and is cancelled.
		rightClick(viewer, "拖乙", "修改");
		UI.click(UI.shell("拖乙 -- 修改商品分类"), "取消");

		// The tree's first drop listener, taken from the DropTarget stored under
		// DND.DROP_TARGET_KEY, is called directly in place of a real drag.
		DropTargetListener drop = UI.sync(() -> ((DropTarget) categories.getData(DND.DROP_TARGET_KEY)).getDropListeners()[0]);
		// A drop on the middle of 拖乙 makes 拖甲 its child at level 2, and 拖甲's child follows to
		// level 3.
		drop(viewer, drop, dragged, "拖乙", 1);
		assertEquals(target.getId(), types.getTypeById(dragged.getId()).getParTypeId());
		assertEquals(2, types.getTypeById(dragged.getId()).getLevel());
		assertEquals(3, types.getTypeById(draggedChild.getId()).getLevel());
		// A drop on the lower third of the top-level 拖乙 puts 拖甲 beside it at the top level: empty
		// parent id, and levels back to 1 and 2.
		drop(viewer, drop, dragged, "拖乙", 2);
		assertEquals("", types.getTypeById(dragged.getId()).getParTypeId());
		assertEquals(1, types.getTypeById(dragged.getId()).getLevel());
		assertEquals(2, types.getTypeById(draggedChild.getId()).getLevel());
		// Dropping 拖甲 onto its own child leaves its parent unchanged.
		drop(viewer, drop, dragged, "拖甲子", 1);
		assertEquals("", types.getTypeById(dragged.getId()).getParTypeId());
		drop(viewer, drop, dragged, null, 0);
		assertNull(item(categories, dragged.getId()));
		// A drop on the upper third of 页二 makes 拖甲子 a sibling of 页二, so it takes 页一 as parent and
		// level 2.
		drop(viewer, drop, draggedChild, "页二", 0);
		assertEquals(one.getId(), types.getTypeById(draggedChild.getId()).getParTypeId());
		assertEquals(2, types.getTypeById(draggedChild.getId()).getLevel());
	}

	/** Drops the type on the upper third (0), middle (1) or lower third (2) of the node, or below the rows (no node), as the mouse would. */
	static void drop(TreeViewer viewer, DropTargetListener listener, CommondityType source, String target, int third) {
		UI.run(() -> {
			try {
				viewer.expandAll();
				Tree tree = viewer.getTree();
				TreeItem item = target == null ? null : item(tree, target);
				// Without a target node, the tree's client area supplies the bounds.
				Rectangle bounds = item == null ? tree.getClientArea() : item.getBounds();
				Point point = tree.toDisplay(bounds.x + 1,
					bounds.y + (third == 0 ? 1 : third == 1 ? bounds.height / 2 : bounds.height - 1));
				// DNDEvent is not public, so it is loaded through SWT's class loader and built
				// through its private constructor; it extends Event, which is why the cast holds.
				Class<?> dndEvent = Class.forName("org.eclipse.swt.dnd.DNDEvent", true, DropTargetEvent.class.getClassLoader());
				Constructor<?> constructor = dndEvent.getDeclaredConstructor();
				constructor.setAccessible(true);
				Event e = (Event) constructor.newInstance();
				e.widget = tree;
				e.display = tree.getDisplay();
				e.item = item;
				e.x = point.x;
				e.y = point.y;
				// The event data carries the dragged type's id.
				e.data = source.getId();
				// DropTargetEvent's constructor that takes a DNDEvent is not public either, so it
				// is also invoked reflectively.
				Constructor<?> event = DropTargetEvent.class.getDeclaredConstructor(dndEvent);
				event.setAccessible(true);
				listener.drop((DropTargetEvent) event.newInstance(e));
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	public void typeComboPopupPutsTheChosenNameInTheField() {
		Fixtures.type("弹根", null);
		ProductListView view = ProductListViewTest.open();
		CommodityTypeCombo combo = UI.sync(() -> UI.field(view, "commodityTypeCombo"));
		Text text = UI.sync(() -> UI.field(combo, "text"));
		// One-slot array so the lambda can store the popup; each run of open re-reads it after the
		// MouseDown on the text.
		Object[] popup = new Object[1];
		Runnable open = () -> {
			text.notifyListeners(SWT.MouseDown, new Event());
			popup[0] = UI.field(combo, "commodityTypeTree");
			TreeViewer viewer = UI.field(popup[0], "treeViewer");
			viewer.getTree().setSelection(item(viewer.getTree(), "弹根"));
		};
		// okLink and clearLink respond to a MouseDown with button 1 set, as a left click sends.
		Event left = new Event();
		left.button = 1;
		UI.run(open);
		UI.run(() -> UI.<Link>field(popup[0], "okLink").notifyListeners(SWT.MouseDown, left));
		assertEquals("弹根", UI.sync(() -> combo.getText()));
		UI.run(open);
		UI.run(() -> UI.<Link>field(popup[0], "clearLink").notifyListeners(SWT.MouseDown, left));
		assertEquals("", UI.sync(() -> combo.getText()));
		UI.run(open);
		// A double click on the tree takes the selected node, as okLink does.
		UI.run(() -> UI.<TreeViewer>field(popup[0], "treeViewer").getTree().notifyListeners(SWT.MouseDoubleClick, new Event()));
		assertEquals("弹根", UI.sync(() -> combo.getText()));
		// Leaves the shared view's combo empty after the test.
		UI.run(() -> combo.setText(""));
	}

	/**
	 * Unit names are read from column 2 of each row.
	 */
	static List<String> units(Shell dialog) {
		return UI.sync(() -> {
			List<String> names = new ArrayList<String>();
			for (TableItem item : UI.<Table>field(dialog.getData(), "table").getItems()) {
				names.add(item.getText(2));
			}
			return names;
		});
	}

	/**
	 * Checks exactly the rows whose name is listed and unchecks the rest, so with no names every
	 * row is unchecked.
	 */
	static void check(Shell dialog, String... names) {
		UI.run(() -> {
			for (TableItem item : UI.<Table>field(dialog.getData(), "table").getItems()) {
				item.setChecked(Arrays.asList(names).contains(item.getText(2)));
			}
		});
	}

	/**
	 * Submits a name through the 新增 dialog; when a refusal is expected, its text is checked and
	 * the dialog is cancelled, so the add dialog is closed either way before this returns.
	 */
	static void addUnit(Shell dialog, String name, String prompt) {
		UI.click(dialog, "新增");
		Shell add = UI.shell("新增商品单位");
		set(add, "nameTxt", name);
		UI.click(add, "提交");
		if (prompt != null) {
			assertEquals(prompt, UI.message("输入提示"));
			UI.click(add, "取消");
		}
		UI.waitClosed(add);
	}

	@Test
	public void unitsAreAddedEditedAndDeletedAndTheirNamesReused() {
		Fixtures.unit("单位甲");
		UI.command("cftcard.product.productUnit");
		Shell dialog = UI.shell("商品单位管理");
		// An empty name and the existing 单位甲 are refused; 单位乙 is accepted.
		addUnit(dialog, "", "请输入单位名称");
		addUnit(dialog, "单位甲", "单位名称重复，请重新输入");
		addUnit(dialog, "单位乙", null);
		assertTrue(units(dialog).contains("单位乙"));

		// 修改 requires exactly one checked row: checking none or two is refused.
		check(dialog);
		UI.click(dialog, "修改");
		assertEquals("请选择要修改的记录!", UI.message("修改提示"));
		check(dialog, "单位甲", "单位乙");
		UI.click(dialog, "修改");
		assertEquals("只能选择一行进行修改!", UI.message("修改提示"));
		check(dialog, "单位乙");
		UI.click(dialog, "修改");
		Shell edit = UI.shell("单位乙 -- 修改商品单位");
		set(edit, "nameTxt", "单位丙");
		UI.click(edit, "提交");
		UI.waitClosed(edit);
		assertTrue(units(dialog).contains("单位丙"));

		check(dialog, "单位丙");
		UI.click(dialog, "删除");
		assertEquals("您确认删除选择的商品单位吗？", UI.message("删除商品单位"));
		assertTrue(!units(dialog).contains("单位丙"));
		// Once 单位丙 is deleted, its name can be added again.
		addUnit(dialog, "单位丙", null);
		assertTrue(units(dialog).contains("单位丙"));
	}
}
