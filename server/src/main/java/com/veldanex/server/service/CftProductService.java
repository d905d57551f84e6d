/*
 * Reads and writes products, their pictures and their property strings through Db. Saves use a
 * MERGE keyed on id over the columns in COLUMNS; removal only sets isDel to "1", so list and
 * lookup queries filter on isDel = '0'. Referenced type, unit, commission plan and discount are
 * stored as their ids and rebuilt by Db.commondity on read.
 */
package com.veldanex.server.service;

import com.veldanex.server.po.Commondity;
import com.veldanex.server.po.CommondityImage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 商品业务：商品、商品图片和商品属性。删除商品只置删除标志 isDel = "1"。
 */
public class CftProductService extends CftBaseService {

	/**
	 * The placeholders and arguments in saveOrUpdate follow this column order one for one, so
	 * adding or moving a column means changing all three together.
	 */
	private static final String COLUMNS = "id, name, firstSpell, no, commDesc, commondityType, commondityUnit, "
		+ "unitCanUsePoint, price, promPrice, score, num, canByReward, status, canCardDiscount, commissionPlan, "
		+ "commondityDiscount, createTime, image, commProp, remark1, isDel";

	/**
	 * 新增（id 为空时生成 id）或修改商品。
	 */
	public void saveOrUpdate(Commondity c) {
		// A null or empty id means a new product; the generated id is written back into the
		// object.
		if (c.getId() == null || c.getId().isEmpty()) {
			c.setId(Db.newId());
		}
		// Each referenced object is stored as its id, or as NULL when the reference is null.
		Db.update("MERGE INTO CFT_COMMONDITY (" + COLUMNS + ") KEY(id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
			c.getId(), c.getName(), c.getFirstSpell(), c.getNo(), c.getCommDesc(),
			c.getCommondityType() == null ? null : c.getCommondityType().getId(),
			c.getCommondityUnit() == null ? null : c.getCommondityUnit().getId(), c.getUnitCanUsePoint(),
			c.getPrice(), c.getPromPrice(), c.getScore(), c.getNum(), c.getCanByReward(), c.getStatus(),
			c.getCanCardDiscount(), c.getCommissionPlan() == null ? null : c.getCommissionPlan().getId(),
			c.getCommondityDiscount() == null ? null : c.getCommondityDiscount().getId(), c.getCreateTime(),
			c.getImage(), c.getCommProp(), c.getRemark1(), c.getIsDel());
	}

	@Override
	public void remove(Object po) {
		// Soft delete: the product row and its picture rows stay; DataCleaner can later
		// hard-delete picture rows of products marked "1".
		Db.update("UPDATE CFT_COMMONDITY SET isDel = '1' WHERE id = ?", ((Commondity) po).getId());
	}

