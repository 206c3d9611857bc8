/*
 * Extends a TList of NoteInfo with shared-notebook details: a list of ShareNoteBook folders, a
 * deleted-state int, an open-permission type and the creator's puid. It makes them Parcelable.
 * writeToParcel writes only these four fields and does not call the superclass, so no TList state
 * goes through the Parcel. After a round trip, the inherited part is whatever TList's no-argument
 * constructor sets. The writer and the Parcel constructor must keep the same field order.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ShareNoteBook;
import com.gartetor.to.TList;

import java.util.List;

public class TShareNoteList extends TList<NoteInfo> implements Parcelable {

    private List<ShareNoteBook> folderList;
    private int notebookDeleted;    //笔记本状态
    /**
     * openedState starts at 3 only for objects built with the no-argument constructor; the Parcel
     * constructor overwrites it with the value read back.
     */
    private int openedState = 3;        //开放权限类型
    private String createrPuid;

    public TShareNoteList() {
    }

    public String getCreaterPuid() {
        return createrPuid;
    }

    public void setCreaterPuid(String createrPuid) {
        this.createrPuid = createrPuid;
    }

    public List<ShareNoteBook> getFolderList() {
        return folderList;
    }

    public void setFolderList(List<ShareNoteBook> folderList) {
        this.folderList = folderList;
    }

    public int getNotebookDeleted() {
        return notebookDeleted;
    }

    public void setNotebookDeleted(int notebookDeleted) {
        this.notebookDeleted = notebookDeleted;
    }

    public int getOpenedState() {
        return openedState;
    }

    public void setOpenedState(int openedState) {
        this.openedState = openedState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes a length followed by each ShareNoteBook; the constructor rebuilds
        // the list with createTypedArrayList and ShareNoteBook.CREATOR, and a null list comes back
        // as null.
        dest.writeTypedList(this.folderList);
        dest.writeInt(this.notebookDeleted);
        dest.writeInt(this.openedState);
        dest.writeString(this.createrPuid);
    }

    public TShareNoteList(Parcel in) {
        this.folderList = in.createTypedArrayList(ShareNoteBook.CREATOR);
        this.notebookDeleted = in.readInt();
        this.openedState = in.readInt();
        this.createrPuid = in.readString();
    }

    public static final Parcelable.Creator<TShareNoteList> CREATOR = new Parcelable.Creator<TShareNoteList>() {
        @Override
        public TShareNoteList createFromParcel(Parcel source) {
            return new TShareNoteList(source);
        }

        @Override
        public TShareNoteList[] newArray(int size) {
            return new TShareNoteList[size];
        }
    };
}
