/*
 * Holds a single sub-title string for a help topic and can be passed through a Parcel; only the
 * Parcel constructor assigns it within this class.
 */
package com.elnoren.mobile.robot.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class HelpSubTitleEntity implements Parcelable {

    private String title;

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The single string written here is the only value the Parcel constructor reads back.
        dest.writeString(this.title);
    }

    public HelpSubTitleEntity() {
    }

    public HelpSubTitleEntity(Parcel in) {
        this.title = in.readString();
    }

    public static final Parcelable.Creator<HelpSubTitleEntity> CREATOR = new Parcelable.Creator<HelpSubTitleEntity>() {
        @Override
        public HelpSubTitleEntity createFromParcel(Parcel source) {
            return new HelpSubTitleEntity(source);
        }

        @Override
        public HelpSubTitleEntity[] newArray(int size) {
            return new HelpSubTitleEntity[size];
        }
    };
}
