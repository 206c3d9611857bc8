/*
 * Holds a course's id, name, cover image address, creator uid, login name and real name, and the
 * address a course QR scan opens, and lets it be passed as a Parcelable. The Parcel constructor
 * and writeToParcel both use the order id, imageurl, name, uid, loginname, uname, surl. That order
 * differs from the declaration order, and any change must keep the two methods in step.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Att_CourseInfo implements Parcelable {

	// id	integer	课程id
	// name	String	课程名称
	// uid	String	课程创建人uid
	// imageurl	String	课程封面图地址
	// loginname	String	课程创建人用户名
	// uname	String	课程创建人真实姓名
	// surl	String	课程二维码扫描打开地址

	private int id;
	private String name;
	private String uid;
	private String imageurl;
	private String loginname;
	private String uname;
	private String surl;

	/**
	 * Reads one int and then six strings. The int must come first to match writeToParcel, or every
	 * later value is misread.
	 */
	public Att_CourseInfo(Parcel in) {
        id = in.readInt();
        imageurl = in.readString();
        name = in.readString();
        uid = in.readString();
        loginname = in.readString();
        uname = in.readString();
        surl = in.readString();
	}
	
	/**
	 * Leaves id at 0 and all strings null until the setters fill them in.
	 */
	public Att_CourseInfo() {
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public int getId() {
		return id;
	}

	public String getImageurl() {
		return imageurl;
	}

	public String getLoginname() {
		return loginname;
	}

	public String getName() {
		return name;
	}

	public String getSurl() {
		return surl;
	}

	public String getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSurl(String surl) {
		this.surl = surl;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(imageurl);
        dest.writeString(name);
        dest.writeString(uid);
        dest.writeString(loginname);
        dest.writeString(uname);
        dest.writeString(surl);
	}

    /**
     * createFromParcel delegates to the Parcel constructor, and newArray returns an array of
     * nulls.
     */
    public static final Creator<Att_CourseInfo> CREATOR = new Creator<Att_CourseInfo>() {

        @Override
        public Att_CourseInfo[] newArray(int size) {
            return new Att_CourseInfo[size];
        }

        @Override
        public Att_CourseInfo createFromParcel(Parcel in) {
            return new Att_CourseInfo(in);
        }
    };

}
