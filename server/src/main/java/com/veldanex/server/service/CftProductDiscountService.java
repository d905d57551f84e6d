/*
 * Stores discount plans and applies them to prices. Plans are saved by a MERGE keyed on id and
 * listed with a SQL name filter plus a rule filter done in Java. A price is evaluated by walking
 * the '#'-separated intervals in order until the first one that contains it.
 */
package com.veldanex.server.service;

import com.veldanex.server.po.CommondityDiscount;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品打折方案业务。方案串为 "start-end-rule-value#…"：价格落在 [start, end] 区间（end 为 * 表示不限）时按
 * rule 计算，1 为 价格 - value，2 为 价格 × value。
 */
public class CftProductDiscountService extends CftBaseService {

	public List<CommondityDiscount> getCommDiscountPlan() {
		return Db.query("SELECT * FROM CFT_COMMONDITY_DISCOUNT ORDER BY createDate, planName", Db::discount);
	}

	public void saveDiscountPlan(CommondityDiscount discount) {
		// A null or empty id means a new plan; the generated id is written back into the object,
		// so the caller sees it after saving.
		if (discount.getId() == null || discount.getId().isEmpty()) {
			discount.setId(Db.newId());
		}
		Db.update("MERGE INTO CFT_COMMONDITY_DISCOUNT (id, planName, cardPlan, cashPlan, createDate) KEY(id) VALUES (?, ?, ?, ?, ?)",
			discount.getId(), discount.getPlanName(), discount.getCardPlan(), discount.getCashPlan(),
			discount.getCreateDate());
	}

	/**
	 * 打折方案列表：query 为 ProductDiscountPlanView.initQuery 填的 CommondityDiscount，其 planName 按包含匹配，
	 * cardPlan/cashPlan 为计算规则（"1" 或 "2"）。
	 */
	@Override
	public List<?> getList(Object query, String orderBy) {
		// A null query becomes an all-null example, so every plan passes both the name and the
		// rule filters.
		CommondityDiscount example = query == null ? new CommondityDiscount() : (CommondityDiscount) query;
		String name = example.getPlanName() == null ? "" : example.getPlanName();
		List<CommondityDiscount> result = new ArrayList<CommondityDiscount>();
		for (CommondityDiscount d : Db.query("SELECT * FROM CFT_COMMONDITY_DISCOUNT WHERE planName LIKE ? ORDER BY "
			+ (orderBy == null ? "createDate DESC" : orderBy), Db::discount, "%" + name + "%")) {
			// Rule filtering runs after the SQL because the rule sits inside the plan string, in
			// the third field of each interval.
			if (hasRule(d.getCardPlan(), example.getCardPlan()) && hasRule(d.getCashPlan(), example.getCashPlan())) {
				result.add(d);
			}
		}
		return result;
	}

	/**
	 * True when rule is empty, or when any interval has at least three fields and its third equals
	 * rule; a null plan has no intervals, so it matches only an empty rule.
	 */
	private static boolean hasRule(String plan, String rule) {
		if (rule == null || rule.isEmpty()) {
			return true;
		}
		for (String interval : plan == null ? new String[0] : plan.split("#")) {
			String[] fields = interval.split("-");
			if (fields.length > 2 && rule.equals(fields[2])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 按方案串计算价格打折后的值，保留两位小数；价格不在任何区间时返回原价。
	 */
	public String getDiscountValueByCommDiscount(String plan, String price) {
		BigDecimal value = new BigDecimal(price);
		for (String interval : plan == null ? new String[0] : plan.split("#")) {
			String[] fields = interval.split("-");
			// Skips intervals with fewer than four fields and those whose bounds exclude the
			// price; both ends are inclusive.
			if (fields.length < 4 || value.compareTo(new BigDecimal(fields[0])) < 0
				|| !"*".equals(fields[1]) && value.compareTo(new BigDecimal(fields[1])) > 0) {
				continue;
			}
			// Example: plan "0-100-2-0.9#100-*-1-10" with price 120 skips the first interval and
			// gives 120 - 10 = 110.00; price 50 gives 50 × 0.9 = 45.00. Any rule other than "1"
			// multiplies.
			value = "1".equals(fields[2]) ? value.subtract(new BigDecimal(fields[3]))
				: value.multiply(new BigDecimal(fields[3]));
			// Only the first matching interval applies, so overlapping intervals are settled by
			// their order in the string.
			break;
		}
		return value.setScale(2, RoundingMode.HALF_UP).toString();
	}
}
