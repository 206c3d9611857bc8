/*
 * Chat class-course record that extends AttCourseInfo with chat id, class name, teacher flag,
 * role, score and course-square fields, and moves between components as a Parcelable. The Parcel
 * constructor reads the parent's fields first, then this class's fields in the exact order
 * writeToParcel writes them. A field added to one method must be added at the same position in the
 * other.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.bean.AttCourseInfo;

import com.google.gson.annotations.Expose;

/**
 * 聊天班级课程信息类
 */
public class ChatCourseInfo extends AttCourseInfo {

	@Expose
	private boolean isTeacher = false;
	private int role;
	@Expose
	private int classscore;
	@Expose
	private int isMirror;
	@Expose
	private int isCourseSquare;
	@Expose
	private String chatid;
	@Expose
	private String clazzName;
	@Expose
	private String courseSquareUrl;

	public ChatCourseInfo() {
	}

	/**
	 * Read order: parent data, chatid, isTeacher, classscore, clazzName, isMirror, isCourseSquare,
	 * courseSquareUrl, role.
	 */
	public ChatCourseInfo(Parcel in) {
		super(in);
		chatid = in.readString();
		// The boolean travels as one byte, and any nonzero byte reads back as true.
		isTeacher = in.readByte() != 0;
		classscore = in.readInt();
		clazzName=in.readString();
		isMirror=in.readInt();
		isCourseSquare = in.readInt();
		courseSquareUrl = in.readString();
		role = in.readInt();
	}

	/**
	 * Android needs this to rebuild instances, and arrays of them, from a Parcel; it delegates to
	 * the Parcel constructor.
	 */
	public static final Parcelable.Creator<ChatCourseInfo> CREATOR = new Parcelable.Creator<ChatCourseInfo>() {
		@Override
		public ChatCourseInfo createFromParcel(Parcel source) {
			return new ChatCourseInfo(source);
		}

		@Override
		public ChatCourseInfo[] newArray(int size) {
			return new ChatCourseInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public String getChatid() {
		return chatid;
	}

	public boolean isTeacher() {
		return isTeacher;
	}

	public int getClassscore() {
		return classscore;
	}

	public String getClazzName() {
		return clazzName;
	}

	public int getIsMirror() {
		return isMirror;
	}

	public int getIsCourseSquare() {
		return isCourseSquare;
	}

	public String getCourseSquareUrl() {
		return courseSquareUrl;
	}

	public int getRole() {
		return role;
	}

	public void setChatid(String chatid) {
		this.chatid = chatid;
	}

	public void setIsTeacher(boolean isTeacher) {
		this.isTeacher = isTeacher;
	}

	public void setClassscore(int classscore) {
		this.classscore = classscore;
	}

	public void setClazzName(String clazzName) {
		this.clazzName = clazzName;
	}

	public void setIsMirror(int isMirror) {
		this.isMirror = isMirror;
	}

	public void setIsCourseSquare(int isCourseSquare) {
		this.isCourseSquare = isCourseSquare;
	}

	public void setCourseSquareUrl(String courseSquareUrl) {
		this.courseSquareUrl = courseSquareUrl;
	}

	public void setRole(int role) {
		this.role = role;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(chatid);
		// Written as 1 or 0 to match the byte read back in the constructor.
		dest.writeByte(isTeacher ? (byte) 1 : (byte) 0);
		dest.writeInt(classscore);
		dest.writeString(clazzName);
		dest.writeInt(isMirror);
		dest.writeInt(isCourseSquare);
		dest.writeString(courseSquareUrl);
		dest.writeInt(role);
	}
}
