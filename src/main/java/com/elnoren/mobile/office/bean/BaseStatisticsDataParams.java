/*
 * Holds the paging and summary numbers of a statistics result: total, current page, page size,
 * user count and a float duration. Only getters are declared, so within this class the values are
 * set only by the Parcel constructor. writeToParcel and that constructor share one fixed order:
 * four ints, then the float.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseStatisticsDataParams implements Parcelable {

    private int total;
    private int cpage;
    private int pageSize;
    private int userCount;

    private float duration;

    public int getTotal() {
        return total;
    }

    public int getCpage() {
        return cpage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getUserCount() {
        return userCount;
    }

    public float getDuration() {
        return duration;
    }

    /**
     * All values stay 0, and no setters are declared to change them afterwards.
     */
    public BaseStatisticsDataParams() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.total);
        dest.writeInt(this.cpage);
        dest.writeInt(this.pageSize);
        dest.writeInt(this.userCount);
        // The float goes last on both sides. Reading it with readInt, or moving it, would shift or
        // reinterpret the values around it.
        dest.writeFloat(this.duration);
    }

    public BaseStatisticsDataParams(Parcel in) {
        this.total = in.readInt();
        this.cpage = in.readInt();
        this.pageSize = in.readInt();
        this.userCount = in.readInt();
        this.duration = in.readFloat();
    }

    public static final Parcelable.Creator<BaseStatisticsDataParams> CREATOR = new Parcelable.Creator<BaseStatisticsDataParams>() {
        @Override
        public BaseStatisticsDataParams createFromParcel(Parcel source) {
            return new BaseStatisticsDataParams(source);
        }

        @Override
        public BaseStatisticsDataParams[] newArray(int size) {
            return new BaseStatisticsDataParams[size];
        }
    };
}
