/*
 * Reads all commission plans sorted by name; each row is mapped with only id and planName.
 */
package com.veldanex.server.service;

import com.veldanex.server.po.CommissionPlan;

import java.util.List;

/**
 * 员工提成方案业务。
 */
public class CftCommissionPlanService extends CftBaseService {

	public List<CommissionPlan> findAllPlan() {
		return Db.query("SELECT * FROM CFT_COMMISSION_PLAN ORDER BY planName", Db::commissionPlan);
	}
}
