/*
 * Parcelable entry for one unit: its fid, the user name there, the unit name, two numeric ids and
 * an original user name. It serves as the element type of UnitAccountData's list. The Parcel order
 * is fid, uname, unitname, recoverId, originalUname, id, with id last even though it is declared
 * before recoverId.
 */
package com.elnoren.mobile.login.personalInfo;

import android.os.Parcel;
import android.os.Parcelable;

public class UnitItem implements Parcelable {

    private int fid;
    private String uname;
    private String unitname;

    private long id;
    private long recoverId;
    private String originalUname;

    public UnitItem(Parcel in) {
        fid = in.readInt();
        uname = in.readString();
        unitname = in.readString();

        // recoverId is read before originalUname and id, matching writeToParcel; reordering either
        // side would mix up the two longs.
        recoverId = in.readLong();
        originalUname = in.readString();
        id = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getFid() {
        return fid;
    }

    public long getId() {
        return id;
    }

    public String getOriginalUname() {
        return originalUname;
    }

    public long getRecoverId() {
        return recoverId;
    }

    public String getUname() {
        return uname;
    }

    public String getUnitname() {
        return unitname;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOriginalUname(String originalUname) {
        this.originalUname = originalUname;
    }

    public void setRecoverId(long recoverId) {
        this.recoverId = recoverId;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setUnitname(String unitname) {
        this.unitname = unitname;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.fid);
        dest.writeString(this.uname);
        dest.writeString(this.unitname);
        // The two longs are separated by a string, so each long must keep its slot or the values
        // will land in the wrong fields.
        dest.writeLong(recoverId);
        dest.writeString(originalUname);
        dest.writeLong(id);
    }

    /**
     * UnitAccountData's createTypedArrayList uses this creator to rebuild every entry of its list.
     */
    public static final Creator<UnitItem> CREATOR = new Creator<UnitItem>() {
        @Override
        public UnitItem createFromParcel(Parcel in) {
            return new UnitItem(in);
        }

        @Override
        public UnitItem[] newArray(int size) {
            return new UnitItem[size];
        }
    };
}
