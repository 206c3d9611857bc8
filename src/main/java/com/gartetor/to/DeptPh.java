/*
 * A Parcelable holder for one int, the page number, so it can be put into Intents and Bundles and
 * rebuilt by CREATOR.
 */
package com.gartetor.to;

import android.os.Parcel;
import android.os.Parcelable;

/** Paging of a department list. */
public class DeptPh implements Parcelable {
    private int pageNum;

    public DeptPh() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them; any field added later must take the
     * same position in both.
     */
    protected DeptPh(Parcel in) {
        pageNum = in.readInt();
    }

    public static final Creator<DeptPh> CREATOR = new Creator<DeptPh>() {
        @Override
        public DeptPh createFromParcel(Parcel in) {
            return new DeptPh(in);
        }

        @Override
        public DeptPh[] newArray(int size) {
            return new DeptPh[size];
        }
    };

    public int getPageNum() { return pageNum; }
    public void setPageNum(int pageNum) { this.pageNum = pageNum; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pageNum);
    }
}
