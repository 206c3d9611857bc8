package com.elnoren.mobile.webapp.preload.persistence.db.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A note's server answer kept for preloading: one row a note, with the note's version and when it was saved
 * (rows older than a month are dropped).
 */
@Entity
public class PreloadNote {

    @PrimaryKey
    @NonNull
    private String noteId = "";
    private String data;
    private int version;
    private long createTime;

    @NonNull
    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(@NonNull String noteId) {
        this.noteId = noteId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
