/*
 * Holds an int type, a Note, a NoteBook and a long deletedTime, and parcels them in the order
 * type, note, notebook, deletedTime. note or notebook may be null: writeParcelable records the
 * null and readParcelable returns it, so the constructor still reads the later values in step.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;

public class RecycleBean implements Parcelable {
    public static final Parcelable.Creator<RecycleBean> CREATOR = new Parcelable.Creator<RecycleBean>() {
        @Override // android.os.Parcelable.Creator
        public RecycleBean createFromParcel(Parcel in) {
            return new RecycleBean(in);
        }

        @Override // android.os.Parcelable.Creator
        public RecycleBean[] newArray(int size) {
            return new RecycleBean[size];
        }
    };
    private long deletedTime;
    private Note note;
    private NoteBook notebook;
    private int type;

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public RecycleBean(Parcel in) {
        this.type = in.readInt();
        // Note and NoteBook are nested as full parcelables, and each is read with its own class
        // loader so its Creator can be found.
        this.note = (Note) in.readParcelable(Note.class.getClassLoader());
        this.notebook = (NoteBook) in.readParcelable(NoteBook.class.getClassLoader());
        // deletedTime is the last value and must be read with readLong, to match the writeLong in
        // writeToParcel.
        this.deletedTime = in.readLong();
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeParcelable(this.note, flags);
        dest.writeParcelable(this.notebook, flags);
        dest.writeLong(this.deletedTime);
    }

    public long getDeletedTime() {
        return this.deletedTime;
    }

    public void setDeletedTime(long deletedTime) {
        this.deletedTime = deletedTime;
    }

    public Note getNote() {
        return this.note;
    }

    public void setNote(Note note) {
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
