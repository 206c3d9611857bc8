/*
 * Carries a tag's name and uuid as a Parcelable. writeToParcel writes name and then uuid, and
 * readFromParcel and the Parcel constructor both read them in that same order, so all three must
 * change together whenever a field is added.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class TopicTagsBodyInfo implements Parcelable {
    private String name;
    private String uuid;
    public TopicTagsBodyInfo() {
    }
    public String getName() {
        return name;
    }
    public String getUuid() {
        return uuid;
    }
    @Override
    public int describeContents() {
        return 0;
    }
    public void readFromParcel(Parcel source) {
        // The read order must match writeToParcel; swapping these two lines would put the uuid
        // into name.
        name = source.readString();
        uuid = source.readString();
    }
    public void setName(String pName) {
        name = pName;
    }
    public void setUuid(String pUuid) {
        uuid = pUuid;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(uuid);
    }
    public static final Parcelable.Creator<TopicTagsBodyInfo> CREATOR = new Parcelable.Creator<TopicTagsBodyInfo>() {
        @Override
        public TopicTagsBodyInfo createFromParcel(Parcel source) {
            return new TopicTagsBodyInfo(source);
        }
        @Override
        public TopicTagsBodyInfo[] newArray(int size) {
            return new TopicTagsBodyInfo[size];
        }
    };

    /**
     * Called by CREATOR.createFromParcel; it repeats readFromParcel.
     */
    public TopicTagsBodyInfo(Parcel source) {
        name = source.readString();
        uuid = source.readString();
    }
}
