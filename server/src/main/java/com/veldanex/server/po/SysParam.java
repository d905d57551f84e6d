/*
 * Record for one code, name and value parameter; value is read from and written to the paramValue
 * column, and SysParamService.save sets id when it is empty.
 */
package com.veldanex.server.po;

/**
 * 系统参数
 */
public class SysParam {

	private String id;
	private String code;
	private String name;
	private String value;

	public SysParam() {
	}

	/**
	 * Leaves id null, so the first save generates one.
	 */
	public SysParam(String code, String name, String value) {
		this.code = code;
		this.name = name;
		this.value = value;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
