/*
 * Carries two integer settings, structure and contacts, between Android components as a Parcel.
 * The Parcel constructor and writeToParcel must keep the same field order, and CREATOR rebuilds
 * instances from that stream. The setters let a receiver change the values after reading.
 */
package com.elnoren.study.contacts.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * 权限配置信息类
 */
public class AllowConfig implements Parcelable {

    private int structure;
    private int contacts;

    /**
     * This is the only constructor, so every instance comes from a Parcel. It reads structure
     * first and then contacts, the same order writeToParcel uses.
     */
    public AllowConfig(Parcel in) {
        structure = in.readInt();
        contacts = in.readInt();
    }

    public static final Creator<AllowConfig> CREATOR = new Creator<AllowConfig>() {
        @Override
        public AllowConfig createFromParcel(Parcel in) {
            return new AllowConfig(in);
        }

        @Override
        public AllowConfig[] newArray(int size) {
            return new AllowConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getContacts() {
        return contacts;
    }

    public int getStructure() {
        return structure;
    }

    public void setContacts(int contacts) {
        this.contacts = contacts;
    }

    public void setStructure(int structure) {
        this.structure = structure;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(structure);
        dest.writeInt(contacts);
    }
}
