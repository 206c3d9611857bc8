/*
 * Pairs a FlagConfig with a list of WeightItem and passes both through a Parcel. The FlagConfig is
 * written as a whole Parcelable and the list element by element, and the Parcel constructor reads
 * them back in that order.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CourseWeight implements Parcelable {

	private FlagConfig flagConfig;
	private List<WeightItem> list;

	public int describeContents() {
		return 0;
	}

	public FlagConfig getFlagConfig() {
		return flagConfig;
	}

	public List<WeightItem> getList() {
		return list;
	}

	public void setFlagConfig(FlagConfig flagConfig) {
		this.flagConfig = flagConfig;
	}

	public void setList(List<WeightItem> list) {
		this.list = list;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// writeParcelable also records the object's class, which readParcelable needs to find
		// FlagConfig's creator. A null flagConfig is written as null and read back as null.
		dest.writeParcelable(flagConfig, flags);
		dest.writeTypedList(list);
	}
	
	public static final Parcelable.Creator<CourseWeight> CREATOR = new Parcelable.Creator<CourseWeight>() {
		public CourseWeight createFromParcel(Parcel source) {
			return new CourseWeight(source);
		}

		public CourseWeight[] newArray(int size) {
			return new CourseWeight[size];
		}
	};
	
	public CourseWeight(){
	
	}

	public CourseWeight(Parcel in) {
		// The class loader is passed so the recorded FlagConfig class can be resolved when this
		// parcel is read.
		flagConfig = in.readParcelable(FlagConfig.class.getClassLoader());
		list = in.createTypedArrayList(WeightItem.CREATOR);
	}
}
