/*
 * Bundles the settings used for screen sharing in a class: class and course ids, a list of
 * teacherip strings, rtspport and rtsppath, screenShareType, uid and ftType. The object moves
 * through a Parcel, where writeToParcel and the Parcel constructor driven by CREATOR handle eight
 * values in one order. Two public int constants are declared alongside the fields, and nothing in
 * this class reads them.
 */
package com.elnoren.mobile.attachment.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AttShareTeacherScreenData implements Parcelable {

    //老师进行投屏
    public static final int TEACHER_SHARE_SCRREN = 0;
    /**
     * Sits beside TEACHER_SHARE_SCRREN with the value 1; screenShareType is a plain int, and this
     * class compares it with neither constant.
     */
    public static final int STUDENT_SHOW = 1;

    private String classId;
    private String courseId;
    /**
     * Declared as ArrayList so that it matches what createStringArrayList returns on the read
     * side; a null list is written as -1 and comes back null.
     */
    private ArrayList<String> teacherip;
    private int rtspport;
    private String rtsppath;
    private int screenShareType;
    private String uid;
    private int ftType;


    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public ArrayList<String> getTeacherip() {
        return teacherip;
    }

    public void setTeacherip(ArrayList<String> teacherip) {
        this.teacherip = teacherip;
    }

    public int getRtspport() {
        return rtspport;
    }

    public void setRtspport(int rtspport) {
        this.rtspport = rtspport;
    }

    public String getRtsppath() {
        return rtsppath;
    }

    public void setRtsppath(String rtsppath) {
        this.rtsppath = rtsppath;
    }

    public int getScreenShareType() {
        return screenShareType;
    }

    public void setScreenShareType(int screenShareType) {
        this.screenShareType = screenShareType;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getFtType() {
        return ftType;
    }

    public void setFtType(int ftType) {
        this.ftType = ftType;
    }


    public AttShareTeacherScreenData() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AttShareTeacherScreenData> CREATOR = new Creator<AttShareTeacherScreenData>() {
        @Override
        public AttShareTeacherScreenData createFromParcel(Parcel in) {
            return new AttShareTeacherScreenData(in);
        }

        @Override
        public AttShareTeacherScreenData[] newArray(int size) {
            return new AttShareTeacherScreenData[size];
        }
    };

    /**
     * Strings and ints alternate here; rtspport, screenShareType and ftType are ints, and the
     * reader must call readInt at those same three places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.classId);
        dest.writeString(this.courseId);
        dest.writeStringList(this.teacherip);
        dest.writeInt(this.rtspport);
        dest.writeString(this.rtsppath);
        dest.writeInt(this.screenShareType);
        dest.writeString(this.uid);
        dest.writeInt(this.ftType);
    }

    public AttShareTeacherScreenData(Parcel in) {
        this.classId = in.readString();
        this.courseId = in.readString();
        this.teacherip = in.createStringArrayList();
        this.rtspport = in.readInt();
        this.rtsppath = in.readString();
        this.screenShareType = in.readInt();
        this.uid = in.readString();
        this.ftType = in.readInt();
    }
}
