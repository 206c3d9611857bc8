/*
 * Describes one notice folder: its id, parent id, kind, name, pin flag, sort order and insert
 * time. It is passed between components as a Parcelable. The parcel order is id, status,
 * insert_time, pid, folderName, top, order, which differs from the order the fields are declared
 * in. writeToParcel and the Parcel constructor must keep that exact sequence in step.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通知操作文件夹的相关信息
 *
 */
public class NoticeFolderOperInfo implements Parcelable {

	private String folderName;
	private int id;//自增长的id号，可以作为文件夹的唯一标志id
	private long insert_time;//插入时间
	private int order;//排序
	private int pid;//标志为上级目录的id
	private int status;//标志是自定义的文件夹还是总系统文件夹。1 自定义的，100 开始为 系统的文件夹
	private int top;//是否置顶

	public int describeContents() {
		return 0;
	}

	public NoticeFolderOperInfo() {
		super();
	}

	public String getFolderName() {
		return folderName;
	}

	public int getId() {
		return id;
	}

	public long getInsert_time() {
		return insert_time;
	}

	public int getOrder() {
		return order;
	}

	public int getPid() {
		return pid;
	}

	public int getStatus() {
		return status;
	}

	public int getTop() {
		return top;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setInsert_time(long insert_time) {
		this.insert_time = insert_time;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTop(int top) {
		this.top = top;
	}

	/**
	 * Values are written in parcel order, not field order. Moving a line here without moving its
	 * twin in the Parcel constructor shifts every value that follows it.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeInt(this.status);
		dest.writeLong(this.insert_time);
		dest.writeInt(this.pid);
		dest.writeString(this.folderName);
		// top and order are plain ints with no range check, so whatever the caller set is written
		// as is.
		dest.writeInt(this.top);
		dest.writeInt(this.order);
	}

	public static final Parcelable.Creator<NoticeFolderOperInfo> CREATOR = new Parcelable.Creator<NoticeFolderOperInfo>() {
		public NoticeFolderOperInfo createFromParcel(Parcel source) {
			return new NoticeFolderOperInfo(source);
		}

		public NoticeFolderOperInfo[] newArray(int size) {
			return new NoticeFolderOperInfo[size];
		}
	};

	/**
	 * Called through CREATOR. A folder that was never named comes back with a null folderName,
	 * because writeString and readString carry null through.
	 */
	public NoticeFolderOperInfo(Parcel in) {
		this.id = in.readInt();
		this.status = in.readInt();
		this.insert_time = in.readLong();
		this.pid = in.readInt();
		this.folderName = in.readString();
		this.top = in.readInt();
		this.order = in.readInt();
	}
}
