/*
 * Pairs one Knowledge group with a list of child entries and moves both through an Android Parcel.
 * The group goes through Java serialization and the children through Parcel's generic list writer.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class NewKnowledge implements Parcelable {
    public static final Parcelable.Creator<NewKnowledge> CREATOR = new Parcelable.Creator<NewKnowledge>() {
        @Override
        public NewKnowledge createFromParcel(Parcel source) {
            return new NewKnowledge(source);
        }

        @Override
        public NewKnowledge[] newArray(int size) {
            return new NewKnowledge[size];
        }
    };
    private Knowledge group;
    private List<Object> childList;

    public NewKnowledge() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<Object> getChildList() {
        return childList;
    }

    public Knowledge getGroup() {
        return group;
    }

    public void setChildList(List<Object> childList) {
        this.childList = childList;
    }

    public void setGroup(Knowledge group) {
        this.group = group;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Knowledge travels by Java serialization, so it and everything it references must be
        // Serializable or the write fails at runtime.
        dest.writeSerializable(this.group);
        dest.writeList(this.childList);
    }

    public NewKnowledge(Parcel in) {
        this.group = (Knowledge) in.readSerializable();
        // readList fills an existing list, so the list is created first, and an empty written list
        // reads back as an empty ArrayList.
        this.childList = new ArrayList<>();
        in.readList(this.childList, NewKnowledge.class.getClassLoader());
    }
}
