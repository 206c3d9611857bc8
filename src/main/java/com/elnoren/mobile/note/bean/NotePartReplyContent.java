package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A passage of a note that paragraph comments quote: its id (the sid2 the comments carry) and its
 * text, as the note editor reports them in a JSON array; in the reply list it heads the comments on it.
 */
public class NotePartReplyContent implements Parcelable {
    public static final Parcelable.Creator<NotePartReplyContent> CREATOR = new Parcelable.Creator<NotePartReplyContent>() {
        @Override
        public NotePartReplyContent createFromParcel(Parcel in) {
            return new NotePartReplyContent(in);
        }

        @Override
        public NotePartReplyContent[] newArray(int size) {
            return new NotePartReplyContent[size];
        }
    };
    private String id;
    private String content;

    public NotePartReplyContent() {
    }

    public NotePartReplyContent(Parcel in) {
        this.id = in.readString();
        this.content = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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
        dest.writeString(this.id);
        dest.writeString(this.content);
    }
}
