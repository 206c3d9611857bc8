/*
 * Holds a folder's name and resid and moves them through an Android Parcel, so the object can
 * travel in an Intent or Bundle. writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A cloud-disk folder carried as an attachment.
 */
public class AttDalneTiaFolder implements Parcelable {

    private String name;
    private String resid;

    public AttDalneTiaFolder() {
    }

    /**
     * Reads name, then resid, in the order writeToParcel writes them; a null string that was
     * written comes back as null.
     */
    protected AttDalneTiaFolder(Parcel in) {
        name = in.readString();
        resid = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getResid() {
        return resid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(resid);
    }

    public static final Creator<AttDalneTiaFolder> CREATOR = new Creator<AttDalneTiaFolder>() {
        @Override
        public AttDalneTiaFolder createFromParcel(Parcel in) {
            return new AttDalneTiaFolder(in);
        }

        @Override
        public AttDalneTiaFolder[] newArray(int size) {
            return new AttDalneTiaFolder[size];
        }
    };
}
