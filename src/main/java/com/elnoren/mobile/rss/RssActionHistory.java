/*
 * Parcelable record of one add, delete or remove action on a subscribed or favorited resource. It
 * carries the resource's identifiers, cover, book name, author, owner and school id. Plain getters
 * and setters fill it, and writeToParcel and the Parcel constructor move its thirteen fields in
 * one fixed order.
 */
package com.elnoren.mobile.rss;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartetor.document.DocumentTypeUtil;

public class RssActionHistory implements Parcelable {

	/**
	 * Values for actionType; 0 is also what a new instance holds before setActionType is called.
	 */
	public static final int ACTION_TYPE_SUBSCRIPION = 0;
	public static final int ACTION_TYPE_FAVORITE = 1;
	
	/**
	 * Values for action; none of them is 0, so an instance whose action was never set matches none
	 * of them.
	 */
	public static final int ACTION_ADD = 1; // 添加
	public static final int ACTION_DEL = 2; // 删除
	public static final int ACTION_REMOVE = 3; // 移除
	
	/**
	 * Stored as a long and parcelled with writeLong, so ids beyond int range survive the round
	 * trip.
	 */
	private long id;
	/**
	 * Numeric type code that getResourceType turns into a name through DocumentTypeUtil.
	 */
	private int type; // 类型
	private int action; // 操作，在这儿定义
	private int actionType; // 收藏还是订阅
	private String cataId;
	private String uuid;
	private String dxid;
	private String cover;
	private String ssnum;
	private String bookname;
	private String author;
	private String owner;
	private String schoolId;
	
	public RssActionHistory() {
		
	}

	/**
	 * Reads the long id first, then three ints, then nine strings, mirroring writeToParcel; both
	 * must list the fields in the same order.
	 */
	public RssActionHistory(Parcel source) {
		id = source.readLong();
		type = source.readInt();
		action = source.readInt();
		actionType = source.readInt();
		cataId = source.readString();
		uuid = source.readString();
		dxid = source.readString();
		cover = source.readString();
		ssnum = source.readString();
		bookname = source.readString();
		author = source.readString();
		owner = source.readString();
		schoolId = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getAction() {
		return action;
	}

	public int getActionType() {
		return actionType;
	}

	public String getAuthor() {
		return author;
	}

	public String getBookname() {
		return bookname;
	}

	public String getCataId() {
		return cataId;
	}

	public String getCover() {
		return cover;
	}

	public String getDxid() {
		return dxid;
	}

	public long getId() {
		return id;
	}

	public String getOwner() {
		return owner;
	}

	/**
	 * Unlike getType, this returns the name DocumentTypeUtil gives for the stored code rather than
	 * the code itself.
	 */
	public String getResourceType() {
		return DocumentTypeUtil.getTypeName(type);
	}
	
	public String getSchoolId() {
		return schoolId;
	}

	public String getSsnum() {
		return ssnum;
	}

	public int getType() {
		return type;
	}

	public String getUuid() {
		return uuid;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setBookname(String bookname) {
		this.bookname = bookname;
	}

	public void setCataId(String cataId) {
		this.cataId = cataId;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setDxid(String dxid) {
		this.dxid = dxid;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}
	
	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public void setSsnum(String ssnum) {
		this.ssnum = ssnum;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeInt(type);
		dest.writeInt(action);
		dest.writeInt(actionType);
		dest.writeString(cataId);
		dest.writeString(uuid);
		dest.writeString(dxid);
		dest.writeString(cover);
		dest.writeString(ssnum);
		dest.writeString(bookname);
		dest.writeString(author);
		dest.writeString(owner);
		dest.writeString(schoolId);
	}
	
	/**
	 * Lets Android rebuild RssActionHistory objects and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<RssActionHistory> CREATOR = new Parcelable.Creator<RssActionHistory>() {

		@Override
		public RssActionHistory createFromParcel(Parcel source) {
			return new RssActionHistory(source);
		}

		@Override
		public RssActionHistory[] newArray(int size) {
			return new RssActionHistory[size];
		}
		
	};
}
