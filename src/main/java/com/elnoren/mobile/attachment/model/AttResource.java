/*
 * Keeps a resource's content and creator id as a small mutable bean and carries them through an
 * Android Parcel, content first, then creatorId.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A resource carried as an attachment.
 */
public class AttResource implements Parcelable {

    private String content;
    /**
     * A String, not a number, so ids keep any leading zeros or letters.
     */
    private String creatorId;

    public AttResource() {
    }

    /**
     * The read order must stay that of writeToParcel. Both fields are Strings, so a swap would not
     * fail but would exchange the two values.
     */
    protected AttResource(Parcel in) {
        content = in.readString();
        creatorId = in.readString();
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(creatorId);
    }

    public static final Creator<AttResource> CREATOR = new Creator<AttResource>() {
        @Override
        public AttResource createFromParcel(Parcel in) {
            return new AttResource(in);
        }

        @Override
        public AttResource[] newArray(int size) {
            return new AttResource[size];
        }
    };
}
