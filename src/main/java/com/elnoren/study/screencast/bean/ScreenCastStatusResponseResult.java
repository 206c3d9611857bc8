/*
 * Adds an integer data value to the base response, parcelled after the base fields.
 */
package com.elnoren.study.screencast.bean;

import android.os.Parcel;

public class ScreenCastStatusResponseResult extends  BaseResponseResult{

    private int data;

    @Override
    public int describeContents() {
        return 0;
    }

    public ScreenCastStatusResponseResult() {
        super();
    }

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first so that the Parcel constructor, which calls super(in) before
        // reading data, finds them in the same order.
        super.writeToParcel(dest, flags);
        dest.writeInt(data);
    }

    public ScreenCastStatusResponseResult(Parcel in){
        super(in);
        this.data = in.readInt();

    }
    /**
     * Shadows the base CREATOR so that unparcelling yields this subclass with its data field read.
     */
    public static final Creator<ScreenCastStatusResponseResult> CREATOR = new Creator<ScreenCastStatusResponseResult>() {
        @Override
        public ScreenCastStatusResponseResult createFromParcel(Parcel in) {
            return new ScreenCastStatusResponseResult(in);
        }

        @Override
        public ScreenCastStatusResponseResult[] newArray(int size) {
            return new ScreenCastStatusResponseResult[size];
        }
    };
}
