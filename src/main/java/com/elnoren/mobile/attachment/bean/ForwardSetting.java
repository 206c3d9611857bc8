/*
 * Holds forwarding settings: several ids, integer flags and state, an isstart boolean, chapterid
 * and a nested CourseList. writeToParcel writes the nine fields in order, and the Parcel
 * constructor that CREATOR calls reads them back the same way. The boolean travels as a byte, and
 * the CourseList is written as a nested Parcelable.
 */
package com.elnoren.mobile.attachment.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ForwardSetting implements Parcelable {

    private String bbsid;
    private String chatid;
    private String id;
    private int isretire;
    private boolean isstart;
    private int isthirdaq;
    private int state;
    private String chapterid;
    private CourseList course;

    public String getBbsid() {
        return bbsid;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public String getChatid() {
        return chatid;
    }

    public void setChatid(String chatid) {
        this.chatid = chatid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIsretire() {
        return isretire;
    }

    public void setIsretire(int isretire) {
        this.isretire = isretire;
    }


    public int getIsthirdaq() {
        return isthirdaq;
    }

    public void setIsthirdaq(int isthirdaq) {
        this.isthirdaq = isthirdaq;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public CourseList getCourse() {
        return course;
    }

    public void setCourse(CourseList course) {
        this.course = course;
    }


    public String getChapterid() {
        return chapterid;
    }

    public void setChapterid(String chapterid) {
        this.chapterid = chapterid;
    }

    /**
     * Getter for the isstart boolean, named isstart() rather than getIsstart(), while its setter
     * is setIsstart.
     */
    public boolean isstart() {
        return isstart;
    }

    public void setIsstart(boolean isstart) {
        this.isstart = isstart;
    }

    public ForwardSetting() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ForwardSetting> CREATOR = new Creator<ForwardSetting>() {
        @Override
        public ForwardSetting createFromParcel(Parcel in) {
            return new ForwardSetting(in);
        }

        @Override
        public ForwardSetting[] newArray(int size) {
            return new ForwardSetting[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bbsid);
        dest.writeString(this.chatid);
        dest.writeString(this.id);
        dest.writeInt(this.isretire);
        // The boolean is stored as one byte: 1 for true and 0 for false.
        dest.writeByte(this.isstart ? (byte) 1 : (byte) 0);
        dest.writeInt(this.isthirdaq);
        dest.writeInt(this.state);
        dest.writeString(this.chapterid);
        // writeParcelable records the object's class name before its contents so that the reader
        // can find the right CREATOR; a null course is recorded as null and reads back as null.
        dest.writeParcelable(this.course, flags);
    }

    public ForwardSetting(Parcel in) {
        this.bbsid = in.readString();
        this.chatid = in.readString();
        this.id = in.readString();
        this.isretire = in.readInt();
        // Any nonzero byte counts as true, so a written 1 reads back as true and a 0 as false.
        this.isstart = in.readByte() != 0;
        this.isthirdaq = in.readInt();
        this.state = in.readInt();
        this.chapterid = in.readString();
        // Passing the class loader of CourseList lets the class name written by writeParcelable
        // resolve to CourseList and its CREATOR; this value comes last, matching the write order.
        this.course = in.readParcelable(CourseList.class.getClassLoader());
    }
}
