/*
 * A Parcelable node for a download listing: it holds identifying fields, download URLs, a package
 * size, an attached DownloadTask and UI flags, plus a list of children of its own type, so a whole
 * tree travels through one Parcel. writeToParcel and the Parcel constructor must touch the fields
 * in exactly the same order and with matching types. CREATOR feeds that constructor both for the
 * top node and, through createTypedArrayList, for every nested child.
 */
package com.elnoren.mobile.downloadspecial.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.downloadcenter.download.DownloadTask;

import java.util.List;

public class ChildrenBean implements Parcelable {

    private long createTime;
    private int id;
    private String label;
    private int layer;
    private String name;
    private int parentnodeid;
    private String downUrl;
    /**
     * Nested nodes of the same type; each child is parceled by its own writeToParcel, so a deep
     * tree is serialized recursively.
     */
    private List<ChildrenBean> children;

    public long getPackSize() {
        return packSize;
    }

    public void setPackSize(long packSize) {
        this.packSize = packSize;
    }

    private long packSize;
    public DownloadTask getTask() {
        return task;
    }

    public void setTask(DownloadTask task) {
        this.task = task;
    }

    /**
     * Parceled as a nested Parcelable, so DownloadTask must itself implement Parcelable for
     * writeToParcel to compile.
     */
    private DownloadTask task;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    private int position;
    private boolean isDownload = false;

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean download) {
        isDownload = download;
    }

    private boolean isTitle;

    public boolean isTitle() {
        return isTitle;
    }

    public void setIsTitle(boolean title) {
        isTitle = title;
    }

    // 章节的下载地址
    private String chapterUrl;

    public String getChapterUrl() {
        return chapterUrl;
    }

    public void setChapterUrl(String chapterUrl) {
        this.chapterUrl = chapterUrl;
    }

    /**
     * Sets only chapterUrl; every other field keeps its Java default (0, null or false).
     */
    public ChildrenBean(String url){
        this.chapterUrl = url;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getParentnodeid() {
        return parentnodeid;
    }

    public void setParentnodeid(int parentnodeid) {
        this.parentnodeid = parentnodeid;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public List<ChildrenBean> getChildren() {
        return children;
    }

    public void setChildren(List<ChildrenBean> children) {
        this.children = children;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.createTime);
        dest.writeInt(this.id);
        dest.writeString(this.label);
        dest.writeInt(this.layer);
        dest.writeString(this.name);
        dest.writeInt(this.parentnodeid);
        dest.writeString(this.downUrl);
        // A null children list is written as a marker and read back as null, not as an empty list.
        dest.writeTypedList(this.children);
        // Booleans go out as one byte, 1 or 0; the reader treats any non-zero byte as true.
        dest.writeByte(this.isDownload ? (byte) 1 : (byte) 0);
        dest.writeLong(this.packSize);
        // The task is written together with its class name so the reader can rebuild it with
        // DownloadTask's class loader.
        dest.writeParcelable(this.task, flags);
        dest.writeInt(this.position);
        dest.writeByte(this.isTitle ? (byte) 1 : (byte) 0);
        dest.writeString(this.chapterUrl);
    }

    public ChildrenBean() {
    }

    /**
     * Reads back in the order writeToParcel wrote. Adding, removing or reordering a field on one
     * side without the other shifts every later read and corrupts the object.
     */
    public ChildrenBean(Parcel in) {
        this.createTime = in.readLong();
        this.id = in.readInt();
        this.label = in.readString();
        this.layer = in.readInt();
        this.name = in.readString();
        this.parentnodeid = in.readInt();
        this.downUrl = in.readString();
        // Rebuilds each child through CREATOR, which is this same constructor, so the read
        // recurses down the tree.
        this.children = in.createTypedArrayList(ChildrenBean.CREATOR);
        this.isDownload = in.readByte() != 0;
        this.packSize = in.readLong();
        this.task = in.readParcelable(DownloadTask.class.getClassLoader());
        this.position = in.readInt();
        this.isTitle = in.readByte() != 0;
        this.chapterUrl = in.readString();
    }

    public static final Parcelable.Creator<ChildrenBean> CREATOR = new Parcelable.Creator<ChildrenBean>() {
        @Override
        public ChildrenBean createFromParcel(Parcel source) {
            return new ChildrenBean(source);
        }

        @Override
        public ChildrenBean[] newArray(int size) {
            return new ChildrenBean[size];
        }
    };
}
