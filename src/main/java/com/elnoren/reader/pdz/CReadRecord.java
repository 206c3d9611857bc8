/*
 * A Parcelable snapshot of a reading position: a book id string, page number, page type and the
 * last read time. Its fields are written to the parcel and read back in the same fixed order,
 * which must stay in step between writeToParcel and the Parcel constructor.
 */
package com.elnoren.reader.pdz;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class CReadRecord implements Parcelable {
    private String ssid;

    private int pageNo;
    private int pageType;

    private long lastReadTime;//最近的阅读时间

    public CReadRecord() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getPageType() {
        return pageType;
    }

    public String getSsid() {
        return ssid;
    }

    public void setLastReadTime(long time) {
        lastReadTime = time;
    }

    public void setPageNo(int page) {
        pageNo = page;
    }

    public void setPageType(int index) {
        pageType = index;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Field order here must match the reads in the Parcel constructor, or the values will be
        // read into the wrong fields.
        dest.writeString(ssid);
        dest.writeInt(pageNo);
        dest.writeInt(pageType);
        dest.writeLong(lastReadTime);
    }

    /**
     * Required by Parcelable; it rebuilds records through the Parcel constructor below.
     */
    public static final Parcelable.Creator<CReadRecord> CREATOR = new Parcelable.Creator<CReadRecord>() {
        @Override
        public CReadRecord[] newArray(int size) {
            return new CReadRecord[size];
        }

        @Override
        public CReadRecord createFromParcel(Parcel source) {
            return new CReadRecord(source);
        }
    };

    public CReadRecord(Parcel in) {
        ssid = in.readString();
        pageNo = in.readInt();
        pageType = in.readInt();
        lastReadTime = in.readLong();
    }
}
