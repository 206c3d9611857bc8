package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group of a course's missions (the mission library's folders): id, name and its place in the
 * list (sort 0 is the default group, whose title is hidden when it is the only one).
 */
public class MissionGroup implements Parcelable {

    private String id;
    private String name;
    private int sort;

    public MissionGroup() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(sort);
    }

    protected MissionGroup(Parcel in) {
        id = in.readString();
        name = in.readString();
        sort = in.readInt();
    }

    public static final Creator<MissionGroup> CREATOR = new Creator<MissionGroup>() {
        @Override
        public MissionGroup createFromParcel(Parcel in) {
            return new MissionGroup(in);
        }

        @Override
        public MissionGroup[] newArray(int size) {
            return new MissionGroup[size];
        }
    };
}
