/*
 * Reads parameters by code and saves them by MERGE keyed on id; a code can have several rows, so
 * getByCode returns a list.
 */
package com.veldanex.server.service;

import com.veldanex.server.po.SysParam;

import java.util.List;

/**
 * 系统参数业务。
 */
public class SysParamService extends CftBaseService {

	public List<SysParam> getByCode(String code) {
		return Db.query("SELECT * FROM CFT_SYS_PARAM WHERE code = ?", Db::sysParam, code);
	}

	public void save(SysParam param) {
		// A null or empty id means a new parameter; the generated id is written back into the
		// object.
		if (param.getId() == null || param.getId().isEmpty()) {
			param.setId(Db.newId());
		}
		Db.update("MERGE INTO CFT_SYS_PARAM (id, code, name, paramValue) KEY(id) VALUES (?, ?, ?, ?)", param.getId(),
			param.getCode(), param.getName(), param.getValue());
	}
}
