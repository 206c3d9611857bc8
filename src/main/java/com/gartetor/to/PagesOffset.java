/*
 * A Parcelable paging cursor that holds the last value, page number and auxiliary value of the
 * page before. It lets that position be kept in a Bundle or Intent and rebuilt by CREATOR.
 */
package com.gartetor.to;

import android.os.Parcel;
import android.os.Parcelable;

/** Where the next page starts: the last value, page and auxiliary value of the page before. */
public class PagesOffset implements Parcelable {
    private String lastValue;
    /**
     * An int that stays 0 until set; the two strings stay null.
     */
    private int lastPage;
    private String lastAuxValue;

    public PagesOffset() {
    }

    /**
     * Must read string, int, string in exactly the order writeToParcel writes them; swapping any
     * two would misread the parcel.
     */
    protected PagesOffset(Parcel in) {
        lastValue = in.readString();
        lastPage = in.readInt();
        lastAuxValue = in.readString();
    }

    public String getLastValue() { return lastValue; }
    public void setLastValue(String lastValue) { this.lastValue = lastValue; }
    public int getLastPage() { return lastPage; }
    public void setLastPage(int lastPage) { this.lastPage = lastPage; }
    public String getLastAuxValue() { return lastAuxValue; }
    public void setLastAuxValue(String lastAuxValue) { this.lastAuxValue = lastAuxValue; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lastValue);
        dest.writeInt(lastPage);
        dest.writeString(lastAuxValue);
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<PagesOffset> CREATOR = new Creator<PagesOffset>() {
        @Override
        public PagesOffset createFromParcel(Parcel in) { return new PagesOffset(in); }

        @Override
        public PagesOffset[] newArray(int size) { return new PagesOffset[size]; }
    };
}
