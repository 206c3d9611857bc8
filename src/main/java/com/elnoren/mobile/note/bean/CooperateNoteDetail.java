/*
 * The Parcelable form of the user and note pair. The note travels as a Parcelable and the user as
 * a Serializable. The only constructor reads from a Parcel, so an instance is built by
 * unparcelling.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.note.NoteInfo;

public class CooperateNoteDetail implements Parcelable {
    private UserProfile currentUser;
    private NoteInfo note;

    public CooperateNoteDetail(Parcel in) {
        // NoteInfo's class loader lets readParcelable find NoteInfo's CREATOR. Reading the note
        // first matches writeToParcel, which writes the note before the user.
        note = in.readParcelable(NoteInfo.class.getClassLoader());
        currentUser = (UserProfile) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CooperateNoteDetail> CREATOR = new Creator<CooperateNoteDetail>() {
        @Override
        public CooperateNoteDetail createFromParcel(Parcel in) {
            return new CooperateNoteDetail(in);
        }

        @Override
        public CooperateNoteDetail[] newArray(int size) {
            return new CooperateNoteDetail[size];
        }
    };

    public UserProfile getCurrentUser() {
        return currentUser;
    }
    public NoteInfo getNote() {
        return note;
    }
    public void setCurrentUser(UserProfile currentUser) {
        this.currentUser = currentUser;
    }
    public void setNote(NoteInfo note) {
        this.note = note;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(note,flags);
        // The user is written as a Serializable, so UserProfile must be Serializable, or this call
        // fails.
        dest.writeSerializable(currentUser);
    }
}
