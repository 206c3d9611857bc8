/*
 * Holds one notice filter rule and what it matched: the rule text, the matched content id, the
 * target folder, timestamps and two flags. It is carried between Android components as a
 * Parcelable. writeToParcel flattens the fields in one fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order. Both lists must change together, or
 * every later field is read from the wrong bytes. The getters and setters only store and return
 * values; nothing is checked or derived.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通知筛选
 *
 */
public class NoticeFilter implements Parcelable {

	private String code_rules;//筛选规则
	private String dataId;//筛选出来的内容id
	private int folderId;//筛选出来的内容放入的文件夹
	private int id;//本地的自增长id
	private long insertTime;//插入时间
	private String name;//内容名称
	private String pic;//图片地址
	private String puid;//筛选的是群或是列表的计数id
	private int type;//筛选类型
	private long updateTime;//更新时间
	private boolean isFuncDept;//是否是功能性部门
	private boolean needUpdate;//是否需要更新列表

	/**
	 * Returns 0 because no field holds a file descriptor, so the parcel carries no special
	 * objects.
	 */
	public int describeContents() {
		return 0;
	}

	public NoticeFilter() {
		super();
	}


	public String getCode_rules() {
		return code_rules;
	}

	public String getDataId() {
		return dataId;
	}

	public int getFolderId() {
		return folderId;
	}

	public int getId() {
		return id;
	}

	public long getInsertTime() {
		return insertTime;
	}

	public String getName() {
		return name;
	}

	public String getPic() {
		return pic;
	}

	public String getPuid() {
		return puid;
	}

	public int getType() {
		return type;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public boolean isFuncDept() {
		return isFuncDept;
	}

	public boolean isNeedUpdate() {
		return needUpdate;
	}

	public void setCode_rules(String code_rules) {
		this.code_rules = code_rules;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public void setFolderId(int folderId) {
		this.folderId = folderId;
	}

	public void setFuncDept(boolean isFuncDept) {
		this.isFuncDept = isFuncDept;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setInsertTime(long insertTime) {
		this.insertTime = insertTime;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setPuid(String puid) {
		this.puid = puid;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * Strings go out through writeString, which also accepts null and restores it as null, so an
	 * unset text field such as pic survives the round trip unchanged.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.code_rules);
		dest.writeString(this.dataId);
		dest.writeInt(this.folderId);
		dest.writeInt(this.id);
		dest.writeLong(this.insertTime);
		dest.writeString(this.name);
		dest.writeString(this.pic);
		dest.writeString(this.puid);
		dest.writeInt(this.type);
		dest.writeLong(this.updateTime);
		// No boolean is written directly, so each flag goes out as one byte: 1 for true and 0 for
		// false.
		dest.writeByte(isFuncDept ? (byte) 1 : (byte) 0);
		dest.writeByte(needUpdate ? (byte) 1 : (byte) 0);
	}

	/**
	 * Android calls createFromParcel to rebuild one filter from a parcel and newArray to allocate
	 * a typed array of the requested size.
	 */
	public static final Parcelable.Creator<NoticeFilter> CREATOR = new Parcelable.Creator<NoticeFilter>() {
		public NoticeFilter createFromParcel(Parcel source) {
			return new NoticeFilter(source);
		}

		public NoticeFilter[] newArray(int size) {
			return new NoticeFilter[size];
		}
	};

	/**
	 * Reads must mirror writeToParcel exactly: two strings, two ints, a long, three strings, an
	 * int, a long, then the two flag bytes.
	 */
	public NoticeFilter(Parcel in) {
		this.code_rules = in.readString();
		this.dataId = in.readString();
		this.folderId = in.readInt();
		this.id = in.readInt();
		this.insertTime = in.readLong();
		this.name = in.readString();
		this.pic = in.readString();
		this.puid = in.readString();
		this.type = in.readInt();
		this.updateTime = in.readLong();
		// Any nonzero byte counts as true, which matches the 1/0 written by writeToParcel.
		this.isFuncDept = in.readByte() != 0;
		this.needUpdate = in.readByte() != 0;
	}

}
