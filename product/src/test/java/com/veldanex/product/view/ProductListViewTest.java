/*
 * Drives the product list view through its real SWT widgets. open() issues the product list
 * command and polls the workbench page until the view exists; the static helpers then fill filter
 * fields, press 查询, read table columns and tick rows, with every widget access run on the UI
 * thread through UI.run, UI.sync or UI.async. Each test creates its own types and products through
 * Fixtures and queries by a name prefix used only by that test, so rows from other tests stay out
 * of the table. The other helpers check filtering, column sorting, the check-all column,
 * modify/copy/delete, read-only viewing and the setup dialogs.
 */
package com.veldanex.product.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldanex.product.Fixtures;
import com.veldanex.product.UI;
import com.veldanex.product.view.provider.CommContentProposalProvider;
import com.veldanex.server.po.CommondityType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMCombo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

/**
 * The product list jobs, through the 商品列表 command and ProductListView.
 */
public class ProductListViewTest {

	/**
	 * Issues the command once, then looks the view up under its class name up to 100 times with
	 * UI.pause(50) between tries, and fails with an AssertionError if it never appears.
	 */
	public static ProductListView open() {
		UI.command("cftcard.product.productList");
		for (int i = 0; i < 100; i++) {
			// findView returns null until the view is open, and UI.sync hands the lambda's result
			// back to this thread.
			ProductListView view = UI.sync(() -> (ProductListView) UI.page().findView(ProductListView.class.getName()));
			if (view != null) {
				return view;
			}
			UI.pause(50);
		}
		throw new AssertionError("no product list");
	}

	/** Types the name filter and presses 查询. */
	public static void query(ProductListView view, String name) {
		// The text is set on the UI thread before the button click, so the query reads the new
		// filter value.
		UI.run(() -> UI.<Text>field(view, "queryNameTxt").setText(name));
		UI.click(UI.<Button>field(view, "queryBtn"));
	}

	/**
	 * Returns the text of cell `index` for every row, in the table's current order; index 2 is the
	 * product name, which the other helpers also match on.
	 */
	public static List<String> column(ProductListView view, int index) {
		return UI.sync(() -> {
			List<String> texts = new ArrayList<String>();
			for (TableItem item : UI.<Table>field(view, "table").getItems()) {
				texts.add(item.getText(index));
			}
			return texts;
		});
	}

	/** Ticks exactly the rows with these names. */
	public static void check(ProductListView view, String... names) {
		// A row whose name is not in `names` is unticked, so calling this with no names clears
		// every tick.
		UI.run(() -> {
			for (TableItem item : UI.<Table>field(view, "table").getItems()) {
				item.setChecked(Arrays.asList(names).contains(item.getText(2)));
			}
		});
	}

	/**
	 * Runs after every test, pass or fail, so a dialog left open by one test is not in the way of
	 * the next.
	 */
	@After
	public void closeDialogs() {
		UI.closeDialogs();
	}

