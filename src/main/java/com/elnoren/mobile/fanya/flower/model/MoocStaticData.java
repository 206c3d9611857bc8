/*
 * Pairs a uid string with a list of MoocStaticDataItem and passes both through a Parcel. The uid
 * is written first and the list second, and the Parcel constructor reads them in that same order.
 */
package com.elnoren.mobile.fanya.flower.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MoocStaticData implements Parcelable{

	private String uid;
	private List<MoocStaticDataItem> dataItems;
	

	public int describeContents() {
		return 0;
	}


	public List<MoocStaticDataItem> getDataItems() {
		return dataItems;
	}


	public String getUid() {
		return uid;
	}


	public void setDataItems(List<MoocStaticDataItem> dataItems) {
		this.dataItems = dataItems;
	}


	public void setUid(String uid) {
		this.uid = uid;
	}


	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uid);
		dest.writeTypedList(dataItems);
	}
	
	public static final Parcelable.Creator<MoocStaticData> CREATOR = new Parcelable.Creator<MoocStaticData>() {
		public MoocStaticData createFromParcel(Parcel in) {
			return new MoocStaticData(in);
		}

		public MoocStaticData[] newArray(int size) {
			return new MoocStaticData[size];
		}
	};

	public MoocStaticData(){

	}

	public MoocStaticData(Parcel in){
		uid = in.readString();
		// The list is rebuilt with MoocStaticDataItem's CREATOR. A null list comes back as null.
		dataItems = in.createTypedArrayList(MoocStaticDataItem.CREATOR);
		
	}

}
