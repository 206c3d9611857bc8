/*
 * Carries one recommended group between Android components as a Parcelable. writeToParcel flattens
 * the four fields in a fixed order: int, string, string, byte. The protected constructor, reached
 * through CREATOR, reads them back in that same order.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A recommended group in the dynamics list: id, name, logo and whether the user has joined it.
 */
public class DynamicGroup implements Parcelable {
    private int id;
    private String name;
    private String logo;
    private boolean join;

    public DynamicGroup() {
    }

    protected DynamicGroup(Parcel in) {
        id = in.readInt();
        name = in.readString();
        logo = in.readString();
        // The boolean travels as one byte. True is written as 1, and any nonzero byte reads back
        // as true.
        join = in.readByte() != 0;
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

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public boolean isJoin() {
        return join;
    }

    public void setJoin(boolean join) {
        this.join = join;
    }

    @Override
    public int describeContents() {
        // 0: the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(logo);
        dest.writeByte((byte) (join ? 1 : 0));
    }

    /**
     * Parcelable requires this public static field named CREATOR. newArray only allocates an array
     * of nulls of the given size.
     */
    public static final Creator<DynamicGroup> CREATOR = new Creator<DynamicGroup>() {
        @Override
        public DynamicGroup createFromParcel(Parcel in) {
            return new DynamicGroup(in);
        }

        @Override
        public DynamicGroup[] newArray(int size) {
            return new DynamicGroup[size];
        }
    };
}
