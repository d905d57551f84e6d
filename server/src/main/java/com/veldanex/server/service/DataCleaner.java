/*
 * Hard-deletes child rows whose parent row is soft-deleted, driven by the FKS table; a table not
 * listed there leads to no delete.
 */
package com.veldanex.server.service;

/**
 * 清除指向已删除记录（isDel = "1"）的从表数据。
 */
public class DataCleaner {

	/**
	 * 主表、从表、从表中指向主表的列。
	 */
	private static final String[][] FKS = {{"CFT_COMMONDITY", "CFT_COMMONDITY_IMAGE", "commondity"}};

	public void cleanFKS(String table) {
		for (String[] fk : FKS) {
			if (fk[0].equals(table)) {
				Db.update("DELETE FROM " + fk[1] + " WHERE " + fk[2] + " IN (SELECT id FROM " + table
					+ " WHERE isDel = '1')");
			}
		}
	}
}
