package com.elnoren.mobile.group.widget;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The group an at-me message was posted in (id and name), shown as where it came from.
 */
public class Circle4AtMe implements Parcelable {
    private int id;
    private String name;

    public Circle4AtMe() {
    }

    protected Circle4AtMe(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    public static final Creator<Circle4AtMe> CREATOR = new Creator<Circle4AtMe>() {
        @Override
        public Circle4AtMe createFromParcel(Parcel in) {
            return new Circle4AtMe(in);
        }

        @Override
        public Circle4AtMe[] newArray(int size) {
            return new Circle4AtMe[size];
        }
    };
}
