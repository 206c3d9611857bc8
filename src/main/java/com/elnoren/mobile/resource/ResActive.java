/*
 * Parcelable record of one resource item: nine strings (id, summary, URL, content, logo, host,
 * time, title, type) and two integers. All of them are carried across Parcel boundaries and
 * exposed through plain getters and setters.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

public class ResActive implements Parcelable
{
	private String id;

	private String summary;

	private String resUrl;

	private String resContent;

	private String resLogo;
	// 资源url 域名.
	private String host;

	private int useClientTool;

	/**
	 * Fields are read in exactly the order writeToParcel writes them: id, summary, resUrl,
	 * resContent, resLogo, host, time, useClientTool, title, type, toolbarType. This order does
	 * not follow the declaration order, so a new field needs its read and its write placed at the
	 * same position in both methods.
	 */
	public ResActive(Parcel in) {
		id = in.readString();
		summary = in.readString();
		resUrl = in.readString();
		resContent = in.readString();
		resLogo = in.readString();
		host = in.readString();
		time = in.readString();
		useClientTool = in.readInt();
		title = in.readString();
		type = in.readString();
		toolbarType = in.readInt();
	}

	public static final Creator<ResActive> CREATOR = new Creator<ResActive>() {
		@Override
		public ResActive createFromParcel(Parcel in) {
			return new ResActive(in);
		}

		@Override
		public ResActive[] newArray(int size) {
			return new ResActive[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes in the same sequence the Parcel constructor reads. The two ints sit in the eighth and
	 * eleventh slots, so swapping any string with an int would misread every later field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(summary);
		dest.writeString(resUrl);
		dest.writeString(resContent);
		dest.writeString(resLogo);
		dest.writeString(host);
		dest.writeString(time);
		dest.writeInt(useClientTool);
		dest.writeString(title);
		dest.writeString(type);
		dest.writeInt(toolbarType);
	}

	public int getToolbarType() {
		return toolbarType;
	}

	public void setToolbarType(int toolbarType) {
		this.toolbarType = toolbarType;
	}

	/**
	 * Declared after its accessors, but it behaves like any field: 0 until it is set or read from
	 * a Parcel.
	 */
	private int toolbarType;
	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getResUrl() {
		return resUrl;
	}

	public void setResUrl(String resUrl) {
		this.resUrl = resUrl;
	}

	public String getResContent() {
		return resContent;
	}

	public void setResContent(String resContent) {
		this.resContent = resContent;
	}

	public String getResLogo() {
		return resLogo;
	}

	public void setResLogo(String resLogo) {
		this.resLogo = resLogo;
	}
	
	private String time;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	private String title;
	
	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getUseClientTool() {
		return useClientTool;
	}

	public void setUseClientTool(int useClientTool) {
		this.useClientTool = useClientTool;
	}
}
