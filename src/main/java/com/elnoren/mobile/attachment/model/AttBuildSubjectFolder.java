/*
 * Pairs a content string with a creator id and moves them through Parcel. writeToParcel writes
 * content and then creatorId, and the Parcel constructor reads them back in that same order, so
 * the two must change together.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AttBuildSubjectFolder implements Parcelable {
    private String content;
    private String creatorId;

    /**
     * Both fields stay null until the setters run.
     */
    public AttBuildSubjectFolder() {

    }

    public String getContent() {
        return content;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes two strings, content first; their order is the only link to the reader below.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(content);
        parcel.writeString(creatorId);
    }

    public static final Parcelable.Creator<AttBuildSubjectFolder> CREATOR = new Parcelable.Creator<AttBuildSubjectFolder>() {
        @Override
        public AttBuildSubjectFolder createFromParcel(Parcel source) {
            return new AttBuildSubjectFolder(source);
        }

        @Override
        public AttBuildSubjectFolder[] newArray(int size) {
            return new AttBuildSubjectFolder[size];
        }
    };

    /**
     * Counterpart of writeToParcel: the first string read becomes content and the second becomes
     * creatorId.
     */
    public AttBuildSubjectFolder(Parcel parcel) {
        content = parcel.readString();
        creatorId = parcel.readString();
    }
}
