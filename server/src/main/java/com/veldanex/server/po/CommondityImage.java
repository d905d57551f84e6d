/*
 * Record linking one stored picture path to its product; Db.image fills commondity by a second
 * lookup, and saveImage reads the product's id, so commondity must be set before saving.
 */
package com.veldanex.server.po;

/**
 * 商品图片，picPath 为相对安装目录的路径
 */
public class CommondityImage {

	private String id;
	private String picPath;
	private Commondity commondity;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public Commondity getCommondity() {
		return commondity;
	}

	public void setCommondity(Commondity commondity) {
		this.commondity = commondity;
	}
}
