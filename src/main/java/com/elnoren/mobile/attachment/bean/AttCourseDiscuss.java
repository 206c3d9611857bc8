/*
 * Holds the fields that describe a course discussion group and carries them between Android
 * components through a Parcel. Values come from the setters or the no-argument constructor.
 * writeToParcel writes them in one fixed order, and the Parcel constructor that CREATOR calls
 * reads them back in that same order. A Parcel keeps no field names, so the two sequences must
 * stay aligned entry by entry, and a new field has to go at the same position in both.
 */
package com.elnoren.mobile.attachment.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AttCourseDiscuss implements Parcelable {

    private String groupId;
    private String bbsId;
    private String groupName;
    private String shareUrl;
    private String creatorId;
    private String creatorLogo;
    private String creatorName;
    private long createTime;
    private String inviteCode;
    /**
     * Starts at 1 only for objects built with the no-argument constructor; the Parcel constructor
     * replaces it with whatever int was written, so a round trip keeps the sender's value.
     */
    private int ctype = 1;

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    private String introduce;
    private String courseId;
    private String classId;
    private String title;
    private String logo;
    /**
     * Parcelled right after groupName, not in declaration order; writeToParcel and the Parcel
     * constructor agree on that fourth position, and a null list is written as -1 and comes back
     * null.
     */
    private List<String> groupLogo;

    public List<String> getGroupLogo() {
        return groupLogo;
    }

    public void setGroupLogo(List<String> groupLogo) {
        this.groupLogo = groupLogo;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getBbsId() {
        return bbsId;
    }

    public void setBbsId(String bbsId) {
        this.bbsId = bbsId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreatorLogo() {
        return creatorLogo;
    }

    public void setCreatorLogo(String creatorLogo) {
        this.creatorLogo = creatorLogo;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getCtype() {
        return ctype;
    }

    public void setCtype(int ctype) {
        this.ctype = ctype;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public AttCourseDiscuss() {
    }


    /**
     * Zero tells the framework that the flattened form holds no file descriptors; every field here
     * is a string, a number or a string list.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable contract requires this static field: the framework finds it by name, calls
     * createFromParcel to rebuild an object and calls newArray to size arrays whose slots start
     * null.
     */
    public static final Creator<AttCourseDiscuss> CREATOR = new Creator<AttCourseDiscuss>() {
        @Override
        public AttCourseDiscuss createFromParcel(Parcel in) {
            return new AttCourseDiscuss(in);
        }

        @Override
        public AttCourseDiscuss[] newArray(int size) {
            return new AttCourseDiscuss[size];
        }
    };

    /**
     * Each field is written in a fixed sequence, with createTime as a long and ctype as an int,
     * and the reader must use matching typed reads at the same spots or every later value shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.groupId);
        dest.writeString(this.bbsId);
        dest.writeString(this.groupName);
        dest.writeStringList(this.groupLogo);
        dest.writeString(this.shareUrl);
        dest.writeString(this.creatorId);
        dest.writeString(this.creatorLogo);
        dest.writeString(this.creatorName);
        dest.writeLong(this.createTime);
        dest.writeString(this.inviteCode);
        dest.writeInt(this.ctype);
        dest.writeString(this.introduce);
        dest.writeString(this.courseId);
        dest.writeString(this.classId);
        dest.writeString(this.title);
        dest.writeString(this.logo);
    }

    /**
     * Reads the 16 values in exactly the order writeToParcel wrote them, with groupLogo fourth;
     * reading a long where an int was written, or skipping one entry, would misassign every later
     * field.
     */
    public AttCourseDiscuss(Parcel in) {
        this.groupId = in.readString();
        this.bbsId = in.readString();
        this.groupName = in.readString();
        this.groupLogo = in.createStringArrayList();
        this.shareUrl = in.readString();
        this.creatorId = in.readString();
        this.creatorLogo = in.readString();
        this.creatorName = in.readString();
        this.createTime = in.readLong();
        this.inviteCode = in.readString();
        this.ctype = in.readInt();
        this.introduce = in.readString();
        this.courseId = in.readString();
        this.classId = in.readString();
        this.title = in.readString();
        this.logo = in.readString();
    }
}
