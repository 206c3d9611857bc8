/*
 * Holds one reply as plain fields with getters and setters and no logic. Serializable lets Java
 * serialization write it whole, which works because every field is a String or a long.
 */
package com.elnoren.mobile.group.participate;

import java.io.Serializable;

/**
 * There is no explicit serialVersionUID, so the serialization stream id is computed from the class
 * shape and changes if fields or members change.
 */
public class Reply implements Serializable{
	private String rUuid;
	
	private long rId;
	private String name;
	private String logo;
	private String rContent;
	private long create_puid;
	private long create_id;
	/**
	 * The create_* values are stored as given, with no unit or range check on create_time.
	 */
	private long create_time;
	
	public long getCreate_id() {
		return create_id;
	}
	public long getCreate_puid() {
		return create_puid;
	}
	public long getCreate_time() {
		return create_time;
	}
	public String getLogo() {
		return logo;
	}
	public String getName() {
		return name;
	}
	public String getrContent() {
		return rContent;
	}
	public long getrId() {
		return rId;
	}
	public String getrUuid() {
		return rUuid;
	}
	public void setCreate_id(long create_id) {
		this.create_id = create_id;
	}
	public void setCreate_puid(long create_puid) {
		this.create_puid = create_puid;
	}
	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setrContent(String rContent) {
		this.rContent = rContent;
	}
	public void setrId(long rId) {
		this.rId = rId;
	}
	public void setrUuid(String rUuid) {
		this.rUuid = rUuid;
	}
}
