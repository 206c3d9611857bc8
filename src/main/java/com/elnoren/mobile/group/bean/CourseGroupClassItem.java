/*
 * Holds one course-linked class entry on top of BaseTopChooseClassItem and moves it through
 * Android Parcels. The Parcel constructor and writeToParcel both handle the base-class part first,
 * then the six own fields in one fixed order, so both sides must change together. setName is the
 * only setter here that also passes its value on to the base class.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 课程创建的群组/班级item
 */
public class CourseGroupClassItem extends BaseTopChooseClassItem implements Parcelable {
    /**
     * Fixed classId string "-1", public for callers to compare against; nothing in this class
     * reads it.
     */
    public static final String TAG_ALL_CLASS_ID="-1";

    public static final Creator<CourseGroupClassItem> CREATOR = new Creator<CourseGroupClassItem>() {
        @Override
        public CourseGroupClassItem createFromParcel(Parcel in) {
            return new CourseGroupClassItem(in);
        }

        @Override
        public CourseGroupClassItem[] newArray(int size) {
            return new CourseGroupClassItem[size];
        }
    };

    private String name;
    private String classId;
    private String courseId;
    private String chatId;
    private String classBbsid;
    /**
     * Starts at -1 and keeps that value until setRule or a Parcel supplies another.
     */
    private int rule = -1;

    public CourseGroupClassItem() {
    }

    /**
     * super(in) must run first because writeToParcel writes the base fields before these; reading
     * in any other order would shift every string after it.
     */
    public CourseGroupClassItem(Parcel in) {
        super(in);
        name = in.readString();
        classId = in.readString();
        courseId = in.readString();
        chatId = in.readString();
        classBbsid = in.readString();
        rule = in.readInt();
    }

    public String getChatId() {
        return chatId;
    }

    public String getClassBbsid() {
        return classBbsid;
    }

    public String getClassId() {
        return classId;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getName() {
        return name;
    }

    public int getRule() {
        return rule;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setClassBbsid(String classBbsid) {
        this.classBbsid = classBbsid;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setName(String name) {
        this.name = name;
        // Also passes the name to the base class through setbName; the Parcel constructor assigns
        // name directly and leaves the base part to super(in).
        setbName(name);
    }

    public void setRule(int rule) {
        this.rule = rule;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(classId);
        dest.writeString(courseId);
        dest.writeString(chatId);
        dest.writeString(classBbsid);
        dest.writeInt(rule);
    }
}
