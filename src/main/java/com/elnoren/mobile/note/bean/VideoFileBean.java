/*
 * File subclass for one video that carries a cached last-update time and a video length. compareTo
 * orders files newest first, so sorting a list of them puts the most recently modified file at
 * index 0. VideoDirBean relies on that order to choose a directory's time.
 */
package com.elnoren.mobile.note.bean;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.Serializable;

public class VideoFileBean extends File implements Serializable {
    private long lastUpdateTime;

    public long getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(long videoLength) {
        this.videoLength = videoLength;
    }

    private long videoLength;



    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }


    public VideoFileBean(@NonNull String pathname) {
        super(pathname);
    }

    @Override
    public int compareTo(File pathname) {


        // Fills the cached time from lastModified on first use. File returns 0 for a file that
        // does not exist, so such a file is read again on every comparison.
        if (this.lastUpdateTime == 0) {
            this.lastUpdateTime = this.lastModified();
        }
        long anotherUpdateTime;
        if (pathname instanceof VideoFileBean) {
            VideoFileBean videoFileBean = (VideoFileBean)pathname;
            if (videoFileBean.lastUpdateTime == 0) {
                videoFileBean.lastUpdateTime = videoFileBean.lastModified();
            }
            anotherUpdateTime=videoFileBean.lastUpdateTime;
        }else {
            // A plain File is compared by its current lastModified value, which is not cached.
            anotherUpdateTime=pathname.lastModified();
        }

        if (this.lastUpdateTime == anotherUpdateTime) {
            return 0;
        } else {
            // With a cached time of 500 against 300, the result is -1, so this file sorts before
            // the other.
            return this.lastUpdateTime > anotherUpdateTime ? -1 : 1;
        }

    }
}
