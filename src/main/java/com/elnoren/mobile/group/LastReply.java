/*
 * Holds one reply record: an id, the text, two name strings, a time, two user ids and two
 * counters, all set through plain setters. It can travel through an Android Parcel. The CREATOR
 * and the Parcel constructor read the fields in the same fixed order that writeToParcel writes
 * them. Any field added later must go in the same position in both methods, or every value after
 * it shifts.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class LastReply implements Parcelable{
	private long replyId;
	private String content;
	private String name;
	private String nick;
	private long time;
	private int uid;
	private int puid;
	private int replyAllCount;
	private int replyCurNum;
	
	
	public LastReply() {
	}
	
	@Override
	public int describeContents() {
		// No field holds a file descriptor, so there are no special contents to report.
		return 0;
	}

	public String getContent() {
		return content;
	}

	public String getName() {
		return name;
	}

	public String getNick() {
		return nick;
	}

	public int getPuid() {
		return puid;
	}

	public int getReplyAllCount() {
		return replyAllCount;
	}

	public int getReplyCurNum() {
		return replyCurNum;
	}

	public long getReplyId() {
		return replyId;
	}

	public long getTime() {
		return time;
	}

	public int getUid() {
		return uid;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setPuid(int puid) {
		this.puid = puid;
	}

	public void setReplyAllCount(int replyAllCount) {
		this.replyAllCount = replyAllCount;
	}

	public void setReplyCurNum(int replyCurNum) {
		this.replyCurNum = replyCurNum;
	}

	public void setReplyId(long replyId) {
		this.replyId = replyId;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
	
	/**
	 * The system uses this to rebuild instances and arrays from a Parcel; it delegates to the
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator<LastReply> CREATOR = new Parcelable.Creator<LastReply>() {
		public LastReply createFromParcel(Parcel source) {
			return new LastReply(source);
		}

		public LastReply[] newArray(int size) {
			return new LastReply[size];
		}
	};
	
	/**
	 * The write order is a long, three strings, a long, then four ints. The Parcel constructor
	 * must read them back in exactly this order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(replyId);
		dest.writeString(content);
		dest.writeString(name);
		dest.writeString(nick);
		dest.writeLong(time);
		dest.writeInt(uid);
		dest.writeInt(puid);
		dest.writeInt(replyAllCount);
		dest.writeInt(replyCurNum);
	}
	
	/**
	 * Reads the fields in the order writeToParcel wrote them. The two longs must stay in the first
	 * and fifth slots.
	 */
	public LastReply(Parcel in) {
		replyId = in.readLong();
		content = in.readString();
		name = in.readString();
		nick = in.readString();
		time = in.readLong();
		uid = in.readInt();
		puid = in.readInt();
		replyAllCount = in.readInt();
		replyCurNum = in.readInt();
	}

	
}
