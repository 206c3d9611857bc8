/*
 * Holds a class's management settings: counts, invite code text and image string, class name,
 * several int settings, a list of ClassManageGroup entries and an isretire value. It passes all of
 * this through a Parcel. writeToParcel and the Parcel constructor list the thirteen fields in the
 * same fixed order. The group list sits between alertClazzDetail and isretire, so a new field must
 * go at the same point in both methods. No value is checked or defaulted, so int fields start at 0
 * and strings and the list at null.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ClassManageInfo implements Parcelable {

	private int studentCount;
	private int review;
	private String clsInviteCodeImg;
	private int addStudentBycouseSet;// 课程添加学生权限设置
	private int enableInvitecode;
	private int isMoreStudet;
	private String clsInviteCode;
	private String clazzName;
	private int clsaddverify;
	private int groupPower;
	private int alertClazzDetail;
	/**
	 * The group list is parceled element by element through ClassManageGroup's CREATOR.
	 */
	private List<ClassManageGroup> group;
	private int isretire;

	public int describeContents() {
		return 0;
	}

	public int getAddStudentBycouseSet() {
		return addStudentBycouseSet;
	}

	public int getAlertClazzDetail() {
		return alertClazzDetail;
	}

	public String getClazzName() {
		return clazzName;
	}

	public String getClsInviteCode() {
		return clsInviteCode;
	}

	public String getClsInviteCodeImg() {
		return clsInviteCodeImg;
	}

	public int getClsaddverify() {
		return clsaddverify;
	}

	

	public int getEnableInvitecode() {
		return enableInvitecode;
	}

	public List<ClassManageGroup> getGroup() {
		return group;
	}

	public int getGroupPower() {
		return groupPower;
	}

	public int getIsMoreStudet() {
		return isMoreStudet;
	}

	public int getIsretire() {
		return isretire;
	}

	public int getReview() {
		return review;
	}

	public int getStudentCount() {
		return studentCount;
	}

	public void setAddStudentBycouseSet(int addStudentBycouseSet) {
		this.addStudentBycouseSet = addStudentBycouseSet;
	}

	public void setAlertClazzDetail(int alertClazzDetail) {
		this.alertClazzDetail = alertClazzDetail;
	}

	public void setClazzName(String clazzName) {
		this.clazzName = clazzName;
	}

	public void setClsInviteCode(String clsInviteCode) {
		this.clsInviteCode = clsInviteCode;
	}

	public void setClsInviteCodeImg(String clsInviteCodeImg) {
		this.clsInviteCodeImg = clsInviteCodeImg;
	}

	public void setClsaddverify(int clsaddverify) {
		this.clsaddverify = clsaddverify;
	}

	public void setEnableInvitecode(int enableInvitecode) {
		this.enableInvitecode = enableInvitecode;
	}

	public void setGroup(List<ClassManageGroup> group) {
		this.group = group;
	}

	public void setGroupPower(int groupPower) {
		this.groupPower = groupPower;
	}

	public void setIsMoreStudet(int isMoreStudet) {
		this.isMoreStudet = isMoreStudet;
	}

	public void setIsretire(int isretire) {
		this.isretire = isretire;
	}

	public void setReview(int review) {
		this.review = review;
	}

	public void setStudentCount(int studentCount) {
		this.studentCount = studentCount;
	}

	/**
	 * The order here defines the parcel layout. The Parcel constructor reads each value back
	 * positionally, so any reordering must be done in both places.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(studentCount);
		dest.writeInt(review);
		dest.writeString(clsInviteCodeImg);
		dest.writeInt(addStudentBycouseSet);
		dest.writeInt(enableInvitecode);
		dest.writeInt(isMoreStudet);
		dest.writeString(clsInviteCode);
		dest.writeString(clazzName);
		dest.writeInt(clsaddverify);
		dest.writeInt(groupPower);
		dest.writeInt(alertClazzDetail);
		// Writing the list mid-stream is fine because writeTypedList stores a length first. This
		// lets the reader find where isretire begins, and it stores a marker for a null list.
		dest.writeTypedList(group);
		dest.writeInt(isretire);
	}

	public static final Parcelable.Creator<ClassManageInfo> CREATOR = new Parcelable.Creator<ClassManageInfo>() {
		public ClassManageInfo createFromParcel(Parcel in) {
			return new ClassManageInfo(in);
		}

		public ClassManageInfo[] newArray(int size) {
			return new ClassManageInfo[size];
		}
	};

	public ClassManageInfo() {

	}

	/**
	 * Reads mirror writeToParcel one for one; a skipped or extra read would shift every field
	 * after it.
	 */
	public ClassManageInfo(Parcel in) {
		studentCount = in.readInt();;
		review= in.readInt();;
		clsInviteCodeImg= in.readString();
		addStudentBycouseSet= in.readInt();
		enableInvitecode= in.readInt();
		isMoreStudet= in.readInt();
		clsInviteCode= in.readString();
		clazzName= in.readString();
		clsaddverify= in.readInt();
		groupPower= in.readInt();
		alertClazzDetail= in.readInt();

		// A null group list comes back as null.
		group= in.createTypedArrayList(ClassManageGroup.CREATOR);

		// isretire is the last value in the layout, after the list.
		isretire= in.readInt();;
	}
}
