/*
 * Drives ProductDialog, its property and setup dialogs, and ProductViewDialog through UI against
 * the database. It checks the prompt of each validation step in order, the stored values and the
 * list view's columns. The helpers reach widgets through the dialog object that JFace keeps as the
 * shell's data, read with UI.field. Because of that, they depend on the dialog's private field
 * names such as "nameTxt".
 */
package com.veldanex.product.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.veldanex.product.Fixtures;
import com.veldanex.product.UI;
import com.veldanex.product.view.ProductListView;
import com.veldanex.product.view.ProductListViewTest;
import com.veldanex.product.widgets.CommodityTypeCombo;
import com.veldanex.server.po.Commondity;
import com.veldanex.server.po.CommondityType;
import com.veldanex.server.service.CftProductService;
import com.veldanex.server.service.Db;

import java.awt.image.BufferedImage;
import java.io.File;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMCombo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

/**
 * The product dialog jobs: new product with its checks, properties, the setup links and ProductViewDialog.
 */
public class ProductDialogTest {

	/**
	 * Reads saved products back by name after the dialogs close.
	 */
	private final CftProductService products = Fixtures.SERVICES.getCftProductService();

	@After
	public void closeDialogs() {
		UI.closeDialogs();
	}

	static void set(Shell dialog, String field, String text) {
		// Runs on the UI thread. dialog.getData() is the JFace window, so field names the dialog's
		// private Text field.
		UI.run(() -> UI.<Text>field(dialog.getData(), field).setText(text));
	}

	static void select(Shell dialog, String combo, String label) {
		UI.run(() -> {
			CMCombo c = UI.field(dialog.getData(), combo);
			c.select(Arrays.asList(c.getItems()).indexOf(label));
			// Selection and Modify are sent by hand so the dialog's listeners react as they would
			// to a user's choice.
			c.notifyListeners(SWT.Selection, new Event());
			c.notifyListeners(SWT.Modify, new Event());
		});
	}

	/** Presses the dialog's OK button and returns the prompt it answers with. */
	static String submit(Shell dialog, String button) {
		UI.click(dialog, button);
		// Each failed check answers with a message box titled "输入提示". message waits for it,
		// returns its text and presses OK, leaving the product dialog open for the next try.
		return UI.message("输入提示");
	}

	public static Shell open(Commondity commondity) {
		// open can block until the dialog closes, so it runs through async while the test waits
		// for the "修改商品" (edit product) shell.
		UI.async(() -> new ProductDialog(new Shell(), commondity, false).open());
		return UI.shell("修改商品");
	}

