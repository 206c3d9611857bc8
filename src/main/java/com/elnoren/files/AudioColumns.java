/*
 * Extends the media column record with audio columns: two static projections list which provider
 * columns to query, and instance fields hold one audio row's values. PROJECTION appends sixteen
 * audio columns to the parent's full projection, plus the audiobook flag on Android Q and later.
 * SIMPLE_PROJECTION appends the first eleven of them to the parent's simple projection. Parceling
 * writes and reads the parent's fields first, then the audio fields in one fixed order, so both
 * sides must change together.
 */
package com.elnoren.files;

import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import java.util.Arrays;

class AudioColumns extends MediaColumns {

    /**
     * Matches the slots the static block fills: sixteen on every version, plus IS_AUDIOBOOK from
     * Android Q, which is written only under the same version check.
     */
    private static final int AUDIO_COLUMNS_COUNT = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? 16 : 17;
    /**
     * Eleven slots, TITLE_KEY through YEAR; the is_* flags are left out of the simple projection.
     */
    private static final int SIMPLE_AUDIO_COLUMNS_COUNT = 11;

    public static final String[] PROJECTION;

    static {
        //noinspection ConstantConditions
        PROJECTION = Arrays.copyOf(MediaColumns.PROJECTION, MediaColumns.PROJECTION.length + AUDIO_COLUMNS_COUNT);
        // Arrays.copyOf keeps the parent's columns at the front and pads the new tail with nulls,
        // which the following lines fill. Example: with a parent projection of length N, TITLE_KEY
        // lands at N and IS_NOTIFICATION at N + 15.
        PROJECTION[MediaColumns.PROJECTION.length] = MediaStore.Audio.AudioColumns.TITLE_KEY;
        PROJECTION[MediaColumns.PROJECTION.length + 1] = MediaStore.Audio.AudioColumns.BOOKMARK;
        PROJECTION[MediaColumns.PROJECTION.length + 2] = MediaStore.Audio.AudioColumns.ARTIST_ID;
        PROJECTION[MediaColumns.PROJECTION.length + 3] = MediaStore.Audio.AudioColumns.ARTIST;
        PROJECTION[MediaColumns.PROJECTION.length + 4] = MediaStore.Audio.AudioColumns.ARTIST_KEY;
        PROJECTION[MediaColumns.PROJECTION.length + 5] = MediaStore.Audio.AudioColumns.COMPOSER;
        PROJECTION[MediaColumns.PROJECTION.length + 6] = MediaStore.Audio.AudioColumns.ALBUM_ID;
        PROJECTION[MediaColumns.PROJECTION.length + 7] = MediaStore.Audio.AudioColumns.ALBUM;
        PROJECTION[MediaColumns.PROJECTION.length + 8] = MediaStore.Audio.AudioColumns.ALBUM_KEY;
        PROJECTION[MediaColumns.PROJECTION.length + 9] = MediaStore.Audio.AudioColumns.TRACK;
        PROJECTION[MediaColumns.PROJECTION.length + 10] = MediaStore.Audio.AudioColumns.YEAR;
        PROJECTION[MediaColumns.PROJECTION.length + 11] = MediaStore.Audio.AudioColumns.IS_MUSIC;
        PROJECTION[MediaColumns.PROJECTION.length + 12] = MediaStore.Audio.AudioColumns.IS_PODCAST;
        PROJECTION[MediaColumns.PROJECTION.length + 13] = MediaStore.Audio.AudioColumns.IS_RINGTONE;
        PROJECTION[MediaColumns.PROJECTION.length + 14] = MediaStore.Audio.AudioColumns.IS_ALARM;
        PROJECTION[MediaColumns.PROJECTION.length + 15] = MediaStore.Audio.AudioColumns.IS_NOTIFICATION;
        // Before Q the array is only N + 16 long, so writing index N + 16 would throw
        // ArrayIndexOutOfBoundsException. The check keeps index and size in step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PROJECTION[MediaColumns.PROJECTION.length + 16] = MediaStore.Audio.AudioColumns.IS_AUDIOBOOK;
        }
    }

    public static final String[] SIMPLE_PROJECTION;

    static {
        //noinspection ConstantConditions
        SIMPLE_PROJECTION = Arrays.copyOf(MediaColumns.SIMPLE_PROJECTION, MediaColumns.SIMPLE_PROJECTION.length + SIMPLE_AUDIO_COLUMNS_COUNT);
        // Same layout as PROJECTION for the first eleven audio columns, starting right after the
        // parent's simple projection.
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length] = MediaStore.Audio.AudioColumns.TITLE_KEY;
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 1] = MediaStore.Audio.AudioColumns.BOOKMARK;
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 2] = MediaStore.Audio.AudioColumns.ARTIST_ID;
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 3] = MediaStore.Audio.AudioColumns.ARTIST;
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 4] = MediaStore.Audio.AudioColumns.ARTIST_KEY;
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 5] = MediaStore.Audio.AudioColumns.COMPOSER;
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 6] = MediaStore.Audio.AudioColumns.ALBUM_ID;
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 7] = MediaStore.Audio.AudioColumns.ALBUM;
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 8] = MediaStore.Audio.AudioColumns.ALBUM_KEY;
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 9] = MediaStore.Audio.AudioColumns.TRACK;
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 10] = MediaStore.Audio.AudioColumns.YEAR;
    }

    /**
     * Fields are named after the audio columns above. Flags such as is_music are held as ints, 0
     * until set.
     */
    private String title_key;
    private int bookmark;
    private int artist_id;
    private String artist;
    private String artist_key;
    private String composer;
    private String album_id;
    private String album;
    private String album_key;
    private int track;
    private int year;
    private int is_music;
    private int is_podcast;
    private int is_ringtone;
    private int is_alarm;
    private int is_notification;
    /**
     * Kept and parceled on every version, even where the projection lacks IS_AUDIOBOOK; it then
     * stays 0 unless set.
     */
    private int is_audiobook;

    /**
     * Passes the Uri to the parent constructor. The audio fields start at their defaults: null for
     * strings and 0 for ints.
     */
    public AudioColumns(Uri uri) {
        super(uri);
    }

    public String getTitle_key() {
        return title_key;
    }

    public int getBookmark() {
        return bookmark;
    }

    public int getArtist_id() {
        return artist_id;
    }

    public String getArtist() {
        return artist;
    }

    public String getArtist_key() {
        return artist_key;
    }

    public String getComposer() {
        return composer;
    }

    public String getAlbum_id() {
        return album_id;
    }

    public String getAlbum() {
        return album;
    }

    public String getAlbum_key() {
        return album_key;
    }

    public int getTrack() {
        return track;
    }

    public int getYear() {
        return year;
    }

    public int getIs_music() {
        return is_music;
    }

    public int getIs_podcast() {
        return is_podcast;
    }

    public int getIs_ringtone() {
        return is_ringtone;
    }

    public int getIs_alarm() {
        return is_alarm;
    }

    public int getIs_notification() {
        return is_notification;
    }

    public int getIs_audiobook() {
        return is_audiobook;
    }

    public void setTitle_key(String title_key) {
        this.title_key = title_key;
    }

    public void setBookmark(int bookmark) {
        this.bookmark = bookmark;
    }

    public void setArtist_id(int artist_id) {
        this.artist_id = artist_id;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setArtist_key(String artist_key) {
        this.artist_key = artist_key;
    }

    public void setComposer(String composer) {
        this.composer = composer;
    }

    public void setAlbum_id(String album_id) {
        this.album_id = album_id;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setAlbum_key(String album_key) {
        this.album_key = album_key;
    }

    public void setTrack(int track) {
        this.track = track;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setIs_music(int is_music) {
        this.is_music = is_music;
    }

    public void setIs_podcast(int is_podcast) {
        this.is_podcast = is_podcast;
    }

    public void setIs_ringtone(int is_ringtone) {
        this.is_ringtone = is_ringtone;
    }

    public void setIs_alarm(int is_alarm) {
        this.is_alarm = is_alarm;
    }

    public void setIs_notification(int is_notification) {
        this.is_notification = is_notification;
    }

    public void setIs_audiobook(int is_audiobook) {
        this.is_audiobook = is_audiobook;
    }

    @Override
    public int describeContents() {
        // None of the audio fields are file descriptors, so the parent's value is returned
        // unchanged.
        return super.describeContents();
    }

    @Override
    public String toString() {
        // Appends the audio fields after the parent's own text, so one string shows both levels.
        return super.toString() + " AudioColumns{" +
                "title_key='" + title_key + '\'' +
                ", bookmark=" + bookmark +
                ", artist_id=" + artist_id +
                ", artist='" + artist + '\'' +
                ", artist_key='" + artist_key + '\'' +
                ", composer='" + composer + '\'' +
                ", album_id='" + album_id + '\'' +
                ", album='" + album + '\'' +
                ", album_key='" + album_key + '\'' +
                ", track=" + track +
                ", year=" + year +
                ", is_music=" + is_music +
                ", is_podcast=" + is_podcast +
                ", is_ringtone=" + is_ringtone +
                ", is_alarm=" + is_alarm +
                ", is_notification=" + is_notification +
                ", is_audiobook=" + is_audiobook +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields go first. The Parcel constructor calls super(in) first, so reading
        // starts at the same point.
        super.writeToParcel(dest, flags);
        // From here the order must mirror the reads in AudioColumns(Parcel) exactly. writeString
        // lets null strings come back as null.
        dest.writeString(this.title_key);
        dest.writeInt(this.bookmark);
        dest.writeInt(this.artist_id);
        dest.writeString(this.artist);
        dest.writeString(this.artist_key);
        dest.writeString(this.composer);
        dest.writeString(this.album_id);
        dest.writeString(this.album);
        dest.writeString(this.album_key);
        dest.writeInt(this.track);
        dest.writeInt(this.year);
        dest.writeInt(this.is_music);
        dest.writeInt(this.is_podcast);
        dest.writeInt(this.is_ringtone);
        dest.writeInt(this.is_alarm);
        dest.writeInt(this.is_notification);
        dest.writeInt(this.is_audiobook);
    }

    /**
     * Rebuilds an instance from a parcel made by writeToParcel: the parent part through super(in),
     * then each audio field in write order. A mismatch in order or type shifts every later value.
     */
    public AudioColumns(Parcel in) {
        super(in);
        this.title_key = in.readString();
        this.bookmark = in.readInt();
        this.artist_id = in.readInt();
        this.artist = in.readString();
        this.artist_key = in.readString();
        this.composer = in.readString();
        this.album_id = in.readString();
        this.album = in.readString();
        this.album_key = in.readString();
        this.track = in.readInt();
        this.year = in.readInt();
        this.is_music = in.readInt();
        this.is_podcast = in.readInt();
        this.is_ringtone = in.readInt();
        this.is_alarm = in.readInt();
        this.is_notification = in.readInt();
        this.is_audiobook = in.readInt();
    }

    /**
     * Needed by the Parcelable contract to create instances and arrays when unparceling this
     * class.
     */
    public static final Parcelable.Creator<AudioColumns> CREATOR = new Parcelable.Creator<AudioColumns>() {
        @Override
        public AudioColumns createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, so all field-reading logic stays in one place.
            return new AudioColumns(source);
        }

        @Override
        public AudioColumns[] newArray(int size) {
            return new AudioColumns[size];
        }
    };
}
