/*
 * Holds one selectable option of a filter: a display name, three int category codes, a string id
 * and a checked flag. It is parcelable, so a selection can be passed between screens.
 * FilterLabelBean keeps lists of these and parcels them through the CREATOR below.
 */
package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

public class FilterItemBean implements Parcelable {
    private int filterType;

    private int activeType;
    private int timeType; //时间筛选类型
    private String name;
    private String courseId;// 预留，如果id是string型的在这
    private boolean isChecked;

    public FilterItemBean() {
    }

    public int getFilterType() {
        return filterType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public int getActiveType() {
        return activeType;
    }

    public void setActiveType(int activeType) {
        this.activeType = activeType;
    }

    public int getTimeType() {
        return timeType;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order on the wire is name, activeType, filterType, timeType, courseId, checked,
        // which is not the declaration order. The Parcel constructor must keep exactly this
        // sequence, or ints and strings would land in the wrong fields.
        dest.writeString(this.name);
        dest.writeInt(this.activeType);
        dest.writeInt(this.filterType);
        dest.writeInt(this.timeType);
        dest.writeString(this.courseId);
        // The checked state is stored as a 1 or 0 byte and read back with a nonzero test.
        dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
    }

    public FilterItemBean(Parcel in) {
        this.name = in.readString();
        this.activeType = in.readInt();
        this.filterType = in.readInt();
        this.timeType = in.readInt();
        this.courseId = in.readString();
        this.isChecked = in.readByte() != 0;
    }

    /**
     * FilterLabelBean.createTypedArrayList uses this creator to rebuild each element of its option
     * list.
     */
    public static final Creator<FilterItemBean> CREATOR = new Creator<FilterItemBean>() {
        @Override
        public FilterItemBean createFromParcel(Parcel source) {
            return new FilterItemBean(source);
        }

        @Override
        public FilterItemBean[] newArray(int size) {
            return new FilterItemBean[size];
        }
    };
}
