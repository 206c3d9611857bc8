/*
 * Parcelable data holder for a folder's cid, name and int opened state.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

public class FolderItem implements Parcelable {
	private String cid;
	private int openedState;
	private String folderName;

	public FolderItem() {}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getCid() {
		return cid;
	}

	public String getFolderName() {
		return folderName;
	}

	public int getOpenedState() {
		return openedState;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public void setOpenedState(int openedState) {
		this.openedState = openedState;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is cid, folderName, openedState, which differs from the field
		// declaration order. The Parcel constructor follows this write order, and the two must
		// stay in step.
		dest.writeString(this.cid);
		dest.writeString(this.folderName);
		dest.writeInt(this.openedState);
	}

	public FolderItem(Parcel in) {
		this.cid = in.readString();
		this.folderName = in.readString();
		this.openedState = in.readInt();
	}

	/**
	 * Rebuilds FolderItem instances from a Parcel through the Parcel constructor, and newArray
	 * serves typed-array reads.
	 */
	public static final Parcelable.Creator<FolderItem> CREATOR = new Parcelable.Creator<FolderItem>() {
		@Override
		public FolderItem createFromParcel(Parcel source) {
			return new FolderItem(source);
		}

		@Override
		public FolderItem[] newArray(int size) {
			return new FolderItem[size];
		}
	};

}
