/*
 * Records the local like state of either a notice or a reply under it, keyed by noticeId and
 * replyId, and parcels it. The parcel order is insert_time, type, noticeId, replyId, isPraise: the
 * longs and ints come first and the single string comes last. The writer and the Parcel
 * constructor must match.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *  通知点赞对应的信息
 */
public class NoticePraiseOperInfo implements Parcelable {

	/**
	 * Held as a String, so the 0/1 marks are text and can also be null; a null value survives
	 * parcelling unchanged.
	 */
	private String isPraise; //0未赞 1已赞
	private long insert_time; //插入时间（本地的）
	private int type; //0本文通知 1回复区的通知
	private int noticeId; // 对应通知Id
	private long replyId; //对应回复区内通知Id

	
	public int describeContents() {
		return 0;
	}

	public NoticePraiseOperInfo() {
		super();
	}
	
	


	public long getInsert_time() {
		return insert_time;
	}

	public String getIsPraise() {
		return isPraise;
	}

	public int getNoticeId() {
		return noticeId;
	}

	public long getReplyId() {
		return replyId;
	}

	public int getType() {
		return type;
	}

	public void setInsert_time(long insert_time) {
		this.insert_time = insert_time;
	}

	public void setIsPraise(String isPraise) {
		this.isPraise = isPraise;
	}

	public void setNoticeId(int noticeId) {
		this.noticeId = noticeId;
	}

	public void setReplyId(long replyId) {
		this.replyId = replyId;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * The string is written last, so adding a numeric field before it without changing the reader
	 * would make readString consume the wrong bytes.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.insert_time);
		dest.writeInt(this.type);
		dest.writeInt(this.noticeId);
		dest.writeLong(this.replyId);
		dest.writeString(this.isPraise);
	}
	
	public static final Parcelable.Creator<NoticePraiseOperInfo> CREATOR = new Parcelable.Creator<NoticePraiseOperInfo>() {
		public NoticePraiseOperInfo createFromParcel(Parcel source) {
			return new NoticePraiseOperInfo(source);
		}

		public NoticePraiseOperInfo[] newArray(int size) {
			return new NoticePraiseOperInfo[size];
		}
	};

	/**
	 * Mirrors writeToParcel: long, int, int, long, string.
	 */
	public NoticePraiseOperInfo(Parcel in) {
		this.insert_time = in.readLong();
		this.type = in.readInt();
		this.noticeId = in.readInt();
		this.replyId = in.readLong();
		this.isPraise = in.readString();
	}
}