	@Test
	public void newProductIsCheckedThenSavedAndListed() throws Exception {
		// Deleting every discount plan makes the new-product button first offer to create one, the
		// path this test walks.
		try (Statement st = Db.getConnection().createStatement()) {
			st.execute("DELETE FROM CFT_COMMONDITY_DISCOUNT");
		}
		CommondityType type = Fixtures.type("新类", null);
		Fixtures.unit("新单位");
		Fixtures.product("已有品", "EX1", type, "1", 0, "1", "1", "1");
		ProductListView view = ProductListViewTest.open();
		UI.click(UI.<Button>field(view, "newBtn"));

		// no discount plan yet: the dialog offers to create one first
		UI.message("创建商品打折方案");
		Shell plan = UI.shell("新增打折方案");
		set(plan, "planNameTxt", "新方案");
		set(plan, "cardValueTxt", "1");
		select(plan, "cashRuleCombo", "按比率计算");
		set(plan, "cashValueTxt", "0.5");
		UI.click(plan, "新增");

		Shell dialog = UI.shell("新增商品");
		UI.assertShown(dialog);
		// Each submit from here fixes one input and expects the next prompt. In order the checks
		// are name present, characters, duplicate name, duplicate number, category, unit, price,
		// reward choice, score, quantity, integer quantity, status, then promotion price when
		// publishing.
		assertEquals("请输入名称", submit(dialog, "新增"));
		set(dialog, "nameTxt", "a b");
		// "a b" is refused for its space with the special-character prompt.
		assertEquals("名称输入有误，不能含有特殊字符.", submit(dialog, "新增"));
		set(dialog, "nameTxt", "已有品");
		assertEquals("名称不能重复，请重新输入", submit(dialog, "新增"));
		set(dialog, "nameTxt", "新品");
		set(dialog, "noTxt", "EX1");
		assertEquals("商品编号重复，请重新输入", submit(dialog, "新增"));
		set(dialog, "noTxt", "NEW1");
		assertEquals("请选择商品分类", submit(dialog, "新增"));
		UI.run(() -> UI.<CommodityTypeCombo>field(dialog.getData(), "commodityTypeCombo").setText("新类"));
		assertEquals("请选择商品数量单位", submit(dialog, "新增"));
		select(dialog, "unitCombo", "新单位");
		set(dialog, "priceTxt", "1.234");
		// 1.234 has three decimals while the prompt allows at most two, so "10" passes next.
		assertEquals("请输入价格,价格为最多包含两位小数的数值", submit(dialog, "新增"));
		set(dialog, "priceTxt", "10");
		assertEquals("请选择商品是否可积分购买", submit(dialog, "新增"));
		select(dialog, "buyByRewardCombo", "可以");
		set(dialog, "rationTxt", "05");
		// "05" fails the integer check even though it is numeric, while "5" passes.
		assertEquals("请输入积分,积分为整数", submit(dialog, "新增"));
		set(dialog, "rationTxt", "5");
		assertEquals("请输入数量", submit(dialog, "新增"));
		set(dialog, "numTxt", "1.5");
		assertEquals("商品数量应为整数", submit(dialog, "新增"));
		// Ticking "数量可为小数" (quantity may be decimal) lets "1.5" through, while "1.555" is still
		// refused.
		UI.click(UI.button(dialog, "数量可为小数"));
		set(dialog, "numTxt", "1.555");
		assertEquals("商品数量应为整数或小数", submit(dialog, "新增"));
		set(dialog, "numTxt", "1.5");
		assertEquals("请选择商品状态", submit(dialog, "新增"));
		select(dialog, "statusCombo", "库存");
		// Ticking publish makes the promotion price required. The second click unticks it before
		// the plan is chosen.
		UI.click(UI.button(dialog, "同时发布到维欧网"));
		assertEquals("请输入促销价格", submit(dialog, "新增"));
		UI.click(UI.button(dialog, "同时发布到维欧网"));

		// the plan's cash rule (ratio 0.5) gives the promotion price, also when the price field is left
		select(dialog, "commDiscountCombo", "新方案");
		// The plan's cash rule is a ratio of 0.5, so choosing it fills in 10 × 0.5 = 5.00, shown
		// with two decimals.
		assertEquals("5.00", UI.sync(() -> UI.<Text>field(dialog.getData(), "promPriceText").getText()));
		UI.run(() -> {
			UI.<Text>field(dialog.getData(), "priceTxt").setText("12");
			// FocusOut is sent by hand because setText moves no focus. With the new price 12 the
			// ratio gives 6.00.
			UI.<Text>field(dialog.getData(), "priceTxt").notifyListeners(SWT.FocusOut, new Event());
		});
		assertEquals("6.00", UI.sync(() -> UI.<Text>field(dialog.getData(), "promPriceText").getText()));
		set(dialog, "promPriceText", "abc");
		assertEquals("促销价格应为数值", submit(dialog, "新增"));
		set(dialog, "promPriceText", "6.00");
		UI.click(dialog, "新增");
		assertEquals("新增商品 操作成功", UI.message("商品管理"));
		UI.waitClosed(dialog);

		ProductListViewTest.query(view, "新品");
		// Column 4 shows the category and column 11 the chosen plan.
		assertEquals(Arrays.asList("新类"), ProductListViewTest.column(view, 4));
		assertEquals(Arrays.asList("新方案"), ProductListViewTest.column(view, 11));
		assertEquals(Arrays.asList("不享受"), ProductListViewTest.column(view, 12));
		Commondity saved = products.getCommByName("新品", false);
		assertEquals("新单位", saved.getCommondityUnit().getName());
		assertEquals("1.5", saved.getNum());
		// "新品" is stored with first spell "xp", the pinyin initials of 新 (xin) and 品 (pin).
		assertEquals("xp", saved.getFirstSpell());
		assertNotNull(saved.getCreateTime());
	}

