/*
 * Extends the topic image with a local file timestamp. It bases identity only on the inherited
 * code and renders itself as that code wrapped in fixed marker text.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.TopicImage;

public class NoteImage extends TopicImage {

    private long localFileTime;

    public NoteImage() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares only the inherited code, so images with the same code are equal whatever their
     * local file time. hashCode uses the same field, which keeps the two consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NoteImage NoteImage = (NoteImage) o;

        return code != null ? code.equals(NoteImage.code) : NoteImage.code == null;

    }

    public long getLocalFileTime() {
        return localFileTime;
    }

    /**
     * Builds the inline text form by putting code between a fixed prefix and suffix. A null code
     * becomes the text "null".
     */
    public String getString() {
        return "\uff08\u2116\u2642\u25ce\u251f\u03be\u03c8\u253d" + code + "\uff09";
    }

    @Override
    public int hashCode() {
        return code != null ? code.hashCode() : 0;
    }

    public void setLocalFileTime(long localFileTime) {
        this.localFileTime = localFileTime;
    }

    @Override
    public String toString() {
        return getString();
    }

    /**
     * Superclass fields go first and localFileTime last. This matches the Parcel constructor,
     * which calls super(in) and then readLong.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.localFileTime);
    }

    public NoteImage(Parcel in) {
        super(in);
        this.localFileTime = in.readLong();
    }

    public static final Parcelable.Creator<NoteImage> CREATOR = new Parcelable.Creator<NoteImage>() {
        @Override
        public NoteImage createFromParcel(Parcel source) {
            return new NoteImage(source);
        }

        @Override
        public NoteImage[] newArray(int size) {
            return new NoteImage[size];
        }
    };
}
