/*
 * Holds cache size figures, two clear-choice flags and three nested ClearCacheItem entries so they
 * can pass between Android components as a Parcelable. The Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them: three longs, two bytes, then three parcelables. Any
 * added or reordered field must change in both places at the same position, or later fields are
 * read from the wrong bytes. CREATOR is how Android's unparcelling reaches that constructor.
 */
package com.elnoren.mobile.main.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class ClearCacheData implements Parcelable {

    /**
     * Required by Parcelable: createFromParcel hands the parcel to the Parcel constructor, and
     * newArray returns an array whose slots are all null.
     */
    public static final Creator<ClearCacheData> CREATOR = new Creator<ClearCacheData>() {
        @Override
        public ClearCacheData createFromParcel(Parcel in) {
            return new ClearCacheData(in);
        }

        @Override
        public ClearCacheData[] newArray(int size) {
            return new ClearCacheData[size];
        }
    };
    private long totalSize;

    private long systemSize;

    private long downloadSize;
    private boolean isClearSystem;

    private boolean isClearDownload;
    private ClearCacheItem courseCache;
    private ClearCacheItem subjectCache;
    private ClearCacheItem shelfCache;

    public ClearCacheData() {
    }

    /**
     * Used by CREATOR; expects the parcel positioned at data written by writeToParcel, consuming
     * three longs, two bytes and three parcelables in that order.
     */
    public ClearCacheData(Parcel in) {
        totalSize = in.readLong();
        systemSize = in.readLong();
        downloadSize = in.readLong();
        // Each boolean travels as one byte, and any nonzero byte reads back as true.
        isClearSystem = in.readByte() != 0;
        isClearDownload = in.readByte() != 0;
        // The ClearCacheItem class loader lets readParcelable resolve the nested CREATOR; an item
        // written as null comes back as null.
        courseCache = in.readParcelable(ClearCacheItem.class.getClassLoader());
        subjectCache = in.readParcelable(ClearCacheItem.class.getClassLoader());
        shelfCache = in.readParcelable(ClearCacheItem.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public ClearCacheItem getCourseCache() {
        return courseCache;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public ClearCacheItem getShelfCache() {
        return shelfCache;
    }

    public ClearCacheItem getSubjectCache() {
        return subjectCache;
    }

    public long getSystemSize() {
        return systemSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public boolean isClearDownload() {
        return isClearDownload;
    }

    public boolean isClearSystem() {
        return isClearSystem;
    }

    public void setClearDownload(boolean clearDownload) {
        isClearDownload = clearDownload;
    }

    public void setClearSystem(boolean clearSystem) {
        isClearSystem = clearSystem;
    }

    public void setCourseCache(ClearCacheItem courseCache) {
        this.courseCache = courseCache;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public void setShelfCache(ClearCacheItem shelfCache) {
        this.shelfCache = shelfCache;
    }

    public void setSubjectCache(ClearCacheItem subjectCache) {
        this.subjectCache = subjectCache;
    }

    public void setSystemSize(long systemSize) {
        this.systemSize = systemSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(totalSize);
        dest.writeLong(systemSize);
        dest.writeLong(downloadSize);
        // true is written as 1 and false as 0, which the constructor turns back into booleans with
        // != 0.
        dest.writeByte((byte) (isClearSystem ? 1 : 0));
        dest.writeByte((byte) (isClearDownload ? 1 : 0));
        // writeParcelable records the class name before the contents, so the three items must be
        // read back with readParcelable in this same order.
        dest.writeParcelable(courseCache, flags);
        dest.writeParcelable(subjectCache, flags);
        dest.writeParcelable(shelfCache, flags);
    }
}
