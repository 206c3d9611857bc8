/*
 * Parcelable holder for an area's id, name and paper size.
 */
package com.elnoren.mobile.rss;

import android.os.Parcel;
import android.os.Parcelable;

public class NPAreaInfo implements Parcelable {
	private int areaId;
	private String areaName;
	private int paperSize;
	
	public NPAreaInfo(){}
	
	/**
	 * Reads the fields in the exact order writeToParcel writes them; changing one without the
	 * other corrupts every field after the change.
	 */
	public NPAreaInfo(Parcel source) {
		areaId = source.readInt();
		areaName = source.readString();
		paperSize = source.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public int getAreaId() {
		return areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public int getPaperSize() {
		return paperSize;
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public void setPaperSize(int paperSize) {
		this.paperSize = paperSize;
	}

	@Override
	public String toString() {
		return "[NPAreaInfo: areaId=" + areaId + ", areaName=" + areaName
				+ " paperSize=" + paperSize + "]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(areaId);
		dest.writeString(areaName);
		dest.writeInt(paperSize);
	}
	
	/**
	 * Android uses this to rebuild instances from a Parcel; it must be public, static and named
	 * CREATOR.
	 */
	public static final Parcelable.Creator<NPAreaInfo> CREATOR = new Parcelable.Creator<NPAreaInfo>() {

		@Override
		public NPAreaInfo createFromParcel(Parcel source) {
			return new NPAreaInfo(source);
		}

		@Override
		public NPAreaInfo[] newArray(int size) {
			return new NPAreaInfo[size];
		}
		
	};

}
