package com.veldanex.server.service;

import java.util.ArrayList;
import java.util.List;

/**
 * 各业务类的公共部分：按 id 查找、删除，以及列表页面的查询。
 */
public abstract class CftBaseService {

	/**
	 * 按 id 查找一条记录，找不到时返回 null。
	 */
	public Object find(Class<?> clazz, String id) {
		return Db.find(clazz, id);
	}

	/**
	 * 删除一条记录。
	 */
	public void remove(Object po) {
		Db.delete(po);
	}

	/**
	 * 列表页面的查询：query 为页面 initQuery 填写的查询条件，orderBy 为排序（如 "c.name desc"），可为空。
	 */
	public List<?> getList(Object query, String orderBy) {
		return new ArrayList<Object>();
	}
}
