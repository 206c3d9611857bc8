/*
 * Carries one fid string as a Parcelable event. writeToParcel writes that string and the Parcel
 * constructor reads it back, so the value survives being passed between components.
 */
package com.elnoren.study.contacts.event;

import android.os.Parcel;
import android.os.Parcelable;

public class UpdateContactEvent implements Parcelable{

    private String fid;

    /**
     * Stores the fid as given; null is accepted and travels through the parcel as null.
     */
    public UpdateContactEvent(String fid) {
        this.fid = fid;
    }

    public UpdateContactEvent(Parcel in) {
        fid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UpdateContactEvent> CREATOR = new Creator<UpdateContactEvent>() {
        @Override
        public UpdateContactEvent createFromParcel(Parcel in) {
            return new UpdateContactEvent(in);
        }

        @Override
        public UpdateContactEvent[] newArray(int size) {
            return new UpdateContactEvent[size];
        }
    };

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(fid);
    }

}
