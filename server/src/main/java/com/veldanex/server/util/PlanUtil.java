/*
 * Splits a "#"-separated plan string into trimmed intervals and drops blank ones, then either
 * numbers them as rows or sorts them by their start and joins them back.
 */
package com.veldanex.server.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 打折方案串 "start-end-rule-value#…" 的处理。
 */
public class PlanUtil {

	/**
	 * 每个区间一行 "序号-start-end-rule-value"，序号从 1 起。
	 */
	public static List<String> getRuleArrayByOrgStr(String plan) {
		List<String> rows = new ArrayList<String>();
		for (String interval : intervals(plan)) {
			// Numbers follow list position, e.g. "0-100-1-9#100-200-2-8" gives "1-0-100-1-9" and
			// "2-100-200-2-8".
			rows.add((rows.size() + 1) + "-" + interval);
		}
		return rows;
	}

	/**
	 * 按区间起点排序，每个区间以 "#" 结尾。
	 */
	public static String buildArraysOrderByInterval(String plan) {
		List<String> list = intervals(plan);
		// Starts are compared as numbers, so "20-…" sorts before "100-…", unlike string order; a
		// start that is not numeric throws NumberFormatException.
		list.sort(Comparator.comparing(interval -> new BigDecimal(interval.split("-")[0])));
		StringBuilder sb = new StringBuilder();
		for (String interval : list) {
			sb.append(interval).append("#");
		}
		return sb.toString();
	}

	private static List<String> intervals(String plan) {
		List<String> list = new ArrayList<String>();
		// A null plan gives no intervals.
		for (String interval : plan == null ? new String[0] : plan.split("#")) {
			if (!interval.trim().isEmpty()) {
				list.add(interval.trim());
			}
		}
		return list;
	}
}
