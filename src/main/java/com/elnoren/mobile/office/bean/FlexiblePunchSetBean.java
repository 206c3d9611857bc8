/*
 * Bundles a version number with a list of FlexiblePunchSetEntity items for parcelling. The version
 * is written first and the list second, and the Parcel constructor reads them back in that order.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FlexiblePunchSetBean implements Parcelable {

    private List<FlexiblePunchSetEntity> list;
    private int                          version;




    @Override
    public int describeContents() {
        return 0;
    }

    public List<FlexiblePunchSetEntity> getList() {
        return list;
    }

    public int getVersion() {
        return version;
    }

    public void setList(List<FlexiblePunchSetEntity> list) {
        this.list = list;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.version);
        // A null list is written as null and restored as null, not as an empty list.
        dest.writeTypedList(this.list);
    }

    /**
     * This is the only constructor, so an instance is built from a Parcel, usually through
     * CREATOR. List elements are rebuilt through FlexiblePunchSetEntity.CREATOR.
     */
    public FlexiblePunchSetBean(Parcel in) {
        this.version = in.readInt();
        this.list = in.createTypedArrayList(FlexiblePunchSetEntity.CREATOR);
    }

    public static final Creator<FlexiblePunchSetBean> CREATOR = new Creator<FlexiblePunchSetBean>() {
        @Override
        public FlexiblePunchSetBean createFromParcel(Parcel source) {
            return new FlexiblePunchSetBean(source);
        }

        @Override
        public FlexiblePunchSetBean[] newArray(int size) {
            return new FlexiblePunchSetBean[size];
        }
    };
}
