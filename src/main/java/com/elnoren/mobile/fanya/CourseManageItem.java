/*
 * Holds one row of a course management list and passes it between Android components through a
 * Parcel. The row has an int type tag taken from the constants below, an optional CourseTeacher
 * and an empty flag. Writing and reading share one fixed field order, so the Parcel constructor
 * must read in the same order that writeToParcel writes.
 */
package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseManageItem implements Parcelable {
    public static final int COURSE_DETAIL = 0x4600;// 课程详情
    public static final int COURSE_INTRODUCTION = 0x4601;// 课程简介
    public static final int COURSE_TEACHER_TEAM = 0x4602;// 教学团队
    public static final int COURSE_ASSISTANT_TEAM = 0x4603;// 助教团队
    public static final int COURSE_DELETE = 0x4604;// 删除课程
    public static final int COURSE_TEACHER_ITEM = 0x4605;// 老师
    /**
     * Each tag is derived from the one before it, so the sequence stays consecutive:
     * COURSE_TEACHER_ITEM is 0x4605, which gives 0x4606 here and 0x4607 for COURSE_CLONE.
     */
    public static final int COURSE_CHAPTER_SERIAL_NUMBER = COURSE_TEACHER_ITEM + 1;// 下一个item:章节序号
    public static final int COURSE_CLONE = COURSE_CHAPTER_SERIAL_NUMBER + 1;// 下一个item：课程模板

    private CourseTeacher courseTeacher;
    private boolean isEmpty;
    private int type;

    public CourseManageItem() {
    }

    public CourseTeacher getCourseTeacher() {
        return courseTeacher;
    }

    public void setCourseTeacher(CourseTeacher courseTeacher) {
        this.courseTeacher = courseTeacher;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public void setEmpty(boolean empty) {
        isEmpty = empty;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel order is teacher, type, empty flag, which is not the order the fields are
        // declared in, and the constructor reads in this same order. writeParcelable records the
        // class name, so a null teacher is allowed and reads back as null.
        dest.writeParcelable(this.courseTeacher, flags);
        dest.writeInt(this.type);
        // The boolean travels as one byte, 1 for true and 0 for false, and the reader treats any
        // nonzero byte as true.
        dest.writeByte(this.isEmpty ? (byte) 1 : (byte) 0);
    }

    public CourseManageItem(Parcel in) {
        // CourseTeacher's class loader resolves the class name that writeParcelable stored.
        this.courseTeacher = in.readParcelable(CourseTeacher.class.getClassLoader());
        this.type = in.readInt();
        this.isEmpty = in.readByte() != 0;
    }

    public static final Parcelable.Creator<CourseManageItem> CREATOR = new Parcelable.Creator<CourseManageItem>() {
        @Override
        public CourseManageItem createFromParcel(Parcel source) {
            return new CourseManageItem(source);
        }

        @Override
        public CourseManageItem[] newArray(int size) {
            return new CourseManageItem[size];
        }
    };
}
