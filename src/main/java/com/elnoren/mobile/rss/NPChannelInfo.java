/*
 * Parcelable holder for one channel entry: cover, ids, name, dates, a sort order, a URL and a raw
 * JSON string. writeToParcel and the Parcel constructor move these fields between components.
 */
package com.elnoren.mobile.rss;

import android.os.Parcel;
import android.os.Parcelable;

public class NPChannelInfo implements Parcelable {
	public static final String NEWPAPER = "报纸";
	private String cover;
	private String dxid;
	private String insertTime;
	private String mark;
	private String npName;
	private String pubDate;
	private int sorder;
	private String url;
	/**
	 * Kept as an opaque string; nothing in this class parses it.
	 */
	private String jsonStr;
	
	public NPChannelInfo(){}
	
	/**
	 * Eight strings and one int are read in the order writeToParcel writes them, with sorder
	 * between pubDate and url; both lists must change together.
	 */
	public NPChannelInfo(Parcel source) {
		cover = source.readString();
		dxid = source.readString();
		insertTime = source.readString();
		mark = source.readString();
		npName = source.readString();
		pubDate = source.readString();
		sorder = source.readInt();
		url = source.readString();
		jsonStr = source.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public String getCover() {
		return cover;
	}

	public String getDxid() {
		return dxid;
	}

	public String getInsertTime() {
		return insertTime;
	}

	public String getJsonStr() {
		return jsonStr;
	}

	public String getMark() {
		return mark;
	}

	public String getNpName() {
		return npName;
	}

	public String getPubDate() {
		return pubDate;
	}

	public int getSorder() {
		return sorder;
	}

	public String getUrl() {
		return url;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setDxid(String dxid) {
		this.dxid = dxid;
	}

	public void setInsertTime(String insertTime) {
		this.insertTime = insertTime;
	}

	public void setJsonStr(String jsonStr) {
		this.jsonStr = jsonStr;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public void setNpName(String npName) {
		this.npName = npName;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public void setSorder(int sorder) {
		this.sorder = sorder;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The order here defines the parcel layout that the Parcel constructor reads back.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cover);
		dest.writeString(dxid);
		dest.writeString(insertTime);
		dest.writeString(mark);
		dest.writeString(npName);
		dest.writeString(pubDate);
		dest.writeInt(sorder);
		dest.writeString(url);
		dest.writeString(jsonStr);
	}
	
	/**
	 * The CREATOR Android uses to rebuild NPChannelInfo instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<NPChannelInfo> CREATOR = new Parcelable.Creator<NPChannelInfo>() {

		@Override
		public NPChannelInfo createFromParcel(Parcel source) {
			return new NPChannelInfo(source);
		}

		@Override
		public NPChannelInfo[] newArray(int size) {
			return new NPChannelInfo[size];
		}
		
	};

}
