/*
 * One row of a unit list, holding an int type tag that chooses among the TYPE_ constants plus an
 * optional Clazz and CourseUnit depending on the row. It is parceled as type, clazz, unit in that
 * order. The Parcel constructor reads the two nested objects with their own class loaders, in the
 * same order.
 */
package com.elnoren.mobile.course.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.fanya.common.model.Clazz;

public class UnitCourseItem implements Parcelable {
    /** list的第一个，班级信息  **/
    public static final int TYPE_CLAZZ= 256;

    /** list的第一个，更多文件的班级  **/
    public static final int TYPE_CLAZZ_LABEL = 257;
    /** 更多文件的底部选项  **/
    public static final int TYPE_UNIT_OPTIONS = 258;

    /** 通用的单元列表项  **/
    public static final int TYPE_UNIT = 153;

    /**
     * Starts at 0 with the no-argument constructor, which matches none of the TYPE_ constants
     * until setType is called.
     */
    private int type;

    private Clazz clazz;
    private CourseUnit unit;

    public UnitCourseItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Clazz getClazz() {
        return clazz;
    }

    public int getType() {
        return type;
    }

    public CourseUnit getUnit() {
        return unit;
    }

    public void setClazz(Clazz clazz) {
        this.clazz = clazz;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnit(CourseUnit unit) {
        this.unit = unit;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        // Either nested object may be null; writeParcelable records the null and readParcelable
        // returns null.
        dest.writeParcelable(this.clazz, flags);
        dest.writeParcelable(this.unit, flags);
    }

    public UnitCourseItem(Parcel in) {
        this.type = in.readInt();
        this.clazz = in.readParcelable(Clazz.class.getClassLoader());
        this.unit = in.readParcelable(CourseUnit.class.getClassLoader());
    }

    public static final Creator<UnitCourseItem> CREATOR = new Creator<UnitCourseItem>() {
        @Override
        public UnitCourseItem createFromParcel(Parcel source) {
            return new UnitCourseItem(source);
        }

        @Override
        public UnitCourseItem[] newArray(int size) {
            return new UnitCourseItem[size];
        }
    };
}
