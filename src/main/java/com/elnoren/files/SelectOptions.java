/*
 * Carries the file picker's selection limits and extension filters, and travels between components
 * as a Parcelable. writeToParcel and the Parcel constructor must use the same field order:
 * maxCount, accepted extensions, excluded extensions, the hidden-file flag as one byte,
 * minFileSize, then maxFileSize. Adding a field means changing both methods. The extension setters
 * store the given list itself, not a copy.
 */
package com.elnoren.files;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SelectOptions implements Parcelable {
    /**
     * Defaults to 20, the same value as MAX_COUNT, but the two are independent, since setMaxCount
     * never consults the constant.
     */
    private int maxCount = 20;// 文件选择器 最多选择文件数量
    private List<String> acceptFileExtensions = new ArrayList<>();
    private List<String> excludeFileExtensions = new ArrayList<>();
    private boolean showHiddenFiles;// 是否显示隐藏的文件
    /**
     * Both size limits default to 0. PathFileViewModel treats a maxFileSize of 0 or below as no
     * limit, and no file length is below a minFileSize of 0 or -1.
     */
    private long minFileSize;// 允许选择的文件最小体积（bytes）, -1表示不限
    private long maxFileSize;// 允许选择的文件最大体积（bytes），-1表示不限

    public static final int MAX_COUNT = 20;

    public List<String> getAcceptFileExtensions() {
        return acceptFileExtensions;
    }

    public List<String> getExcludeFileExtensions() {
        return excludeFileExtensions;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public long getMaxFileSize() {
        return maxFileSize;
    }

    public long getMinFileSize() {
        return minFileSize;
    }

    public boolean isShowHiddenFiles() {
        return showHiddenFiles;
    }

    public void setAcceptFileExtensions(List<String> acceptFileExtensions) {
        this.acceptFileExtensions = acceptFileExtensions;
    }

    public void setExcludeFileExtensions(List<String> excludeFileExtensions) {
        this.excludeFileExtensions = excludeFileExtensions;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setMaxFileSize(long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public void setMinFileSize(long minFileSize) {
        this.minFileSize = minFileSize;
    }

    public void setShowHiddenFiles(boolean showHiddenFiles) {
        this.showHiddenFiles = showHiddenFiles;
    }

    public SelectOptions(Parcel in) {
        this.maxCount = in.readInt();
        this.acceptFileExtensions = in.createStringArrayList();
        this.excludeFileExtensions = in.createStringArrayList();
        // Any non-zero byte reads as true, which matches the 1 or 0 that writeToParcel writes.
        this.showHiddenFiles = in.readByte() != 0;
        this.minFileSize = in.readLong();
        this.maxFileSize = in.readLong();
    }

    @Override
    public int describeContents() {
        // Zero because only plain values and string lists are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.maxCount);
        dest.writeStringList(this.acceptFileExtensions);
        dest.writeStringList(this.excludeFileExtensions);
        dest.writeByte(this.showHiddenFiles ? (byte) 1 : (byte) 0);
        dest.writeLong(this.minFileSize);
        dest.writeLong(this.maxFileSize);
    }

    public SelectOptions() {
    }

    /**
     * The Parcelable framework uses this field to rebuild instances through the Parcel
     * constructor, or to allocate typed arrays.
     */
    public static final Creator<SelectOptions> CREATOR = new Creator<SelectOptions>() {
        @Override
        public SelectOptions createFromParcel(Parcel source) {
            return new SelectOptions(source);
        }

        @Override
        public SelectOptions[] newArray(int size) {
            return new SelectOptions[size];
        }
    };
}
