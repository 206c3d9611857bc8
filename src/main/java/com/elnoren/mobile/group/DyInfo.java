/*
 * Groups two count lists, folder entries and circle entries, into one Parcelable so both can
 * travel together.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DyInfo implements Parcelable {
	private List<FolderCounts> folder;
	private List<GroupCounts> circle;
	
	public List<GroupCounts> getCircle() {
		return circle;
	}

	public List<FolderCounts> getFolder() {
		return folder;
	}

	public void setCircle(List<GroupCounts> circle) {
		this.circle = circle;
	}

	public void setFolder(List<FolderCounts> folder) {
		this.folder = folder;
	}

	public DyInfo() {

	}

	public static final Parcelable.Creator<DyInfo> CREATOR = new Parcelable.Creator<DyInfo>() {
		@Override
		public DyInfo createFromParcel(Parcel in) {
			return new DyInfo(in);
		}

		@Override
		public DyInfo[] newArray(int size) {
			return new DyInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes folder, then circle, as typed lists. The Parcel constructor must read them in the
	 * same order with the matching FolderCounts and GroupCounts creators. A null list is written
	 * as a marker that comes back as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(folder);
		dest.writeTypedList(circle);
	}

	public DyInfo(Parcel in) {
		folder = in.createTypedArrayList(FolderCounts.CREATOR);
		circle = in.createTypedArrayList(GroupCounts.CREATOR);
	}

}
