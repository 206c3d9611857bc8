/*
 * Describes a category (name, id, intro, cover, child URL, sort order, insert time and resource
 * type) and serves as an IResourceInfo. myResourceType and mySiteId expose its resource type and
 * category id through that interface. writeToParcel and the Parcel constructor move its eight
 * fields in a fixed order.
 */
package com.elnoren.mobile.rss;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.IResourceInfo;

public class RssCataInfo implements IResourceInfo {
	private String cataName;
	private String cataId;
	/**
	 * Kept as an int and parcelled with writeInt.
	 */
	private int insertTime;
	private int sorder;
	private String intro;
	private int resourceType;
	private String childUrl;
	private String cover;
	
	public RssCataInfo(){}

	/**
	 * Reads fields in writeToParcel's order: two strings, two ints, a string, an int, then two
	 * strings.
	 */
	public RssCataInfo(Parcel source) {
		cataName = source.readString();
		cataId = source.readString();
		insertTime = source.readInt();
		sorder = source.readInt();
		intro = source.readString();
		resourceType = source.readInt();
		childUrl = source.readString();
		cover = source.readString();
	}

	/**
	 * Returns true for every category, whatever its state.
	 */
	@Override
	public boolean canCancelSub() {
		return true;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public String getCataId() {
		return cataId;
	}

	public String getCataName() {
		return cataName;
	}

	public String getChildUrl() {
		return childUrl;
	}

	public String getCover() {
		return cover;
	}

	public int getInsertTime() {
		return insertTime;
	}

	public String getIntro() {
		return intro;
	}

	public int getResourceType() {
		return resourceType;
	}

	public int getSorder() {
		return sorder;
	}

	/**
	 * Returns the same value as getResourceType, under the interface's name.
	 */
	@Override
	public int myResourceType() {
		return resourceType;
	}

	/**
	 * The category id doubles as the site id, so callers keyed by site id see cataId here.
	 */
	@Override
	public String mySiteId() {
		return cataId;
	}

	public void setCataId(String cataId) {
		this.cataId = cataId;
	}

	public void setCataName(String cataName) {
		this.cataName = cataName;
	}

	public void setChildUrl(String childUrl) {
		this.childUrl = childUrl;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setInsertTime(int insertTime) {
		this.insertTime = insertTime;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public void setSorder(int sorder) {
		this.sorder = sorder;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cataName);
		dest.writeString(cataId);
		dest.writeInt(insertTime);
		dest.writeInt(sorder);
		dest.writeString(intro);
		dest.writeInt(resourceType);
		dest.writeString(childUrl);
		dest.writeString(cover);
	}
	
	/**
	 * Rebuilds RssCataInfo objects and arrays from a Parcel for Android.
	 */
	public static final Parcelable.Creator<RssCataInfo> CREATOR = new Parcelable.Creator<RssCataInfo>() {

		@Override
		public RssCataInfo createFromParcel(Parcel source) {
			return new RssCataInfo(source);
		}

		@Override
		public RssCataInfo[] newArray(int size) {
			return new RssCataInfo[size];
		}
		
	};
}
