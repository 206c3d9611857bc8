/*
 * Holds a group announcement's id and URL and carries them across a Parcel so they can travel
 * between components.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 群公告实体对象
 */
public class GroupAnnouncement implements Parcelable {

    private String announcementId;
    private String announcementUrl;

    /**
     * Reads the fields in the same order writeToParcel writes them, id then URL; if one side
     * changes order, the other must change with it.
     */
    public GroupAnnouncement(Parcel in) {
        announcementId = in.readString();
        announcementUrl = in.readString();
    }

    /**
     * Used by Parcel readers to rebuild instances and to size arrays of them.
     */
    public static final Creator<GroupAnnouncement> CREATOR = new Creator<GroupAnnouncement>() {
        @Override
        public GroupAnnouncement createFromParcel(Parcel in) {
            return new GroupAnnouncement(in);
        }

        @Override
        public GroupAnnouncement[] newArray(int size) {
            return new GroupAnnouncement[size];
        }
    };

    public String getAnnouncementId() {
        return announcementId;
    }

    public void setAnnouncementId(String announcementId) {
        this.announcementId = announcementId;
    }

    public String getAnnouncementUrl() {
        return announcementUrl;
    }

    public void setAnnouncementUrl(String announcementUrl) {
        this.announcementUrl = announcementUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(announcementId);
        parcel.writeString(announcementUrl);
    }
}
