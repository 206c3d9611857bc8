package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A folder of notices carried as an attachment.
 */
public class AttNoticeFolder implements Parcelable {

    private int fileId;
    private String name;
    private String uuid;

    public AttNoticeFolder() {
    }

    protected AttNoticeFolder(Parcel in) {
        fileId = in.readInt();
        name = in.readString();
        uuid = in.readString();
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fileId);
        dest.writeString(name);
        dest.writeString(uuid);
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
