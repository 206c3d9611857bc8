/*
 * Describes a web-page attachment (logo, title, content, link, display and toolbar options, source
 * configuration, chapter and extract) and makes it Parcelable. Accessors are plain field copies,
 * except getTime, which chooses between two timestamp strings. writeToParcel and the Parcel
 * constructor share a positional layout of eleven values, with sourceConfig nested as its own
 * Parcelable.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.bean.SourceConfig;

/**
 * 网页
 */
public class AttWebPage implements Parcelable {
	/**
	 * logo
	 */
	private String logo;
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 内容
	 */
	private String content;
	/**
	 * 网页链接
	 */
	private String url;
	/**
	 * 是否显示内容
	 */
	private int showContent;
	/**
	 * 类型
	 */
	private int type;
	/**
	 * 工具条类型，默认2
	 */
	private int toolbarType = 2;
	/**
	 * 来源配置
	 */
	private SourceConfig sourceConfig;
    /**
     * 章节
     */
    private String chapter;
    /**
     * 内容摘要
     */
    private String extract;
    /**
     * 资源类型
     */
    private int resType;

	/**
	 * These three fields are set only through their setters and are not part of the parcel layout.
	 * After a Parcel round trip they are false and null, so getTime then returns null.
	 */
	private boolean delete;
	private String insertTime;
	private String updateTime;

	public String getChapter() {
		return chapter;
	}

	public String getContent() {
		return content;
	}

	public String getExtract() {
		return extract;
	}

	public String getInsertTime() {
		return insertTime;
	}

	public String getLogo() {
		return logo;
	}

	public int getResType() {
		return resType;
	}

	public int getShowContent() {
		return showContent;
	}

	public SourceConfig getSourceConfig() {
		return sourceConfig;
	}

	/**
	 * Prefers updateTime and falls back to insertTime. TextUtils.isEmpty treats null and "" alike,
	 * so updateTime "" with insertTime "a" returns "a", and if both are null the result is null.
	 */
	public String getTime() {
		if(!TextUtils.isEmpty(updateTime)) {
			return getUpdateTime();
		}
		return getInsertTime();
	}

	public String getTitle() {
		return title;
	}

	public int getToolbarType() {
		return toolbarType;
	}

	public int getType() {
		return type;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public String getUrl() {
		return url;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setChapter(String chapter) {
		this.chapter = chapter;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public void setExtract(String extract) {
		this.extract = extract;
	}

	public void setInsertTime(String insertTime) {
		this.insertTime = insertTime;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setResType(int resType) {
		this.resType = resType;
	}

	public void setShowContent(int showContent) {
		this.showContent = showContent;
	}

	public void setSourceConfig(SourceConfig sourceConfig) {
		this.sourceConfig = sourceConfig;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setToolbarType(int toolbarType) {
		this.toolbarType = toolbarType;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * A new instance starts with toolbarType 2 from the field initializer. The Parcel constructor
	 * instead takes whatever value was written.
	 */
	public AttWebPage() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(logo);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(url);
		dest.writeInt(showContent);
		dest.writeInt(toolbarType);
		// writeParcelable records the object's class name before its data, or a null marker when
		// sourceConfig is null. That is why the reader must supply a class loader.
		dest.writeParcelable(sourceConfig, flags);
		dest.writeString(chapter);
		dest.writeString(extract);
		dest.writeInt(resType);
		// type is written last, not beside showContent. The reader mirrors this, so both lists
		// must stay aligned if either is reordered.
		dest.writeInt(type);
	}
	
	public AttWebPage(Parcel in) {
		logo = in.readString();
		title = in.readString();
		content = in.readString();
		url = in.readString();
		showContent = in.readInt();
		toolbarType = in.readInt();
		// The class loader lets the nested object be found by its recorded class name. A null
		// written above comes back as null.
		sourceConfig = in.readParcelable(SourceConfig.class.getClassLoader());
		chapter = in.readString();
		extract = in.readString();
		resType = in.readInt();
		type = in.readInt();
	}

	/**
	 * Entry point Android uses to unparcel AttWebPage. newArray returns an array of nulls.
	 */
	public static final Creator<AttWebPage> CREATOR = new Creator<AttWebPage>() {
		@Override
		public AttWebPage createFromParcel(Parcel source) {
			return new AttWebPage(source);
		}

		@Override
		public AttWebPage[] newArray(int size) {
			return new AttWebPage[size];
		}
	};

}
