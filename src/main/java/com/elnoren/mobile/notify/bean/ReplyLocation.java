/*
 * Stores two ints, index and page, and passes them through a Parcel with index first and page
 * second.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ReplyLocation implements Parcelable{
    /**
     * The only constructor reads from a Parcel, so fields start from whatever was written, index
     * before page, and the setters can change them afterwards.
     */
    public ReplyLocation(Parcel in){
        index = in.readInt();
        page = in.readInt();
    }
    int index;
    int page;

    @Override
    public int describeContents() {
        return 0;
    }

    public int getIndex() {
        return index;
    }

    public int getPage() {
        return page;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(index);
        parcel.writeInt(page);
    }

    public static final Creator<ReplyLocation> CREATOR = new Creator<ReplyLocation>() {
        @Override
        public ReplyLocation createFromParcel(Parcel in) {
            return new ReplyLocation(in);
        }

        @Override
        public ReplyLocation[] newArray(int size) {
            return new ReplyLocation[size];
        }
    };
}
