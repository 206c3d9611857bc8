package com.elnoren.files;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * Image row model: the MediaColumns fields plus width, height, description and isprivate.
 */
public class ImageColumns extends MediaColumns {

    /**
     * Must equal the number of names added in the static block below, at offsets 0 to 3 after the
     * base part.
     */
    private final static int IMAGE_COLUMNS_COUNT = 4;
    /**
     * 宽度
     */
    private int width;
    /**
     * 高度
     */
    private int height;

    private String description;
    /**
     * 是否私有
     */
    private int isprivate;

    public ImageColumns(Uri uri) {
        super(uri);
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    /**
     * this index will add to PROJECTION offset
     */
    public final static String[] PROJECTION;

    static {
        // width lands at index 8 below Q and at 21 from Q, so the array length is 12 or 25.
        PROJECTION = Arrays.copyOf(MediaColumns.PROJECTION, MediaColumns.PROJECTION.length + IMAGE_COLUMNS_COUNT);
        PROJECTION[MediaColumns.PROJECTION.length] = "width";
        PROJECTION[MediaColumns.PROJECTION.length + 1] = "height";
        PROJECTION[MediaColumns.PROJECTION.length + 2] = "description";
        PROJECTION[MediaColumns.PROJECTION.length + 3] = "isprivate";
    }


    public String getDescription() {
        return description;
    }

    public int getHeight() {
        return height;
    }

    public int getIsprivate() {
        return isprivate;
    }

    public int getWidth() {
        return width;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIsprivate(int isprivate) {
        this.isprivate = isprivate;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return super.toString() + " ImageColumns{" +
                "width=" + width +
                ", height=" + height +
                ", description='" + description + '\'' +
                ", isprivate=" + isprivate +
                '}';
    }

    /**
     * After the superclass part the order is int, int, String, int. ImageColumns(Parcel) must read
     * the same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.description);
        dest.writeInt(this.isprivate);
    }

    /**
     * super(in) first consumes all the base fields, so the reads here start at width.
     */
    public ImageColumns(Parcel in) {
        super(in);
        this.width = in.readInt();
        this.height = in.readInt();
        this.description = in.readString();
        this.isprivate = in.readInt();
    }

    public static final Parcelable.Creator<ImageColumns> CREATOR = new Parcelable.Creator<ImageColumns>() {
        @Override
        public ImageColumns createFromParcel(Parcel source) {
            return new ImageColumns(source);
        }

        @Override
        public ImageColumns[] newArray(int size) {
            return new ImageColumns[size];
        }
    };
}
