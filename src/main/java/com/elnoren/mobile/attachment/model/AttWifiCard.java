/*
 * Carries a Wi-Fi clock-in link: the target URL, source and subject display fields (logos, title,
 * body), the clock-in title, date and time, and the values submitted with the activity (user,
 * signature, uid, department and a random string). Every field is a String with a plain getter and
 * setter. Parcelling writes all thirteen fields in alphabetical order of their names, not
 * declaration order. The Parcel constructor reads them back in that same order.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * wifi 打卡链接
 */
public class AttWifiCard implements Parcelable {
	
	/**
	 * 链接地址
	 */
	private String url;
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 关联源logo
	 */
	private String iconUrl;
	/**
	 * 主题关联源标题
	 */
	private String subjectTitle;
	/**
	 * 主题关联源正文
	 */
	private String subjectContent;

	/**
	 * 主题关联源logo
	 */
	private String subjectLogo;

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getSubjectTitle() {
		return subjectTitle;
	}

	public void setSubjectTitle(String subjectTitle) {
		this.subjectTitle = subjectTitle;
	}

	public String getSubjectContent() {
		return subjectContent;
	}

	public void setSubjectContent(String subjectContent) {
		this.subjectContent = subjectContent;
	}

	public String getSubjectLogo() {
		return subjectLogo;
	}

	public void setSubjectLogo(String subjectLogo) {
		this.subjectLogo = subjectLogo;
	}

	

	/**
	 * 签到主题
	 */
	private String title;
	
	/**
	 * 签到日期
	 */
	private String clockinDate;
	/**
	 * 签到时间
	 */
	private String datetime;
	/**
	 * 随机字符
	 */
	private String md5key;
	/**
	 * 活动提交参数: 用户信息
	 */
	private String user;
	/**
	 * 活动提交参数: 签名
	 */
	private String sign;
	/**
	 * 活动提交参数: 签到用户id
	 */
	private String uid;
	/**
	 * 活动提交参数: 签到用户所属部门
	 */
	private String deptId;

	public String getClockinDate() {
		return clockinDate;
	}

	public void setClockinDate(String clockinDate) {
		this.clockinDate = clockinDate;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getMd5key() {
		return md5key;
	}

	public void setMd5key(String md5key) {
		this.md5key = md5key;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Every value is a String, so a reorder on only one side would raise no error. It would
		// silently put values into the wrong fields, so the reader and writer must be changed
		// together.
		dest.writeString(clockinDate);
		dest.writeString(datetime);
		dest.writeString(deptId);
		dest.writeString(iconUrl);
		dest.writeString(md5key);
		dest.writeString(sign);
		dest.writeString(subjectContent);
		dest.writeString(subjectLogo);
		dest.writeString(subjectTitle);
		dest.writeString(title);
		dest.writeString(uid);
		dest.writeString(url);
		dest.writeString(user);
	}
	
	/**
	 * Reads the thirteen strings in writeToParcel's order. Nulls written there come back as null.
	 */
	public AttWifiCard(Parcel in) {
		clockinDate = in.readString();
		datetime = in.readString();
		deptId = in.readString();
		iconUrl = in.readString();
		md5key = in.readString();
		sign = in.readString();
		subjectContent = in.readString();
		subjectLogo = in.readString();
		subjectTitle = in.readString();
		title = in.readString();
		uid = in.readString();
		url = in.readString();
		user = in.readString();
	}

	/**
	 * Entry point Android uses to unparcel AttWifiCard. newArray returns an array of nulls.
	 */
	public static final Creator<AttWifiCard> CREATOR = new Creator<AttWifiCard>() {
		@Override
		public AttWifiCard createFromParcel(Parcel source) {
			return new AttWifiCard(source);
		}

		@Override
		public AttWifiCard[] newArray(int size) {
			return new AttWifiCard[size];
		}
	};

	/**
	 * Leaves every field null, so an instance can be filled in through the setters.
	 */
	public AttWifiCard() {
		super();
	}

	
}