	/**
	 * Three products in two types; the name filter "查询" matches all three, and each later filter
	 * is cleared before the next one is set, so each assertion tests one filter alone.
	 */
	@Test
	public void queryFiltersSortsAndChecksAll() {
		CommondityType type = Fixtures.type("查询类", null);
		CommondityType other = Fixtures.type("查询他类", null);
		Fixtures.product("查询甲", "QA001", type, "5", 10, "100", "0", "1");
		Fixtures.product("查询乙", "QB002", type, "20", 50, "0", "1", "0");
		Fixtures.product("查询丙", "QA003", other, "12", 30, "20", "0", "1");
		ProductListView view = open();
		query(view, "查询");
		assertEquals(3, column(view, 2).size());

		// The provider is built with an empty map, and the first two proposals for "QA" must be
		// the two product numbers that start with it, not QB002.
		IContentProposal[] proposals = new CommContentProposalProvider(new HashMap<String, String>()).getProposals("QA", 2);
		assertEquals(Arrays.asList("QA001", "QA003"), Arrays.asList(proposals[0].getContent(), proposals[1].getContent()));

		UI.run(() -> UI.<Text>field(view, "queryPriceStartText").setText("10"));
		query(view, "查询");
		// Prices are 5, 20 and 12, so a start price of 10 keeps 乙 and 丙; sorted() is used because
		// only the set of rows is checked here, not the table order.
		assertEquals(Arrays.asList("查询丙", "查询乙"), sorted(column(view, 2)));
		UI.run(() -> {
			UI.<Text>field(view, "queryPriceStartText").setText("");
			UI.<Text>field(view, "queryRewardStartText").setText("20");
		});
		query(view, "查询");
		assertEquals(Arrays.asList("查询丙"), column(view, 2));
		UI.run(() -> {
			UI.<Text>field(view, "queryRewardStartText").setText("");
			// Index 2 of the status combo is 缺货 with value "0" (ComboItemList.getCommidityStatus),
			// matching only 查询乙, whose last fixture argument is "0".
			UI.<CMCombo>field(view, "queryStatusCombo").select(2);
		});
		query(view, "查询");
		assertEquals(Arrays.asList("查询乙"), column(view, 2));
		UI.run(() -> {
			UI.<CMCombo>field(view, "queryStatusCombo").select(0);
			// Index 0 resets status to the empty choice; index 1 of the buy-by-reward combo is 可以
			// with value "0", held by 甲 and 丙.
			UI.<CMCombo>field(view, "queryBuyByRewardCombo").select(1);
		});
		query(view, "查询");
		assertEquals(Arrays.asList("查询丙", "查询甲"), sorted(column(view, 2)));
		UI.run(() -> {
			UI.<CMCombo>field(view, "queryBuyByRewardCombo").select(0);
			((com.veldanex.product.widgets.CommodityTypeCombo) UI.field(view, "commodityTypeCombo")).setText("查询他类");
		});
		query(view, "查询");
		assertEquals(Arrays.asList("查询丙"), column(view, 2));
		UI.run(() -> ((com.veldanex.product.widgets.CommodityTypeCombo) UI.field(view, "commodityTypeCombo")).setText(""));
		// Clearing the type filter and querying again brings all three rows back for the sort and
		// check-all steps.
		query(view, "查询");

		// The first click on the price column sorts ascending and the second descending, as the
		// two assertions after it show.
		TableColumn price = UI.sync(() -> UI.<Table>field(view, "table").getColumn(5));
		UI.async(() -> price.notifyListeners(SWT.Selection, new Event()));
		assertEquals(Arrays.asList("5.00", "12.00", "20.00"), column(view, 5));
		UI.async(() -> price.notifyListeners(SWT.Selection, new Event()));
		assertEquals(Arrays.asList("20.00", "12.00", "5.00"), column(view, 5));
		TableColumn num = UI.sync(() -> UI.<Table>field(view, "table").getColumn(7));
		UI.async(() -> num.notifyListeners(SWT.Selection, new Event()));
		assertEquals(Arrays.asList("0", "20", "100"), column(view, 7));
		UI.async(() -> num.notifyListeners(SWT.Selection, new Event()));
		assertEquals(Arrays.asList("100", "20", "0"), column(view, 7));

		// The header of the check-all column toggles every row: the first click ticks all three,
		// the second clears all three.
		TableColumn all = UI.field(view, "allCheckColumn");
		UI.async(() -> all.notifyListeners(SWT.Selection, new Event()));
		assertEquals(Arrays.asList(true, true, true), checked(view));
		UI.async(() -> all.notifyListeners(SWT.Selection, new Event()));
		assertEquals(Arrays.asList(false, false, false), checked(view));
	}

	/**
	 * Sorts a copy in natural String order, which puts 丙 before 乙 before 甲, so table order does
	 * not affect the comparison.
	 */
	private static List<String> sorted(List<String> list) {
		List<String> copy = new ArrayList<String>(list);
		copy.sort(null);
		return copy;
	}

