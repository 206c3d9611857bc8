/*
 * Holds one praised special topic's id, name, cover, creator name and open address, and carries it
 * between Android components as a Parcelable. The parcel constructor reads the fields in the order
 * writeToParcel writes them, and CREATOR is what the platform uses to rebuild instances from a
 * parcel.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A praised special topic: name, cover, maker and the page it opens.
 */
public class PariseSpecial implements Parcelable {
    private int id;
    private String name;
    private String cover;
    private String creatorName;
    private String openUrl;

    public PariseSpecial() {
    }

    /**
     * Reads id, name, cover, creatorName and openUrl in exactly the order writeToParcel writes
     * them; reordering or adding a field on one side only would shift every later field.
     */
    protected PariseSpecial(Parcel in) {
        id = in.readInt();
        name = in.readString();
        cover = in.readString();
        creatorName = in.readString();
        openUrl = in.readString();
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

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    @Override
    public int describeContents() {
        // 0 reports that the parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(cover);
        dest.writeString(creatorName);
        dest.writeString(openUrl);
    }

    /**
     * The Parcelable contract looks this public static field up by name; newArray only allocates,
     * so its entries start as null.
     */
    public static final Creator<PariseSpecial> CREATOR = new Creator<PariseSpecial>() {
        @Override
        public PariseSpecial createFromParcel(Parcel in) {
            return new PariseSpecial(in);
        }

        @Override
        public PariseSpecial[] newArray(int size) {
            return new PariseSpecial[size];
        }
    };
}
