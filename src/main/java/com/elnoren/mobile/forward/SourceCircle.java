/*
 * Holds a circle id and a uuid as a Parcelable, so the pair can be passed between Android
 * components.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

public class SourceCircle implements Parcelable {
	
	private String circleId;
	private String uuid;
	

	public SourceCircle() {
		
	}
	
	
	public String getCircleId() {
		return circleId;
	}
	public String getUuid() {
		return uuid;
	}
	public void setCircleId(String circleId) {
		this.circleId = circleId;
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
		dest.writeString(circleId);
		dest.writeString(uuid);
	}
	
	/**
	 * Reads the two strings in the order writeToParcel wrote them, circleId then uuid; swapping
	 * either side would exchange the values. A null string comes back as null.
	 */
	public SourceCircle(Parcel source) {
		circleId = source.readString();
		uuid = source.readString();
	}
	public static final Parcelable.Creator<SourceCircle> CREATOR
	= new Creator<SourceCircle>() {
		public SourceCircle createFromParcel(Parcel source) {
			return new SourceCircle(source);
		}

		public SourceCircle[] newArray(int size) {
			return new SourceCircle[size];
		}

	};
}
