/*
 * Extends RssSiteInfo with an article link that is stored here and appended after the parent's
 * parcel data.
 */
package com.elnoren.mobile.rss;

import android.os.Parcel;
import android.os.Parcelable;

public class NPSiteInfo extends RssSiteInfo {
	private String articleLink;

	public NPSiteInfo(){}
	
	/**
	 * The parent reads its own fields first, which matches writeToParcel writing the parent's
	 * fields before articleLink.
	 */
	public NPSiteInfo(Parcel source) {
		super(source);
		articleLink = source.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public String getArticleLink() {
		return articleLink;
	}

	@Override
	public void setArticleLink(String articleLink) {
		this.articleLink = articleLink;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(articleLink);
	}
	
	/**
	 * Declared here so that unparcelling through this CREATOR yields an NPSiteInfo with its link.
	 */
	public static final Parcelable.Creator<NPSiteInfo> CREATOR = new Parcelable.Creator<NPSiteInfo>() {

		@Override
		public NPSiteInfo createFromParcel(Parcel source) {
			return new NPSiteInfo(source);
		}

		@Override
		public NPSiteInfo[] newArray(int size) {
			return new NPSiteInfo[size];
		}
		
	};

}
