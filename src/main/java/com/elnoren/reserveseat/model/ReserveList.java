/*
 * Carries two lists of ReserveInfo, unfinished and finished appointments, through a Parcel.
 * unFinishApm is written and read first, then finishedApm. Each list is rebuilt element by element
 * with ReserveInfo.CREATOR. A list written as null comes back as null rather than empty.
 */
package com.elnoren.reserveseat.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ReserveList implements Parcelable{

    public static final Creator<ReserveList> CREATOR = new Creator<ReserveList>() {
        @Override
        public ReserveList createFromParcel(Parcel source) {
            return new ReserveList(source);
        }

        @Override
        public ReserveList[] newArray(int size) {
            return new ReserveList[size];
        }
    };
    private List<ReserveInfo> unFinishApm;
    private List<ReserveInfo> finishedApm;

    /**
     * Both lists have the same element type, so swapping these two reads would not fail. It would
     * quietly exchange unfinished and finished appointments.
     */
    public ReserveList(Parcel in){
        unFinishApm = in.createTypedArrayList(ReserveInfo.CREATOR);
        finishedApm = in.createTypedArrayList(ReserveInfo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<ReserveInfo> getFinishedApm() {
        return finishedApm;
    }

    public List<ReserveInfo> getUnFinishApm() {
        return unFinishApm;
    }

    public void setFinishedApm(List<ReserveInfo> finishedApm) {
        this.finishedApm = finishedApm;
    }

    public void setUnFinishApm(List<ReserveInfo> unFinishApm) {
        this.unFinishApm = unFinishApm;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the constructor: unFinishApm first, then finishedApm.
        dest.writeTypedList(unFinishApm);
        dest.writeTypedList(finishedApm);
    }
}
