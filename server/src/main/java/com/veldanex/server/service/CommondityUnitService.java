/*
 * Lists, finds, saves and soft-deletes quantity units; the name lookup and the full list only see
 * rows with isDel = '0', so a deleted unit's name no longer matches.
 */
package com.veldanex.server.service;

import com.veldanex.server.po.CommondityUnit;

import java.util.List;

/**
 * 商品数量单位业务。删除单位只置删除标志 isDel = "1"，其名称可再次使用。
 */
public class CommondityUnitService extends CftBaseService {

	public List<CommondityUnit> findAllUnit() {
		return Db.query("SELECT * FROM CFT_COMMONDITY_UNIT WHERE isDel = '0' ORDER BY name", Db::unit);
	}

	public CommondityUnit getById(String id) {
		return (CommondityUnit) find(CommondityUnit.class, id);
	}

	/**
	 * 按名称查找未删除的单位。
	 */
	public CommondityUnit getUnitByName(String name) {
		return Db.queryOne("SELECT * FROM CFT_COMMONDITY_UNIT WHERE name = ? AND isDel = '0'", Db::unit, name);
	}

	public void saveOrUpdateCommondityUnit(CommondityUnit unit) {
		// A null or empty id means a new unit; the generated id is written back into the object.
		if (unit.getId() == null || unit.getId().isEmpty()) {
			unit.setId(Db.newId());
		}
		Db.update("MERGE INTO CFT_COMMONDITY_UNIT (id, name, isDel) KEY(id) VALUES (?, ?, ?)", unit.getId(),
			unit.getName(), unit.getIsDel());
	}

	public void removeUnitArray(Object[] units) {
		for (Object unit : units) {
			// Each element must be a CommondityUnit, or the cast throws ClassCastException.
			Db.update("UPDATE CFT_COMMONDITY_UNIT SET isDel = '1' WHERE id = ?", ((CommondityUnit) unit).getId());
		}
	}
}