	/**
	 * Tick states in table order, one per row.
	 */
	private static List<Boolean> checked(ProductListView view) {
		return UI.sync(() -> {
			List<Boolean> result = new ArrayList<Boolean>();
			for (TableItem item : UI.<Table>field(view, "table").getItems()) {
				result.add(item.getChecked());
			}
			return result;
		});
	}

	/**
	 * Walks the modify rules (none ticked and two ticked both warn), edits a price, copies a row
	 * under a new name and number, then deletes two ticked rows.
	 */
	@Test
	public void modifyCopyAndDeleteCheckedRows() {
		CommondityType type = Fixtures.type("改类", null);
		Fixtures.product("改甲", "M1", type, "5", 0, "3", "1", "1");
		Fixtures.product("改乙", "M2", type, "6", 0, "3", "1", "1");
		ProductListView view = open();
		query(view, "改");
		check(view);
		UI.click(UI.<Button>field(view, "modifyBtn"));
		assertEquals("请选择要修改的记录!", UI.message("修改提示"));
		check(view, "改甲", "改乙");
		UI.click(UI.<Button>field(view, "modifyBtn"));
		assertEquals("只能选择一行进行修改!", UI.message("修改提示"));

		check(view, "改甲");
		UI.click(UI.<Button>field(view, "modifyBtn"));
		// The dialog is found by title, and its fields are read by name from the shell's data
		// object.
		Shell dialog = UI.shell("修改商品");
		UI.run(() -> UI.<Text>field(dialog.getData(), "priceTxt").setText("9.5"));
		UI.click(dialog, "修改");
		assertEquals("修改商品 操作成功", UI.message("商品管理"));
		UI.waitClosed(dialog);
		// The price entered as "9.5" is shown as "9.50" in the price column once the dialog has
		// closed.
		assertTrue(column(view, 5).contains("9.50"));

		check(view, "改甲");
		UI.click(UI.<Button>field(view, "copyBtn"));
		Shell copy = UI.shell("同类商品新增");
		UI.run(() -> {
			UI.<Text>field(copy.getData(), "nameTxt").setText("改丙");
			UI.<Text>field(copy.getData(), "noTxt").setText("M3");
		});
		UI.click(copy, "新增");
		assertEquals("同类商品新增 操作成功", UI.message("商品管理"));
		query(view, "改");
		assertEquals(Arrays.asList("改丙", "改乙", "改甲"), sorted(column(view, 2)));
		// The copy is a new record: its id differs from that of the row it was made from.
		assertFalse(Fixtures.SERVICES.getCftProductService().getCommByName("改丙", false).getId()
			.equals(Fixtures.SERVICES.getCftProductService().getCommByName("改甲", false).getId()));

		check(view, "改乙", "改丙");
		UI.click(UI.<Button>field(view, "deleteBtn"));
		// The confirmation question and then the result both appear under the title 删除提示.
		assertEquals("您确认删除选择的记录吗？", UI.message("删除提示"));
		assertEquals("删除成功！", UI.message("删除提示"));
		assertEquals(Arrays.asList("改甲"), column(view, 2));
	}

	/**
	 * Opens the same product twice, once by double-clicking the selected row and once through the
	 * first context-menu item, and both times expects the read-only 查看商品 dialog.
	 */
	@Test
	public void doubleClickAndMenuOpenTheProductReadOnly() {
		Fixtures.product("看甲", "V1", Fixtures.type("看类", null), "5", 0, "3", "0", "1");
		ProductListView view = open();
		query(view, "看甲");
		Table table = UI.field(view, "table");
		UI.async(() -> {
			table.setSelection(0);
			table.notifyListeners(SWT.MouseDoubleClick, new Event());
		});
		assertReadOnly(UI.shell("查看商品"));

		List<String> items = UI.sync(() -> {
			Event right = new Event();
			// Button 3 is the right button; the MouseDown fills the table's menu, whose items are
			// read in the same UI.sync call.
			right.button = 3;
			table.notifyListeners(SWT.MouseDown, right);
			List<String> texts = new ArrayList<String>();
			for (MenuItem item : table.getMenu().getItems()) {
				texts.add(item.getText());
			}
			return texts;
		});
		assertEquals(Arrays.asList("查看", "换购", "购买"), items);
		UI.async(() -> table.getMenu().getItem(0).notifyListeners(SWT.Selection, new Event()));
		assertReadOnly(UI.shell("查看商品"));
	}