	@Test
	public void deletedNameIsReusedByANewProduct() {
		CommondityType type = Fixtures.type("复用类", null);
		Commondity old = Fixtures.product("复用品", "RU1", type, "3", 0, "1", "1", "1");
		// A plan has to exist, or the new-product button would first offer to create one as in the
		// test above.
		Fixtures.plan("复用方案", "0-*-1-1", "0-*-1-1");
		products.remove(old);
		ProductListView view = ProductListViewTest.open();
		UI.click(UI.<Button>field(view, "newBtn"));
		Shell dialog = UI.shell("新增商品");
		set(dialog, "nameTxt", "复用品");
		UI.run(() -> UI.<CommodityTypeCombo>field(dialog.getData(), "commodityTypeCombo").setText("复用类"));
		select(dialog, "unitCombo", old.getCommondityUnit().getName());
		set(dialog, "priceTxt", "4");
		select(dialog, "buyByRewardCombo", "不可以");
		select(dialog, "statusCombo", "缺货");
		UI.click(dialog, "新增");
		assertEquals("新增商品 操作成功", UI.message("商品管理"));
		Commondity reused = products.getCommByName("复用品", false);
		// Saving a new product under a removed product's name brings back the old record with its
		// id instead of adding another.
		assertEquals(old.getId(), reused.getId());
		// No quantity was entered, and the saved quantity is "0".
		assertEquals("0", reused.getNum());
	}

	static List<String> props(Shell dialog) {
		return UI.sync(() -> {
			List<String> rows = new ArrayList<String>();
			for (TableItem item : UI.<Table>field(dialog.getData(), "propTable").getItems()) {
				// Joins columns 1 to 3 of the property table, e.g. "0颜色红" for index 0, name 颜色 and
				// value 红.
				rows.add(item.getText(1) + item.getText(2) + item.getText(3));
			}
			return rows;
		});
	}

	static void addProp(Shell dialog, String name, String value) {
		UI.click(dialog, "新增属性");
		Shell prop = UI.shell("新增商品属性");
		set(prop, "propNameTxt", name);
		set(prop, "propValueTxt", value);
		UI.click(prop, "提交");
		UI.waitClosed(prop);
	}

	@Test
	public void propertiesAreEditedSavedAndRenumbered() {
		Commondity c = Fixtures.product("属性品", "P1", Fixtures.type("属性类", null), "3", 0, "1", "1", "1");
		Shell dialog = open(c);
		UI.click(dialog, "新增属性");
		Shell prop = UI.shell("新增商品属性");
		UI.assertShown(prop);
		// An empty form is submitted first, then one with only a name. The property dialog stays
		// open after each prompt.
		UI.click(prop, "提交");
		assertEquals("请输入属性名称", UI.message("输入提示"));
		set(prop, "propNameTxt", "颜色");
		UI.click(prop, "提交");
		assertEquals("请输入属性参数", UI.message("输入提示"));
		set(prop, "propValueTxt", "红");
		UI.click(prop, "提交");
		UI.waitClosed(prop);
		addProp(dialog, "尺寸", "大");
		UI.click(dialog, "新增属性");
		Shell again = UI.shell("新增商品属性");
		set(again, "propNameTxt", "颜色");
		set(again, "propValueTxt", "蓝");
		UI.click(again, "提交");
		// A second "颜色" is refused as a duplicate name, and cancelling leaves two rows.
		assertEquals("属性名称重复，请重新输入", UI.message("输入提示"));
		UI.click(again, "取消");
		assertEquals(Arrays.asList("0颜色红", "1尺寸大"), props(dialog));

		UI.run(() -> UI.<Table>field(dialog.getData(), "propTable").getItem(0).setChecked(true));
		UI.click(dialog, "删除属性");
		// After the checked first row is deleted, the remaining row is renumbered from 0.
		assertEquals(Arrays.asList("0尺寸大"), props(dialog));
		addProp(dialog, "重量", "1kg");
		UI.run(() -> UI.<Table>field(dialog.getData(), "propTable").getItem(0).setChecked(true));
		UI.click(dialog, "修改属性");
		// The edit dialog's title is the property name followed by " -- 修改商品属性".
		Shell edit = UI.shell("尺寸 -- 修改商品属性");
		set(edit, "propValueTxt", "小");
		UI.click(edit, "提交");
		UI.waitClosed(edit);
		UI.click(dialog, "修改");
		assertEquals("修改商品 操作成功", UI.message("商品管理"));
		UI.waitClosed(dialog);

		// Stored form: each property as index-name-value followed by "#", e.g. "0-尺寸-小#1-重量-1kg#".
		assertEquals("0-尺寸-小#1-重量-1kg#", products.getCommByName("属性品", false).getCommProp());
		Shell reopened = open(products.getCommByName("属性品", false));
		assertEquals(Arrays.asList("0尺寸小", "1重量1kg"), props(reopened));
	}

