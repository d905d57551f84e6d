/*
 * Record for one quantity unit; isDel holds "0" or "1", and the name lookup and full list in
 * CommondityUnitService only match rows with "0".
 */
package com.veldanex.server.po;

/**
 * 商品数量单位
 */
public class CommondityUnit {

	private String id;
	private String name;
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

	public String getIsDel() {
		return isDel;
	}

	public void setIsDel(String isDel) {
		this.isDel = isDel;
	}
}
