/*
 * Manages the category tree, whose rows point to their parent through parTypeId. Name lookups
 * filter on the isDel flag and saving is a MERGE keyed on id. Re-levelling and deleting walk down
 * the tree recursively through getTypeArrayByParTypeId, which returns live children only.
 */
package com.veldanex.server.service;

import com.veldanex.server.po.CommondityType;

import java.util.List;

/**
 * 商品分类业务：分类树（parTypeId 为空的是顶级分类）。删除分类只置删除标志 isDel = "1"。
 */
public class CommondityTypeService extends CftBaseService {

	/**
	 * 按名称查找未删除的分类。
	 */
	public CommondityType getCommondityTypeByName(String name) {
		return getTypeByName(name, false);
	}

	/**
	 * 按名称查找分类；isDel 为 true 时找已删除的分类。
	 */
	public CommondityType getTypeByName(String name, boolean isDel) {
		return Db.queryOne("SELECT * FROM CFT_COMMONDITY_TYPE WHERE name = ? AND isDel = ?", Db::type, name,
			isDel ? "1" : "0");
	}

	public CommondityType getTypeById(String id) {
		return (CommondityType) find(CommondityType.class, id);
	}

	public CommondityType getParTypeByType(CommondityType type) {
		// A null or empty parTypeId makes find return null, so a top-level category has no parent.
		return getTypeById(type.getParTypeId());
	}

	/**
	 * 新增（id 为空时生成 id）或修改分类。
	 */
	public void saveCommondityType(CommondityType type) {
		if (type.getId() == null || type.getId().isEmpty()) {
			type.setId(Db.newId());
		}
		// A null or empty id is replaced with a generated one before the MERGE and written back
		// into the object.
		Db.update("MERGE INTO CFT_COMMONDITY_TYPE (id, name, remark, parTypeId, level, isDel) KEY(id) VALUES (?, ?, ?, ?, ?, ?)",
			type.getId(), type.getName(), type.getRemark(), type.getParTypeId(), type.getLevel(), type.getIsDel());
	}

	/**
	 * 父分类 id 为 parTypeId 的未删除分类；parTypeId 为空串时为顶级分类。
	 */
	public List<CommondityType> getCommondityTypesByParId(String parTypeId) {
		// COALESCE makes null and empty parent ids both count as top level, so a root stored
		// either way is found.
		return Db.query("SELECT * FROM CFT_COMMONDITY_TYPE WHERE COALESCE(parTypeId, '') = ? AND isDel = '0' ORDER BY name",
			Db::type, parTypeId == null ? "" : parTypeId);
	}

	public CommondityType[] getTypeArrayByParTypeId(String parTypeId) {
		return getCommondityTypesByParId(parTypeId).toArray(new CommondityType[0]);
	}

	/**
	 * 分类移动后，其下各级子分类的级别随之改变。
	 */
	public void updateSubTypeByParType(CommondityType parType) {
		for (CommondityType sub : getTypeArrayByParTypeId(parType.getId())) {
			// Example: a parent at level 2 sets its children to 3 and grandchildren to 4; the
			// parent's own level must be set beforehand, since only descendants are written here.
			sub.setLevel(parType.getLevel() + 1);
			saveCommondityType(sub);
			updateSubTypeByParType(sub);
		}
	}

	/**
	 * 删除这些分类及其各级子分类，连同属于它们的商品。
	 */
	public void deleteTypeInArray(String[] typeIds) {
		for (String typeId : typeIds) {
			for (CommondityType sub : getTypeArrayByParTypeId(typeId)) {
				// Children are handled depth first before the parent is flagged; already deleted
				// children are not visited, because the child query takes only isDel = '0'.
				deleteTypeInArray(new String[] {sub.getId()});
			}
			Db.update("UPDATE CFT_COMMONDITY_TYPE SET isDel = '1' WHERE id = ?", typeId);
			// Products of each deleted category are soft-deleted as well, matched by the category
			// id.
			Db.update("UPDATE CFT_COMMONDITY SET isDel = '1' WHERE commondityType = ?", typeId);
		}
	}
}
