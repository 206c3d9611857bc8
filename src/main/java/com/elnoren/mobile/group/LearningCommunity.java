/*
 * Holds a community entry with a type, name, url, user, search url and a list of LearningCommMenu
 * items. It can be written to and read from an Android Parcel. writeToParcel, the Parcel
 * constructor and readFromParcel all use the same order, with the menu list written as a typed
 * list through LearningCommMenu.CREATOR. readFromParcel refills an existing instance, while
 * CREATOR builds a new one.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 学习社区Bean
 */
public class LearningCommunity implements Parcelable{
	private int type;
	private String name;
	private String url;
	private String user;
	private String searchUrl;
	private List<LearningCommMenu> menu;
	
	public LearningCommunity() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public List<LearningCommMenu> getMenu() {
		return menu;
	}

	public String getName() {
		return name;
	}

	public String getSearchUrl() {
		return searchUrl;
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
	
	/**
	 * Refills this instance from a Parcel in the same order as the Parcel constructor. It replaces
	 * the menu list rather than merging into it.
	 */
	public void readFromParcel(Parcel source) {
		type = source.readInt();
		name = source.readString();
		url = source.readString();
		user = source.readString();
		// When a null list was written, createTypedArrayList gives null back, so menu can be null
		// after reading.
		menu = source.createTypedArrayList(LearningCommMenu.CREATOR);
		searchUrl = source.readString();
	}

	public void setMenu(List<LearningCommMenu> pMenu) {
		this.menu = pMenu;
	}

	public void setName(String pName) {
		this.name = pName;
	}

	public void setSearchUrl(String searchUrl) {
		this.searchUrl = searchUrl;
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


	public static final Parcelable.Creator<LearningCommunity> CREATOR = new Parcelable.Creator<LearningCommunity>() {
		@Override
		public LearningCommunity createFromParcel(Parcel source) {
			return new LearningCommunity(source);
		}

		@Override
		public LearningCommunity[] newArray(int size) {
			return new LearningCommunity[size];
		}
	};

	/**
	 * searchUrl is written after the menu list even though it is declared before it; all three
	 * readers follow this written order.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(name);
		dest.writeString(url);
		dest.writeString(user);
		dest.writeTypedList(menu);
		dest.writeString(searchUrl);
	}

	/**
	 * Same reading order as readFromParcel: int, three strings, typed menu list, string.
	 */
	public LearningCommunity(Parcel in) {
		type = in.readInt();
		name = in.readString();
		url = in.readString();
		user = in.readString();
		menu = in.createTypedArrayList(LearningCommMenu.CREATOR);
		searchUrl = in.readString();

	}

}
