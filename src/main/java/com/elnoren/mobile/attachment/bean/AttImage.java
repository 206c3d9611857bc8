/*
 * Records an image by imageId, reminderId, position and two address strings, one local and one
 * remote, and makes it parcelable. The class has no no-argument constructor, so instances come
 * either from the five-argument constructor or from a Parcel through CREATOR. The three ints are
 * written and read first, then the two strings.
 */
package com.elnoren.mobile.attachment.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AttImage implements Parcelable {

    private int imageId;
    private int reminderId;
    private int position;
    private String localUrl;
    private String romoteUrl;

    public AttImage(int imageId, int reminderId, int position, String localUrl, String romoteUrl) {
        this.imageId = imageId;
        this.reminderId = reminderId;
        this.position = position;
        this.localUrl = localUrl;
        this.romoteUrl = romoteUrl;
    }

    /**
     * Exposes imageId under the name getId; setId writes the same field.
     */
    public int getId() {
        return imageId;
    }

    public void setId(int imageId) {
        this.imageId = imageId;
    }

    public int getReminderId() {
        return reminderId;
    }

    public void setReminderId(int reminderId) {
        this.reminderId = reminderId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getRomoteUrl() {
        return romoteUrl;
    }

    public void setRomoteUrl(String romoteUrl) {
        this.romoteUrl = romoteUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AttImage> CREATOR = new Creator<AttImage>() {
        @Override
        public AttImage createFromParcel(Parcel in) {
            return new AttImage(in);
        }

        @Override
        public AttImage[] newArray(int size) {
            return new AttImage[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.imageId);
        dest.writeInt(this.reminderId);
        dest.writeInt(this.position);
        dest.writeString(this.localUrl);
        dest.writeString(this.romoteUrl);
    }

    /**
     * Reads three ints and then two strings, matching writeToParcel; romoteUrl, spelled as it
     * stands, is the last value.
     */
    public AttImage(Parcel in) {
        this.imageId = in.readInt();
        this.reminderId = in.readInt();
        this.position = in.readInt();
        this.localUrl = in.readString();
        this.romoteUrl = in.readString();
    }
}
