/*
 * Describes one entry in a notice's recipient scope, either a person or a class, department or
 * circle selected by type, and parcels it for passing between components. The fields are
 * package-private, so classes in this package can set them directly as well as through the
 * setters. The parcel order is name, puid, circleId, deptId, clazzId, type, opt, pic, chatId, id,
 * ext. writeToParcel, the Parcel constructor and readFromParcel all follow that order and must
 * stay identical.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用于通知发送人员范围的信息
 *
 */
public class NoticePersonnelInfo implements Parcelable {

	String chatId;//群id
	String circleId;//圈子Id
	String clazzId;//"班级id"
	String deptId;//"部门自增长id"
	/**
	 * ext and opt are stored and parcelled but have no other use in this class.
	 */
	String ext;
	String id;//信息id
	String name;//"姓名"
	int opt;
	String pic;//"头像"
	String puid;//"人员id"
	int type;//分类。班级0和部门1和圈子2
	
	public int describeContents() {
		return 0;
	}

	public NoticePersonnelInfo() {
		super();
	}


	

	public String getChatId() {
		return chatId;
	}
	public String getCircleId() {
		return circleId;
	}
	public String getClazzId() {
		return clazzId;
	}
	public String getDeptId() {
		return deptId;
	}
	public String getExt() {
		return ext;
	}
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public int getOpt() {
		return opt;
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
	/**
	 * Refills this existing instance from a parcel instead of creating a new one. It reads the
	 * same eleven values in the same order as the Parcel constructor, so a change to either must
	 * be copied to the other and to writeToParcel.
	 */
	public void readFromParcel(Parcel source) {
		name = source.readString();
		puid = source.readString();
		circleId = source.readString();
		deptId = source.readString();
		clazzId = source.readString();
		type = source.readInt();
		opt = source.readInt();
		pic = source.readString();
		chatId = source.readString();
		id = source.readString();
		ext = source.readString();
	}
	public void setChatId(String chatId) {
		this.chatId = chatId;
	}
	
	public void setCircleId(String circleId) {
		this.circleId = circleId;
	}
	public void setClazzId(String clazzId) {
		this.clazzId = clazzId;
	}
	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}
	public void setExt(String ext) {
		this.ext = ext;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setOpt(int opt) {
		this.opt = opt;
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

	/**
	 * Unset string fields are written as null and read back as null, so a person-only entry can
	 * leave circleId, deptId and clazzId empty.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.puid);
		dest.writeString(this.circleId);
		dest.writeString(this.deptId);
		dest.writeString(this.clazzId);
		// type and opt are the only ints and sit between the strings, so every reader must switch
		// to readInt at exactly this position.
		dest.writeInt(this.type);
		dest.writeInt(this.opt);
		dest.writeString(pic);
		dest.writeString(this.chatId);
		dest.writeString(this.id);
		dest.writeString(this.ext);
	}

	/**
	 * CREATOR always builds a new object through the Parcel constructor; readFromParcel is used
	 * only when a caller already holds an instance.
	 */
	public static final Parcelable.Creator<NoticePersonnelInfo> CREATOR = new Parcelable.Creator<NoticePersonnelInfo>() {
		public NoticePersonnelInfo createFromParcel(Parcel source) {
			return new NoticePersonnelInfo(source);
		}

		public NoticePersonnelInfo[] newArray(int size) {
			return new NoticePersonnelInfo[size];
		}
	};

	/**
	 * Same sequence as writeToParcel and readFromParcel: five strings, two ints, then four
	 * strings.
	 */
	public NoticePersonnelInfo(Parcel in) {
		this.name = in.readString();
		this.puid = in.readString();
		this.circleId = in.readString();
		this.deptId = in.readString();
		this.clazzId = in.readString();
		this.type = in.readInt();
		this.opt = in.readInt();
		this.pic = in.readString();
		this.chatId = in.readString();
		this.id = in.readString();
		this.ext = in.readString();
	}

}
