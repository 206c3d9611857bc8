/*
 * Holds the notes switch and its folder-id string from the app config and parcels them. useNewNote
 * goes as an int and newNoteFids as a string, in that order in both the Parcel constructor and
 * writeToParcel.
 */
package com.elnoren.mobile.activity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The notes part of the app config: whether the new note editor is used (1) and for which folder
 * ids.
 */
public class NoteConfig implements Parcelable {
    private int useNewNote;
    private String newNoteFids;

    /**
     * Android finds this static field by name to rebuild a NoteConfig from a Parcel.
     */
    public static final Creator<NoteConfig> CREATOR = new Creator<NoteConfig>() {
        @Override
        public NoteConfig createFromParcel(Parcel source) {
            return new NoteConfig(source);
        }

        @Override
        public NoteConfig[] newArray(int size) {
            return new NoteConfig[size];
        }
    };

    /**
     * useNewNote starts at 0 and newNoteFids at null, and there are no setters to change them.
     */
    public NoteConfig() {
    }

    /**
     * The int is read before the string because writeToParcel writes it first; swapping either
     * side would misread both values.
     */
    public NoteConfig(Parcel in) {
        useNewNote = in.readInt();
        newNoteFids = in.readString();
    }

    public int getUseNewNote() {
        return useNewNote;
    }

    public String getNewNoteFids() {
        return newNoteFids;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(useNewNote);
        dest.writeString(newNoteFids);
    }
}
