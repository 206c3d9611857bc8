/*
 * Holds one module setting (an open flag, a display name and a type code) and moves it across
 * Android parcels.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class CommModuleSetupBean implements Parcelable {

	private int open;// 0为关闭，1为开放，2为关闭，3为开放
	private String showName;// 显示名字
	private int type;// 类型 1为笔记，2为成果集， 3为答疑, 4为建设小组, 5为纬度 英语角为 6
						// 6为英语角english corner

	public int getOpen() {
		return open;
	}

	public String getShowName() {
		return showName;
	}

	public int getType() {
		return type;
	}

	/**
	 * Refills an existing instance in the same open, showName, type order that writeToParcel
	 * writes and the Parcel constructor reads. All three must change together, or values land in
	 * the wrong fields.
	 */
	public void readFromParcel(Parcel source) {
		this.open = source.readInt();
		this.showName = source.readString();
		this.type = source.readInt();
	}

	public void setOpen(int open) {
		this.open = open;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Leaves open and type at 0 and showName null until setters or readFromParcel fill them.
	 */
	public CommModuleSetupBean() {
	}

	public static final Parcelable.Creator<CommModuleSetupBean> CREATOR = new Parcelable.Creator<CommModuleSetupBean>() {
		@Override
		public CommModuleSetupBean createFromParcel(Parcel source) {
			return new CommModuleSetupBean(source);
		}

		@Override
		public CommModuleSetupBean[] newArray(int size) {
			return new CommModuleSetupBean[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(open);
		dest.writeString(showName);
		dest.writeInt(type);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public CommModuleSetupBean(Parcel in) {
		open = in.readInt();
		showName = in.readString();
		type = in.readInt();
	}
}
