/*
 * Holds the single shared H2 connection and the JDBC helpers each service calls. getConnection
 * opens the file database lazily and runs schema.sql when CFT_COMMONDITY is missing; query,
 * queryOne and update prepare a statement on that connection, bind parameters by position and wrap
 * SQLException in IllegalStateException. TABLES and MAPPERS let find and delete work from a class
 * alone, and the row mappers rebuild references by calling find, so reading one product issues
 * further queries.
 */
package com.veldanex.server.service;

import com.veldanex.server.po.CommissionPlan;
import com.veldanex.server.po.Commondity;
import com.veldanex.server.po.CommondityDiscount;
import com.veldanex.server.po.CommondityImage;
import com.veldanex.server.po.CommondityType;
import com.veldanex.server.po.CommondityUnit;
import com.veldanex.server.po.Function;
import com.veldanex.server.po.Operator;
import com.veldanex.server.po.SysParam;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.core.runtime.Platform;

/**
 * 嵌入式 H2 数据库。库文件在安装目录的 data/ 下（系统属性 cftcard.data 可指定别的目录），首次使用时按
 * schema.sql 建表。
 */
public class Db {

	/**
	 * Turns the current row of a ResultSet into one object; query calls it once per row.
	 */
	interface RowMapper<T> {
		T map(ResultSet rs) throws SQLException;
	}

	/**
	 * Shared by all callers; getConnection opens a new one when it is null or has been closed.
	 */
	private static Connection connection;

	/**
	 * Maps a record class to its table; a class missing here makes find return null.
	 */
	private static final Map<Class<?>, String> TABLES = new HashMap<Class<?>, String>();

	/**
	 * Maps a record class to the row mapper find uses; every class in TABLES needs an entry, since
	 * find calls the mapper without checking it.
	 */
	private static final Map<Class<?>, RowMapper<?>> MAPPERS = new HashMap<Class<?>, RowMapper<?>>();

	static {
		TABLES.put(Commondity.class, "CFT_COMMONDITY");
		TABLES.put(CommondityType.class, "CFT_COMMONDITY_TYPE");
		TABLES.put(CommondityUnit.class, "CFT_COMMONDITY_UNIT");
		TABLES.put(CommondityDiscount.class, "CFT_COMMONDITY_DISCOUNT");
		TABLES.put(CommondityImage.class, "CFT_COMMONDITY_IMAGE");
		TABLES.put(CommissionPlan.class, "CFT_COMMISSION_PLAN");
		TABLES.put(SysParam.class, "CFT_SYS_PARAM");
		TABLES.put(Operator.class, "CFT_OPERATOR");
		TABLES.put(Function.class, "CFT_FUNCTION");
		MAPPERS.put(Commondity.class, Db::commondity);
		MAPPERS.put(CommondityType.class, Db::type);
		MAPPERS.put(CommondityUnit.class, Db::unit);
		MAPPERS.put(CommondityDiscount.class, Db::discount);
		MAPPERS.put(CommondityImage.class, Db::image);
		MAPPERS.put(CommissionPlan.class, Db::commissionPlan);
		MAPPERS.put(SysParam.class, Db::sysParam);
		MAPPERS.put(Operator.class, Db::operator);
		MAPPERS.put(Function.class, Db::function);
	}

	/**
	 * 打开（必要时创建）数据库。
	 */
	public static synchronized Connection getConnection() {
		try {
			// The method is synchronized, so two threads cannot open two connections at once.
			if (connection == null || connection.isClosed()) {
				String dir = System.getProperty("cftcard.data");
				if (dir == null || dir.isEmpty()) {
					// By default the database lives in the data folder under the platform install
					// location.
					dir = Platform.getInstallLocation().getURL().getPath() + "data";
				}
				Class.forName("org.h2.Driver");
				connection = DriverManager.getConnection("jdbc:h2:file:" + dir + "/cftcard", "sa", "");
				// The presence of CFT_COMMONDITY alone decides whether the schema exists; when
				// that table is present, nothing is created.
				try (ResultSet rs = connection.getMetaData().getTables(null, null, "CFT_COMMONDITY", null)) {
					if (!rs.next()) {
						createSchema(connection);
					}
				}
			}
			return connection;
		} catch (Exception e) {
			// Any failure, including a missing driver or script, surfaces as
			// IllegalStateException.
			throw new IllegalStateException("无法打开数据库", e);
		}
	}

	private static void createSchema(Connection conn) throws Exception {
		try (InputStream in = Db.class.getResourceAsStream("/schema.sql"); Statement st = conn.createStatement()) {
			// Removes whole lines starting with -- and then splits on ';', so the script must not
			// have ';' inside strings or comments after code on the same line.
			String sql = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
			for (String statement : sql.split(";")) {
				// Skips blank pieces, such as the one after the last ';'.
				if (!statement.trim().isEmpty()) {
					st.execute(statement);
				}
			}
		}
	}

