/*
 * Parcelable holder for a user's uid, puid and a set of long counters, filled through setters or
 * read back from a Parcel. The order in which writeToParcel writes fields is the order in which
 * the Parcel constructor reads them, so both must change together.
 */
package com.elnoren.study.mine;

import android.os.Parcel;
import android.os.Parcelable;

public class UserStatistic implements Parcelable {

    private long uid;
    private long num6;
    private long puid;
    private long num1;
    private long num17;
    private long num5;
    private long num4;
    private long num3;
    private long num2;
    private long num16;
    public long getNum1() {
        return num1;
    }

    public void setNum1(long num1) {
        this.num1 = num1;
    }

    public long getNum16() {
        return num16;
    }

    public void setNum16(long num16) {
        this.num16 = num16;
    }

    public long getNum17() {
        return num17;
    }

    public void setNum17(long num17) {
        this.num17 = num17;
    }

    public long getNum2() {
        return num2;
    }

    public void setNum2(long num2) {
        this.num2 = num2;
    }

    public long getNum3() {
        return num3;
    }

    public void setNum3(long num3) {
        this.num3 = num3;
    }

    public long getNum4() {
        return num4;
    }

    public void setNum4(long num4) {
        this.num4 = num4;
    }

    public long getNum5() {
        return num5;
    }

    public void setNum5(long num5) {
        this.num5 = num5;
    }

    public long getNum6() {
        return num6;
    }

    public void setNum6(long num6) {
        this.num6 = num6;
    }

    public long getPuid() {
        return puid;
    }

    public void setPuid(long puid) {
        this.puid = puid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * The no-argument constructor leaves every counter at 0.
     */
    public UserStatistic() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because only long values are written and no file descriptors are included.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each field is written as a long in a fixed order, which the Parcel constructor reads
        // back one-for-one.
        dest.writeLong(this.uid);
        dest.writeLong(this.num6);
        dest.writeLong(this.puid);
        dest.writeLong(this.num1);
        dest.writeLong(this.num17);
        dest.writeLong(this.num5);
        dest.writeLong(this.num4);
        dest.writeLong(this.num3);
        dest.writeLong(this.num2);
        dest.writeLong(this.num16);
    }

    public UserStatistic(Parcel in) {
        // Reads in exactly the order writeToParcel writes; swapping two lines would silently put
        // values into the wrong counters.
        this.uid = in.readLong();
        this.num6 = in.readLong();
        this.puid = in.readLong();
        this.num1 = in.readLong();
        this.num17 = in.readLong();
        this.num5 = in.readLong();
        this.num4 = in.readLong();
        this.num3 = in.readLong();
        this.num2 = in.readLong();
        this.num16 = in.readLong();
    }

    /**
     * Android unparcels this type through the static CREATOR field, which delegates to the Parcel
     * constructor and allocates typed arrays.
     */
    public static final Creator<UserStatistic> CREATOR = new Creator<UserStatistic>() {
        @Override
        public UserStatistic createFromParcel(Parcel source) {
            return new UserStatistic(source);
        }

        @Override
        public UserStatistic[] newArray(int size) {
            return new UserStatistic[size];
        }
    };
}
