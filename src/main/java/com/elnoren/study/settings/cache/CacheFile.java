package com.elnoren.study.settings.cache;

import android.os.Parcel;
import android.os.Parcelable;

import cache.SizeProvider;

/**
 * One cleanable place of a cache item: its name, its path and the size last measured there. An entry with
 * a clear executor is measured and cleared by it (the executor is not parcelled).
 */
public class CacheFile implements Parcelable {
    private String name;
    private String path;
    private long size;
    private SizeProvider clearExecutor;

    public CacheFile() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public SizeProvider getClearExecutor() {
        return clearExecutor;
    }

    public void setClearExecutor(SizeProvider clearExecutor) {
        this.clearExecutor = clearExecutor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeLong(size);
    }

    public CacheFile(Parcel in) {
        name = in.readString();
        path = in.readString();
        size = in.readLong();
    }

    public static final Creator<CacheFile> CREATOR = new Creator<CacheFile>() {
        @Override
        public CacheFile createFromParcel(Parcel source) {
            return new CacheFile(source);
        }

        @Override
        public CacheFile[] newArray(int size) {
            return new CacheFile[size];
        }
    };
}
