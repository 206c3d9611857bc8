/*
 * Holds the state of one file in an upload list: the file as a UriFile, a numeric upload code,
 * progress, speed and display text, plus media type, type and duration. FileListAdapter reads the
 * file's name, URI and length and the upload code to draw each row.
 */
package com.elnoren.mobile.dalnetia;

import com.elnoren.android.file.UriFile;

import java.io.Serializable;

public class UploadFile implements Serializable {

    /**
     * FileListAdapter shows a delete button for 0 and 3, only the size for 1, and a retry button
     * for any other value.
     */
    private int upload;
    private int mediaType;
    private String speed;
    private UriFile file;
    private String uploadString;
    private int progress;
    private long duration;
    private int type;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getUpload() {
        return upload;
    }

    public void setUpload(int upload) {
        this.upload = upload;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public UriFile getFile() {
        return file;
    }

    public void setFile(UriFile file) {
        this.file = file;
    }

    public String getUploadString() {
        return uploadString;
    }

    public void setUploadString(String uploadString) {
        this.uploadString = uploadString;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
