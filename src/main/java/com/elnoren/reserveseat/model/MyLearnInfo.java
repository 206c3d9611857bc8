/*
 * Bundles four int counters with one nested ReserveInfo, apm, so they can travel together through
 * a Parcel. The four ints are written first and then apm, and the constructor reads them back in
 * the same order. Each field also has a plain getter and setter.
 */
package com.elnoren.reserveseat.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MyLearnInfo implements Parcelable{

    public static final Creator<MyLearnInfo> CREATOR = new Creator<MyLearnInfo>() {
        @Override
        public MyLearnInfo createFromParcel(Parcel source) {
            return new MyLearnInfo(source);
        }

        @Override
        public MyLearnInfo[] newArray(int size) {
            return new MyLearnInfo[size];
        }
    };
    private int readerCountBeyondByMe;
    private int readerCountBeyondMe;
    private int haveAppointmentAtThisMonth;
    private int totalLearningMinutes;
    private ReserveInfo apm;

    /**
     * readerCountBeyondByMe and readerCountBeyondMe are both ints and sit next to each other.
     * Swapping their reads here alone would raise no error; it would only exchange the two values
     * without any sign.
     */
    public MyLearnInfo(Parcel in){
        readerCountBeyondByMe = in.readInt();
        readerCountBeyondMe = in.readInt();
        haveAppointmentAtThisMonth = in.readInt();
        totalLearningMinutes = in.readInt();
        // Uses the ReserveInfo class loader so the nested CREATOR can be found. If apm was written
        // as null, it reads back as null.
        apm = in.readParcelable(ReserveInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(readerCountBeyondByMe);
        dest.writeInt(readerCountBeyondMe);
        dest.writeInt(haveAppointmentAtThisMonth);
        dest.writeInt(totalLearningMinutes);
        // The flags are forwarded to the nested ReserveInfo. It is written after the four ints,
        // which the constructor relies on.
        dest.writeParcelable(apm,flags);
    }

    public ReserveInfo getApm() {
        return apm;
    }

    public int getHaveAppointmentAtThisMonth() {
        return haveAppointmentAtThisMonth;
    }

    public int getReaderCountBeyondByMe() {
        return readerCountBeyondByMe;
    }

    public int getReaderCountBeyondMe() {
        return readerCountBeyondMe;
    }

    public int getTotalLearningMinutes() {
        return totalLearningMinutes;
    }

    public void setApm(ReserveInfo apm) {
        this.apm = apm;
    }

    public void setHaveAppointmentAtThisMonth(int haveAppointmentAtThisMonth) {
        this.haveAppointmentAtThisMonth = haveAppointmentAtThisMonth;
    }

    public void setReaderCountBeyondByMe(int readerCountBeyondByMe) {
        this.readerCountBeyondByMe = readerCountBeyondByMe;
    }

    public void setReaderCountBeyondMe(int readerCountBeyondMe) {
        this.readerCountBeyondMe = readerCountBeyondMe;
    }

    public void setTotalLearningMinutes(int totalLearningMinutes) {
        this.totalLearningMinutes = totalLearningMinutes;
    }
}
