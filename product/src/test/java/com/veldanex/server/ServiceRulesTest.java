/*
 * Exercises the server services directly, without the UI: product list queries keyed by the filter
 * names the view uses, marking records deleted and finding them again, moving a type with its
 * subtypes, cleaning images of deleted products, discount plan strings, property strings, combo
 * lists and two utilities. Services come from ServiceFactory.getInstance(), and each test creates
 * its own data through Fixtures under names used only by that test.
 */
package com.veldanex.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.veldanex.product.Fixtures;
import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.po.Commondity;
import com.veldanex.server.po.CommondityDiscount;
import com.veldanex.server.po.CommondityImage;
import com.veldanex.server.po.CommondityType;
import com.veldanex.server.service.CftProductDiscountService;
import com.veldanex.server.service.CftProductService;
import com.veldanex.server.service.CommondityTypeService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.DealPicUtil;
import com.veldanex.server.util.PinYinUtil;
import com.veldanex.server.util.PlanUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * The rules of the shared layer that the jobs rest on.
 */
public class ServiceRulesTest {

	/**
	 * JUnit builds a new instance for each test, so these lookups run once per test.
	 */
	private final ServiceFactory factory = ServiceFactory.getInstance();
	private final CftProductService products = factory.getCftProductService();
	private final CommondityTypeService types = factory.getCommondityTypeService();
	private final CftProductDiscountService discounts = factory.getProductDiscountService();

	@SuppressWarnings("unchecked")
	private List<String> names(Map<String, String> query, String orderBy) {
		List<String> names = new java.util.ArrayList<String>();
		for (Object[] row : (List<Object[]>) products.getList(query, orderBy)) {
			names.add(((Commondity) row[0]).getName());
		}
		return names;
	}

	/**
	 * Prices are 5 and 20. An empty priceEnd sets no upper bound, so priceStart "10" keeps only
	 * 规则乙; both products share a type, so "t.name asc, c.price desc" falls back to price and puts
	 * 20 first.
	 */
	@Test
	public void productQueryReadsTheViewsKeysAndHalfOpenRanges() {
		CommondityType type = Fixtures.type("规则类", null);
		Fixtures.product("规则甲", "R1", type, "5", 10, "3", "0", "1");
		Fixtures.product("规则乙", "R2", type, "20", 50, "0", "1", "0");
		Map<String, String> query = new HashMap<String, String>();
		query.put("name", "规则");
		assertEquals(Arrays.asList("规则甲", "规则乙"), names(query, "c.price asc"));
		assertEquals(Arrays.asList("规则乙", "规则甲"), names(query, "t.name asc, c.price desc"));
		query.put("priceStart", "10");
		query.put("priceEnd", "");
		assertEquals(Arrays.asList("规则乙"), names(query, null));
		query.remove("priceStart");
		query.put("staus", "1");
		// The status key is "staus"; value "1" matches 规则甲, whose last fixture argument is "1".
		assertEquals(Arrays.asList("规则甲"), names(query, null));
		query.remove("staus");
		query.put("rewardStart", "");
		query.put("rewardEnd", "20");
		query.put("canByReward", "0");
		// An empty rewardStart with rewardEnd "20" and canByReward "0" leaves 规则甲.
		assertEquals(Arrays.asList("规则甲"), names(query, null));
		query.clear();
		query.put("no", "R2");
		query.put("commondityType", type.getId());
		assertEquals(Arrays.asList("规则乙"), names(query, null));
	}

	@Test
	public void deletingMarksRecordsWhoseNamesCanBeFoundAgain() {
		CommondityType type = Fixtures.type("删类", null);
		CommondityType child = Fixtures.type("删子类", type);
		Commondity product = Fixtures.product("删子品", "D1", child, "1", 0, "1", "1", "1");
		Commondity other = Fixtures.product("删他品", "D2", Fixtures.type("留类", null), "1", 0, "1", "1", "1");
		products.remove(other);
		assertNull(products.getCommByName("删他品", false));
		assertEquals(other.getId(), products.getCommByName("删他品", true).getId());

		assertEquals(1, products.getCommCountByTypeId(new String[] {type.getId(), child.getId()}));
		types.deleteTypeInArray(new String[] {type.getId()});
		assertNull(types.getCommondityTypeByName("删子类"));
		assertEquals(child.getId(), types.getTypeByName("删子类", true).getId());
		assertEquals(product.getId(), products.getCommByName("删子品", true).getId());
		assertEquals(0, products.getCommCountByTypeId(new String[] {type.getId(), child.getId()}));
	}

