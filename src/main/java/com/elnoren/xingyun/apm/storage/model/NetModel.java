/*
 * A Room entity stored in monitor_net and keyed by recordId. Room reads and writes each private
 * field through its getter and setter.
 */
package com.elnoren.xingyun.apm.storage.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One recorded network request waiting to be reported (table monitor_net): its JSON data, the
 * report state (0 = new) and when it was recorded.
 */
@Entity(tableName = "monitor_net")
public class NetModel {
    /**
     * The primary key must be non-null. A second row with the same recordId conflicts with the
     * first, and the insert's conflict strategy decides the outcome.
     */
    @PrimaryKey
    @NonNull
    private String recordId;
    private String data;
    private String extras;
    private int state;
    private long createTime;

    /**
     * The only constructor takes just the key, so Room builds rows through it and fills the
     * remaining fields with the setters.
     */
    public NetModel(@NonNull String recordId) {
        this.recordId = recordId;
    }

    @NonNull
    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(@NonNull String recordId) {
        this.recordId = recordId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
