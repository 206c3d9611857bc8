/*
 * Parcelable pair of a puid string and an int remindState, written string first and read back in
 * the same order. The only constructor takes a Parcel, so instances come from a Parcel, usually
 * through CREATOR, and are then changed through the setters.
 */
package com.elnoren.mobile.main.branch.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WXNoticeResult implements Parcelable {

	private String puid;
	private int remindState;
	
	public WXNoticeResult(Parcel source) {
		puid = source.readString();
		remindState = source.readInt();
	}
	

	public String getPuid() {
		return puid;
	}

	public int getRemindState() {
		return remindState;
	}

	public void setPuid(String puid) {
		this.puid = puid;
	}

	public void setRemindState(int remindState) {
		this.remindState = remindState;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(puid);
		dest.writeInt(remindState);
	}
	
	
	
	
	public static final Creator<WXNoticeResult> CREATOR = new Creator<WXNoticeResult>() {
		
		@Override
		public WXNoticeResult[] newArray(int size) {
			return new WXNoticeResult[size];
		}
		
		@Override
		public WXNoticeResult createFromParcel(Parcel source) {
			return new WXNoticeResult(source);
		}
	};

}
