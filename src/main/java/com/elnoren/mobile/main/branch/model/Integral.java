/*
 * Parcelable holder for a points total and a page URL. writeToParcel writes the int and then the
 * string, and the Parcel constructor reads them back in the same order, so the two must change
 * together. CREATOR builds instances only through that constructor.
 */
package com.elnoren.mobile.main.branch.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Integral implements Parcelable {

	public static final Creator<Integral> CREATOR = new Creator<Integral>() {
		
		@Override
		public Integral[] newArray(int size) {
			return new Integral[size];
		}
		
		@Override
		public Integral createFromParcel(Parcel source) {
			return new Integral(source);
		}
	};
	private String pageUrl;
	private int totalPoints;
	
	public Integral(Parcel source) {
		totalPoints = source.readInt();
		pageUrl = source.readString();
	}

	public String getPageUrl() {
		return pageUrl;
	}

	public int getTotalPoints() {
		return totalPoints;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}

	public void setTotalPoints(int totalPoints) {
		this.totalPoints = totalPoints;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(totalPoints);
		dest.writeString(pageUrl);
	}
	



}