	@Test
	public void movedTypeTakesItsSubtreeLevelsAlong() {
		CommondityType root = Fixtures.type("移根", null);
		CommondityType moved = Fixtures.type("移动", null);
		CommondityType sub = Fixtures.type("移动子", moved);
		moved.setParTypeId(root.getId());
		moved.setLevel(2);
		types.saveCommondityType(moved);
		types.updateSubTypeByParType(moved);
		assertEquals(3, types.getTypeById(sub.getId()).getLevel());
		assertEquals(root.getId(), types.getParTypeByType(moved).getId());
	}

	@Test
	public void cleanerRemovesImagesOfDeletedProducts() {
		Commondity kept = Fixtures.product("图留", "I1", Fixtures.type("图类", null), "1", 0, "1", "1", "1");
		Commondity gone = Fixtures.product("图删", "I2", kept.getCommondityType(), "1", 0, "1", "1", "1");
		for (Commondity c : new Commondity[] {kept, gone}) {
			CommondityImage image = new CommondityImage();
			image.setCommondity(c);
			image.setPicPath("/images/commondity/" + c.getNo() + ".jpg");
			products.saveImage(image);
		}
		products.remove(gone);
		factory.getDataCleaner().cleanFKS("CFT_COMMONDITY");
		assertEquals(1, products.findImagesByCommodity(kept).size());
		assertEquals(0, products.findImagesByCommodity(gone).size());
	}

	@Test
	public void discountPlanAppliesTheIntervalHoldingThePrice() {
		assertSame(factory.getCftDiscountPlanService(), factory.getProductDiscountService());
		assertEquals("7.00", discounts.getDiscountValueByCommDiscount("0-*-1-3", "10"));
		assertEquals("9.50", discounts.getDiscountValueByCommDiscount("0-*-2-0.95", "10"));
		String plan = "0-100-1-5#100-*-2-0.9#";
		assertEquals("45.00", discounts.getDiscountValueByCommDiscount(plan, "50"));
		assertEquals("135.00", discounts.getDiscountValueByCommDiscount(plan, "150"));
		assertEquals("12.00", discounts.getDiscountValueByCommDiscount("20-*-1-5", "12"));
	}

	@Test
	public void discountQueryFiltersByNameAndRules() {
		Fixtures.plan("筛定额", "0-*-1-2", "0-*-2-0.9");
		Fixtures.plan("筛比率", "0-*-2-0.8", "0-*-1-3");
		CommondityDiscount example = new CommondityDiscount();
		example.setPlanName("筛");
		assertEquals(2, discounts.getList(example, "planName").size());
		example.setCardPlan("2");
		assertEquals("筛比率", ((CommondityDiscount) discounts.getList(example, null).get(0)).getPlanName());
		example.setCashPlan("2");
		assertTrue(discounts.getList(example, null).isEmpty());
	}

	@Test
	public void propertiesStringRoundTrips() {
		List<String[]> props = products.getListByString("0-颜色-红#1-尺寸-大-号#");
		assertArrayEquals(new String[] {"0", "颜色", "红"}, props.get(0));
		assertArrayEquals(new String[] {"1", "尺寸", "大-号"}, props.get(1));
		assertTrue(products.getListByString("").isEmpty());
	}

	@Test
	public void comboListsStartWithAnEmptyChoiceWhereCallersTestForIt() {
		assertEquals("", ComboItemList.getCommondityUnit()[0].getValue());
		assertEquals("", ComboItemList.getCommDiscountPlan()[0].getValue());
		assertEquals("", ComboItemList.getCommissionPlan()[0].getValue());
		assertEquals("", ComboItemList.getCommDiscount()[0].getValue());
		assertEquals("1", ComboItemList.getPlanType()[0].getValue());
		assertEquals("2", ComboItemList.getPlanType()[1].getValue());
	}

	@Test
	public void planStringsAreSortedAndNumbered() {
		assertEquals("0-100-1-5#100-*-2-0.9#", PlanUtil.buildArraysOrderByInterval("100-*-2-0.9#0-100-1-5#"));
		assertEquals(Arrays.asList("1-0-100-1-5", "2-100-*-2-0.9"), PlanUtil.getRuleArrayByOrgStr("0-100-1-5#100-*-2-0.9#"));
	}

	@Test
	public void utilities() throws Exception {
		assertEquals("kl2", PinYinUtil.cn2FirstSpell("可乐2"));
		File file = File.createTempFile("square", ".jpg");
		ImageIO.write(new BufferedImage(40, 10, BufferedImage.TYPE_INT_RGB), "jpg", file);
		DealPicUtil.createSquareImg(file.getPath(), file.getPath(), 400);
		BufferedImage square = ImageIO.read(file);
		assertNotNull(square);
		assertEquals(400, square.getWidth());
		assertEquals(400, square.getHeight());
		file.delete();
	}
}
