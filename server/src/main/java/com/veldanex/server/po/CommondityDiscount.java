/*
 * Plain record of one discount plan, holding a card plan string and a cash plan string that
 * CftProductDiscountService parses; equality and hash depend only on id.
 */
package com.veldanex.server.po;

/**
 * 商品打折方案；方案串为 start-end-rule-value#…
 */
public class CommondityDiscount {

	private String id;
	private String planName;
	private String cardPlan;
	private String cashPlan;
	private String createDate;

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

	public String getCardPlan() {
		return cardPlan;
	}

	public void setCardPlan(String cardPlan) {
		this.cardPlan = cardPlan;
	}

	public String getCashPlan() {
		return cashPlan;
	}

	public void setCashPlan(String cashPlan) {
		this.cashPlan = cashPlan;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	/**
	 * 按 id 判等：列表重新加载后 indexOf 仍能找到同一方案。
	 */
	@Override
	public boolean equals(Object o) {
		// A plan whose id is still null equals nothing, not even itself, so an unsaved plan is
		// never found by indexOf.
		return o instanceof CommondityDiscount && id != null && id.equals(((CommondityDiscount) o).id);
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, which stays consistent with equals because equals compares id
		// alone.
		return id == null ? 0 : id.hashCode();
	}
}
