/*
 * Bundles three lists and parcels them as typed lists: noteList and list_Draft hold NoteInfo, and
 * list_notebook holds NoteBook. The order written is noteList, list_Draft, list_notebook, which
 * differs from the field declaration order. The Parcel constructor follows the written order, not
 * the declaration order.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;

import java.util.List;

public class NoteListData implements Parcelable {
    public static final Parcelable.Creator<NoteListData> CREATOR = new Parcelable.Creator<NoteListData>() {
        @Override // android.os.Parcelable.Creator
        public NoteListData createFromParcel(Parcel in) {
            return new NoteListData(in);
        }

        @Override // android.os.Parcelable.Creator
        public NoteListData[] newArray(int size) {
            return new NoteListData[size];
        }
    };
    List<NoteInfo> list_Draft;
    List<NoteBook> list_notebook;
    List<NoteInfo> noteList;

    public int describeContents() {
        return 0;
    }

    public List<NoteInfo> getList_Draft() {
        return this.list_Draft;
    }

    public List<NoteBook> getList_notebook() {
        return this.list_notebook;
    }

    public List<NoteInfo> getNoteList() {
        return this.noteList;
    }

    public void setList_Draft(List<NoteInfo> list_Draft) {
        this.list_Draft = list_Draft;
    }

    public void setList_notebook(List<NoteBook> list_notebook) {
        this.list_notebook = list_notebook;
    }

    public void setNoteList(List<NoteInfo> noteList) {
        this.noteList = noteList;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Reordering these three calls without the same change in the Parcel constructor would
        // feed NoteBook data to NoteInfo.CREATOR.
        dest.writeTypedList(this.noteList);
        dest.writeTypedList(this.list_Draft);
        dest.writeTypedList(this.list_notebook);
    }

    public NoteListData() {
    }

    public NoteListData(Parcel in) {
        // NoteInfo.CREATOR rebuilds both NoteInfo lists, and NoteBook.CREATOR rebuilds the third.
        // A list written as null comes back as null.
        this.noteList = in.createTypedArrayList(NoteInfo.CREATOR);
        this.list_Draft = in.createTypedArrayList(NoteInfo.CREATOR);
        this.list_notebook = in.createTypedArrayList(NoteBook.CREATOR);
    }
}
