/*
 * Record for one function; Db.function fills index from the functionIndex column, and
 * CftOperatorService uses that index as the map key.
 */
package com.veldanex.server.po;

/**
 * 功能，index 为功能序号
 */
public class Function {

	private String id;
	private int index;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
