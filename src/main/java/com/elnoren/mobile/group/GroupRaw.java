/*
 * Pairs a StaInfo and a DyInfo object and makes the pair parcelable. Only stainfo is written and
 * read back, so an object rebuilt from a parcel always has dyinfo null.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupRaw implements Parcelable {
	private StaInfo stainfo;
	private DyInfo dyinfo;

	@Override
	public int describeContents() {
		return 0;
	}

	public DyInfo getDyinfo() {
		return dyinfo;
	}

	public StaInfo getStainfo() {
		return stainfo;
	}

	public void setDyinfo(DyInfo dyinfo) {
		this.dyinfo = dyinfo;
	}
	
	public void setStainfo(StaInfo stainfo) {
		this.stainfo = stainfo;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written with its class name. A null stainfo goes in as a null marker and is read back as
		// null by the constructor.
		dest.writeParcelable(stainfo, flags);
	}
	
	public static final Parcelable.Creator<GroupRaw> CREATOR = new Parcelable.Creator<GroupRaw>() {           
        public GroupRaw createFromParcel(Parcel in) {  
            return new GroupRaw(in);  
        }           
        public GroupRaw[] newArray(int size) {  
            return new GroupRaw[size];  
        }  
    };
    public GroupRaw(Parcel in){
    	stainfo = in.readParcelable(StaInfo.class.getClassLoader());
    }
}
