/*
 * Holds a topic's title, content, creator name and id, topic id and the uid of the last updater.
 * It passes through an Android Parcel using a fixed field order shared by writeToParcel and the
 * private Parcel constructor. The constructor is reached only through CREATOR.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class LastTopic implements Parcelable {
	private String topicTitle; // 主题标题
	private String topicContent; // 主题内容
	private String createrName; // 创建者姓名
	private int createrId; // 创建者id
	private int topicId; // 主题id
	/**
	 * Unlike the int ids above it, this is a String and is parcelled with writeString/readString.
	 */
	private String lastUpdateUid; // 最后一次更新的人的uid 
	
	
	public LastTopic() {
	}
	
	public int describeContents() {
		return 0;
	}

	public int getCreaterId() {
		return createrId;
	}

	public String getCreaterName() {
		return createrName;
	}

	public String getLastUpdateUid() {
		return lastUpdateUid;
	}

	public String getTopicContent() {
		return topicContent;
	}

	public int getTopicId() {
		return topicId;
	}

	public String getTopicTitle() {
		return topicTitle;
	}

	public void setCreaterId(int createrId) {
		this.createrId = createrId;
	}

	public void setCreaterName(String createrName) {
		this.createrName = createrName;
	}

	public void setLastUpdateUid(String lastUpdateUid) {
		this.lastUpdateUid = lastUpdateUid;
	}

	public void setTopicContent(String topicContent) {
		this.topicContent = topicContent;
	}

	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}

	public void setTopicTitle(String topicTitle) {
		this.topicTitle = topicTitle;
	}
	
	public static final Parcelable.Creator<LastTopic> CREATOR = new Parcelable.Creator<LastTopic>() {
		public LastTopic createFromParcel(Parcel source) {
			return new LastTopic(source);
		}

		public LastTopic[] newArray(int size) {
			return new LastTopic[size];
		}
	};
	
	/**
	 * Order: three strings, two ints, one string. It must match the private constructor below.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(topicTitle);
		dest.writeString(topicContent);
		dest.writeString(createrName);
		dest.writeInt(createrId);
		dest.writeInt(topicId);
		dest.writeString(lastUpdateUid);
	}
	
	/**
	 * Private, so outside code builds instances from a Parcel only through CREATOR.
	 */
	private LastTopic(Parcel in) {
		topicTitle = in.readString();
		topicContent = in.readString();
		createrName = in.readString();
		createrId = in.readInt();
		topicId = in.readInt();
		lastUpdateUid = in.readString();
	}

	
}
