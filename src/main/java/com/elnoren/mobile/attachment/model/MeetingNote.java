/*
 * Describes a meeting note (creation time, note id, numeric note type, title, creator id and name,
 * and a share address) and makes it Parcelable. writeToParcel and the Parcel constructor walk the
 * seven fields in declaration order with matching types: one int for notetype and strings for the
 * rest. Both methods must stay aligned when fields are added or moved.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MeetingNote implements Parcelable {

	// createtime笔记创建时间
	// noteid笔记id
	// notetype笔记类型
	// title笔记标题
	// userid创建人id
	// username创建人姓名

	private String createtime;
	private String noteid;
	private int notetype;
	private String title;
	private String userid;
	private String username;
	private String shareurl;

	/**
	 * Restores fields by position. notetype is the only readInt, so inserting a field before it on
	 * one side only would misread it.
	 */
	public MeetingNote(Parcel in) {
        createtime = in.readString();
        noteid = in.readString();
        notetype = in.readInt();
        title = in.readString();
        userid = in.readString();
        username = in.readString();
        shareurl = in.readString();
	}
	
	/**
	 * Fields start as null and notetype as 0 until the setters are called.
	 */
	public MeetingNote() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getNoteid() {
		return noteid;
	}

	public int getNotetype() {
		return notetype;
	}

	public String getShareurl() {
		return shareurl;
	}

	public String getTitle() {
		return title;
	}

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public void setNoteid(String noteid) {
		this.noteid = noteid;
	}

	public void setNotetype(int notetype) {
		this.notetype = notetype;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(createtime);
        dest.writeString(noteid);
        dest.writeInt(notetype);
        dest.writeString(title);
        dest.writeString(userid);
        dest.writeString(username);
        dest.writeString(shareurl);
	}

    /**
     * Entry point Android uses to unparcel MeetingNote. newArray returns an array of nulls.
     */
    public static final Creator<MeetingNote> CREATOR = new Creator<MeetingNote>() {

        @Override
        public MeetingNote[] newArray(int size) {
            return new MeetingNote[size];
        }

        @Override
        public MeetingNote createFromParcel(Parcel in) {
            return new MeetingNote(in);
        }
    };

}
