/*
 * Parcelable holder for the circle of a post. writeToParcel and the Parcel constructor move its
 * four fields in one fixed order, and CREATOR uses that constructor to rebuild instances and
 * arrays.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**帖子的圈子信息*/
public class Circle implements Parcelable {

	private int cId;// 	t_bbsinfo 圈子的ID
	private String cName;//	圈名
	private String bbsid;//	小组id
	/**0-不显示 1-显示的*/
	private int showCircleLink = -1;
	/**
	 * A new Circle reports -1 here, outside the documented 0 and 1, until it is set or read from a
	 * parcel.
	 */
	public int getShowCircleLink() {
		return showCircleLink;
	}

	public void setShowCircleLink(int showCircleLink) {
		this.showCircleLink = showCircleLink;
	}
	public int getcId() {
		return cId;
	}
	public void setcId(int cId) {
		this.cId = cId;
	}
	public String getcName() {
		return cName;
	}
	public void setcName(String cName) {
		this.cName = cName;
	}
	public String getBbsid() {
		return bbsid;
	}
	public void setBbsid(String pBbsid) {
		bbsid = pBbsid;
	}
	
	
	public Circle() {
		
	}

	/**
	 * Android looks up this static CREATOR to rebuild a Circle, and it delegates to the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<Circle> CREATOR = new Parcelable.Creator<Circle>() {
		@Override
		public Circle createFromParcel(Parcel source) {
			return new Circle(source);
		}

		@Override
		public Circle[] newArray(int size) {
			return new Circle[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Any new field has to be written here and read at the same position in the Parcel
		// constructor.
		dest.writeInt(cId);
		dest.writeString(cName);
		dest.writeString(bbsid);
		dest.writeInt(showCircleLink);
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}
	
	/**
	 * Must read in the same order writeToParcel writes: cId, cName, bbsid, showCircleLink.
	 */
	@SuppressWarnings("rawtypes")
	public Circle(Parcel in) {
		cId = in.readInt();
		cName = in.readString();
		bbsid = in.readString();
		showCircleLink = in.readInt();
	}

}
