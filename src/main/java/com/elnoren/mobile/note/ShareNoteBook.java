/*
 * Parcelable model of a shared notebook: numeric id, string cid, name, openedState and ftop.
 * Parcel order is int, string, string, int, int, and it is identical in writeToParcel and the
 * Parcel constructor.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareNoteBook implements Parcelable {

    private int id;// 笔记本id
    private String cid;// 笔记本cid
    private String name;// 笔记本名称

    private int openedState;// 共享笔记档次

    private int ftop;
    public ShareNoteBook() {
    }

    public ShareNoteBook(Parcel in) {
        this.id = in.readInt();
        this.cid = in.readString();
        this.name = in.readString();
        this.openedState = in.readInt();
        this.ftop = in.readInt();
    }

    /**
     * Android needs this static CREATOR for Parcelable classes. It rebuilds instances through the
     * Parcel constructor and allocates typed arrays.
     */
    public static final Creator<ShareNoteBook> CREATOR = new Creator<ShareNoteBook>() {
        @Override
        public ShareNoteBook createFromParcel(Parcel source) {
            return new ShareNoteBook(source);
        }

        @Override
        public ShareNoteBook[] newArray(int size) {
            return new ShareNoteBook[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOpenedState() {
        return openedState;
    }

    public void setOpenedState(int openedState) {
        this.openedState = openedState;
    }

    public int getFtop() {
        return ftop;
    }

    public void setFtop(int ftop) {
        this.ftop = ftop;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A new field must be added at the same position here and in the Parcel constructor, or every
     * later value is read into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.cid);
        dest.writeString(this.name);
        dest.writeInt(this.openedState);
        dest.writeInt(this.ftop);
    }
}
