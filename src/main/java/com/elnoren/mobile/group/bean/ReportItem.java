/*
 * Represents one cell of an image list: either the add placeholder or a picked image. The private
 * constructor routes creation through createAdd or createImage, which set the type and, for
 * images, the Uri. compressPath and name start null and are filled in later through setters.
 * Parcelling writes and reads type, Uri, path and name in one fixed order.
 */
package com.elnoren.mobile.group.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class ReportItem implements Parcelable {
    public static final int ITEM_ADD = 0;
    public static final int ITEM_IMAGE = 1;
    private int itemType;
    private Uri data;//该元素对应的图片Uri ItemType=ITEM_IMAGE时会有值
    private String compressPath;//该元素对应的图片压缩后存储路径 ItemType=ITEM_IMAGE时会有值
    private String name;//上传图片成功后返回的文件名称

    private ReportItem(int itemType) {
        this.itemType = itemType;
    }

    public static ReportItem createAdd() {
        return new ReportItem(ITEM_ADD);
    }

    /**
     * For example, createImage(uri) yields itemType 1 with data set to uri, while createAdd gives
     * itemType 0 and leaves data null.
     */
    public static ReportItem createImage(Uri uri) {
        ReportItem item = new ReportItem(ITEM_IMAGE);
        item.data = uri;
        return item;
    }

    public int getItemType() {
        return itemType;
    }

    public Uri getData() {
        return data;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.itemType);
        dest.writeParcelable(this.data, flags);
        dest.writeString(this.compressPath);
        dest.writeString(this.name);
    }

    /**
     * Reads the fields in write order, with the Uri rebuilt by its own CREATOR. Because this
     * constructor is public, it also lets callers holding a Parcel bypass the two factories.
     */
    public ReportItem(Parcel in) {
        this.itemType = in.readInt();
        this.data = in.readParcelable(Uri.class.getClassLoader());
        this.compressPath = in.readString();
        this.name = in.readString();
    }

    public static final Creator<ReportItem> CREATOR = new Creator<ReportItem>() {
        @Override
        public ReportItem createFromParcel(Parcel source) {
            return new ReportItem(source);
        }

        @Override
        public ReportItem[] newArray(int size) {
            return new ReportItem[size];
        }
    };
}
