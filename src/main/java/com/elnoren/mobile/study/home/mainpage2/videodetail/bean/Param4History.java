/*
 * Parcelable with no fields: writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so an instance passes through a Parcel as a bare marker. Any field added here must be
 * written and read in the same order in both places.
 */
package com.elnoren.mobile.study.home.mainpage2.videodetail.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Param4History implements Parcelable {

    public Param4History() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        
    }

    public Param4History(Parcel in) {
        
    }

    public static final Creator<Param4History> CREATOR = new Creator<Param4History>() {
        @Override
        public Param4History createFromParcel(Parcel in) {
            return new Param4History(in);
        }

        @Override
        public Param4History[] newArray(int size) {
            return new Param4History[size];
        }
    };
}
