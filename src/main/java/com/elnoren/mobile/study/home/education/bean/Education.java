/*
 * Holds one education option: its education id, name, record id, owner puid and update time. It
 * can travel through a `Parcel` and is also turned into JSON with Gson for the per-account cache.
 * The selection flag is UI-only state. Being `transient`, Gson skips it, and `writeToParcel` does
 * not write it, so a copy rebuilt from JSON or from a `Parcel` always starts unselected.
 */
package com.elnoren.mobile.study.home.education.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Education implements Parcelable {
    private String educationId;
    private String educationName;
    private String id;
    private String puid;
    private String updateTime;
    private transient boolean isSelected;


    /**
     * Used when entries are built from stage children, where only the education id and name get
     * filled in.
     */
    public Education() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getEducationId() {
        return educationId;
    }

    public String getEducationName() {
        return educationName;
    }

    public String getId() {
        return id;
    }

    public String getPuid() {
        return puid;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setEducationId(String educationId) {
        this.educationId = educationId;
    }

    public void setEducationName(String educationName) {
        this.educationName = educationName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Fields are written in the fixed order `educationId`, `educationName`, `id`, `puid`,
     * `updateTime`, and the `Parcel` constructor reads them back in that same order. A new field
     * must be added at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.educationId);
        dest.writeString(this.educationName);
        dest.writeString(this.id);
        dest.writeString(this.puid);
        dest.writeString(this.updateTime);
    }

    public Education(Parcel in) {
        this.educationId = in.readString();
        this.educationName = in.readString();
        this.id = in.readString();
        this.puid = in.readString();
        this.updateTime = in.readString();
    }

    /**
     * Android uses this creator to rebuild `Education` instances and arrays when unparcelling.
     */
    public static final Parcelable.Creator<Education> CREATOR = new Parcelable.Creator<Education>() {
        @Override
        public Education createFromParcel(Parcel source) {
            return new Education(source);
        }

        @Override
        public Education[] newArray(int size) {
            return new Education[size];
        }
    };
}
