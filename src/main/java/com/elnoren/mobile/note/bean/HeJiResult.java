/*
 * Groups a list of HeJiData, one NoteBook and a list of PraiseUser, and moves them through a
 * Parcel. Both lists travel as typed lists, which store the elements without per-item class names.
 * Reading them therefore needs HeJiData.CREATOR and PraiseUser.CREATOR. The order list, notebook,
 * praiseUsers must match on both sides.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.note.NoteBook;

import java.util.List;

public class HeJiResult implements Parcelable {
    public static final Parcelable.Creator<HeJiResult> CREATOR = new Parcelable.Creator<HeJiResult>() {
        @Override // android.os.Parcelable.Creator
        public HeJiResult createFromParcel(Parcel in) {
            return new HeJiResult(in);
        }

        @Override // android.os.Parcelable.Creator
        public HeJiResult[] newArray(int size) {
            return new HeJiResult[size];
        }
    };
    List<HeJiData> list;
    NoteBook notebook;
    List<PraiseUser> praiseUsers;

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public HeJiResult(Parcel in) {
        // A null list written by writeTypedList comes back as null, and an empty list comes back
        // as an empty ArrayList.
        this.list = in.createTypedArrayList(HeJiData.CREATOR);
        this.notebook = (NoteBook) in.readParcelable(NoteBook.class.getClassLoader());
        this.praiseUsers = in.createTypedArrayList(PraiseUser.CREATOR);
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.list);
        dest.writeParcelable(this.notebook, flags);
        dest.writeTypedList(this.praiseUsers);
    }

    public List<HeJiData> getList() {
        return this.list;
    }

    public void setList(List<HeJiData> list) {
        this.list = list;
    }

    /**
     * getNoteBook and setNoteBook read and write the field named notebook.
     */
    public NoteBook getNoteBook() {
        return this.notebook;
    }

    public void setNoteBook(NoteBook noteBook) {
        this.notebook = noteBook;
    }

    public List<PraiseUser> getPraiseUsers() {
        return this.praiseUsers;
    }

    public void setPraiseUsers(List<PraiseUser> praiseUsers) {
        this.praiseUsers = praiseUsers;
    }
}
