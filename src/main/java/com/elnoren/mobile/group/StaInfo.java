/*
 * Holds a sign string and two lists of Group, one for circles and one for folders, and passes them
 * between components as a Parcelable. writeToParcel writes sign first and then the two typed
 * lists. The Parcel constructor reads them back in that order, with each list rebuilt through
 * Group.CREATOR.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class StaInfo implements Parcelable {
	private List<Group> circleList;
	private List<Group> folderList;
	private String sign;

	public List<Group> getCircleList() {
		return circleList;
	}

	public List<Group> getFolderList() {
		return folderList;
	}

	public String getSign() {
		return sign;
	}

	public void setCircleList(List<Group> circleList) {
		this.circleList = circleList;
	}

	public void setFolderList(List<Group> folderList) {
		this.folderList = folderList;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order is sign, circleList, folderList. The constructor must read in exactly this
		// sequence.
		dest.writeString(sign);
		dest.writeTypedList(circleList);
		dest.writeTypedList(folderList);
	}

	public static final Creator<StaInfo> CREATOR = new Creator<StaInfo>() {
		@Override
		public StaInfo createFromParcel(Parcel in) {
			return new StaInfo(in);
		}

		@Override
		public StaInfo[] newArray(int size) {
			return new StaInfo[size];
		}
	};

	public StaInfo() {
	}

	/**
	 * A null list written by writeTypedList comes back as null here, not as an empty list.
	 */
	public StaInfo(Parcel in) {
		sign = in.readString();
		circleList = in.createTypedArrayList(Group.CREATOR);
		folderList = in.createTypedArrayList(Group.CREATOR);
	}
}
