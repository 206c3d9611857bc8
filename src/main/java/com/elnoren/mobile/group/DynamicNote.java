/*
 * Bundles one note's feed fields for a Parcel: ids, title, text, image URLs, creator data and the
 * owning notebook's data. The constructor reads and writeToParcel writes the ten fields in one
 * fixed order that starts with createrId and differs from the declaration order, so the two
 * methods must be edited together. DynamicRecommendTypeAdapter fills it from an attachment JSON
 * string through Gson, which matches JSON keys to these field names.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DynamicNote implements Parcelable {
    private String cid;
    private String title;
    private String content;
    private List<String> imgs;
    private int createrId;
    private String createrName;
    private String notebookName;
    private String notebookCid;
    private int notebookId;
    private int openedState;

    public DynamicNote() {
    }

    public DynamicNote(Parcel in) {
        // The Parcel order is createrId, createrName, cid, title, content, imgs, notebookCid,
        // notebookId, notebookName, openedState, and writeToParcel follows the same sequence.
        createrId = in.readInt();
        createrName = in.readString();
        cid = in.readString();
        title = in.readString();
        content = in.readString();
        // createStringArrayList is the reading partner of writeStringList below; reading the list
        // any other way would misparse every field after imgs.
        imgs = in.createStringArrayList();
        notebookCid = in.readString();
        notebookId = in.readInt();
        notebookName = in.readString();
        openedState = in.readInt();
    }

    public static final Creator<DynamicNote> CREATOR = new Creator<DynamicNote>() {
        @Override
        public DynamicNote createFromParcel(Parcel in) {
            return new DynamicNote(in);
        }

        @Override
        public DynamicNote[] newArray(int size) {
            return new DynamicNote[size];
        }
    };

    public String getCid() {
        return cid;
    }

    public String getContent() {
        return content;
    }

    public int getCreaterId() {
        return createrId;
    }

    public String getCreaterName() {
        return createrName;
    }

    /**
     * Returns the stored list itself, so any change the caller makes shows up in this note.
     */
    public List<String> getImgs() {
        return imgs;
    }

    public String getNotebookCid() {
        return notebookCid;
    }

    public int getNotebookId() {
        return notebookId;
    }

    public String getNotebookName() {
        return notebookName;
    }

    public int getOpenedState() {
        return openedState;
    }

    public String getTitle() {
        return title;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreaterId(int createrId) {
        this.createrId = createrId;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public void setNotebookCid(String notebookCid) {
        this.notebookCid = notebookCid;
    }

    public void setNotebookId(int notebookId) {
        this.notebookId = notebookId;
    }

    public void setNotebookName(String notebookName) {
        this.notebookName = notebookName;
    }

    public void setOpenedState(int openedState) {
        this.openedState = openedState;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writing begins with createrId, not cid, to match the first read in the constructor.
        parcel.writeInt(createrId);
        parcel.writeString(createrName);
        parcel.writeString(cid);
        parcel.writeString(title);
        parcel.writeString(content);
        parcel.writeStringList(imgs);
        parcel.writeString(notebookCid);
        parcel.writeInt(notebookId);
        parcel.writeString(notebookName);
        parcel.writeInt(openedState);
    }
}
