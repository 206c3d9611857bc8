/*
 * Describes one language option as a language code, a readable name, an object id and a status,
 * all Parcelable. Through ItemTypeProvider it also gives each item its own ItemType for a list
 * view. Only the four strings are written to the Parcel. languageUrl and extObj come back null
 * after a Parcel round trip, and itemType comes back as a new ItemType.
 */
package com.elnoren.videoplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import player.view.ItemTypeProvider;
import player.view.ItemType;

public class LanguageItem implements Parcelable, ItemTypeProvider {
	/**
	 * The field initializer runs in both constructors, so getItemType_ never returns null, even
	 * for items rebuilt from a Parcel.
	 */
	private transient ItemType itemType = new ItemType();

	@NonNull
	@Override
	public ItemType getItemType_() {
		return itemType;
	}

	// language en zn_ch zn_tw  ...
	private String lang;
	// 描述
	private String langName;
	private String srtObjectId;
	private String status;

	/**
	 * Like extObj, this is not written by writeToParcel, so it is lost whenever the item is
	 * parceled and must be set again afterwards.
	 */
	private transient String languageUrl;
	// 扩展字段
	private transient Object extObj;

	public String getLang() {
		return lang;
	}

	public String getLangName() {
		return langName;
	}

	public String getSrtObjectId() {
		return srtObjectId;
	}

	public String getStatus() {
		return status;
	}

	public String getLanguageUrl() {
		return languageUrl;
	}

	public void setLanguageUrl(String languageUrl) {
		this.languageUrl = languageUrl;
	}

	public Object getExtObj() {
		return extObj;
	}

	public void setExtObj(Object extObj) {
		this.extObj = extObj;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setLangName(String langName) {
		this.langName = langName;
	}

	public void setSrtObjectId(String srtObjectId) {
		this.srtObjectId = srtObjectId;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public LanguageItem(){
		super();
	}

	@Override public int describeContents(){
		return 0;
	}

	/**
	 * The write order lang, langName, srtObjectId, status must stay in step with the reads in the
	 * Parcel constructor below.
	 */
	@Override public void writeToParcel(Parcel dest, int flags){
        dest.writeString(this.lang);
        dest.writeString(this.langName);
        dest.writeString(this.srtObjectId);
        dest.writeString(this.status);
   }

	public LanguageItem(Parcel in){
        this.lang=in.readString();
        this.langName=in.readString();
        this.srtObjectId=in.readString();
        this.status=in.readString();
   }

	public static final Parcelable.Creator<LanguageItem> CREATOR=new Parcelable.Creator<LanguageItem>(){
		@Override
		public LanguageItem createFromParcel(Parcel source){
			return new LanguageItem(source);
		}

		@Override
		public LanguageItem[] newArray(int size){
			return new LanguageItem[size];
		}
	};
}
