/*
 * Holds a notebook cid and a uuid as a Parcelable, so the pair can be passed between Android
 * components.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

public class SourceNotebook implements Parcelable {
	
	private String notebookCid;
	private String uuid;
	

	public SourceNotebook() {
		
	}
	
	
	public String getNotebookCid() {
		return notebookCid;
	}
	public String getUuid() {
		return uuid;
	}
	public void setNotebookCid(String notebookCid) {
		this.notebookCid = notebookCid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(notebookCid);
		dest.writeString(uuid);
	}
	
	/**
	 * Reads notebookCid then uuid, the same order writeToParcel uses. Swapping either side would
	 * exchange the two values without any error, since both are strings. A null string comes back
	 * as null.
	 */
	public SourceNotebook(Parcel source) {
		notebookCid = source.readString();
		uuid = source.readString();
	}
	public static final Parcelable.Creator<SourceNotebook> CREATOR
	= new Creator<SourceNotebook>() {
		public SourceNotebook createFromParcel(Parcel source) {
			return new SourceNotebook(source);
		}

		public SourceNotebook[] newArray(int size) {
			return new SourceNotebook[size];
		}

	};
}
