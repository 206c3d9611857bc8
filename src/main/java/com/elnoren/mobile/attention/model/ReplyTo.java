/*
 * Holds the author uid, name and text of the reply an invitation answers, as a bean Android can
 * parcel field by field.
 */
package com.elnoren.mobile.attention.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The reply an invitation answers: who wrote it and what it says.
 */
public class ReplyTo implements Parcelable {
    private int uid;
    private String uname;
    private String content;

    public ReplyTo() {
    }

    /**
     * Must read uid, uname and content in exactly the order writeToParcel writes them. A new field
     * has to be added at the same place in both methods.
     */
    protected ReplyTo(Parcel in) {
        uid = in.readInt();
        uname = in.readString();
        content = in.readString();
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeString(uname);
        dest.writeString(content);
    }

    /**
     * Lets Android rebuild a ReplyTo, or an array of them, from a parcel through the protected
     * constructor.
     */
    public static final Creator<ReplyTo> CREATOR = new Creator<ReplyTo>() {
        @Override
        public ReplyTo createFromParcel(Parcel in) {
            return new ReplyTo(in);
        }

        @Override
        public ReplyTo[] newArray(int size) {
            return new ReplyTo[size];
        }
    };
}
