/*
 * Holds one notice folder's fields as a bean that Android can pass between screens in a Parcel.
 * The Parcel constructor and writeToParcel move the eleven fields in the same fixed order, and
 * CREATOR rebuilds instances from that stream. Equality and hashing use the id alone, so lists and
 * sets treat two copies with the same id as one folder even when their names, counts or status
 * differ.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A notice folder: its id, parent (pid) and uuid, name, creator, whether it is on top, its
 * place in the list (order), how many notices it holds and how many are unread, whether it is a
 * folder of sent notices, and its status (1 = deleted on the server).
 * Two Folders are the same folder when their ids are equal.
 */
public class Folders implements Parcelable {
    private int id;
    private int pid;
    private String uuid;
    private String folderName;
    private int createrPuid;
    private int top;
    private int order;
    private int noticeCount;
    private int noReadCount;
    private int sendFolder;
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getCreaterPuid() {
        return createrPuid;
    }

    public void setCreaterPuid(int createrPuid) {
        this.createrPuid = createrPuid;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getNoticeCount() {
        return noticeCount;
    }

    public void setNoticeCount(int noticeCount) {
        this.noticeCount = noticeCount;
    }

    public int getNoReadCount() {
        return noReadCount;
    }

    public void setNoReadCount(int noReadCount) {
        this.noReadCount = noReadCount;
    }

    public int getSendFolder() {
        return sendFolder;
    }

    public void setSendFolder(int sendFolder) {
        this.sendFolder = sendFolder;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The no-argument constructor leaves every int at 0 and both strings null; callers fill the
     * fields through the setters.
     */
    public Folders() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field in only one of the two places makes every later read return the wrong
     * value, such as an int read from where a string was written.
     */
    protected Folders(Parcel in) {
        id = in.readInt();
        pid = in.readInt();
        uuid = in.readString();
        folderName = in.readString();
        createrPuid = in.readInt();
        top = in.readInt();
        order = in.readInt();
        noticeCount = in.readInt();
        noReadCount = in.readInt();
        sendFolder = in.readInt();
        status = in.readInt();
    }

    /**
     * Writes the ints and strings in the order the Parcel constructor reads them back; a null uuid
     * or name is written with writeString and comes back null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(pid);
        dest.writeString(uuid);
        dest.writeString(folderName);
        dest.writeInt(createrPuid);
        dest.writeInt(top);
        dest.writeInt(order);
        dest.writeInt(noticeCount);
        dest.writeInt(noReadCount);
        dest.writeInt(sendFolder);
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Only the id is compared, so a folder with id 5 equals any other Folders with id 5 even
        // after a rename; the instanceof test also makes null and other types unequal.
        return o instanceof Folders && ((Folders) o).id == id;
    }

    @Override
    public int hashCode() {
        // Returns the id itself, which keeps it consistent with equals: equal ids give equal
        // hashes.
        return id;
    }

    /**
     * Android calls this to recreate Folders from a Parcel, for example when a folder travels as
     * an Intent extra.
     */
    public static final Creator<Folders> CREATOR = new Creator<Folders>() {
        @Override
        public Folders createFromParcel(Parcel in) {
            return new Folders(in);
        }

        @Override
        public Folders[] newArray(int size) {
            return new Folders[size];
        }
    };
}
