/*
 * Parcelable holding two counts, paramSize and updateCount, with no logic beyond getters and
 * setters.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

public class RedpacketAttchResult implements Parcelable {
    private int paramSize;
    private int updateCount;

    public RedpacketAttchResult() {
    }

    public RedpacketAttchResult(Parcel in) {
        this.paramSize = in.readInt();
        this.updateCount = in.readInt();
    }

    public static final Parcelable.Creator<RedpacketAttchResult> CREATOR = new Parcelable.Creator<RedpacketAttchResult>() {
        @Override
        public RedpacketAttchResult createFromParcel(Parcel source) {
            return new RedpacketAttchResult(source);
        }

        @Override
        public RedpacketAttchResult[] newArray(int size) {
            return new RedpacketAttchResult[size];
        }
    };

    public int getParamSize() {
        return paramSize;
    }

    public void setParamSize(int paramSize) {
        this.paramSize = paramSize;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes paramSize then updateCount. The Parcel constructor must read them in that same order,
     * or the two values come back swapped.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.paramSize);
        dest.writeInt(this.updateCount);
    }
}
