/*
 * Lets the note a reply-to-me belongs to travel between Android components. writeToParcel writes
 * cid, title, content, creater_id, creater_name and cooperateNote in that order, and the protected
 * constructor that CREATOR calls reads them back in the same order.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The note a reply-to-me belongs to: its cid, title, text, writer and whether several people edit it.
 */
public class Note4ReplyMe implements Parcelable {
    private String cid;
    private String title;
    private String content;
    private int creater_id;
    private String creater_name;
    /**
     * Parcelled as a single byte: 1 for true, 0 for false.
     */
    private boolean cooperateNote;

    public Note4ReplyMe() {
    }

    /**
     * Mirrors writeToParcel. A read out of order would hand the int's bytes to a string read and
     * corrupt everything after it.
     */
    protected Note4ReplyMe(Parcel in) {
        cid = in.readString();
        title = in.readString();
        content = in.readString();
        creater_id = in.readInt();
        creater_name = in.readString();
        // Any nonzero byte reads back as true. This read comes last because the byte is written
        // last.
        cooperateNote = in.readByte() != 0;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCreater_id() {
        return creater_id;
    }

    public void setCreater_id(int creater_id) {
        this.creater_id = creater_id;
    }

    public String getCreater_name() {
        return creater_name;
    }

    public void setCreater_name(String creater_name) {
        this.creater_name = creater_name;
    }

    public boolean isCooperateNote() {
        return cooperateNote;
    }

    public void setCooperateNote(boolean cooperateNote) {
        this.cooperateNote = cooperateNote;
    }

    @Override
    public int describeContents() {
        // 0: nothing here is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(creater_id);
        dest.writeString(creater_name);
        dest.writeByte((byte) (cooperateNote ? 1 : 0));
    }

    /**
     * Required by Parcelable under this exact name. newArray returns an array of nulls of the
     * given size.
     */
    public static final Creator<Note4ReplyMe> CREATOR = new Creator<Note4ReplyMe>() {
        @Override
        public Note4ReplyMe createFromParcel(Parcel in) {
            return new Note4ReplyMe(in);
        }

        @Override
        public Note4ReplyMe[] newArray(int size) {
            return new Note4ReplyMe[size];
        }
    };
}
