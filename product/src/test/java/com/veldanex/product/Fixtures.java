/*
 * Writes test rows straight through ServiceFactory's services and returns the saved objects, so
 * tests can build categories, units, discount plans and products without opening dialogs. Each
 * call saves at once. product also saves a new unit of its own, so a product row always comes with
 * a unit row.
 */
package com.veldanex.product;

import com.veldanex.server.po.Commondity;
import com.veldanex.server.po.CommondityDiscount;
import com.veldanex.server.po.CommondityType;
import com.veldanex.server.po.CommondityUnit;
import com.veldanex.server.service.ServiceFactory;

import java.math.BigDecimal;

/**
 * Test data written through the shared layer's services.
 */
public class Fixtures {

	public static final ServiceFactory SERVICES = ServiceFactory.getInstance();

	public static CommondityType type(String name, CommondityType parent) {
		CommondityType type = new CommondityType();
		type.setName(name);
		type.setRemark(name);
		type.setIsDel("0");
		// A root type (parent null) is saved at level 1. A child takes its parent's id and the
		// parent's level plus one, so a child of a level-1 root is level 2.
		type.setParTypeId(parent == null ? "" : parent.getId());
		type.setLevel(parent == null ? 1 : parent.getLevel() + 1);
		SERVICES.getCommondityTypeService().saveCommondityType(type);
		return type;
	}

	public static CommondityUnit unit(String name) {
		CommondityUnit unit = new CommondityUnit();
		unit.setName(name);
		unit.setIsDel("0");
		SERVICES.getCommondityUnitService().saveOrUpdateCommondityUnit(unit);
		return unit;
	}

	/** A plan with one interval for all prices: card and cash plan strings as ProductDiscountDialog writes them. */
	public static CommondityDiscount plan(String name, String cardPlan, String cashPlan) {
		CommondityDiscount plan = new CommondityDiscount();
		plan.setPlanName(name);
		plan.setCardPlan(cardPlan);
		plan.setCashPlan(cashPlan);
		plan.setCreateDate("2026-01-01");
		SERVICES.getProductDiscountService().saveDiscountPlan(plan);
		return plan;
	}

	public static Commondity product(String name, String no, CommondityType type, String price, int score, String num,
		String canByReward, String status) {
		Commondity c = new Commondity();
		c.setName(name);
		c.setNo(no);
		c.setCommDesc("");
		c.setCommondityType(type);
		// Each call saves a new unit named "个" followed by the product name, e.g. "个发布甲" for the
		// product 发布甲.
		c.setCommondityUnit(unit("个" + name));
		c.setUnitCanUsePoint("0");
		// The price string is parsed as BigDecimal, so "7.5" keeps its exact decimal value, and
		// the promotion price starts equal to it.
		c.setPrice(new BigDecimal(price));
		c.setPromPrice(new BigDecimal(price));
		c.setScore(score);
		c.setNum(num);
		c.setCanByReward(canByReward);
		c.setStatus(status);
		c.setCanCardDiscount("1");
		c.setCreateTime("2026-01-01 00:00:00");
		c.setCommProp("");
		c.setIsDel("0");
		SERVICES.getCftProductService().saveOrUpdate(c);
		return c;
	}
}
