/*
 * Holds a reply's text, mention string and image string, together with the user, group, topic and
 * parent they belong to and an update time, and passes them through a Parcel. writeToParcel and
 * the Parcel constructor keep the same field order, and both end with one reserved int.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class TopicReplyCache implements Parcelable {
	private String uid;
	private String groupId;
	private long topicId;
	private long parentId;
	private String parentName;
	private String content;
	private String atTo;
	private String images;
	private long updateTime;

	/**
	 * Every field stays null or 0 until its setter is called.
	 */
	public TopicReplyCache() {

	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public long getTopicId() {
		return topicId;
	}

	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAtTo() {
		return atTo;
	}

	public void setAtTo(String atTo) {
		this.atTo = atTo;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uid);
		dest.writeString(groupId);
		dest.writeLong(topicId);
		dest.writeLong(parentId);
		dest.writeString(parentName);
		dest.writeString(content);
		dest.writeString(atTo);
		dest.writeString(images);
		dest.writeLong(updateTime);
		// Placeholder always written as 0 after updateTime. The constructor reads and discards it,
		// so both sides must keep it in the same place for the stream to stay aligned when fields
		// are added.
		dest.writeInt(0);// 预留
	}

	public static final Parcelable.Creator<TopicReplyCache> CREATOR = new Parcelable.Creator<TopicReplyCache>() {
		@Override
		public TopicReplyCache createFromParcel(Parcel source) {
			return new TopicReplyCache(source);
		}

		@Override
		public TopicReplyCache[] newArray(int size) {
			return new TopicReplyCache[size];
		}
	};

	/**
	 * Reads every field in the order writeToParcel wrote them. A change to the order in one method
	 * must be mirrored in the other, since a misplaced long or string read shifts all later
	 * values.
	 */
	public TopicReplyCache(Parcel in) {
		uid = in.readString();
		groupId = in.readString();
		topicId = in.readLong();
		parentId = in.readLong();
		parentName = in.readString();
		content = in.readString();
		atTo = in.readString();
		images = in.readString();
		updateTime = in.readLong();
		// Marked as reserved. The value read here is thrown away; it matches the reserved int
		// that writeToParcel writes last.
		in.readInt();// 预留
	}
}
