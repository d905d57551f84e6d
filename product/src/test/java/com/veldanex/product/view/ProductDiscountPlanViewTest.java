/*
 * Works the discount plan view and its dialog through the running workbench. A command opens the
 * view, and a name query with card and cash rule filters fills the table, which a column header
 * sorts. The new, modify, view and delete actions are checked against their prompts and the saved
 * rows. Helpers read private fields of the view and dialogs through UI, compare rows as
 * pipe-joined columns 2 to 7, and check rows by plan name.
 */
package com.veldanex.product.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldanex.product.Fixtures;
import com.veldanex.product.UI;
import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.po.Commondity;
import com.veldanex.server.po.CommondityDiscount;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMCombo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.CMViewPart;
import org.junit.After;
import org.junit.Test;

/**
 * The discount plan jobs, through the 商品打折方案 command, ProductDiscountPlanView and ProductDiscountDialog.
 */
public class ProductDiscountPlanViewTest {

	/**
	 * The view may not be found right after the command, so the active page is polled every 50 ms,
	 * up to 100 times (about five seconds), before the test fails.
	 */
	static ProductDiscountPlanView open() {
		UI.command("cftcard.product.productDiscount");
		for (int i = 0; i < 100; i++) {
			ProductDiscountPlanView view = UI.sync(
				() -> (ProductDiscountPlanView) UI.page().findView(ProductDiscountPlanView.class.getName()));
			if (view != null) {
				return view;
			}
			UI.pause(50);
		}
		throw new AssertionError("no discount plan view");
	}

	/**
	 * The rule combos are left as they are, so a filter selected earlier still applies to this
	 * query.
	 */
	static void query(ProductDiscountPlanView view, String name) {
		UI.run(() -> UI.<Text>field(view, "queryNameTxt").setText(name));
		UI.click(UI.<Button>field(view, "queryBtn"));
	}

	/**
	 * Each row joins columns 2 to 7 with |: plan name, card rule and value, cash rule and value,
	 * and a date, for example 查方案乙|按定额计算|2|按比率计算|0.9|...
	 */
	static List<String> rows(ProductDiscountPlanView view) {
		return UI.sync(() -> {
			List<String> rows = new ArrayList<String>();
			for (TableItem item : UI.<Table>field(view, "table").getItems()) {
				rows.add(item.getText(2) + "|" + item.getText(3) + "|" + item.getText(4) + "|" + item.getText(5) + "|"
					+ item.getText(6) + "|" + item.getText(7));
			}
			return rows;
		});
	}

	/**
	 * Checks the rows whose plan name in column 2 is listed and unchecks all the others.
	 */
	static void check(ProductDiscountPlanView view, String... names) {
		UI.run(() -> {
			for (TableItem item : UI.<Table>field(view, "table").getItems()) {
				item.setChecked(Arrays.asList(names).contains(item.getText(2)));
			}
		});
	}

	static void set(Shell shell, String field, String text) {
		UI.run(() -> UI.<Text>field(shell.getData(), field).setText(text));
	}

	/**
	 * select alone sends no event, so a Selection event follows to let the dialog react, for
	 * instance by relabelling the value field.
	 */
	static void rule(Shell shell, String combo, int index) {
		UI.run(() -> {
			CMCombo c = UI.field(shell.getData(), combo);
			c.select(index);
			c.notifyListeners(SWT.Selection, new Event());
		});
	}

	@After
	public void closeDialogs() {
		UI.closeDialogs();
	}

	@Test
	public void queryByNameAndRulesAndSort() throws Exception {
		// The third part of each rule string selects the rule shown in the row and the fourth part
		// gives its value: 0-*-1-2 appears as 按定额计算|2 and 0-*-2-0.9 as 按比率计算|0.9.
		Fixtures.plan("查方案乙", "0-*-1-2", "0-*-2-0.9");
		Fixtures.plan("查方案甲", "0-*-2-0.8", "0-*-1-3");
		ProductDiscountPlanView view = open();
		query(view, "查方案");
		assertEquals(2, rows(view).size());
		TableColumn name = UI.sync(() -> UI.<Table>field(view, "table").getColumn(2));
		// The first click on the name header puts 查方案乙 first, and a second click reverses the
		// order.
		UI.async(() -> name.notifyListeners(SWT.Selection, new Event()));
		assertEquals(Arrays.asList("查方案乙|按定额计算|2|按比率计算|0.9|2026-01-01", "查方案甲|按比率计算|0.8|按定额计算|3|2026-01-01"),
			rows(view));
		UI.async(() -> name.notifyListeners(SWT.Selection, new Event()));
		assertTrue(rows(view).get(0).startsWith("查方案甲"));
		// Card rule index 2 keeps only 查方案甲, whose card rule is 按比率计算; adding cash rule index 2
		// excludes it as well, since its cash rule is 按定额计算.
		UI.run(() -> UI.<CMCombo>field(view, "queryCardRuleCombo").select(2));
		query(view, "查方案");
		assertEquals(1, rows(view).size());
		assertTrue(rows(view).get(0).startsWith("查方案甲"));
		UI.run(() -> UI.<CMCombo>field(view, "queryCashRuleCombo").select(2));
		query(view, "查方案");
		assertEquals(0, rows(view).size());
		// Both filters go back to index 0 so that the read-only show lists both plans again.
		UI.run(() -> {
			UI.<CMCombo>field(view, "queryCardRuleCombo").select(0);
			UI.<CMCombo>field(view, "queryCashRuleCombo").select(0);
		});

		// shown read-only, the view still queries
		Field readOnly = CMViewPart.class.getDeclaredField("readOnlyFlag");
		// readOnlyFlag is private in CMViewPart; it is set only around show() and reset in finally
		// so the view stays editable for the other tests.
		readOnly.setAccessible(true);
		UI.sync(() -> {
			readOnly.set(view, true);
			try {
				view.show();
			} finally {
				readOnly.set(view, false);
			}
			return null;
		});
		assertEquals(2, rows(view).size());
	}

