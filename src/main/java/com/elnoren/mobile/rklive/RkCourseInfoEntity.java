/*
 * Holds course summary data together with a per-user puid, remaining time and share text, and
 * carries it between Android components as a Parcel. RkCourseEntity.getCourseInfoEntity fills the
 * course fields and leaves the user fields to the setters. equals and hashCode use only id and
 * puid, so the same course under two users counts as two entries, while every other field can
 * change without affecting equality.
 */
package com.elnoren.mobile.rklive;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * 课程信息
 */
public class RkCourseInfoEntity implements Parcelable {
    /**
     * courseId : 1
     * classify : 课程
     * courseName : 课程001
     * coverImg : https://ss3.baidu.com/9fo3dSag_xI4khGko9WTAnF6hhy/super/abpic/item/50da81cb39dbb6fdcbd50c230f24ab18972b37d8.jpg
     * expiryTime : 2020-09-09T17:54:23
     * chaptersCount : 6
     * timeStamp : 2020-09-08 17:54:27
     */
    private int id;
    private String classify;
    private String courseName;
    private String coverImg;
    private String expiryTime;
    private int chapterCount;
    private String timeStamp;

    /**
     * Part of equality; it stays null until set, and two entries with the same id and a null puid
     * on both sides are equal.
     */
    private String puid;                    // 用户唯一标识
    private String remainingTime;           // 到期时间
    private String share;                   // 分享文案


    public RkCourseInfoEntity() {
    }

    /**
     * Reads in writeToParcel's order, which puts remainingTime, share and then puid after
     * timeStamp, not in field declaration order. Reordering either side shifts every later string
     * into the wrong field.
     */
    public RkCourseInfoEntity(Parcel in) {
        id = in.readInt();
        classify = in.readString();
        courseName = in.readString();
        coverImg = in.readString();
        expiryTime = in.readString();
        chapterCount = in.readInt();
        timeStamp = in.readString();
        remainingTime = in.readString();
        share = in.readString();
        puid = in.readString();
    }

    public static final Creator<RkCourseInfoEntity> CREATOR = new Creator<RkCourseInfoEntity>() {
        @Override
        public RkCourseInfoEntity createFromParcel(Parcel in) {
            return new RkCourseInfoEntity(in);
        }

        @Override
        public RkCourseInfoEntity[] newArray(int size) {
            return new RkCourseInfoEntity[size];
        }
    };

    /**
     * Compares id and puid, with puid checked null-safely through Objects.equals; an exact class
     * match is required, so a subclass instance never equals this type.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        RkCourseInfoEntity entity = (RkCourseInfoEntity) object;
        return id == entity.id && Objects.equals(puid, entity.puid);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal entries always share a hash
        // code.
        return Objects.hash(id, puid);
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public String getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(String expiryTime) {
        this.expiryTime = expiryTime;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(String remainingTime) {
        this.remainingTime = remainingTime;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        // Strings are written in the same sequence the Parcel constructor reads them, ending with
        // remainingTime, share and puid.
        dest.writeInt(id);
        dest.writeString(classify);
        dest.writeString(courseName);
        dest.writeString(coverImg);
        dest.writeString(expiryTime);
        dest.writeInt(chapterCount);
        dest.writeString(timeStamp);
        dest.writeString(remainingTime);
        dest.writeString(share);
        dest.writeString(puid);
    }
}
