/*
 * Wraps a list of MoocMemberItem so the whole list can pass through a Parcel as one object. Each
 * element is written and read through MoocMemberItem's own parcel methods.
 */
package com.elnoren.mobile.fanya.flower.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MoocParam implements Parcelable{
	private List<MoocMemberItem> data;

	public int describeContents() {
		return 0;
	}

	public List<MoocMemberItem> getData() {
		return data;
	}

	public void setData(List<MoocMemberItem> data) {
		this.data = data;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(data);
	}


	public static final Parcelable.Creator<MoocParam> CREATOR = new Parcelable.Creator<MoocParam>() {
		public MoocParam createFromParcel(Parcel in) {
			return new MoocParam(in);
		}

		public MoocParam[] newArray(int size) {
			return new MoocParam[size];
		}
	};

	public MoocParam(){

	}

	public MoocParam(Parcel in){
		// A null list written by writeTypedList comes back as null, not as an empty list.
		data = in.createTypedArrayList(MoocMemberItem.CREATOR);
	}
}
