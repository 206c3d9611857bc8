/*
 * Holds one recorded course with its cover, expiry, chapter count and list of chapters, and
 * carries it between Android components as a Parcel whose nested chapters are written as
 * RkChapterEntity Parcelables. getCourseInfoEntity copies the course-level fields into an
 * RkCourseInfoEntity and leaves the chapters out. chapterCount is stored on its own and is not
 * derived from the chapter list, so the two values can disagree.
 */
package com.elnoren.mobile.rklive;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 录课列表
 */
public class RkCourseEntity implements Parcelable {
    /**
     * courseId : 1
     * classify : 课程
     * courseName : 课程001
     * coverImg : https://ss3.baidu.com/9fo3dSag_xI4khGko9WTAnF6hhy/super/abpic/item/50da81cb39dbb6fdcbd50c230f24ab18972b37d8.jpg
     * expiryTime : 2020-09-09T17:54:23
     * chapterCount : 6
     * timeStamp : 2020-09-08 17:54:27
     */
    private int id;                         //课程id
    private String classify;
    private String courseName;              //课程名
    private String coverImg;                //课程封面
    private String expiryTime;              //失效时间
    private String timeStamp;
    private int chapterCount;               //课程下章节数
    /**
     * Null on objects from the no-argument constructor until it is set; the Parcel constructor
     * always replaces it with a new ArrayList.
     */
    private List<RkChapterEntity> chapterList;      //章节列表


    public RkCourseEntity() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them. The chapter list is filled into a
     * fresh ArrayList, using the chapter class loader so that RkChapterEntity's CREATOR can be
     * found.
     */
    public RkCourseEntity(Parcel in) {
        id = in.readInt();
        classify = in.readString();
        courseName = in.readString();
        coverImg = in.readString();
        expiryTime = in.readString();
        chapterCount = in.readInt();
        timeStamp = in.readString();
        chapterList = new ArrayList<>();
        in.readList(chapterList, RkChapterEntity.class.getClassLoader());
    }

    public static final Creator<RkCourseEntity> CREATOR = new Creator<RkCourseEntity>() {
        @Override
        public RkCourseEntity createFromParcel(Parcel in) {
            return new RkCourseEntity(in);
        }

        @Override
        public RkCourseEntity[] newArray(int size) {
            return new RkCourseEntity[size];
        }
    };

    public int getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public List<RkChapterEntity> getChapterList() {
        return chapterList;
    }

    public void setChapterList(List<RkChapterEntity> chapterList) {
        this.chapterList = chapterList;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(classify);
        dest.writeString(courseName);
        dest.writeString(coverImg);
        dest.writeString(expiryTime);
        dest.writeInt(chapterCount);
        dest.writeString(timeStamp);
        // The chapter list goes last to match the read order, and each chapter is written through
        // its own writeToParcel.
        dest.writeList(chapterList);
    }

    /**
     * Copies seven course fields into a new RkCourseInfoEntity, while puid, remainingTime and
     * share stay null. Until puid is set, the copy's equality therefore depends on id alone.
     */
    public RkCourseInfoEntity getCourseInfoEntity() {
        RkCourseInfoEntity entity = new RkCourseInfoEntity();
        entity.setId(id);
        entity.setClassify(classify);
        entity.setCourseName(courseName);
        entity.setCoverImg(coverImg);
        entity.setExpiryTime(expiryTime);
        entity.setChapterCount(chapterCount);
        entity.setTimeStamp(timeStamp);
        return entity;
    }
}
