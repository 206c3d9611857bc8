/*
 * Holds one course entry with ids, names, image and square links, a person id and two role ints,
 * and moves it through a Parcel. Its only constructor reads from a Parcel, so in this code
 * instances come from parcelled data and are then adjusted through setters. Parcel order is not
 * declaration order: it starts with teacherfactor and imgUrl and ends with bbsid, chatid and
 * clazzName, and the constructor and writeToParcel must keep the same sequence.
 */
package com.elnoren.mobile.course.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseInfo implements Parcelable {
    private String bbsid;//课程绑定的论坛id
    private String chatid;//群聊id
    private String clazzName;//班级名称
    private String classId;
    private String courseId;
    private String courseName;
    private String courseSquareUrl;
    private String imgUrl;//图片地址
    /**
     * Like role and teaRole, this field is parcelled with writeInt; the other ten fields travel as
     * strings.
     */
    private int isCourseSquare;
    private String personid;
    private int role;
    private int teaRole;
    private String teacherfactor;

    public CourseInfo(Parcel in) {
        // Reads the thirteen fields in exactly the order writeToParcel writes them, using readInt
        // for the three ints. A null string that was written comes back null.
        teacherfactor = in.readString();
        imgUrl = in.readString();
        courseName = in.readString();
        role = in.readInt();
        teaRole = in.readInt();
        personid = in.readString();
        courseId = in.readString();
        isCourseSquare = in.readInt();
        courseSquareUrl = in.readString();
        classId = in.readString();
        bbsid = in.readString();
        chatid = in.readString();
        clazzName = in.readString();
    }

    /**
     * Zero means the parcelled content holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public String getBbsid() {
        return bbsid;
    }

    public String getChatid() {
        return chatid;
    }

    public String getClassId() {
        return classId;
    }

    public String getClazzName() {
        return clazzName;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCourseSquareUrl() {
        return courseSquareUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getIsCourseSquare() {
        return isCourseSquare;
    }

    public String getPersonid() {
        return personid;
    }

    public int getRole() {
        return role;
    }

    public int getTeaRole() {
        return teaRole;
    }

    public String getTeacherfactor() {
        return teacherfactor;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public void setChatid(String chatid) {
        this.chatid = chatid;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setClazzName(String clazzName) {
        this.clazzName = clazzName;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setCourseSquareUrl(String courseSquareUrl) {
        this.courseSquareUrl = courseSquareUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setIsCourseSquare(int isCourseSquare) {
        this.isCourseSquare = isCourseSquare;
    }

    public void setPersonid(String personid) {
        this.personid = personid;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setTeaRole(int teaRole) {
        this.teaRole = teaRole;
    }

    public void setTeacherfactor(String teacherfactor) {
        this.teacherfactor = teacherfactor;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The write sequence must stay aligned with the constructor: teacherfactor, imgUrl,
        // courseName, role, teaRole, personid, courseId, isCourseSquare, courseSquareUrl, classId,
        // bbsid, chatid, clazzName.
        dest.writeString(teacherfactor);
        dest.writeString(imgUrl);
        dest.writeString(courseName);
        dest.writeInt(role);
        dest.writeInt(teaRole);
        dest.writeString(personid);
        dest.writeString(courseId);
        dest.writeInt(isCourseSquare);
        dest.writeString(courseSquareUrl);
        dest.writeString(classId);
        dest.writeString(bbsid);
        dest.writeString(chatid);
        dest.writeString(clazzName);
    }

    /**
     * Parcel uses createFromParcel to rebuild through the Parcel constructor and newArray for
     * typed arrays whose entries start as null.
     */
    public static final Creator<CourseInfo> CREATOR = new Creator<CourseInfo>() {
        public CourseInfo createFromParcel(Parcel in) {
            return new CourseInfo(in);
        }

        public CourseInfo[] newArray(int size) {
            return new CourseInfo[size];
        }
    };
}
