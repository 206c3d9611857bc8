/*
 * Holds one audio track's id, source Uri, title, album, duration (as a number and as a
 * preformatted string) and an arbitrary attached object, and lets it pass between Android
 * components as a Parcelable. Tracks are told apart by id, which starts as a random UUID string
 * and is carried through parceling, so a copy still matches the original.
 */
package com.elnoren.android.media.audioplayer;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public class Audio implements Parcelable {

    /**
     * Each new instance gets its own random UUID string, but setId can give two instances the same
     * id, and id lookups will then treat them as one track.
     */
    private String id = UUID.randomUUID().toString();
    private Uri data;
    private String title;
    private String album;

    private long duration;
    private String durationF;

    /**
     * Not written to the parcel, so an Audio rebuilt from a Parcel has a null object.
     */
    private Object object;
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Uri getData() {
        return data;
    }

    public void setData(Uri data) {
        this.data = data;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public Audio() {

    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getDurationF() {
        return durationF;
    }

    public void setDurationF(String durationF) {
        this.durationF = durationF;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeParcelable(this.data, flags);
        dest.writeString(this.title);
        dest.writeString(this.album);
        dest.writeLong(this.duration);
        dest.writeString(this.durationF);
    }

    public Audio(Parcel in) {
        // Replaces the random id from the field initializer with the parcelled one, so the copy
        // keeps its identity.
        this.id = in.readString();
        this.data = in.readParcelable(Uri.class.getClassLoader());
        this.title = in.readString();
        this.album = in.readString();
        this.duration = in.readLong();
        this.durationF = in.readString();
    }

    public static final Parcelable.Creator<Audio> CREATOR = new Parcelable.Creator<Audio>() {
        @Override
        public Audio createFromParcel(Parcel source) {
            return new Audio(source);
        }

        @Override
        public Audio[] newArray(int size) {
            return new Audio[size];
        }
    };
}
