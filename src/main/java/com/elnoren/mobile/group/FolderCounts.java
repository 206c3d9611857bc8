/*
 * Parcelable pair of an id string and an ord int, written and read back in that order.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class FolderCounts implements Parcelable {
    private String id;
    private int ord;

    /**
     * The only constructor takes a Parcel, and id must be read before ord to match writeToParcel.
     */
    public FolderCounts(Parcel in) {
        id = in.readString();
        ord = in.readInt();
    }

    public static final Creator<FolderCounts> CREATOR = new Creator<FolderCounts>() {
        @Override
        public FolderCounts createFromParcel(Parcel in) {
            return new FolderCounts(in);
        }

        @Override
        public FolderCounts[] newArray(int size) {
            return new FolderCounts[size];
        }
    };

    public String getId() {
        return id;
    }

    public int getOrd() {
        return ord;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOrd(int ord) {
        this.ord = ord;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any new field must be appended here and read at the same position in the constructor.
        dest.writeString(id);
        dest.writeInt(ord);
    }
}
