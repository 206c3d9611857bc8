/*
 * Holds one run of a note's text and carries it between Android components as a Parcelable, with
 * the single text field written to and read from a Parcel.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A text item of a note's content (ContentItems): the run of text between two images.
 */
public class NoteText implements Parcelable {

    private String text;

    public NoteText() {
    }

    public NoteText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The text is the only value written, so the Parcel constructor reads exactly one string
        // back; any field added later must be written here and read there in the same order.
        dest.writeString(this.text);
    }

    protected NoteText(Parcel in) {
        this.text = in.readString();
    }

    public static final Parcelable.Creator<NoteText> CREATOR = new Parcelable.Creator<NoteText>() {
        @Override
        public NoteText createFromParcel(Parcel source) {
            return new NoteText(source);
        }

        @Override
        public NoteText[] newArray(int size) {
            return new NoteText[size];
        }
    };
}
