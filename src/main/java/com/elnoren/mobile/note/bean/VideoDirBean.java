/*
 * Groups the video files found under one directory and orders directories newest first. compareTo
 * calls initLastUpdateTime on both sides, which fills lastUpdateTime from the newest video. As a
 * side effect, it sorts each directory's videoList in place. Parcelling writes dir as a
 * Serializable, then the time, then the list, and the Parcel constructor reads them back in the
 * same order.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoDirBean implements Parcelable,Comparable<VideoDirBean>{

    private File dir;
    /**
     * Starts as an empty list, so that initLastUpdateTime can call isEmpty on a newly built
     * directory.
     */
    private List<VideoFileBean> videoList= new ArrayList<>();
    private long lastUpdateTime;

    public VideoDirBean(File dir) {
        this.dir = dir;
    }

    public VideoDirBean() {
    }


    public File getDir() {
        return dir;
    }

    public void setDir(File dir) {
        this.dir = dir;
    }

    public List<VideoFileBean> getVideoList() {
        return videoList;
    }

    public void setVideoList(List<VideoFileBean> videoList) {
        this.videoList = videoList;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.dir);
        dest.writeLong(this.lastUpdateTime);
        // writeList sends each VideoFileBean as a Serializable value, since File is Serializable.
        // The constructor reads the values into a fresh ArrayList using VideoFileBean's class
        // loader.
        dest.writeList(this.videoList);
    }

    public VideoDirBean(Parcel in) {
        this.dir = (File) in.readSerializable();
        this.lastUpdateTime = in.readLong();
        this.videoList = new ArrayList<>();
        in.readList(this.videoList, VideoFileBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<VideoDirBean> CREATOR = new Parcelable.Creator<VideoDirBean>() {
        @Override
        public VideoDirBean createFromParcel(Parcel source) {
            return new VideoDirBean(source);
        }

        @Override
        public VideoDirBean[] newArray(int size) {
            return new VideoDirBean[size];
        }
    };

    /**
     * Descending order: with times 200 and 100, the 200 directory returns -1 and sorts first.
     * Equal times return 0, including two directories whose lists are empty and whose times are
     * still 0.
     */
    @Override
    public int compareTo(@NonNull VideoDirBean o) {

        initLastUpdateTime(this);
        initLastUpdateTime(o);
        if (this.lastUpdateTime == o.lastUpdateTime) {
            return 0;
        } else {
            return this.lastUpdateTime > o.lastUpdateTime ? -1 : 1;
        }
    }

    // Takes the newest video's time as the directory's time when not yet set
    private static void initLastUpdateTime(VideoDirBean videoDirBean) {
        // Computes the time only while it is still 0, so a time set through setLastUpdateTime or
        // read from a Parcel is kept as is.
        if (videoDirBean.lastUpdateTime == 0 && !videoDirBean.getVideoList().isEmpty()) {
            // After this sort the newest video is at index 0; an empty list keeps time 0.
            Collections.sort(videoDirBean.getVideoList());
            videoDirBean.setLastUpdateTime(videoDirBean.getVideoList().get(0).lastModified());
        }
    }
}
