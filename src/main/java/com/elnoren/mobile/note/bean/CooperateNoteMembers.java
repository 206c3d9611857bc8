/*
 * Carries a list of CooperateNoteMember through a Parcel. Each element is written with the
 * member's own writeToParcel and rebuilt through CooperateNoteMember.CREATOR. The only constructor
 * takes a Parcel.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CooperateNoteMembers implements Parcelable {

    private List<CooperateNoteMember> cooperators;

    public List<CooperateNoteMember> getCooperators() {
        return cooperators;
    }
    public void setCooperators(List<CooperateNoteMember> cooperators) {
        this.cooperators = cooperators;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CooperateNoteMembers> CREATOR = new Creator<CooperateNoteMembers>() {
        @Override
        public CooperateNoteMembers createFromParcel(Parcel source) {
            return new CooperateNoteMembers(source);
        }

        @Override
        public CooperateNoteMembers[] newArray(int size) {
            return new CooperateNoteMembers[size];
        }
    };

    public CooperateNoteMembers(Parcel in) {
        this.cooperators = in.createTypedArrayList(CooperateNoteMember.CREATOR);

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null cooperators list is written as a null marker and reads back as null.
        dest.writeTypedList(this.cooperators);
    }
}
