/*
 * Parcelable holder for three memory figures, max, total and free, kept as strings that start
 * empty; the class stores them as given with no arithmetic or checks, and writeToParcel and
 * Memory2(Parcel) move them in one matching order.
 */
package com.elnoren.xingyun.apm.monitor.memory;

import android.os.Parcel;
import android.os.Parcelable;

public class Memory2 implements Parcelable {

    private String maxMemory = "";
    private String totalMemory = "";
    private String freeMemory = "";


    @Override
    public int describeContents() {
        return 0;
    }

    public String getFreeMemory() {
        return freeMemory;
    }

    public String getMaxMemory() {
        return maxMemory;
    }

    public String getTotalMemory() {
        return totalMemory;
    }

    public void setFreeMemory(String freeMemory) {
        this.freeMemory = freeMemory;
    }

    public void setMaxMemory(String maxMemory) {
        this.maxMemory = maxMemory;
    }

    public void setTotalMemory(String totalMemory) {
        this.totalMemory = totalMemory;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order maxMemory, totalMemory, freeMemory must match Memory2(Parcel); since all are
        // strings, a reordering misassigns values without any error.
        dest.writeString(this.maxMemory);
        dest.writeString(this.totalMemory);
        dest.writeString(this.freeMemory);
    }

    public Memory2() {
    }

    /**
     * Parcel values overwrite the empty defaults, so a field that was set to null stays null after
     * the round trip.
     */
    public Memory2(Parcel in) {
        this.maxMemory = in.readString();
        this.totalMemory = in.readString();
        this.freeMemory = in.readString();
    }

    public static final Creator<Memory2> CREATOR = new Creator<Memory2>() {
        @Override
        public Memory2 createFromParcel(Parcel source) {
            return new Memory2(source);
        }

        @Override
        public Memory2[] newArray(int size) {
            return new Memory2[size];
        }
    };
}
