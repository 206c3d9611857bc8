/*
 * Holds a single like count and carries it across Android Parcel boundaries; the Parcel
 * constructor reads the one int that writeToParcel writes, so the two must stay in step.
 */
package com.elnoren.mobile.study.home.mainpage2.video.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 点赞接口数据
 *
 */
public class PraiseData implements Parcelable {

    /**
     * Defaults to 0 when built with the no-argument constructor and is only replaced through the
     * setter or the Parcel constructor.
     */
    private int praiseCount;

    public PraiseData() {
    }

    public PraiseData(Parcel in) {
        praiseCount = in.readInt();
    }

    public static final Creator<PraiseData> CREATOR = new Creator<PraiseData>() {
        @Override
        public PraiseData createFromParcel(Parcel in) {
            return new PraiseData(in);
        }

        @Override
        public PraiseData[] newArray(int size) {
            return new PraiseData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(praiseCount);
    }
}
