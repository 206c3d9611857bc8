/*
 * Reports whether the current student is in a class for a course, and parcels that result for
 * passing between components. Along with that status it carries the class id, a popup-agreement
 * flag, a person id, a creation time and an updating person id. whetherStudentInClazz is compared
 * against the five constants declared at the top, LOOK through VERIFY, with values 0 to 4.
 * writeToParcel and the Parcel constructor share one field order, so both must change together.
 */
package com.elnoren.mobile.course.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class StudentInClazzResult implements Parcelable {
	/**
	 * whetherStudentInClazz=0， 该课程需要密钥才能来进行学习。
	 */
	public static final int LOOK=0;
	/**
	 *  whetherStudentInClazz=1 - 该课程不需要密钥，学生已经加入班级可以进行课程的学习。
	 */
	public static final int STUDY=1;
	/**
	 * whetherStudentInClazz=2 - 该课程不需要密钥 学生没有加入班级。
	 */
	public static final int NOCLAZZ=2;
	/**
	 *  whetherStudentInClazz=3 - 其他类型(数据传输有错误)
	 */
	public static final int ERROR=3;
	/**
	 * whetherStudentInClazz=4 - 该课程需要验证才能加入班级
	 */
	public static final int VERIFY=4;
	/**
	 * Defaults to 0, which equals LOOK, when the no-argument constructor is used and no value is
	 * set.
	 */
	private int whetherStudentInClazz;
	private String clazzid;
	private int popupagreement;//0:不需要弹窗提示  1:需要弹窗提示
	private String personid;
	/**
	 * Kept as a String and parceled as one; it is not parsed into a date here.
	 */
	private String createtime;
	/**
	 * Starts at -1 for objects built with the no-argument constructor. The Parcel constructor
	 * overwrites it with whatever was written, so a round trip keeps -1 if it was never set.
	 */
	private int updatePersonId=-1;
	public int getWhetherStudentInClazz() {
		return whetherStudentInClazz;
	}
	public String getClazzid() {
		return clazzid;
	}
	public int getPopupagreement() {
		return popupagreement;
	}
	public String getPersonid() {
		return personid;
	}
	public String getCreatetime() {
		return createtime;
	}
	public int getUpdatePersonId() {
		return updatePersonId;
	}
	public void setWhetherStudentInClazz(int whetherStudentInClazz) {
		this.whetherStudentInClazz = whetherStudentInClazz;
	}
	public void setClazzid(String clazzid) {
		this.clazzid = clazzid;
	}
	public void setPopupagreement(int popupagreement) {
		this.popupagreement = popupagreement;
	}
	public void setPersonid(String personid) {
		this.personid = personid;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public void setUpdatePersonId(int updatePersonId) {
		this.updatePersonId = updatePersonId;
	}

	public StudentInClazzResult() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.whetherStudentInClazz);
		dest.writeString(this.clazzid);
		dest.writeInt(this.popupagreement);
		dest.writeString(this.personid);
		dest.writeString(this.createtime);
		dest.writeInt(this.updatePersonId);
	}

	public StudentInClazzResult(Parcel in) {
		this.whetherStudentInClazz = in.readInt();
		this.clazzid = in.readString();
		this.popupagreement = in.readInt();
		this.personid = in.readString();
		this.createtime = in.readString();
		this.updatePersonId = in.readInt();
	}

	public static final Creator<StudentInClazzResult> CREATOR = new Creator<StudentInClazzResult>() {
		@Override
		public StudentInClazzResult createFromParcel(Parcel source) {
			return new StudentInClazzResult(source);
		}

		@Override
		public StudentInClazzResult[] newArray(int size) {
			return new StudentInClazzResult[size];
		}
	};
}
