package com.elnoren.reader.epub.mark;

/**
 * The server's version of one synced mark or bookmark: its id, uuid, version, when it was last
 * modified and whether it was deleted (1) or not (0); compared with the local ones to decide what
 * to fetch, upload or drop.
 */
public class LabelVersions {
    private int id;
    private String uuid;
    private int version;
    private long modifyTime;
    private int deleted;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }
}
