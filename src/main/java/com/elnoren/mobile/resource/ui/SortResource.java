/*
 * Parcelable record of one resource's sort order, cataid and key. writeToParcel writes the int
 * order, then cataid, then key, and the Parcel constructor reads them back in that same sequence.
 * Both must change together, or fields will be read into the wrong slots. CREATOR lets SortResult
 * rebuild these records inside a typed list.
 */
package com.elnoren.mobile.resource.ui;

import android.os.Parcel;
import android.os.Parcelable;

class SortResource implements Parcelable {

    private int norder;
    private String cataid;
    private String key;

    /**
     * Reads in the same order writeToParcel writes: int, then cataid, then key.
     */
    public SortResource(Parcel parcel) {
        this.norder = parcel.readInt();
        this.cataid = parcel.readString();
        this.key = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCataid() {
        return cataid;
    }

    public String getKey() {
        return key;
    }

    public int getNorder() {
        return norder;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setNorder(int norder) {
        this.norder = norder;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.norder);
        parcel.writeString(this.cataid);
        parcel.writeString(this.key);
    }

    /**
     * Required by Parcel to rebuild instances. SortResult passes it to createTypedArrayList.
     */
    public static final Parcelable.Creator<SortResource> CREATOR = new Parcelable.Creator<SortResource>() {

        public SortResource createFromParcel(Parcel parcel) {
            return new SortResource(parcel);
        }

        public SortResource[] newArray(int len) {
            return new SortResource[len];
        }
    };
}
