/*
 * Holds a meeting attachment, made of a type code, a meeting id and a forwarding URL, as a
 * Parcelable. The two-argument constructor is the shortcut that also fixes the type code. The
 * Parcel pair writes and reads an int followed by two strings.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AttMeeting implements Parcelable {
    /**
     * Stays 0 after the no-argument constructor until set. The two-argument constructor sets it to
     * 36, and the Parcel constructor restores whatever was written.
     */
    private int attachmentType;
    private String meetingID;
    private String transmitUrl;

    public AttMeeting() {
    }

    public int describeContents() {
        return 0;
    }

    public int getAttachmentType() {
        return this.attachmentType;
    }

    public String getMeetingID() {
        return this.meetingID;
    }

    public String getTransmitUrl() {
        return this.transmitUrl;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public void setMeetingID(String meetingID) {
        this.meetingID = meetingID;
    }

    public void setTransmitUrl(String transmitUrl) {
        this.transmitUrl = transmitUrl;
    }

    /**
     * Writes the int first, then the id and the URL. The Parcel constructor reads them back in the
     * same order.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.attachmentType);
        dest.writeString(this.meetingID);
        dest.writeString(this.transmitUrl);
    }

    /**
     * Shortcut constructor: it takes the meeting id and URL and always sets attachmentType to 36.
     */
    public AttMeeting(String id, String url) {
        this.meetingID = id;
        this.attachmentType = 36;
        this.transmitUrl = url;
    }

    public static final Creator<AttMeeting> CREATOR = new Creator<AttMeeting>() {
        public AttMeeting createFromParcel(Parcel source) {
            return new AttMeeting(source);
        }

        public AttMeeting[] newArray(int size) {
            return new AttMeeting[size];
        }
    };

    /**
     * Mirrors writeToParcel: the int first, then the two strings.
     */
    public AttMeeting(Parcel in) {
        this.attachmentType = in.readInt();
        this.meetingID = in.readString();
        this.transmitUrl = in.readString();
    }
}
