/*
 * Parcelable value for a receiver with an id, name, integer type, ext string and opt number.
 * Equality uses id and ext; hashing uses id alone. Fields travel through a Parcel in one fixed
 * order.
 */
package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

@SuppressWarnings("unused")
public class CommonReceiver implements Parcelable {


    /**
     * Named type codes; setType accepts any int, not only these.
     */
    public static final int TYPE_UNIT_STRUCTURE = 14;
    public static final int TYPE_UNIT_CONTACT = 17;
    public static final int TYPE_UNIT_CONTACT_AND_STRUCTURE = 18;

    private String id;
    private String name;
    private int type;
    private String ext;
    private int opt;


    public CommonReceiver() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them, and any string field may come back
     * null.
     */
    public CommonReceiver(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readInt();
        ext = in.readString();
        opt = in.readInt();
    }

    public static final Creator<CommonReceiver> CREATOR = new Creator<CommonReceiver>() {
        @Override
        public CommonReceiver createFromParcel(Parcel in) {
            return new CommonReceiver(in);
        }

        @Override
        public CommonReceiver[] newArray(int size) {
            return new CommonReceiver[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two receivers are equal when id and ext both match, with null equal to null. Name, type and
     * opt are ignored, so copies differing only in name count as one entry in a set.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CommonReceiver that = (CommonReceiver) o;
        return Objects.equals(id, that.id) && Objects.equals(ext, that.ext);
    }

    public String getExt() {
        return ext;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getOpt() {
        return opt;
    }

    public int getType() {
        return type;
    }

    @Override
    public int hashCode() {
        // Hashes only id, which equals also compares, so equal objects always share a hash.
        // Receivers with the same id but different ext share a hash yet stay distinct.
        return Objects.hash(id);
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpt(int opt) {
        this.opt = opt;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Write order is the layout the Parcel constructor reads: id, name, type, ext, opt.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeString(ext);
        dest.writeInt(opt);
    }
}
