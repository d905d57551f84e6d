/*
 * Tests the jobs that reach other bundles. Publishing products to the web shop is checked through
 * the list's sync column and the outbox file under the install location. The list's context-menu
 * entries must open the sales bundle's reward dialog and sale view for the selected product. Each
 * test makes its own product, drives the list view or product dialog through UI, and closes any
 * leftover dialogs afterwards.
 */
package com.veldanex.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.veldanex.product.dialog.ProductDialogTest;
import com.veldanex.product.view.ProductListView;
import com.veldanex.product.view.ProductListViewTest;
import com.veldanex.server.po.Commondity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IViewPart;
import org.junit.After;
import org.junit.Test;
import org.osgi.framework.Bundle;

/**
 * The jobs that go through the stand-ins for the web shop (cftcard.webapp) and sales (cftcard.transcation) bundles.
 */
public class StandInBundlesTest {

	/**
	 * Resolved once when the class loads. outbox() reads it as UTF-8 and returns an empty string
	 * while no file exists, so the contains checks then fail.
	 */
	private static final File OUTBOX = new File(Platform.getInstallLocation().getURL().getPath() + "webapp/outbox.txt");

	@After
	public void closeDialogs() {
		UI.closeDialogs();
	}

	static String outbox() throws Exception {
		return OUTBOX.exists() ? new String(Files.readAllBytes(OUTBOX.toPath()), StandardCharsets.UTF_8) : "";
	}

	@Test
	public void publishingCheckedProductsRecordsTheSyncTime() throws Exception {
		Fixtures.product("发布甲", "PB1", Fixtures.type("发布类", null), "8", 0, "2", "1", "1");
		ProductListView view = ProductListViewTest.open();
		ProductListViewTest.query(view, "发布甲");
		// Column 14 holds the sync state, and before publishing the single matching row shows
		// "未同步" (not synchronized).
		assertEquals(Arrays.asList("未同步"), ProductListViewTest.column(view, 14));
		ProductListViewTest.check(view, "发布甲");
		UI.click(UI.<Button>field(view, "publishBtn"));
		Shell dialog = UI.shell("商品发布");
		assertTrue(UI.all(dialog, Label.class).stream().anyMatch(l -> UI.sync(() -> l.getText()).equals("确认发布以下1个商品？")));
		UI.click(dialog, "发布");
		UI.waitClosed(dialog);
		// Any value other than "未同步" passes; its exact content is not checked.
		assertNotEquals("未同步", ProductListViewTest.column(view, 14).get(0));
		// Only the product number and name between tabs are checked, so the other fields around
		// them can change freely.
		assertTrue(outbox().contains("\tPB1\t发布甲\t"));
	}

	@Test
	public void savingWithPublishTickedPublishesTheProduct() throws Exception {
		Commondity c = Fixtures.product("发布乙", "PB2", Fixtures.type("发布乙类", null), "8", 0, "2", "1", "1");
		Shell dialog = ProductDialogTest.open(c);
		UI.click(UI.button(dialog, "同时发布到维欧网"));
		UI.click(dialog, "修改");
		assertEquals("商品新增成功并发布到维欧网.", UI.message("提示"));
		assertEquals("修改商品 操作成功", UI.message("商品管理"));
		assertNotNull(Fixtures.SERVICES.getCftProductService().getCommByName("发布乙", false).getRemark1());
		assertTrue(outbox().contains("\tPB2\t发布乙\t"));
	}

	@Test
	public void inactiveWebappBundleStillOpensTheProductAndPublishDialogs() throws Exception {
		Commondity c = Fixtures.product("发布丙", "PB3", Fixtures.type("发布丙类", null), "8", 0, "2", "1", "1");
		Bundle webapp = Platform.getBundle("cftcard.webapp");
		// A stopped bundle's getBundleContext returns null, so Activator.getSynchService returns
		// null. Both dialogs must still open, and publishing must end in a prompt while the row
		// stays unsynchronized.
		webapp.stop();
		try {
			ProductDialogTest.open(c);
			UI.closeDialogs();
			ProductListView view = ProductListViewTest.open();
			ProductListViewTest.query(view, "发布丙");
			ProductListViewTest.check(view, "发布丙");
			UI.click(UI.<Button>field(view, "publishBtn"));
			Shell dialog = UI.shell("商品发布");
			UI.click(dialog, "发布");
			// The prompt text is not checked. message presses its default button so the publish
			// dialog can close.
			UI.message("发布商品提示");
			UI.waitClosed(dialog);
			assertEquals(Arrays.asList("未同步"), ProductListViewTest.column(view, 14));
		} finally {
			// In finally so the webapp bundle is running again for later tests even when an assert
			// fails.
			webapp.start();
		}
	}

	/**
	 * Selects the first row, sends the table a MouseDown with button 3 as a right click would,
	 * then fires the first menu entry whose text matches. It fails if no entry matches.
	 */
	static void menu(ProductListView view, String entry) {
		Table table = UI.field(view, "table");
		UI.run(() -> {
			table.setSelection(0);
			Event right = new Event();
			right.button = 3;
			table.notifyListeners(SWT.MouseDown, right);
		});
		for (MenuItem item : UI.sync(() -> table.getMenu().getItems())) {
			if (entry.equals(UI.sync(() -> item.getText()))) {
				// Sent through async because the entry may open a modal dialog, which would block
				// a syncExec until that dialog closed.
				UI.async(() -> item.notifyListeners(SWT.Selection, new Event()));
				return;
			}
		}
		throw new AssertionError("no menu entry " + entry);
	}

	@Test
	public void menuEntriesOpenTheSalesStandInsWithTheProduct() {
		Fixtures.product("卖甲", "SL1", Fixtures.type("卖类", null), "7.5", 40, "3", "0", "1");
		ProductListView view = ProductListViewTest.open();
		ProductListViewTest.query(view, "卖甲");
		menu(view, "换购");
		Shell rewards = UI.shell("换购");
		List<String> labels = new ArrayList<String>();
		for (Label label : UI.all(rewards, Label.class)) {
			labels.add(UI.sync(() -> label.getText()));
		}
		// The reward dialog must show the product name and its score, 40 as passed to
		// Fixtures.product.
		assertTrue(labels.toString(), labels.containsAll(Arrays.asList("商品: 卖甲", "换购积分: 40")));
		UI.click(rewards, "确定");
		UI.waitClosed(rewards);

		menu(view, "购买");
		IViewPart sale = null;
		// Polls up to 100 times at 50 ms, about five seconds, for the sale view to appear on the
		// active page.
		for (int i = 0; i < 100 && sale == null; i++) {
			UI.pause(50);
			sale = UI.sync(() -> UI.page().findView("com.veldanex.transaction.view.SaleView"));
		}
		IViewPart saleView = sale;
		List<String> rows = UI.sync(() -> {
			List<String> texts = new ArrayList<String>();
			for (TableItem item : UI.<TableViewer>field(saleView, "viewer").getTable().getItems()) {
				texts.add(item.getText(0) + " " + item.getText(2));
			}
			return texts;
		});
		// The fixture price "7.5" appears with two decimals as 7.50 in the third column, and with
		// one row the total equals it.
		assertEquals(Arrays.asList("卖甲 7.50"), rows);
		assertEquals("合计: 7.50", UI.sync(() -> UI.<Label>field(saleView, "totalLabel").getText()));
	}
}
