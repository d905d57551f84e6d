/*
 * Looks up which functions an operator may use through the operator-function link table.
 */
package com.veldanex.server.service;

import com.veldanex.server.po.Function;

import java.util.HashMap;
import java.util.Map;

/**
 * 操作员业务。
 */
public class CftOperatorService extends CftBaseService {

	/**
	 * 操作员拥有的功能，以功能序号为键。
	 */
	public Map<Integer, Function> getFunctionIndexMapByOperId(String operatorId) {
		Map<Integer, Function> result = new HashMap<Integer, Function>();
		for (Function f : Db.query("SELECT f.* FROM CFT_FUNCTION f JOIN CFT_OPERATOR_FUNCTION o ON f.id = o.functionId"
			+ " WHERE o.operatorId = ?", Db::function, operatorId)) {
			// Two functions with the same index keep only the later row; an operator with no links
			// gets an empty map.
			result.put(f.getIndex(), f);
		}
		return result;
	}
}
