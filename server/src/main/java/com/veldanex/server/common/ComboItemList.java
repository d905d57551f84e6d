/*
 * Builds the ComboItem arrays behind the product screens' drop-downs. The fixed lists are built
 * fresh on every call; the others load units, types, commission plans or discount plans through
 * ServiceFactory each time they are asked for. Where a list starts with NONE, its value "" is what
 * callers treat as no choice.
 */
package com.veldanex.server.common;

import com.veldanex.server.po.CommissionPlan;
import com.veldanex.server.po.CommondityDiscount;
import com.veldanex.server.po.CommondityType;
import com.veldanex.server.po.CommondityUnit;
import com.veldanex.server.service.ServiceFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.ComboItem;

/**
 * 下拉框的选项。调用方按数组下标选择；以值为 "" 的项开头的列表表示"未选择"。
 */
public class ComboItemList {

	/**
	 * One shared instance, so every list that starts with it holds the same object at index 0.
	 */
	private static final ComboItem NONE = new ComboItem("请选择", "");

	/**
	 * 积分购买："0" 可以，"1" 不可以。
	 */
	public static ComboItem[] getBuyByReward() {
		return new ComboItem[] {NONE, new ComboItem("可以", "0"), new ComboItem("不可以", "1")};
	}

	/**
	 * 商品状态："1" 库存，"0" 缺货。
	 */
	public static ComboItem[] getCommidityStatus() {
		return new ComboItem[] {NONE, new ComboItem("库存", "1"), new ComboItem("缺货", "0")};
	}

	/**
	 * 打折方案的计算规则，值为下标 + 1。
	 */
	public static ComboItem[] getPlanType() {
		return new ComboItem[] {new ComboItem("按定额计算", "1"), new ComboItem("按比率计算", "2")};
	}

	/**
	 * 打折方案查询的计算规则。
	 */
	public static ComboItem[] getCommDiscount() {
		// The first item carries "" like NONE but reads 全部, and the later values match
		// getPlanType's.
		return new ComboItem[] {new ComboItem("全部", ""), new ComboItem("按定额计算", "1"), new ComboItem("按比率计算", "2")};
	}

	/**
	 * NONE first, then units in the order findAllUnit returns them, each valued by its id.
	 */
	public static ComboItem[] getCommondityUnit() {
		List<ComboItem> items = new ArrayList<ComboItem>();
		items.add(NONE);
		for (CommondityUnit unit : ServiceFactory.getInstance().getCommondityUnitService().findAllUnit()) {
			items.add(new ComboItem(unit.getName(), unit.getId()));
		}
		return items.toArray(new ComboItem[0]);
	}

	/**
	 * 所有未删除的商品分类。
	 */
	public static ComboItem[] getCommidtyType() {
		// No empty item here; the walk starts from the types whose parent id is "".
		List<ComboItem> items = new ArrayList<ComboItem>();
		addTypes(items, "");
		return items.toArray(new ComboItem[0]);
	}

	/**
	 * Depth-first: each type is followed at once by its subtypes, so root A with child A1 and root
	 * B gives A, A1, B, and recursion stops at a type with no children.
	 */
	private static void addTypes(List<ComboItem> items, String parTypeId) {
		for (CommondityType type : ServiceFactory.getInstance().getCommondityTypeService().getCommondityTypesByParId(parTypeId)) {
			items.add(new ComboItem(type.getName(), type.getId()));
			addTypes(items, type.getId());
		}
	}

	/**
	 * NONE first, then every plan from findAllPlan, valued by its id.
	 */
	public static ComboItem[] getCommissionPlan() {
		List<ComboItem> items = new ArrayList<ComboItem>();
		items.add(NONE);
		for (CommissionPlan plan : ServiceFactory.getInstance().getCommissionPlanService().findAllPlan()) {
			items.add(new ComboItem(plan.getPlanName(), plan.getId()));
		}
		return items.toArray(new ComboItem[0]);
	}

	/**
	 * NONE first, then the discount plans from getCommDiscountPlan, valued by their ids.
	 */
	public static ComboItem[] getCommDiscountPlan() {
		List<ComboItem> items = new ArrayList<ComboItem>();
		items.add(NONE);
		for (CommondityDiscount plan : ServiceFactory.getInstance().getProductDiscountService().getCommDiscountPlan()) {
			items.add(new ComboItem(plan.getPlanName(), plan.getId()));
		}
		return items.toArray(new ComboItem[0]);
	}
}