	@Test
	public void setupLinksOpenCategoryAndUnitDialogsAndReloadUnits() {
		Commondity c = Fixtures.product("链接品", "L1", Fixtures.type("链接类", null), "3", 0, "1", "1", "1");
		Shell dialog = open(c);
		List<Link> links = UI.all(dialog, Link.class);
		// The first link opens the category dialog and the second the unit manager. Both are fired
		// through async because the dialogs are modal.
		UI.async(() -> links.get(0).notifyListeners(SWT.Selection, new Event()));
		Shell category = UI.shell("商品/服务分类");
		UI.click(category, "确定");
		UI.waitClosed(category);

		UI.async(() -> links.get(1).notifyListeners(SWT.Selection, new Event()));
		Shell units = UI.shell("商品单位管理");
		UI.click(units, "新增");
		Shell unit = UI.shell("新增商品单位");
		set(unit, "nameTxt", "链接单位");
		UI.click(unit, "提交");
		UI.waitClosed(unit);
		UI.click(units, "确定");
		UI.waitClosed(units);
		// After the unit manager closes, the unit combo holds the new unit and index 0 is
		// selected.
		assertTrue(UI.sync(() -> Arrays.asList(UI.<CMCombo>field(dialog.getData(), "unitCombo").getItems()).contains("链接单位")));
		assertEquals(0, (int) UI.sync(() -> UI.<CMCombo>field(dialog.getData(), "unitCombo").getSelectionIndex()));
	}

	@Test
	public void productViewDialogShowsTheStoredImage() throws Exception {
		// The image is written under the install location's images/commondity, which the product's
		// image path below points to, and is deleted in finally.
		File dir = new File(Platform.getInstallLocation().getURL().getPath() + "images/commondity");
		dir.mkdirs();
		File file = new File(dir, "viewtest.jpg");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
		Commondity c = Fixtures.product("图看品", "IV1", Fixtures.type("图看类", null), "3", 0, "1", "1", "1");
		// Set only on the object in memory after it was saved, and the dialog reads it from c.
		c.setImage("/images/commondity/viewtest.jpg");
		c.setCommDesc(null);
		try {
			UI.async(() -> new ProductViewDialog(new Shell(), c).open());
			Shell shell = UI.shell("图看品 -- 商品详细信息");
			UI.assertShown(shell);
			Image img = UI.sync(() -> UI.field(shell.getData(), "img"));
			// The loaded image keeps the 40-pixel width written above.
			assertEquals(40, (int) UI.sync(() -> img.getImageData().width));
			assertEquals(Arrays.asList("完成"), UI.buttonBar(shell));
			UI.click(shell, "完成");
			UI.waitClosed(shell);
			// Pressing "完成" (done) closes the dialog and disposes the image it loaded.
			assertTrue(UI.sync(() -> img.isDisposed()));
		} finally {
			file.delete();
		}
	}
}
