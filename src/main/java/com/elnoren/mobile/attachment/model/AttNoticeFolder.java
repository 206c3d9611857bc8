/*
 * Holds a notice folder's file id, name, uuid and sendFolder value, set through setters and moved
 * through an Android Parcel in the fixed order fileId, name, uuid, sendFolder.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A folder of notices carried as an attachment.
 */
public class AttNoticeFolder implements Parcelable {

    /**
     * fileId and uuid are separate keys kept side by side; neither is derived from the other.
     */
    private int fileId;
    private String name;
    private String uuid;
    /**
     * An int, not a boolean; no value is rejected, so anything besides 0 and 1 is kept as given.
     */
    private int sendFolder;

    public AttNoticeFolder() {
    }

    /**
     * Ints and strings alternate here exactly as writeToParcel writes them; reading name before
     * fileId would misread both.
     */
    protected AttNoticeFolder(Parcel in) {
        fileId = in.readInt();
        name = in.readString();
        uuid = in.readString();
        sendFolder = in.readInt();
    }

    public int getFileId() {
        return fileId;
    }

    public String getName() {
        return name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /** Whether the folder holds sent notices (the folder's sendFolder flag). */
    public void setSendFolder(int sendFolder) {
        this.sendFolder = sendFolder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fileId);
        dest.writeString(name);
        dest.writeString(uuid);
        dest.writeInt(sendFolder);
    }

    public static final Creator<AttNoticeFolder> CREATOR = new Creator<AttNoticeFolder>() {
        @Override
        public AttNoticeFolder createFromParcel(Parcel in) {
            return new AttNoticeFolder(in);
        }

        @Override
        public AttNoticeFolder[] newArray(int size) {
            return new AttNoticeFolder[size];
        }
    };
}
