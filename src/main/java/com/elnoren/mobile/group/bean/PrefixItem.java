/*
 * Wraps a referenced resource as an int type code plus an optional folder description, both
 * parcelable so the pair can travel between Android components. writeToParcel writes the type
 * first and then the nested folder, and the Parcel constructor reads them back in that order. The
 * folder is its own Parcelable with public fields and no setters, rebuilt through its own CREATOR
 * when the outer item is read.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 引用资源类型封装
 */
public class PrefixItem implements Parcelable {
    /**
     * 引用的文件夹
     */
    private PrefixFolder prefixFolder;

    /**
     * 引用资源类型
     */
    private int prefixType;

    public PrefixItem() {
    }

    public PrefixFolder getPrefixFolder() {
        return prefixFolder;
    }

    public int getPrefixType() {
        return prefixType;
    }

    public void setPrefixFolder(PrefixFolder prefixFolder) {
        this.prefixFolder = prefixFolder;
    }

    public void setPrefixType(int prefixType) {
        this.prefixType = prefixType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.prefixType);
        // writeParcelable records the folder's class name before its data, so readParcelable can
        // find PrefixFolder.CREATOR. A null folder is written as a null marker and read back as
        // null.
        dest.writeParcelable(this.prefixFolder, flags);
    }

    public PrefixItem(Parcel in) {
        this.prefixType = in.readInt();
        this.prefixFolder = in.readParcelable(PrefixFolder.class.getClassLoader());
    }

    public static final Parcelable.Creator<PrefixItem> CREATOR = new Parcelable.Creator<PrefixItem>() {
        @Override
        public PrefixItem createFromParcel(Parcel source) {
            return new PrefixItem(source);
        }

        @Override
        public PrefixItem[] newArray(int size) {
            return new PrefixItem[size];
        }
    };

    /**
     * Holds a folder's name, circle id and numeric id. Its only constructor takes a Parcel and
     * reads two strings and then a long, in the order writeToParcel writes them.
     */
    public static class PrefixFolder implements Parcelable {
        public String folderName;
        public String circleId;
        public long folderId;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.folderName);
            dest.writeString(this.circleId);
            dest.writeLong(this.folderId);
        }

        public PrefixFolder(Parcel in) {
            this.folderName = in.readString();
            this.circleId = in.readString();
            this.folderId = in.readLong();
        }

        public static final Parcelable.Creator<PrefixFolder> CREATOR = new Parcelable.Creator<PrefixFolder>() {
            @Override
            public PrefixFolder createFromParcel(Parcel source) {
                return new PrefixFolder(source);
            }

            @Override
            public PrefixFolder[] newArray(int size) {
                return new PrefixFolder[size];
            }
        };
    }
}