	/**
	 * 商品列表：query 为 ProductListView.initQuery 写的条件（name、no、commondityType、canByReward、staus、
	 * priceStart/priceEnd、rewardStart/rewardEnd，区间的一端可为空），每行为 Object[]{Commondity}。
	 */
	@Override
	public List<?> getList(Object query, String orderBy) {
		@SuppressWarnings("unchecked")
		Map<String, String> map = query == null ? Collections.<String, String>emptyMap() : (Map<String, String>) query;
		StringBuilder sql = new StringBuilder("SELECT c.* FROM CFT_COMMONDITY c LEFT JOIN CFT_COMMONDITY_TYPE t"
			+ " ON c.commondityType = t.id WHERE c.isDel = '0'");
		List<Object> params = new ArrayList<Object>();
		// name and no match anywhere inside the column value; the remaining keys match exactly or
		// act as range bounds.
		condition(sql, params, " AND c.name LIKE ?", map.get("name") == null ? null : "%" + map.get("name") + "%");
		condition(sql, params, " AND c.no LIKE ?", map.get("no") == null ? null : "%" + map.get("no") + "%");
		condition(sql, params, " AND c.commondityType = ?", map.get("commondityType"));
		condition(sql, params, " AND c.canByReward = ?", map.get("canByReward"));
		// The status filter is read from the key "staus" as it stands.
		condition(sql, params, " AND c.status = ?", map.get("staus"));
		// Each bound is added only when present, so supplying only priceStart gives a one-sided
		// price >= that value.
		condition(sql, params, " AND c.price >= ?", map.get("priceStart"));
		condition(sql, params, " AND c.price <= ?", map.get("priceEnd"));
		condition(sql, params, " AND c.score >= ?", map.get("rewardStart"));
		condition(sql, params, " AND c.score <= ?", map.get("rewardEnd"));
		// 数量按输入的文本保存，按数值排序
		sql.append(" ORDER BY ").append(orderBy == null ? "c.createTime DESC"
			: orderBy.replace("c.num", "CAST(c.num AS DECIMAL(20, 2))"));
		// Each product is wrapped in a one-element Object[], the row shape
		// ISynchService.synch4BundleOSGI also accepts.
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Commondity c : Db.query(sql.toString(), Db::commondity, params.toArray())) {
			rows.add(new Object[] {c});
		}
		return rows;
	}

	/**
	 * Null or empty values add neither clause nor parameter, which keeps the ? marks and the
	 * params list in step.
	 */
	private static void condition(StringBuilder sql, List<Object> params, String clause, String value) {
		if (value != null && !value.isEmpty()) {
			sql.append(clause);
			params.add(value);
		}
	}

	/**
	 * 按名称查找商品；isDel 为 true 时找已删除的商品。
	 */
	public Commondity getCommByName(String name, boolean isDel) {
		// Returns the first matching row or null; with duplicate names the first row the query
		// returns wins.
		return Db.queryOne("SELECT * FROM CFT_COMMONDITY WHERE name = ? AND isDel = ?", Db::commondity, name,
			isDel ? "1" : "0");
	}

	public Commondity getCommByNo(String no) {
		return Db.queryOne("SELECT * FROM CFT_COMMONDITY WHERE no = ? AND isDel = '0'", Db::commondity, no);
	}

	/**
	 * 属于这些分类的（未删除）商品数。
	 */
	public int getCommCountByTypeId(String[] typeIds) {
		// Builds one ? per id for the IN list, for example three ids give "?, ?, ?".
		String marks = String.join(", ", Collections.nCopies(typeIds.length, "?"));
		return Db.queryOne("SELECT COUNT(*) FROM CFT_COMMONDITY WHERE isDel = '0' AND commondityType IN (" + marks + ")",
			rs -> rs.getInt(1), (Object[]) typeIds);
	}

	/**
	 * 含有 no 的商品编号，最多 max 个。
	 */
	public List<String> getLikeCommNoList(String no, int max) {
		// Blank numbers are excluded, results are sorted by number, and max caps the count through
		// LIMIT.
		return Db.query("SELECT no FROM CFT_COMMONDITY WHERE isDel = '0' AND no LIKE ? AND no <> '' ORDER BY no LIMIT ?",
			rs -> rs.getString(1), "%" + no + "%", max);
	}

	public List<Commondity> getProductByDiscountId(String discountId) {
		return Db.query("SELECT * FROM CFT_COMMONDITY WHERE isDel = '0' AND commondityDiscount = ?", Db::commondity,
			discountId);
	}

	/**
	 * 把属性串 "index-name-value#…" 拆成 {index, name, value} 行。
	 */
	public List<String[]> getListByString(String commProp) {
		List<String[]> result = new ArrayList<String[]>();
		if (commProp != null) {
			for (String prop : commProp.split("#")) {
				// Skips empty pieces such as the one produced by "##" or a leading '#'.
				if (!prop.isEmpty()) {
					// Splits into at most three parts, so a value may itself contain '-', and pads
					// missing parts with null: "1-color-red-dark" gives {"1", "color", "red-dark"}
					// and "2-size" gives {"2", "size", null}.
					result.add(Arrays.copyOf(prop.split("-", 3), 3));
				}
			}
		}
		return result;
	}

	public List<String[]> getPropListById(String id) {
		// An unknown id makes find return null, which yields an empty list.
		Commondity c = (Commondity) find(Commondity.class, id);
		return getListByString(c == null ? null : c.getCommProp());
	}

	public void saveImage(CommondityImage image) {
		// Always assigns a new id, so each call inserts a new row; image.getCommondity() must be
		// set beforehand.
		image.setId(Db.newId());
		Db.update("INSERT INTO CFT_COMMONDITY_IMAGE (id, commondity, picPath) VALUES (?, ?, ?)", image.getId(),
			image.getCommondity().getId(), image.getPicPath());
	}

	public List<CommondityImage> findImagesByCommodity(Commondity c) {
		return Db.query("SELECT * FROM CFT_COMMONDITY_IMAGE WHERE commondity = ?", Db::image, c.getId());
	}

	/**
	 * 删除路径为 picPath 的商品图片记录。
	 */
	public void delImage(String picPath) {
		// Deletes every record with that path, whichever product it belongs to.
		Db.update("DELETE FROM CFT_COMMONDITY_IMAGE WHERE picPath = ?", picPath);
	}
}
