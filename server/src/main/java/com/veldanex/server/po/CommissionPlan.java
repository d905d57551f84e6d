/*
 * Plain holder of a commission plan's id and name, the pair ComboItemList shows.
 */
package com.veldanex.server.po;

/**
 * 员工提成方案
 */
public class CommissionPlan {

	private String id;
	private String planName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPlanName() {
		return planName;
	}

	public void setPlanName(String planName) {
		this.planName = planName;
	}
}
