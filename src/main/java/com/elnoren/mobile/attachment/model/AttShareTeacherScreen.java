/*
 * Carries the details of a shared teacher screen item (a command string, title, start time, logo
 * and a nested AttShareTeacherScreenData) so it can move between Android components as a
 * Parcelable. Callers fill it through the no-argument constructor and the setters. writeToParcel
 * flattens the fields, and CREATOR rebuilds an instance through the Parcel constructor, which must
 * read the fields in exactly the order they were written.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.bean.AttShareTeacherScreenData;

/**
 * 教师出镜分享
 */
public class AttShareTeacherScreen implements Parcelable{
    private String cmd;
    private String title;
    private long startTime;
    private AttShareTeacherScreenData data;
    private String logo;

    public AttShareTeacherScreen() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCmd() {
        return cmd;
    }

    public AttShareTeacherScreenData getData() {
        return data;
    }


    public String getLogo() {
        return logo;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setData(AttShareTeacherScreenData data) {
        this.data = data;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is title, logo, cmd, startTime, data, which differs from the declaration
        // order. The Parcel constructor reads in this same sequence, so reordering only one side
        // would shift every later value.
        dest.writeString(this.title);
        dest.writeString(this.logo);
        dest.writeString(this.cmd);
        dest.writeLong(this.startTime);
        dest.writeParcelable(this.data, flags);
    }

    public static final Parcelable.Creator<AttShareTeacherScreen> CREATOR = new Parcelable.Creator<AttShareTeacherScreen>() {
        @Override
        public AttShareTeacherScreen createFromParcel(Parcel source) {
            return new AttShareTeacherScreen(source);
        }

        @Override
        public AttShareTeacherScreen[] newArray(int size) {
            return new AttShareTeacherScreen[size];
        }
    };

    public AttShareTeacherScreen(Parcel in) {
        this.title = in.readString();
        this.logo = in.readString();
        this.cmd = in.readString();
        this.startTime = in.readLong();
        // Passing this class's loader lets the parcel resolve the nested type that writeParcelable
        // recorded. A data value written as null comes back as null.
        this.data = in.readParcelable(AttShareTeacherScreenData.class.getClassLoader());
    }
}