	static String newId() {
		// 32 hex characters: a random UUID without its four hyphens.
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static PreparedStatement prepare(String sql, Object... params) throws SQLException {
		PreparedStatement ps = getConnection().prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			// JDBC parameters are 1-based, so params[0] binds to the first ?.
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}

	static <T> List<T> query(String sql, RowMapper<T> mapper, Object... params) {
		List<T> result = new ArrayList<T>();
		// The statement and result set close on exit, while the shared connection stays open.
		try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				result.add(mapper.map(rs));
			}
		} catch (SQLException e) {
			// The SQL text becomes the exception message.
			throw new IllegalStateException(sql, e);
		}
		return result;
	}

	static <T> T queryOne(String sql, RowMapper<T> mapper, Object... params) {
		List<T> list = query(sql, mapper, params);
		// Null when no row matches; extra rows are still read and then discarded.
		return list.isEmpty() ? null : list.get(0);
	}

	static int update(String sql, Object... params) {
		try (PreparedStatement ps = prepare(sql, params)) {
			// Returns the number of rows affected.
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(sql, e);
		}
	}

	static String table(Class<?> clazz) {
		return TABLES.get(clazz);
	}

	@SuppressWarnings("unchecked")
	static <T> RowMapper<T> mapper(Class<T> clazz) {
		return (RowMapper<T>) MAPPERS.get(clazz);
	}

	static Object find(Class<?> clazz, String id) {
		// A null or empty id, or an unmapped class, returns null without querying.
		if (id == null || id.isEmpty() || table(clazz) == null) {
			return null;
		}
		return queryOne("SELECT * FROM " + table(clazz) + " WHERE id = ?", mapper(clazz), id);
	}

	static void delete(Object po) {
		try {
			// Reads the id through a public getId method by reflection, so any class listed in
			// TABLES with such a method can be deleted.
			String id = (String) po.getClass().getMethod("getId").invoke(po);
			update("DELETE FROM " + table(po.getClass()) + " WHERE id = ?", id);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static Commondity commondity(ResultSet rs) throws SQLException {
		Commondity c = new Commondity();
		c.setId(rs.getString("id"));
		c.setName(rs.getString("name"));
		c.setFirstSpell(rs.getString("firstSpell"));
		c.setNo(rs.getString("no"));
		c.setCommDesc(rs.getString("commDesc"));
		// Each reference costs another query, and its own mapper may query again; a null column
		// yields a null reference.
		c.setCommondityType((CommondityType) find(CommondityType.class, rs.getString("commondityType")));
		c.setCommondityUnit((CommondityUnit) find(CommondityUnit.class, rs.getString("commondityUnit")));
		c.setUnitCanUsePoint(rs.getString("unitCanUsePoint"));
		c.setPrice(rs.getBigDecimal("price"));
		c.setPromPrice(rs.getBigDecimal("promPrice"));
		// getInt turns SQL NULL into 0.
		c.setScore(rs.getInt("score"));
		c.setNum(rs.getString("num"));
		c.setCanByReward(rs.getString("canByReward"));
		c.setStatus(rs.getString("status"));
		c.setCanCardDiscount(rs.getString("canCardDiscount"));
		c.setCommissionPlan((CommissionPlan) find(CommissionPlan.class, rs.getString("commissionPlan")));
		c.setCommondityDiscount((CommondityDiscount) find(CommondityDiscount.class, rs.getString("commondityDiscount")));
		c.setCreateTime(rs.getString("createTime"));
		c.setImage(rs.getString("image"));
		c.setCommProp(rs.getString("commProp"));
		c.setRemark1(rs.getString("remark1"));
		c.setIsDel(rs.getString("isDel"));
		return c;
	}

	static CommondityType type(ResultSet rs) throws SQLException {
		CommondityType t = new CommondityType();
		t.setId(rs.getString("id"));
		t.setName(rs.getString("name"));
		t.setRemark(rs.getString("remark"));
		t.setParTypeId(rs.getString("parTypeId"));
		t.setLevel(rs.getInt("level"));
		t.setIsDel(rs.getString("isDel"));
		return t;
	}

	static CommondityUnit unit(ResultSet rs) throws SQLException {
		CommondityUnit u = new CommondityUnit();
		u.setId(rs.getString("id"));
		u.setName(rs.getString("name"));
		u.setIsDel(rs.getString("isDel"));
		return u;
	}

	static CommondityDiscount discount(ResultSet rs) throws SQLException {
		CommondityDiscount d = new CommondityDiscount();
		d.setId(rs.getString("id"));
		d.setPlanName(rs.getString("planName"));
		d.setCardPlan(rs.getString("cardPlan"));
		d.setCashPlan(rs.getString("cashPlan"));
		d.setCreateDate(rs.getString("createDate"));
		return d;
	}

	static CommondityImage image(ResultSet rs) throws SQLException {
		CommondityImage i = new CommondityImage();
		i.setId(rs.getString("id"));
		i.setPicPath(rs.getString("picPath"));
		// Loads the whole product, including its own references, for each image row.
		i.setCommondity((Commondity) find(Commondity.class, rs.getString("commondity")));
		return i;
	}

	static CommissionPlan commissionPlan(ResultSet rs) throws SQLException {
		CommissionPlan p = new CommissionPlan();
		p.setId(rs.getString("id"));
		p.setPlanName(rs.getString("planName"));
		return p;
	}

	static SysParam sysParam(ResultSet rs) throws SQLException {
		// The value comes from column paramValue.
		SysParam p = new SysParam(rs.getString("code"), rs.getString("name"), rs.getString("paramValue"));
		p.setId(rs.getString("id"));
		return p;
	}

	static Operator operator(ResultSet rs) throws SQLException {
		Operator o = new Operator();
		o.setId(rs.getString("id"));
		o.setName(rs.getString("name"));
		return o;
	}

	static Function function(ResultSet rs) throws SQLException {
		Function f = new Function();
		f.setId(rs.getString("id"));
		// index is read from the functionIndex column.
		f.setIndex(rs.getInt("functionIndex"));
		f.setName(rs.getString("name"));
		return f;
	}
}
