package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A member's role in an online lesson. value is the role's code; member lists sort by it, so the
 * managers (creator, teacher, assistants) come before students and spectators.
 * A Parcel finds its creator in the static field CREATOR, which here is the enum constant, so
 * every constant is also the Creator that reads a role back from its code.
 */
public enum MeetRole implements Parcelable, Parcelable.Creator<MeetRole> {
    CREATOR(1),
    TEACHER(2),
    ASSISTANT(3),
    ASS_SPECTATOR(4),
    STUDENT(5),
    SPECTATOR(6);

    public final int value;

    MeetRole(int value) {
        this.value = value;
    }

    public static MeetRole valueOf(int value) {
        for (MeetRole role : values()) {
            if (role.value == value) {
                return role;
            }
        }
        return STUDENT;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
    }

    @Override
    public MeetRole createFromParcel(Parcel in) {
        return MeetRole.valueOf(in.readInt());
    }

    @Override
    public MeetRole[] newArray(int size) {
        return new MeetRole[size];
    }
}
