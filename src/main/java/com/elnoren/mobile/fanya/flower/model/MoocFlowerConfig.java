/*
 * Carries a load result code, a list of PetalStandardValueItem entries and a version string, and
 * passes them through a Parcel. Parcel reads are positional, so writeToParcel and the Parcel
 * constructor must handle the fields in the same order: list, int, string. A new field has to be
 * added at the same point in both methods.
 */
package com.elnoren.mobile.fanya.flower.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.resource.flower.PetalStandardValueItem;

import java.util.List;

public class MoocFlowerConfig implements Parcelable{

	private int loadResult;
	private List<PetalStandardValueItem> scoreStatus;
	private String version;
	
	public int describeContents() {
		return 0;
	}

	public int getLoadResult() {
		return loadResult;
	}

	public List<PetalStandardValueItem> getScoreStatus() {
		return scoreStatus;
	}

	public String getVersion() {
		return version;
	}

	public void setLoadResult(int loadResult) {
		this.loadResult = loadResult;
	}

	public void setScoreStatus(List<PetalStandardValueItem> scoreStatus) {
		this.scoreStatus = scoreStatus;
	}

	public void setVersion(String version) {
		this.version = version;
	}


	public void writeToParcel(Parcel dest, int flags) {
		// A null list is written as a marker that createTypedArrayList reads back as null, so a
		// missing scoreStatus survives the round trip.
		dest.writeTypedList(scoreStatus);
		dest.writeInt(loadResult);
		dest.writeString(version);
	}
	
	public static final Parcelable.Creator<MoocFlowerConfig> CREATOR = new Parcelable.Creator<MoocFlowerConfig>() {
		public MoocFlowerConfig createFromParcel(Parcel in) {
			return new MoocFlowerConfig(in);
		}

		public MoocFlowerConfig[] newArray(int size) {
			return new MoocFlowerConfig[size];
		}
	};

	public MoocFlowerConfig(){

	}
	
	/**
	 * The read order must match writeToParcel exactly, or later fields receive the wrong bytes.
	 */
	public MoocFlowerConfig(Parcel in){
		scoreStatus = in.createTypedArrayList(PetalStandardValueItem.CREATOR);
		loadResult = in.readInt();
		version = in.readString();
	}
}
