/*
 * Describes one cache entry, with a name, size, type code, id, path, an extra int and a list of
 * child entries of the same class, forming a tree. writeTypedList and createTypedArrayList call
 * back into writeToParcel and CREATOR for each child, so parcelling a root carries its whole
 * subtree. Field order in the Parcel constructor and writeToParcel must match.
 */
package com.elnoren.mobile.main.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ClearCacheItem implements Parcelable {
    /**
     * Type codes meant for itemType; nothing in this class checks itemType against them, so any
     * int can be stored.
     */
    public static final int CACHE_TYPE_COURSE = 0xA000;
    public static final int CACHE_TYPE_SUBJECT = 0xA001;
    public static final int CACHE_TYPE_BOOK = 0xA002;
    public static final int CACHE_TYPE_SUBJECT_CHAPTER = 0xA004;
    public static final Creator<ClearCacheItem> CREATOR = new Creator<ClearCacheItem>() {
        @Override
        public ClearCacheItem createFromParcel(Parcel in) {
            return new ClearCacheItem(in);
        }

        @Override
        public ClearCacheItem[] newArray(int size) {
            return new ClearCacheItem[size];
        }
    };
    private String itemName;
    private long itemSize;
    private int itemType;
    private String itemId;
    private String itemPath;
    /**
     * Default-constructed items start with an empty list; the Parcel constructor replaces it, and
     * a list parcelled as null comes back as null.
     */
    private List<ClearCacheItem> childItem = new ArrayList<>();
    private int otherSet;

    public ClearCacheItem() {
    }

    public ClearCacheItem(Parcel in) {
        itemName = in.readString();
        itemSize = in.readLong();
        itemType = in.readInt();
        itemId = in.readString();
        itemPath = in.readString();
        // Each child is rebuilt through CREATOR, so nested children are restored recursively in
        // the order they were written.
        childItem = in.createTypedArrayList(ClearCacheItem.CREATOR);
        otherSet = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the stored list itself, so callers who add or remove children change this item
     * directly.
     */
    public List<ClearCacheItem> getChildItem() {
        return childItem;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemPath() {
        return itemPath;
    }

    public long getItemSize() {
        return itemSize;
    }

    public int getItemType() {
        return itemType;
    }

    public int getOtherSet() {
        return otherSet;
    }

    public void setChildItem(List<ClearCacheItem> childItem) {
        this.childItem = childItem;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemPath(String itemPath) {
        this.itemPath = itemPath;
    }

    public void setItemSize(long itemSize) {
        this.itemSize = itemSize;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setOtherSet(int otherSet) {
        this.otherSet = otherSet;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemName);
        dest.writeLong(itemSize);
        dest.writeInt(itemType);
        dest.writeString(itemId);
        dest.writeString(itemPath);
        // A null list is written as a marker that createTypedArrayList reads back as null.
        dest.writeTypedList(childItem);
        dest.writeInt(otherSet);
    }
}
