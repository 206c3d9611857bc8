/*
 * Holds a row's text value together with a list of link entries, and can be passed through a
 * Parcel; within this class only the Parcel constructor assigns the fields.
 */
package com.elnoren.mobile.robot.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RowEntity implements Parcelable {

    private List<LinkEntity> linkParameters;
    private String rowValue;

    public List<LinkEntity> getLinkParameters() {
        return linkParameters;
    }

    public String getRowValue() {
        return rowValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel order is rowValue and then the link list, which differs from the field
        // declaration order; the Parcel constructor follows this write order, not the
        // declarations.
        dest.writeString(this.rowValue);
        dest.writeList(this.linkParameters);
    }

    public RowEntity() {
    }

    public RowEntity(Parcel in) {
        this.rowValue = in.readString();
        // The class loader resolves the LinkEntity elements; a null list is read back as null.
        this.linkParameters = in.readArrayList(Thread.currentThread().getContextClassLoader());
    }

    public static final Parcelable.Creator<RowEntity> CREATOR = new Parcelable.Creator<RowEntity>() {
        @Override
        public RowEntity createFromParcel(Parcel source) {
            return new RowEntity(source);
        }

        @Override
        public RowEntity[] newArray(int size) {
            return new RowEntity[size];
        }
    };
}
