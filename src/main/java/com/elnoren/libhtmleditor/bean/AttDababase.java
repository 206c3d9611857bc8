/*
 * Holds one attachment's name, size, format and object id and carries it between Android
 * components as a Parcelable; ResoureKuInfo nests it. The Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them: size, name, type, then object id.
 */
package com.elnoren.libhtmleditor.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AttDababase implements Parcelable {

    //名称
    private String dataName;
    //大小
    private int dataSize;
    //格式
    private String dataType;
    private String objectid;

    public String getDataName() {
        return dataName;
    }

    public void setDataName(String dataName) {
        this.dataName = dataName;
    }

    /**
     * The size is stored as an int but returned widened to float, so a stored 2048 comes back as
     * 2048.0 and never has a fractional part.
     */
    public float getDataSize() {
        return dataSize;
    }

    public void setDataSize(int dataSize) {
        this.dataSize = dataSize;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getObjectid() {
        return objectid;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }

    public AttDababase() {
    }

    /**
     * Must read in the same sequence writeToParcel writes. Swapping two string reads would put the
     * name into the type field without any error.
     */
    public AttDababase(Parcel in) {
        dataSize = in.readInt();
        dataName = in.readString();
        dataType = in.readString();
        objectid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(dataSize);
        dest.writeString(dataName);
        dest.writeString(dataType);
        dest.writeString(objectid);
    }

    public static final Creator<AttDababase> CREATOR = new Creator<AttDababase>() {
        @Override
        public AttDababase createFromParcel(Parcel in) {
            return new AttDababase(in);
        }

        @Override
        public AttDababase[] newArray(int size) {
            return new AttDababase[size];
        }
    };
}
