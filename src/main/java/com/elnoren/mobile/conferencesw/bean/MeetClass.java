/*
 * Describes the class a meeting belongs to, as four strings and one role number, and packs them
 * into a Parcel and back.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MeetClass implements Parcelable {
    public String chatId;
    public String classId;
    public String className;
    public String courseId;
    public int clazzMemberRole;

    /**
     * Mirrors writeToParcel: four strings, then the role as an int. The int must stay last in both
     * methods, or the strings would be read from the wrong slots.
     */
    public MeetClass(Parcel in) {
        chatId = in.readString();
        classId = in.readString();
        className = in.readString();
        courseId = in.readString();
        clazzMemberRole = in.readInt();
    }

    public static final Creator<MeetClass> CREATOR = new Creator<MeetClass>() {
        @Override
        public MeetClass createFromParcel(Parcel in) {
            return new MeetClass(in);
        }

        @Override
        public MeetClass[] newArray(int size) {
            return new MeetClass[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(chatId);
        dest.writeString(classId);
        dest.writeString(className);
        dest.writeString(courseId);
        dest.writeInt(clazzMemberRole);
    }
}
