/*
 * Holds a parsed sign config: an int mode that the scanner copies into scanStage, and a list of
 * expected devices. As a Parcelable, its list travels through BluetoothDevices.CREATOR.
 */
package com.elnoren.beacon;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class BluetoothSignEntity implements Parcelable {

    private int type;
    private List<BluetoothDevices> data;

    private BluetoothSignEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Replaces a null list with an empty one on first access, so callers can loop over the result
     * without a null check; this also covers a Parcel that carried a null list.
     */
    public List<BluetoothDevices> getData() {

        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }

    public int getType() {
        return type;
    }

    public void setData(List<BluetoothDevices> data) {
        this.data = data;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeTypedList(this.data);
    }

    public BluetoothSignEntity(Parcel in) {
        this.type = in.readInt();
        this.data = in.createTypedArrayList(BluetoothDevices.CREATOR);
    }

    public static final Creator<BluetoothSignEntity> CREATOR = new Creator<BluetoothSignEntity>() {
        @Override
        public BluetoothSignEntity createFromParcel(Parcel source) {
            return new BluetoothSignEntity(source);
        }

        @Override
        public BluetoothSignEntity[] newArray(int size) {
            return new BluetoothSignEntity[size];
        }
    };
}
