/*
 * Carries a string id and five int counters as an Android Parcelable. Its only constructor reads
 * from a Parcel, so every instance is built from parcelled data, either through CREATOR or by a
 * direct call, and may then be changed with the setters. writeToParcel and that constructor share
 * one order, id, ord, mc, tc, tnc, rnc, which differs from the field declaration order.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupCounts implements Parcelable {

    private String id;
    private int rnc;
    private int mc;
    private int tc;
    private int tnc;
    private int ord;

    /**
     * The reads follow the order writeToParcel writes, not the declaration order. Reading rnc
     * second, as it is declared, would give it the sender's ord.
     */
    public GroupCounts(Parcel in) {
        id = in.readString();
        ord = in.readInt();
        mc = in.readInt();
        tc = in.readInt();
        tnc = in.readInt();
        rnc = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public int getMc() {
        return mc;
    }

    public int getOrd() {
        return ord;
    }

    public int getRnc() {
        return rnc;
    }

    public int getTc() {
        return tc;
    }

    public int getTnc() {
        return tnc;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMc(int mc) {
        this.mc = mc;
    }

    public void setOrd(int ord) {
        this.ord = ord;
    }

    public void setRnc(int rnc) {
        this.rnc = rnc;
    }

    public void setTc(int tc) {
        this.tc = tc;
    }

    public void setTnc(int tnc) {
        this.tnc = tnc;
    }

    /**
     * Any change to this order must be copied into the constructor, and id goes through
     * writeString, so a null id is received as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(ord);
        dest.writeInt(mc);
        dest.writeInt(tc);
        dest.writeInt(tnc);
        dest.writeInt(rnc);
    }

    public static final Parcelable.Creator<GroupCounts> CREATOR = new Parcelable.Creator<GroupCounts>() {

        @Override
        public GroupCounts createFromParcel(Parcel in) {
            return new GroupCounts(in);
        }

        @Override
        public GroupCounts[] newArray(int size) {
            return new GroupCounts[size];
        }

    };
}
