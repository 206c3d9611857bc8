/*
 * Represents one person with a raised hand (a puid, a name and the raise time), parcelled in that
 * order. Equality and hashing rest on the puid alone.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class RaiseHandsPerson implements Parcelable {
    private String handPuid;
    private String handName;
    private long raiseHandsTime;

    public RaiseHandsPerson() {
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Compares only handPuid. Two records with the same puid but different names or times are
     * equal, and two with null puids are equal too. A HashSet therefore keeps just the first:
     * adding (p1, "A", 100) then (p1, "B", 200) leaves only the first.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RaiseHandsPerson that = (RaiseHandsPerson) o;
        return Objects.equals(handPuid, that.handPuid);
    }

    public String getHandName() {
        return handName;
    }

    public String getHandPuid() {
        return handPuid;
    }

    public long getRaiseHandsTime() {
        return raiseHandsTime;
    }

    /**
     * Hashes the same single field that equals compares, so equal objects always share a hash
     * code.
     */
    @Override
    public int hashCode() {
        return Objects.hash(handPuid);
    }

    public void setHandName(String handName) {
        this.handName = handName;
    }

    public void setHandPuid(String handPuid) {
        this.handPuid = handPuid;
    }

    public void setRaiseHandsTime(long raiseHandsTime) {
        this.raiseHandsTime = raiseHandsTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(handPuid);
        dest.writeString(handName);
        dest.writeLong(raiseHandsTime);
    }


    public RaiseHandsPerson(String handPuid, String handName, long raiseHandsTime) {
        this.handPuid = handPuid;
        this.handName = handName;
        this.raiseHandsTime = raiseHandsTime;
    }

    /**
     * Reads string, string, long in writeToParcel's order.
     */
    public RaiseHandsPerson(Parcel in) {
        handPuid = in.readString();
        handName = in.readString();
        raiseHandsTime = in.readLong();
    }

    public static final Creator<RaiseHandsPerson> CREATOR = new Creator<RaiseHandsPerson>() {
        @Override
        public RaiseHandsPerson createFromParcel(Parcel in) {
            return new RaiseHandsPerson(in);
        }

        @Override
        public RaiseHandsPerson[] newArray(int size) {
            return new RaiseHandsPerson[size];
        }
    };
}
