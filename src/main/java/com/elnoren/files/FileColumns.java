/*
 * Extends the MediaColumns projection and parcel format with two MediaStore file columns, the
 * parent id and the media type. The static block copies the base projection and appends the two
 * column names, so their indices come right after the base columns. Parceling writes the base
 * fields first and then parent and media_type, and the Parcel constructor reads them back in the
 * same order; changing the order on either side corrupts the values.
 */
package com.elnoren.files;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import java.util.Arrays;

class FileColumns extends MediaColumns {

    /**
     * Must equal the number of names the static block appends. A larger value leaves null entries
     * at the end of the projection, and a smaller one makes the appends run past the array's end.
     */
    private static final int FILE_COLUMNS_COUNT = 2;

    public static final String[] PROJECTION;

    static {
        PROJECTION = Arrays.copyOf(MediaColumns.PROJECTION, MediaColumns.PROJECTION.length + FILE_COLUMNS_COUNT);
        int i = MediaColumns.PROJECTION.length;
        int offset = 0;
        PROJECTION[i+offset] = MediaStore.Files.FileColumns.PARENT; offset++;
        PROJECTION[i+offset] = MediaStore.Files.FileColumns.MEDIA_TYPE; offset++;
    }

    private int parent;
    private int media_type;

    public FileColumns(Uri uri) {
        super(uri);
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
        return super.toString() + " " + "FileColumns{" +
                "parent=" + parent +
                ", media_type=" + media_type +
                '}';
    }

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

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.parent);
        dest.writeInt(this.media_type);
    }

    public FileColumns(Parcel in) {
        super(in);
        this.parent = in.readInt();
        this.media_type = in.readInt();
    }
}
