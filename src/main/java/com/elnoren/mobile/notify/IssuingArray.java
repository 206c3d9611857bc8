/*
 * Parcelable record made of a string id, a string name and an int check flag, so it can be passed
 * between Android components. Parcelling writes the three fields in a fixed order and the Parcel
 * constructor reads them back in the same order.
 */
package com.elnoren.mobile.notify;

import android.os.Parcel;
import android.os.Parcelable;

public class IssuingArray implements Parcelable{
	private String id;
	private String name;
	private int check;
	
	/**
	 * Rebuilds instances through the Parcel constructor; Android looks up this field by name when
	 * unparcelling.
	 */
	public static final Parcelable.Creator<IssuingArray> CREATOR = new Parcelable.Creator<IssuingArray>() {  
        public IssuingArray createFromParcel(Parcel source) {  
            return new IssuingArray(source);  
        }  
  
        public IssuingArray[] newArray(int size) {  
            return new IssuingArray[size];  
        }  
    };
	@Override
	public int describeContents() {
		return 0;
	}

	public int getCheck() {
		return check;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setCheck(int check) {
		this.check = check;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in id, name, check order, which must match the reads in the Parcel
		// constructor.
		dest.writeString(id);
		dest.writeString(name);
		dest.writeInt(check);
	}
	public IssuingArray() {
		super();
	}
	public IssuingArray(Parcel in) {
		super();
		id = in.readString();
		name = in.readString();
		check = in.readInt();
	}
	
}
