/*
 * Pairs a NoteInfo and a NoteBook with an int type and carries them through a Parcel. The
 * constructor reads note, then notebook, then type, matching writeToParcel. Either object may be
 * null: writeParcelable records the null and readParcelable returns it, so the later reads stay in
 * step.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;

public class HeJiData implements Parcelable {
    public static final Parcelable.Creator<HeJiData> CREATOR = new Parcelable.Creator<HeJiData>() {
        @Override // android.os.Parcelable.Creator
        public HeJiData createFromParcel(Parcel in) {
            return new HeJiData(in);
        }

        @Override // android.os.Parcelable.Creator
        public HeJiData[] newArray(int size) {
            return new HeJiData[size];
        }
    };
    private NoteInfo note;
    private NoteBook notebook;
    private int type;

    public HeJiData(Parcel in) {
        // Each nested object is read with its own class's loader so that its Creator can be found
        // from the class name stored in the Parcel.
        this.note = (NoteInfo) in.readParcelable(NoteInfo.class.getClassLoader());
        this.notebook = (NoteBook) in.readParcelable(NoteBook.class.getClassLoader());
        this.type = in.readInt();
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        // Nested objects are written together with their class name, so the reader needs no fixed
        // type here; flags are passed through unchanged.
        dest.writeParcelable(this.note, flags);
        dest.writeParcelable(this.notebook, flags);
        dest.writeInt(this.type);
    }

    public NoteInfo getNote() {
        return this.note;
    }

    public void setNote(NoteInfo note) {
        this.note = note;
    }

    public NoteBook getNotebook() {
        return this.notebook;
    }

    public void setNotebook(NoteBook notebook) {
        this.notebook = notebook;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
