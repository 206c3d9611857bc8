/*
 * Holds a menu entry with a type, name, url, user string and toolbar type, and can travel through
 * an Android Parcel. writeToParcel and the Parcel constructor share the order int, three strings,
 * int. LearningCommunity reads lists of these through CREATOR.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class LearningCommMenu implements Parcelable{

	private int type;
	private String name;
	private String url;
	private String user;
	private int toolbarType;
	
	public LearningCommMenu() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getName() {
		return name;
	}

	public int getToolbarType() {
		return toolbarType;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getUser() {
		return user;
	}

	public void setName(String pName) {
		this.name = pName;
	}

	public void setToolbarType(int pToolbarType) {
		this.toolbarType = pToolbarType;
	}

	public void setType(int pType) {
		this.type = pType;
	}

	public void setUrl(String pUrl) {
		this.url = pUrl;
	}

	public void setUser(String pUser) {
		this.user = pUser;
	}
	
	public static final Parcelable.Creator<LearningCommMenu> CREATOR = new Parcelable.Creator<LearningCommMenu>() {
		public LearningCommMenu createFromParcel(Parcel source) {
			return new LearningCommMenu(source);
		}

		public LearningCommMenu[] newArray(int size) {
			return new LearningCommMenu[size];
		}
	};
	
	/**
	 * The Parcel constructor and LearningCommunity's typed-list reading both depend on this order.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(name);
		dest.writeString(url);
		dest.writeString(user);
		dest.writeInt(toolbarType);
	}
	
	/**
	 * Reads the fields in the order they were written: int, three strings, int.
	 */
	public LearningCommMenu(Parcel in) {
		type = in.readInt();
		name = in.readString();
		url = in.readString();
		user = in.readString();
		toolbarType = in.readInt();
	}
	
}
