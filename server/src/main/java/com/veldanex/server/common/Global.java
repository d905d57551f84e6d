/*
 * Keeps the logged-in operator in one shared instance; it is null until setCurrentOperator is
 * called.
 */
package com.veldanex.server.common;

import com.veldanex.server.po.Operator;

/**
 * 全局信息：当前登录的操作员。
 */
public class Global {

	private static final Global INSTANCE = new Global();

	private Operator currentOperator;

	public static Global getInstance() {
		return INSTANCE;
	}

	public Operator getCurrentOperator() {
		return currentOperator;
	}

	public void setCurrentOperator(Operator currentOperator) {
		this.currentOperator = currentOperator;
	}
}
