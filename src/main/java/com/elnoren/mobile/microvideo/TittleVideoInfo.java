/*
 * Holds one titled video entry, with channel and article identifiers and two cover addresses, as a
 * mutable Parcelable bean. writeToParcel and the Parcel constructor must keep the same order and
 * types, starting with the int corpid followed by six Strings. CREATOR rebuilds instances from a
 * Parcel, and toString gives a readable dump for logging.
 */
package com.elnoren.mobile.microvideo;

import android.os.Parcel;
import android.os.Parcelable;

public class TittleVideoInfo implements Parcelable {

	private int corpid;
	private String chnlid;
	private String chnlname;
	private String articleid;
	private String title;
	private String adrcover;
	private String iphcover;


	public int getCorpid() {
		return corpid;
	}

	public String getChnlid() {
		return chnlid;
	}

	public String getChnlname() {
		return chnlname;
	}

	public String getArticleid() {
		return articleid;
	}

	public String getTitle() {
		return title;
	}

	public String getAdrcover() {
		return adrcover;
	}

	public String getIphcover() {
		return iphcover;
	}

	public void setCorpid(int corpid) {
		this.corpid = corpid;
	}

	/**
	 * The parameter is spelled chnid, but it sets the chnlid field.
	 */
	public void setChnlid(String chnid) {
		this.chnlid = chnid;
	}

	public void setChnlname(String chnlname) {
		this.chnlname = chnlname;
	}

	public void setArticleid(String articleid) {
		this.articleid = articleid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAdrcover(String adrcover) {
		this.adrcover = adrcover;
	}

	public void setIphcover(String iphcover) {
		this.iphcover = iphcover;
	}

	public static final Creator<TittleVideoInfo> CREATOR = new Creator<TittleVideoInfo>() {

		public TittleVideoInfo createFromParcel(Parcel source) {
			return new TittleVideoInfo(source);
		}

		public TittleVideoInfo[] newArray(int size) {
			return new TittleVideoInfo[size];
		}

	};

	/**
	 * The order mirrors writeToParcel, one readInt and then six readString calls; adding a field
	 * means changing both methods at the same position.
	 */
	public TittleVideoInfo(Parcel source) {
		corpid = source.readInt();
		chnlid = source.readString();
		chnlname = source.readString();
		articleid = source.readString();
		title = source.readString();
		adrcover = source.readString();
		iphcover = source.readString();

	}

	@Override
	public String toString() {
		// The output spans three lines, breaking before adrcover and before iphcover; null Strings
		// print as the text null.
		return "[corpid = " + corpid + ", chnlid = "
				+ chnlid + ", chnlname = " + chnlname + ", articleid = "
				+ articleid + ", title = " + title + "\n" + "adrcover = "
				+ adrcover + "\n" + "iphcover = " + iphcover + "]";
	}

	public TittleVideoInfo() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(corpid);
		dest.writeString(chnlid);
		dest.writeString(chnlname);
		dest.writeString(articleid);
		dest.writeString(title);
		dest.writeString(adrcover);
		dest.writeString(iphcover);

	}
}
