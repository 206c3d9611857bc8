/*
 * Carries the notice a reply-to-me belongs to between Android components, using the same five
 * fields, types and parcel order as Notice4AtMe. writeToParcel writes id, title, content,
 * creater_id and creater_name, and the protected constructor reached through CREATOR reads them
 * back in that order.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The notice a reply-to-me belongs to: its id, title, text and sender.
 */
public class Notice4ReplyMe implements Parcelable {
    private int id;
    private String title;
    private String content;
    /**
     * Stays 0 when never set, and 0 is then what the parcel carries.
     */
    private int creater_id;
    private String creater_name;

    public Notice4ReplyMe() {
    }

    /**
     * Reads int, string, string, int, string in write order. An added field must go in the same
     * place on both sides.
     */
    protected Notice4ReplyMe(Parcel in) {
        id = in.readInt();
        title = in.readString();
        content = in.readString();
        creater_id = in.readInt();
        creater_name = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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
        // 0: no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(creater_id);
        dest.writeString(creater_name);
    }

    /**
     * The platform finds this under this exact name. createFromParcel builds the object through
     * the protected constructor.
     */
    public static final Creator<Notice4ReplyMe> CREATOR = new Creator<Notice4ReplyMe>() {
        @Override
        public Notice4ReplyMe createFromParcel(Parcel in) {
            return new Notice4ReplyMe(in);
        }

        @Override
        public Notice4ReplyMe[] newArray(int size) {
            return new Notice4ReplyMe[size];
        }
    };
}
