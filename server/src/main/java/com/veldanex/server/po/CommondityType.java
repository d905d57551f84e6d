/*
 * Record for one product category node; parTypeId points to the parent row and level is the depth,
 * which updateSubTypeByParType rewrites for each live descendant as parent level + 1.
 */
package com.veldanex.server.po;

/**
 * 商品分类
 */
public class CommondityType {

	private String id;
	private String name;
	private String remark;
	private String parTypeId;
	private int level;
	/**
	 * "0" marks a live row and "1" a soft-deleted one; the queries filter on these string values.
	 */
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

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getParTypeId() {
		return parTypeId;
	}

	public void setParTypeId(String parTypeId) {
		this.parTypeId = parTypeId;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getIsDel() {
		return isDel;
	}

	public void setIsDel(String isDel) {
		this.isDel = isDel;
	}
}