	@Test
	public void newPlanIsCheckedSavedEditedAndViewed() {
		ProductDiscountPlanView view = open();
		UI.click(UI.<Button>field(view, "newBtn"));
		Shell dialog = UI.shell("新增打折方案");
		// A new plan starts with haveActivated set.
		assertTrue(UI.sync(() -> UI.<Boolean>field(dialog.getData(), "haveActivated")));
		UI.click(dialog, "新增");
		assertEquals("请输入方案名", UI.message("输入提示"));
		set(dialog, "planNameTxt", "新打折");
		set(dialog, "cardValueTxt", "1.5");
		// Validation checks one field at a time: the name first, then the card value, then the
		// cash value. Each value's form depends on its rule: 定额 needs a whole number, and 比率 needs
		// a value from 0 to 1 with at most two decimals. So 1.5 is refused under both rules, while
		// 1 is accepted as a ratio.
		UI.click(dialog, "新增");
		assertEquals("请输入卡消费打折定额，必须为整数", UI.message("输入提示"));
		// Switching the card rule to index 1 relabels the value field to 比率值.
		rule(dialog, "cardRuleCombo", 1);
		assertEquals("比率值", UI.sync(() -> UI.<org.eclipse.swt.custom.CLabel>field(dialog.getData(), "cardValueLabel").getText()));
		UI.click(dialog, "新增");
		assertEquals("请输入卡消费打折比例，打折比率为0-1之间的数值(最多两位小数)，1为不打折", UI.message("输入提示"));
		set(dialog, "cardValueTxt", "0.85");
		set(dialog, "cashValueTxt", "0.5");
		UI.click(dialog, "新增");
		assertEquals("请输入现金消费打折定额，必须为整数", UI.message("输入提示"));
		rule(dialog, "cashRuleCombo", 1);
		set(dialog, "cashValueTxt", "1.5");
		UI.click(dialog, "新增");
		assertEquals("请输入现金消费打折比例，打折比率为0-1之间的数值(最多两位小数)，1为不打折", UI.message("输入提示"));
		set(dialog, "cashValueTxt", "1");
		UI.click(dialog, "新增");
		UI.waitClosed(dialog);
		// The plan's date column is expected to show today in yyyy-MM-dd.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		query(view, "新打折");
		assertEquals(Arrays.asList("新打折|按比率计算|0.85|按比率计算|1|" + today), rows(view));
		// The saved plan must also be offered in the shared combo list of discount plans.
		boolean offered = false;
		for (org.eclipse.swt.widgets.ComboItem item : ComboItemList.getCommDiscountPlan()) {
			offered |= item.getLabel().equals("新打折");
		}
		assertTrue(offered);

		check(view, "新打折");
		UI.click(UI.<Button>field(view, "modifyBtn"));
		Shell edit = UI.shell("新打折 -- 修改打折方案");
		UI.assertShown(edit);
		// The edit dialog is filled in with the saved card value.
		assertEquals("0.85", UI.sync(() -> UI.<Text>field(edit.getData(), "cardValueTxt").getText()));
		// Cash rule index 0 is 按定额计算, so 2 is accepted as a whole number.
		rule(edit, "cashRuleCombo", 0);
		set(edit, "cashValueTxt", "2");
		UI.click(edit, "修改");
		UI.waitClosed(edit);
		assertEquals(Arrays.asList("新打折|按比率计算|0.85|按定额计算|2|" + today), rows(view));

		Table table = UI.field(view, "table");
		// A double click on the selected row opens a view-only dialog whose only button is 完成; the
		// first entry of the table's menu then opens the same dialog.
		UI.async(() -> {
			table.setSelection(0);
			table.notifyListeners(SWT.MouseDoubleClick, new Event());
		});
		Shell shown = UI.shell("新打折 -- 查看打折方案");
		assertEquals(Arrays.asList("完成"), UI.buttonBar(shown));
		UI.click(shown, "完成");
		UI.waitClosed(shown);
		UI.async(() -> table.getMenu().getItem(0).notifyListeners(SWT.Selection, new Event()));
		UI.click(UI.shell("新打折 -- 查看打折方案"), "完成");
	}

	@Test
	public void planUsedByAProductIsNotDeleted() {
		// Only 删方案用 is attached to a product, saved through the product service.
		CommondityDiscount used = Fixtures.plan("删方案用", "0-*-1-1", "0-*-1-1");
		Fixtures.plan("删方案空", "0-*-1-1", "0-*-1-1");
		Commondity product = Fixtures.product("用方案品", "DP1", Fixtures.type("方案类", null), "10", 0, "1", "1", "1");
		product.setCommondityDiscount(used);
		Fixtures.SERVICES.getCftProductService().saveOrUpdate(product);
		ProductDiscountPlanView view = open();
		query(view, "删方案");
		check(view, "删方案用");
		UI.click(UI.<Button>field(view, "deleteBtn"));
		// The first 删除提示 message is taken without checking its text; the second must be the
		// refusal for a plan in use.
		UI.message("删除提示");
		assertEquals("该商品打折方案已被商品使用，不能删除！", UI.message("删除提示"));
		check(view, "删方案空");
		UI.click(UI.<Button>field(view, "deleteBtn"));
		// Here a single message follows, and the unused plan is gone afterwards, so 删方案用 is the
		// only row left.
		UI.message("删除提示");
		query(view, "删方案");
		assertEquals(1, rows(view).size());
		assertTrue(rows(view).get(0).startsWith("删方案用"));
	}
}
