/*
 * Carries one class's identifiers and status values as public fields and makes them Parcelable so
 * they can be passed between components. Course2 reads state and isfiled when deciding chapter
 * visibility, and copies all nine fields into Clazz in getOldClazzList.
 */
package com.elnoren.fanya.aphone.ui.chapter.detail.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Clazz2  implements Parcelable{
    public String id;
    public String name;
    public int state;
    public boolean isstart;
    public int isfiled;
    public String chatid;
    public String bbsid;
    public int studentcount;
    public String invitecode;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.state);
        // isstart is stored as a byte, 1 or 0, and read back as true for any non-zero byte.
        dest.writeByte(this.isstart ? (byte) 1 : (byte) 0);
        dest.writeInt(this.isfiled);
        dest.writeString(this.chatid);
        dest.writeString(this.bbsid);
        dest.writeInt(this.studentcount);
        dest.writeString(this.invitecode);
    }

    public Clazz2() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them, so a new field must be added at
     * the same position in both.
     */
    public Clazz2(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.state = in.readInt();
        this.isstart = in.readByte() != 0;
        this.isfiled = in.readInt();
        this.chatid = in.readString();
        this.bbsid = in.readString();
        this.studentcount = in.readInt();
        this.invitecode = in.readString();
    }

    public static final Parcelable.Creator<Clazz2> CREATOR = new Parcelable.Creator<Clazz2>() {
        @Override
        public Clazz2 createFromParcel(Parcel in) {
            return new Clazz2(in);
        }

        @Override
        public Clazz2[] newArray(int size) {
            return new Clazz2[size];
        }
    };
}
