/*
 * A parcelable pair of counts, zhiVideoCount and subjectCount, each -1 until it is set.
 * writeToParcel and the Parcel constructor must keep the same field order, zhiVideoCount first and
 * subjectCount second, or the two values arrive swapped.
 */
package com.elnoren.mobile.personalinfo.dynamic;

import android.os.Parcel;
import android.os.Parcelable;

public class TabDataCounter implements Parcelable {

    /**
     * 致知视频的数量
     */
    private int zhiVideoCount = -1;

    /**
     * 专题的数量
     */
    private int subjectCount = -1;

    @Override
    public int describeContents() {
        return 0;
    }

    public TabDataCounter() {
    }

    public int getSubjectCount() {
        return subjectCount;
    }

    public int getZhiVideoCount() {
        return zhiVideoCount;
    }

    public void setSubjectCount(int subjectCount) {
        this.subjectCount = subjectCount;
    }

    public void setZhiVideoCount(int zhiVideoCount) {
        this.zhiVideoCount = zhiVideoCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the order of the reads in the Parcel constructor.
        dest.writeInt(zhiVideoCount);
        dest.writeInt(subjectCount);
    }

    public TabDataCounter(Parcel parcel) {
        zhiVideoCount = parcel.readInt();
        subjectCount = parcel.readInt();
    }

    public static final Creator<TabDataCounter> CREATOR = new Creator<TabDataCounter>() {
        @Override
        public TabDataCounter createFromParcel(Parcel in) {
            return new TabDataCounter(in);
        }

        @Override
        public TabDataCounter[] newArray(int size) {
            return new TabDataCounter[size];
        }
    };
}