	/**
	 * Three rows with different fixture codes; each right-click must show the menu of the row
	 * under the pointer and open that row's product, not the one selected before.
	 */
	@Test
	public void rightClickOffersTheMenuOfTheRowUnderThePointer() {
		CommondityType type = Fixtures.type("右类", null);
		Fixtures.product("右甲", "R1", type, "5", 10, "5", "0", "1");
		Fixtures.product("右乙", "R2", type, "5", 10, "5", "1", "1");
		Fixtures.product("右丙", "R3", type, "5", 10, "0", "0", "0");
		ProductListView view = open();
		query(view, "右");
		Table table = UI.field(view, "table");
		String[][] expected = {{"右乙", "查看", "购买"}, {"右丙", "查看"}, {"右甲", "查看", "换购", "购买"}};
		for (String[] row : expected) {
			// GTK sends MenuDetect (display coordinates) and shows the table's menu before MouseDown
			List<String> items = UI.sync(() -> {
				Event right = new Event();
				// If no row has the name, x and y stay at 0; otherwise the point is 5 pixels
				// inside the name cell.
				for (TableItem item : table.getItems()) {
					if (item.getText(2).equals(row[0])) {
						Point point = table.toDisplay(item.getBounds(2).x + 5, item.getBounds(2).y + 5);
						right.x = point.x;
						right.y = point.y;
					}
				}
				table.notifyListeners(SWT.MenuDetect, right);
				// The row name goes first so the list can be compared directly with the expected
				// row.
				List<String> texts = new ArrayList<String>(Arrays.asList(row[0]));
				for (MenuItem item : table.getMenu().getItems()) {
					texts.add(item.getText());
				}
				return texts;
			});
			assertEquals(Arrays.asList(row), items);
			UI.async(() -> table.getMenu().getItem(0).notifyListeners(SWT.Selection, new Event()));
			Shell shell = UI.shell("查看商品");
			// The dialog's name must be the right-clicked row's, which shows the selection moved
			// to that row before 查看 was chosen.
			assertEquals(row[0], UI.sync(() -> UI.<Text>field(shell.getData(), "nameTxt").getText()));
			assertReadOnly(shell);
		}
	}

	/**
	 * A read-only dialog offers only 完成 and has its name field disabled; it is closed before
	 * returning so the next step can find a fresh dialog by title.
	 */
	private static void assertReadOnly(Shell shell) {
		assertEquals(Arrays.asList("完成"), UI.buttonBar(shell));
		assertFalse(UI.sync(() -> UI.<Text>field(shell.getData(), "nameTxt").isEnabled()));
		UI.click(shell, "完成");
		UI.waitClosed(shell);
	}

	/**
	 * Each setup button must open its dialog, which closes with 确定.
	 */
	@Test
	public void setupButtonsOpenCategoryAndUnitDialogs() {
		ProductListView view = open();
		UI.click(UI.<Button>field(view, "categorySetupBtn"));
		Shell category = UI.shell("商品/服务分类");
		UI.click(category, "确定");
		UI.waitClosed(category);
		UI.click(UI.<Button>field(view, "unitSetupBtn"));
		Shell unit = UI.shell("商品单位管理");
		UI.click(unit, "确定");
		UI.waitClosed(unit);
	}
}
