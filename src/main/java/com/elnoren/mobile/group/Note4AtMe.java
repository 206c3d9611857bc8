/*
 * Carries the note behind an at-me message between Android components. writeToParcel flattens cid,
 * title, content, creater_id and creater_name, and the protected constructor, reached through
 * CREATOR, reads them back in exactly that order.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The note an at-me message points at: its cid, title, text and writer.
 */
public class Note4AtMe implements Parcelable {
    /**
     * Kept as a string, unlike the int ids of the notice types, so it is parcelled with
     * writeString.
     */
    private String cid;
    private String title;
    private String content;
    private int creater_id;
    private String creater_name;

    public Note4AtMe() {
    }

    /**
     * Four strings and one int are read in the written order. An added field must be appended in
     * the same place on both sides, or every later read misreads.
     */
    protected Note4AtMe(Parcel in) {
        cid = in.readString();
        title = in.readString();
        content = in.readString();
        creater_id = in.readInt();
        creater_name = in.readString();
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

    @Override
    public int describeContents() {
        // No file descriptors, so no flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(creater_id);
        dest.writeString(creater_name);
    }

    /**
     * The platform finds this by its exact public static name.
     */
    public static final Creator<Note4AtMe> CREATOR = new Creator<Note4AtMe>() {
        @Override
        public Note4AtMe createFromParcel(Parcel in) {
            return new Note4AtMe(in);
        }

        @Override
        public Note4AtMe[] newArray(int size) {
            return new Note4AtMe[size];
        }
    };
}
