/*
 * Adds two int values, parent and media_type, to the fields of MediaColumns, and extends the
 * parent's PROJECTION with those two names. parent sits at the parent's length and media_type
 * right after it. Both values are parceled after the parent's values and read back in the same
 * order.
 */
package com.elnoren.android.provider.columns;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class FileColumns extends MediaColumns {

    private final static int FILE_COLUMNS_COUNT = 2;

    public FileColumns(Uri uri) {
        super(uri);
    }

    /**
     * 父
     */
    private int parent;
    /**
     * 媒体类型
     */
    private int media_type;

    /**
     * this index will add to PROJECTION offset
     */
    public final static String[] PROJECTION;

    static {
        // The 2 here must match the two names written below. With 8 parent names below Android Q
        // this gives 10 slots, and with 21 from Q on it gives 23.
        PROJECTION = Arrays.copyOf(MediaColumns.PROJECTION, MediaColumns.PROJECTION.length + 2);
        PROJECTION[MediaColumns.PROJECTION.length] = "parent";
        PROJECTION[MediaColumns.PROJECTION.length + 1] = "media_type";
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    public int getMedia_type() {
        return media_type;
    }

    public int getParent() {
        return parent;
    }

    public void setMedia_type(int media_type) {
        this.media_type = media_type;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }

    @Override
    public String toString() {
        return super.toString() + " FileColumns{" +
                "parent=" + parent +
                ", media_type=" + media_type +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the parent values first, then parent and media_type. FileColumns(Parcel) must
        // read them in this order.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.parent);
        dest.writeInt(this.media_type);
    }

    public FileColumns(Parcel in) {
        super(in);
        this.parent = in.readInt();
        this.media_type = in.readInt();
    }

    /**
     * Its own CREATOR makes unparceling build a FileColumns, so the two extra ints are read back.
     */
    public static final Parcelable.Creator<FileColumns> CREATOR = new Parcelable.Creator<FileColumns>() {
        @Override
        public FileColumns createFromParcel(Parcel source) {
            return new FileColumns(source);
        }

        @Override
        public FileColumns[] newArray(int size) {
            return new FileColumns[size];
        }
    };
}
