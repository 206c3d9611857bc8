/*
 * Carries an update descriptor, made of a download URL, an integer version and a file size held as
 * a long, and passes it between components through a Parcel.
 */
package com.elnoren.libhtmleditor.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class EditorUpdateResponse implements Parcelable {
    private String downloadUrl ;
    /**
     * Until the setters are called, an instance holds a null URL, version 0 and size 0.
     */
    private int version ;
    private long fileSize ;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getVersion() {
        return version;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public EditorUpdateResponse() {
    }

    /**
     * Reads the URL, version and size in that order, matching writeToParcel. The size uses
     * readLong, so values beyond the int range, such as 3000000000, survive the round trip.
     */
    public EditorUpdateResponse(Parcel in) {
        downloadUrl = in.readString();
        version = in.readInt();
        fileSize = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(downloadUrl);
        dest.writeInt(version);
        dest.writeLong(fileSize);
    }

    public static final Creator<EditorUpdateResponse> CREATOR = new Creator<EditorUpdateResponse>() {
        @Override
        public EditorUpdateResponse createFromParcel(Parcel in) {
            return new EditorUpdateResponse(in);
        }

        @Override
        public EditorUpdateResponse[] newArray(int size) {
            return new EditorUpdateResponse[size];
        }
    };
}
