/*
 * Plain data object for a product, holding its text fields, its price and promotional price as
 * BigDecimal, and references to its type, unit, commission plan and discount plan. Each field is
 * reached only through a getter and setter pair that stores or returns it as is, with no checks or
 * conversion. Codes such as status and buy-by-reward are kept as strings, and number and
 * stock-like values such as num are strings too, so whoever fills the object decides their form.
 */
package com.veldanex.server.po;

import java.math.BigDecimal;

/**
 * 商品
 */
public class Commondity {

	private String id;
	private String name;
	private String firstSpell;
	private String no;
	private String commDesc;
	private CommondityType commondityType;
	private CommondityUnit commondityUnit;
	private String unitCanUsePoint;
	/**
	 * BigDecimal keeps the decimal value exact; the list view shows it with two places, e.g. 9.5
	 * as "9.50".
	 */
	private BigDecimal price;
	private BigDecimal promPrice;
	/**
	 * A primitive int, so an unset score is 0, not null.
	 */
	private int score;
	private String num;
	/**
	 * Uses the values of ComboItemList.getBuyByReward: "0" means it can be bought with points, "1"
	 * means it cannot.
	 */
	private String canByReward;
	/**
	 * Uses the values of ComboItemList.getCommidityStatus: "1" in stock, "0" out of stock.
	 */
	private String status;
	private String canCardDiscount;
	private CommissionPlan commissionPlan;
	private CommondityDiscount commondityDiscount;
	private String createTime;
	private String image;
	private String commProp;
	private String remark1;
	private String isDel;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFirstSpell() {
		return firstSpell;
	}

	public void setFirstSpell(String firstSpell) {
		this.firstSpell = firstSpell;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getCommDesc() {
		return commDesc;
	}

	public void setCommDesc(String commDesc) {
		this.commDesc = commDesc;
	}

	public CommondityType getCommondityType() {
		return commondityType;
	}

	public void setCommondityType(CommondityType commondityType) {
		this.commondityType = commondityType;
	}

	public CommondityUnit getCommondityUnit() {
		return commondityUnit;
	}

	public void setCommondityUnit(CommondityUnit commondityUnit) {
		this.commondityUnit = commondityUnit;
	}

	public String getUnitCanUsePoint() {
		return unitCanUsePoint;
	}

	public void setUnitCanUsePoint(String unitCanUsePoint) {
		this.unitCanUsePoint = unitCanUsePoint;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public BigDecimal getPromPrice() {
		return promPrice;
	}

	public void setPromPrice(BigDecimal promPrice) {
		this.promPrice = promPrice;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getCanByReward() {
		return canByReward;
	}

	public void setCanByReward(String canByReward) {
		this.canByReward = canByReward;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCanCardDiscount() {
		return canCardDiscount;
	}

	public void setCanCardDiscount(String canCardDiscount) {
		this.canCardDiscount = canCardDiscount;
	}

	public CommissionPlan getCommissionPlan() {
		return commissionPlan;
	}

	public void setCommissionPlan(CommissionPlan commissionPlan) {
		this.commissionPlan = commissionPlan;
	}

	public CommondityDiscount getCommondityDiscount() {
		return commondityDiscount;
	}

	public void setCommondityDiscount(CommondityDiscount commondityDiscount) {
		this.commondityDiscount = commondityDiscount;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getCommProp() {
		return commProp;
	}

	public void setCommProp(String commProp) {
		this.commProp = commProp;
	}

	public String getRemark1() {
		return remark1;
	}

	public void setRemark1(String remark1) {
		this.remark1 = remark1;
	}

	public String getIsDel() {
		return isDel;
	}

	public void setIsDel(String isDel) {
		this.isDel = isDel;
	}
}
