/*
 * Carries one audio channel's details as a serializable bean. The strings are insert time,
 * category id, author, description, name, dxid and a raw JSON string, and there is an int item
 * count. Setters store values as given, with no parsing or validation.
 */
package com.elnoren.video.document;

import java.io.Serializable;

/**
 * 音频频道信息类
 * */
public class AudioChannelInfo implements Serializable{
	/**
	 * Fixed serialization version, so serialized instances stay readable only while this value is
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private String inserttime;
	private String cataid;
	private String author;
	private String describe;
	private String name;
	private String dxid;
	private String jsonStr;
	/**
	 * Defaults to 0 until setItemCount is called, and nothing here keeps it in step with jsonStr.
	 */
	private int itemCount;
	public AudioChannelInfo() {
		super();
	}
	public int getItemCount() {
		return itemCount;
	}
	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}
	public String getInserttime() {
		return inserttime;
	}
	public void setInserttime(String inserttime) {
		this.inserttime = inserttime;
	}
	public String getCataid() {
		return cataid;
	}
	public void setCataid(String cataid) {
		this.cataid = cataid;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getDescribe() {
		return describe;
	}
	public void setDescribe(String describe) {
		this.describe = describe;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDxid() {
		return dxid;
	}
	public void setDxid(String dxid) {
		this.dxid = dxid;
	}
	public String getJsonStr() {
		return jsonStr;
	}
	public void setJsonStr(String jsonStr) {
		this.jsonStr = jsonStr;
	}
}
