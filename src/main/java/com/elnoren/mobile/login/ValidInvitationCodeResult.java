/*
 * Holds the result of an invitation-code check as a Serializable object, filled by Gson in
 * InvitationCodeTask.parseResponse. It comes from "data" for results 4 to 6 and from "msg" for
 * error results.
 */
package com.elnoren.mobile.login;

import java.io.Serializable;

public class ValidInvitationCodeResult implements Serializable{
	/**
	 * Fields missing from the JSON keep their Java defaults: null for strings and objects, and 0
	 * for the int ids and types.
	 */
	private String url;
	private String des;
	private String field;
	private String newfname;
	private int newfid;
	private String newdxfid;
	private int toolbarType;
	private String accountkey;
	private int loginid;
	/**
	 * ValidateCodeParams is Serializable as well as Parcelable, so it is serialized with this
	 * object.
	 */
	private ValidateCodeParams params;
	private String invitecode;//验证过的邀请码
	private int bizType;

	public int getBizType() {
		return bizType;
	}

	public void setBizType(int bizType) {
		this.bizType = bizType;
	}
	public String getAccountkey() {
		return accountkey;
	}
	public int getLoginid() {
		return loginid;
	}
	/**
	 * May be null when the reply has no params object, so check it before reading uid or puid.
	 */
	public ValidateCodeParams getParams() {
		return params;
	}
	public void setAccountkey(String accountkey) {
		this.accountkey = accountkey;
	}
	public void setLoginid(int loginid) {
		this.loginid = loginid;
	}
	public void setParams(ValidateCodeParams params) {
		this.params = params;
	}

	public int getToolbarType() {
		return  toolbarType;
	}
	public void setToolbarType(int toolbarType) {
		this.toolbarType = toolbarType;
	}

	public String getDes() {
		return des;
	}
	public String getField() {
		return field;
	}
	public String getNewdxfid() {
		return newdxfid;
	}
	public int getNewfid() {
		return newfid;
	}
	public String getNewfname() {
		return newfname;
	}
	public String getUrl() {
		return url;
	}
	public void setDes(String des) {
		this.des = des;
	}
	public void setField(String field) {
		this.field = field;
	}
	public void setNewdxfid(String newdxfid) {
		this.newdxfid = newdxfid;
	}
	public void setNewfid(int newfid) {
		this.newfid = newfid;
	}
	public void setNewfname(String newfname) {
		this.newfname = newfname;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getInvitecode() {
		return invitecode;
	}
	public void setInvitecode() {
		invitecode = invitecode;
	}
	public void setInvitecode(String invitecode) {
		this.invitecode = invitecode;
	}
}
