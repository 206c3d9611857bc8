/*
 * Holds one user record of strings and numbers: ids, name and contact fields, school and
 * department, several counts, the hidden-* settings, rights and an expiry value. Android can pass
 * it between components through a Parcel. Callers fill it either with the no-argument constructor
 * and the setters, or by reading a Parcel through CREATOR. writeToParcel and the Parcel
 * constructor share one fixed field order, which differs from the declaration order below. The two
 * must stay in step, because a Parcel carries no field names and any mismatch shifts every later
 * value into the wrong field.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserForwordInfo implements Parcelable {
    private String uid;
    private int hiddenEmail;
    private int isShield; //是否已屏蔽
    private String pic;
    private String email;
    private int showQrcode;
    private String name;
    private String nick;
    private int mySpecialsSubCount;  //我的 专题订阅数
    private int myReplyCount;//我的回复数
    /**
     * The only float field, so it travels through writeFloat and readFloat; changing its type
     * means changing both parcel methods together.
     */
    private float myStarCount;
    private int myFriendCount;// 好友数
    private String puid;
    /**
     * A long, written with writeLong and read with readLong; this class stores the value as given
     * and never interprets its bits.
     */
    private long rights;
    private String dept;// 用户部门
    private int subScribeCount;// 订阅数
    private int mySpecialCount;//我的专题数
    /**
     * No unit or conversion is applied here; the long goes into and out of the Parcel unchanged.
     */
    private long expireTime; //过期时间
    private String schoolname;// 用户学校
    private String fid;
    private int openedNoteCount; //我的笔记数
    private int topicCount;// 用户发表话题数
    /**
     * The hidden* fields are plain ints and no value is checked, so any int set through a setter
     * is parcelled as is.
     */
    private int hiddenName;// 用户隐藏姓名
    private int hiddenPhone;// 用户隐藏电话
    private int hiddenDept;// 用户隐藏组织
    private int hiddenSchoolName;// 用户隐藏学校
    private String phone;
    private int replyCount;// 用户回复数
    private int sex;//：性别
    private String inviteCode;

    /**
     * Leaves every field at its Java default, with strings null and numbers zero, until the
     * setters fill it.
     */
    public UserForwordInfo() {
    }

    public int getIsShield() {
        return isShield;
    }

    public void setIsShield(int isShield) {
        this.isShield = isShield;
    }

    public int getOpenedNoteCount() {
        return openedNoteCount;
    }

    public void setOpenedNoteCount(int openedNoteCount) {
        this.openedNoteCount = openedNoteCount;
    }

    public int getHiddenEmail() {
        return hiddenEmail;
    }

    public void setHiddenEmail(int hiddenEmail) {
        this.hiddenEmail = hiddenEmail;
    }

    public int getMyReplyCount() {
        return myReplyCount;
    }

    public void setMyReplyCount(int myReplyCount) {
        this.myReplyCount = myReplyCount;
    }

    public float getMyStarCount() {
        return myStarCount;
    }

    public void setMyStarCount(float myStarCount) {
        this.myStarCount = myStarCount;
    }

    public int getMyFriendCount() {
        return myFriendCount;
    }

    public void setMyFriendCount(int myFriendCount) {
        this.myFriendCount = myFriendCount;
    }

    public long getRights() {
        return rights;
    }

    public void setRights(long rights) {
        this.rights = rights;
    }

    public int getShowQrcode() {
        return showQrcode;
    }

    public void setShowQrcode(int showQrcode) {
        this.showQrcode = showQrcode;
    }

    public String getPuid() {
        return puid;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getSubScribeCount() {
        return subScribeCount;
    }

    public void setSubScribeCount(int subScribeCount) {
        this.subScribeCount = subScribeCount;
    }

    public int getMySpecialsSubCount() {
        return mySpecialsSubCount;
    }

    public void setMySpecialsSubCount(int mySpecialsSubCount) {
        this.mySpecialsSubCount = mySpecialsSubCount;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public int getHiddenName() {
        return hiddenName;
    }

    public void setHiddenName(int hiddenName) {
        this.hiddenName = hiddenName;
    }

    public int getHiddenPhone() {
        return hiddenPhone;
    }

    public void setHiddenPhone(int hiddenPhone) {
        this.hiddenPhone = hiddenPhone;
    }

    public int getHiddenDept() {
        return hiddenDept;
    }

    public void setHiddenDept(int hiddenDept) {
        this.hiddenDept = hiddenDept;
    }

    public int getHiddenSchoolName() {
        return hiddenSchoolName;
    }

    public void setHiddenSchoolName(int hiddenSchoolName) {
        this.hiddenSchoolName = hiddenSchoolName;
    }

    public int getTopicCount() {
        return topicCount;
    }

    public void setTopicCount(int topicCount) {
        this.topicCount = topicCount;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public int getMySpecialCount() {
        return mySpecialCount;
    }

    public void setMySpecialCount(int mySpecialCount) {
        this.mySpecialCount = mySpecialCount;
    }

    @Override
    public int describeContents() {
        // Returns 0 because every field is a String or a primitive, so the parcel carries no file
        // descriptors.
        return 0;
    }

    /**
     * Writes eight strings first, then the ints, then a mixed tail; writeString accepts null and
     * readString later returns it as null. flags is not consulted. A new field must be written
     * here and read at the same position in the Parcel constructor, or it silently keeps its
     * default on the receiving side.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.uid);
        parcel.writeString(this.dept);
        parcel.writeString(this.email);
        parcel.writeString(this.name);
        parcel.writeString(this.nick);
        parcel.writeString(this.phone);
        parcel.writeString(this.pic);
        parcel.writeString(this.schoolname);
        parcel.writeInt(this.sex);
        parcel.writeInt(this.topicCount);
        parcel.writeInt(this.replyCount);
        parcel.writeInt(this.hiddenDept);
        parcel.writeInt(this.hiddenEmail);
        parcel.writeInt(this.hiddenName);
        parcel.writeInt(this.hiddenPhone);
        parcel.writeInt(this.hiddenSchoolName);
        parcel.writeString(this.fid);
        parcel.writeInt(this.openedNoteCount);
        parcel.writeInt(this.subScribeCount);
        // rights sits as a long between two ints; reading it with readInt would split it and
        // misalign every value after it.
        parcel.writeLong(this.rights);
        parcel.writeInt(this.myFriendCount);
        parcel.writeInt(this.myReplyCount);
        parcel.writeInt(this.mySpecialsSubCount);
        parcel.writeFloat(this.myStarCount);
        parcel.writeString(this.puid);
        parcel.writeInt(this.mySpecialCount);
        parcel.writeInt(isShield);
        parcel.writeString(inviteCode);
        // expireTime and showQrcode close the sequence, so a new field is easiest to append after
        // them on both sides.
        parcel.writeLong(this.expireTime);
        parcel.writeInt(this.showQrcode);
    }

    /**
     * Android finds this public static CREATOR field by name when rebuilding instances.
     * createFromParcel delegates to the Parcel constructor, and newArray returns an array of i
     * null slots for the framework to fill.
     */
    public static final Creator<UserForwordInfo> CREATOR = new Creator<UserForwordInfo>() {
        @Override
        public UserForwordInfo createFromParcel(Parcel parcel) {
            return new UserForwordInfo(parcel);
        }

        @Override
        public UserForwordInfo[] newArray(int i) {
            return new UserForwordInfo[i];
        }
    };

    /**
     * Reads strictly in the order writeToParcel wrote. The reads are positional, so swapping for
     * example the readInt calls for sex and topicCount would silently swap those two values
     * instead of failing.
     */
    public UserForwordInfo(Parcel parcel) {
        this.uid = parcel.readString();
        this.dept = parcel.readString();
        this.email = parcel.readString();
        this.name = parcel.readString();
        this.nick = parcel.readString();
        this.phone = parcel.readString();
        this.pic = parcel.readString();
        this.schoolname = parcel.readString();
        this.sex = parcel.readInt();
        this.topicCount = parcel.readInt();
        this.replyCount = parcel.readInt();
        this.hiddenDept = parcel.readInt();
        this.hiddenEmail = parcel.readInt();
        this.hiddenName = parcel.readInt();
        this.hiddenPhone = parcel.readInt();
        this.hiddenSchoolName = parcel.readInt();
        this.fid = parcel.readString();
        this.openedNoteCount = parcel.readInt();
        this.subScribeCount = parcel.readInt();
        // Each read must use the same width as its write; this readLong pairs with the writeLong
        // for rights.
        this.rights = parcel.readLong();
        this.myFriendCount = parcel.readInt();
        this.myReplyCount = parcel.readInt();
        this.mySpecialsSubCount = parcel.readInt();
        this.myStarCount = parcel.readFloat();
        this.puid = parcel.readString();
        this.mySpecialCount = parcel.readInt();
        this.isShield = parcel.readInt();
        this.inviteCode = parcel.readString();
        this.expireTime = parcel.readLong();
        this.showQrcode = parcel.readInt();
    }
}
