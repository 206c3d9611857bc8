/*
 * A Parcelable with no fields. It writes nothing and reads nothing, so an instance only carries
 * its type across a Parcel.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class AddNoteHeJi implements Parcelable {

    public AddNoteHeJi() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
    }

    public AddNoteHeJi(Parcel in) {
    }

    public static final Creator<AddNoteHeJi> CREATOR = new Creator<AddNoteHeJi>() {
        @Override
        public AddNoteHeJi createFromParcel(Parcel in) {
            return new AddNoteHeJi(in);
        }

        @Override
        public AddNoteHeJi[] newArray(int size) {
            return new AddNoteHeJi[size];
        }
    };
}
