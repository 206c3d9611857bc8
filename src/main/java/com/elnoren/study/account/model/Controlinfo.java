/*
 * Holds two ints, selected and initializedRole, and parcels them as two ints in that order. The
 * class itself gives the values no meaning.
 */
package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Controlinfo implements Parcelable {
    private int selected;
    private int initializedRole;

    /**
     * Both ints stay 0 until the setters are called.
     */
    public Controlinfo(){}

    @Override
    public int describeContents() {
        return 0;
    }

    public int getInitializedRole() {
        return initializedRole;
    }

    public int getSelected() {
        return selected;
    }

    public void setInitializedRole(int initializedRole) {
        this.initializedRole = initializedRole;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    /**
     * createFromParcel delegates to the Parcel constructor. newArray only allocates an empty
     * array.
     */
    public static final Creator<Controlinfo> CREATOR = new Creator<Controlinfo>(){

        @Override
        public Controlinfo createFromParcel(Parcel source) {
            return new Controlinfo(source);
        }

        @Override
        public Controlinfo[] newArray(int size) {
            return new Controlinfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // selected is written before initializedRole, and the Parcel constructor must read them in
        // that order.
        dest.writeInt(selected);
        dest.writeInt(initializedRole);
    }
    /**
     * Reads selected first and initializedRole second. A new field must be appended at the end on
     * both sides.
     */
    public Controlinfo(Parcel in){
        this.selected = in.readInt();
        this.initializedRole = in.readInt();
    }
}
