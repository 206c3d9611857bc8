/*
 * Base for JSON-backed beans: it keeps an id and the raw JSON text, and subclasses override
 * parseJsonData to fill their own fields from that text and appendUrlParms to add query
 * parameters.
 */
package com.elnoren.fanya.common.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseGearBean implements Serializable {

	private static final long serialVersionUID = -7655597572876751972L;

	public String id;
	protected String jsonData;

	/**
	 * 返回此对象，网络查询时扩展的参数，用于约束被查询的最终字段需求
	 */
	public String appendUrlParms() {
		return "";
	}

	public String getId() {
		return id;
	}

	/**
	 * Builds a new JSONObject from the stored text on each call, returning null when parsing
	 * throws JSONException.
	 */
	public JSONObject getJsonData() {
		try {
			return new JSONObject(jsonData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 继承此对象并且申明额外的 成员的时候，应该覆盖此方法，以使得 新增的属性具有json影射的能力
	 */
	public void parseJsonData() {
	}

	public void setId(String pId) {
		id = pId;
	}

	public void setJsonData(JSONObject jsonData) {
		this.setJsonData(jsonData.toString());
	}

	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}

	@Override
	public String toString() {
		return jsonData;
	}
}
