/*
 * Holds a list of VideoCollectionData entries together with puid, lastPage and lastValue, and
 * moves them through an Android Parcel. The write order (puid, lastPage, lastValue, list) differs
 * from the declaration order. The Parcel constructor, reached through CREATOR, reads in that same
 * write order.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class VideoCollectionList implements Parcelable {
    private int lastPage;
    private String puid;
    private String lastValue;
    /**
     * May be null. A null list is parcelled as size -1 and read back as null.
     */
    private List<VideoCollectionData> list;

    /**
     * Leaves the list null until setList is called.
     */
    public VideoCollectionList() {
    }

    public int getLastPage() {
        return lastPage;
    }

    public String getLastValue() {
        return lastValue;
    }

    public List<VideoCollectionData> getList() {
        return list;
    }

    public String getPuid() {
        return puid;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public void setLastValue(String lastValue) {
        this.lastValue = lastValue;
    }

    public void setList(List<VideoCollectionData> list) {
        this.list = list;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.puid);
        dest.writeInt(this.lastPage);
        dest.writeString(this.lastValue);
        dest.writeTypedList(this.list);
    }

    public VideoCollectionList(Parcel in) {
        this.puid = in.readString();
        this.lastPage = in.readInt();
        this.lastValue = in.readString();
        // Rebuilds each element with VideoCollectionData.CREATOR, which calls that class's Parcel
        // constructor for each entry.
        this.list = in.createTypedArrayList(VideoCollectionData.CREATOR);
    }

    public static final Parcelable.Creator<VideoCollectionList> CREATOR = new Parcelable.Creator<VideoCollectionList>() {
        @Override
        public VideoCollectionList createFromParcel(Parcel source) {
            return new VideoCollectionList(source);
        }

        @Override
        public VideoCollectionList[] newArray(int size) {
            return new VideoCollectionList[size];
        }
    };
}
