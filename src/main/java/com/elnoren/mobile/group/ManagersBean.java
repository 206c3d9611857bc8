/*
 * Holds a person's name, a puid string and an int manager value, and can travel through an Android
 * Parcel. writeToParcel, the Parcel constructor and readFromParcel share the order string, string,
 * int. readFromParcel overwrites an existing instance, and CREATOR builds a new one.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class ManagersBean implements Parcelable{
	private String personName;
	private String puid;
	private int manager;
	
	public ManagersBean() {
	}
	
	public int describeContents() {
		return 0;
	}
	
	public int getManager() {
		return manager;
	}
	
	public String getPersonName() {
		return personName;
	}
	
	public String getPuid() {
		return puid;
	}

	/**
	 * Overwrites all three fields in place, in the order writeToParcel writes them.
	 */
	public void readFromParcel(Parcel source) {
		personName = source.readString();
		puid = source.readString();
		manager = source.readInt();
	}

	public void setManager(int manager) {
		this.manager = manager;
	}
	
	public void setPersonName(String personName) {
		this.personName = personName;
	}
	
	public void setPuid(String puid) {
		this.puid = puid;
	}

	public static final Parcelable.Creator<ManagersBean> CREATOR = new Parcelable.Creator<ManagersBean>() {
		public ManagersBean createFromParcel(Parcel source) {
			return new ManagersBean(source);
		}

		public ManagersBean[] newArray(int size) {
			return new ManagersBean[size];
		}
	};
	
	/**
	 * Order: personName, puid, manager. Both readers depend on it.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(personName);
		dest.writeString(puid);
		dest.writeInt(manager);
	}
	
	/**
	 * Reads the three fields in the written order, so CREATOR can build a new instance.
	 */
	public ManagersBean(Parcel in) {
		personName = in.readString();
		puid = in.readString();
		manager = in.readInt();
	}

}
