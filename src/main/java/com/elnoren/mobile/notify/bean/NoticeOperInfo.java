/*
 * Keeps the locally cached state of one notice: read, pinned, red dot, folder, deleted status and
 * a content key. It moves between components as a Parcelable. writeToParcel and the Parcel
 * constructor share one order of eleven values, starting with id, status and insert_time and
 * ending with foldId and foldTag, and they must be changed together. The accessors only store and
 * return fields, without checks.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通知操作的相关信息(包含缓存内容)
 */
public class NoticeOperInfo implements Parcelable {

	private long insert_time;//插入时间（本地的）
	private int isread;//是否已读（本地是否已读）
	private int top;//是否已置顶
	private int redDot;
	private int folderId;
	private int id;//数据库缓存的id
	private int sendTag;//个人置顶列表生成标记、标记当前是否是生成置顶列表 0是 1不是
	private int status;//0正常 1已删除
	/**
	 * foldId is a long kept apart from the int folderId. The two are set, read and parcelled
	 * independently, so updating one leaves the other as it was.
	 */
	private long foldId;
	private String idCode;//标志通知内容的唯一id 群的通知，就用群id。非群的就用此表唯一id
	/**
	 * foldTag has a getter and a setter but no meaning assigned in this class; it is only stored
	 * and parcelled.
	 */
	private int foldTag;


	public NoticeOperInfo() {
		super();
	}

	public int describeContents() {
		return 0;
	}


	public long getFoldId() {
		return foldId;
	}


	public int getFoldTag() {
		return foldTag;
	}


	public int getFolderId() {
		return folderId;
	}


	public int getId() {
		return id;
	}

	public String getIdCode() {
		return idCode;
	}

	public long getInsert_time() {
		return insert_time;
	}

	public int getIsread() {
		return isread;
	}

	public int getRedDot() {
		return redDot;
	}


	public int getSendTag() {
		return sendTag;
	}


	public int getStatus() {
		return status;
	}


	public int getTop() {
		return top;
	}
	public void setFoldTag(int foldTag) {
		this.foldTag = foldTag;
	}


	public void setFolderId(int folderId) {
		this.folderId = folderId;
	}


	public void setId(int id) {
		this.id = id;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public void setInsert_time(long insert_time) {
		this.insert_time = insert_time;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	public void setRedDot(int redDot) {
		this.redDot = redDot;
	}

	public void setSendTag(int sendTag) {
		this.sendTag = sendTag;
	}



	public void setStatus(int status) {
		this.status = status;
	}


	public void setTop(int top) {
		this.top = top;
	}


	public void setFoldId(long foldId) {
		this.foldId = foldId;
	}



	public static final Parcelable.Creator<NoticeOperInfo> CREATOR = new Parcelable.Creator<NoticeOperInfo>() {
		public NoticeOperInfo createFromParcel(Parcel source) {
			return new NoticeOperInfo(source);
		}

		public NoticeOperInfo[] newArray(int size) {
			return new NoticeOperInfo[size];
		}
	};

	/**
	 * idCode is the only string in the parcel. A null key is written and read back as null.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeInt(this.status);
		dest.writeLong(this.insert_time);
		dest.writeString(this.idCode);
		dest.writeInt(this.top);
		dest.writeInt(this.isread);
		dest.writeInt(this.folderId);
		dest.writeInt(this.sendTag);
		dest.writeInt(this.redDot);
		// foldId is written as a long, so the reader must use readLong at this same position
		// before the final int.
		dest.writeLong(this.foldId);
		dest.writeInt(this.foldTag);
		
	}

	/**
	 * Each read must use the width it was written with: insert_time and foldId are longs, idCode
	 * is a string, and all the rest are ints.
	 */
	public NoticeOperInfo(Parcel in) {
		this.id = in.readInt();
		this.status = in.readInt();
		this.insert_time = in.readLong();
		this.idCode = in.readString();
		this.top = in.readInt();
		this.isread = in.readInt();
		this.folderId = in.readInt();
		this.sendTag = in.readInt();
		this.redDot = in.readInt();
		this.foldId = in.readLong();
		this.foldTag = in.readInt();
	}

}
