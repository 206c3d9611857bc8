/*
 * Carries the audio values of one media row on top of the fields inherited from MediaColumns, and
 * builds two column-name arrays that extend the parent's arrays. PROJECTION appends sixteen audio
 * names after every parent name, plus is_audiobook on Android Q and later, so an audio name's
 * index is the parent length plus its offset. SIMPLE_PROJECTION appends the first eleven of those
 * names. Values are filled through the setters and cross processes as a Parcel, where the parent's
 * values are written and read first and the audio values follow in one fixed order.
 */
package com.elnoren.android.provider.columns;

import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class AudioColumns extends MediaColumns {


    /**
     * Number of names appended to SIMPLE_PROJECTION: three plus eight gives 11, matching the
     * offsets 0 to 10 filled in the static block below.
     */
    private final static int SIMPLE_AUDIO_COLUMNS_COUNT = 3 + 8;

    /**
     * Number of names appended to PROJECTION. It is set in the static block below, which must stay
     * above the PROJECTION block that reads it.
     */
    private final static int AUDIO_COLUMNS_COUNT;

    static {
        // Below Android Q this is 16, for offsets 0 to 15 (title_key to is_notification). From Q
        // on it is 17, so that offset 16 can hold is_audiobook.
        AUDIO_COLUMNS_COUNT = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? 15 + 1 : 16 + 1;
    }

    /**
     * 标题的键
     */
    private String title_key;
    /**
     * 书签
     */
    private int bookmark;
    /**
     * 艺术家ID
     */
    private int artist_id;
    /**
     * 艺术家
     */
    private String artist;
    /**
     * 艺术家标识
     */
    private String artist_key;
    /**
     * 作曲家
     */
    private String composer;
    /**
     * 专辑ID
     */
    private String album_id;
    /**
     * 专辑名称
     */
    private String album;
    /**
     * 专辑标识
     */
    private String album_key;
    /**
     * 跟踪
     */
    private int track;
    /**
     * 年
     */
    private int year;
    /**
     * 是否音乐
     */
    private int is_music;
    /**
     * 是否播客
     */
    private int is_podcast;
    /**
     * 是铃声
     */
    private int is_ringtone;
    /**
     * 闹钟
     */
    private int is_alarm;
    /**
     * 是通知
     */
    private int is_notification;
    /**
     * 是否为有声读物
     */
    private int is_audiobook;

    /**
     * Keeps only the Uri through the parent constructor, so every audio value stays null or 0
     * until a setter or the Parcel constructor fills it.
     */
    public AudioColumns(Uri uri) {
        super(uri);
    }

    /**
     * this index will add to PROJECTION offset
     */
    public final static String[] PROJECTION;

    public final static String[] SIMPLE_PROJECTION;

    static {
        // Copies the parent's names and pads with nulls up to the new length, so the audio names
        // start right after the parent's. Example: below Q the parent has 8 names, giving 24 slots
        // with title_key at index 8. From Q on the parent has 21, giving 38 slots with title_key
        // at 21 and is_audiobook at 37.
        PROJECTION = Arrays.copyOf(MediaColumns.PROJECTION, MediaColumns.PROJECTION.length + AUDIO_COLUMNS_COUNT);
        PROJECTION[MediaColumns.PROJECTION.length + 0] = "title_key";
        PROJECTION[MediaColumns.PROJECTION.length + 1] = "bookmark";
        PROJECTION[MediaColumns.PROJECTION.length + 2] = "artist_id";
        PROJECTION[MediaColumns.PROJECTION.length + 3] = "artist";
        PROJECTION[MediaColumns.PROJECTION.length + 4] = "artist_key";
        PROJECTION[MediaColumns.PROJECTION.length + 5] = "composer";
        PROJECTION[MediaColumns.PROJECTION.length + 6] = "album_id";
        PROJECTION[MediaColumns.PROJECTION.length + 7] = "album";
        PROJECTION[MediaColumns.PROJECTION.length + 8] = "album_key";
        PROJECTION[MediaColumns.PROJECTION.length + 9] = "track";
        PROJECTION[MediaColumns.PROJECTION.length + 10] = "year";
        PROJECTION[MediaColumns.PROJECTION.length + 11] = "is_music";
        PROJECTION[MediaColumns.PROJECTION.length + 12] = "is_podcast";
        PROJECTION[MediaColumns.PROJECTION.length + 13] = "is_ringtone";
        PROJECTION[MediaColumns.PROJECTION.length + 14] = "is_alarm";
        PROJECTION[MediaColumns.PROJECTION.length + 15] = "is_notification";

        // Uses the same condition as AUDIO_COLUMNS_COUNT, so the extra slot exists only when it is
        // filled here. Changing one without the other leaves a null entry or writes past the end
        // of the array.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PROJECTION[MediaColumns.PROJECTION.length + 16] = "is_audiobook";
        }

        // Appends the first eleven audio names, title_key to year, after the parent's short list.
        // With the parent's 8 or 15 names this gives 19 or 26 entries, and none of the is_ flags
        // appear.
        SIMPLE_PROJECTION = Arrays.copyOf(MediaColumns.SIMPLE_PROJECTION, MediaColumns.SIMPLE_PROJECTION.length + SIMPLE_AUDIO_COLUMNS_COUNT);
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 0] = "title_key";
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 1] = "bookmark";
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 2] = "artist_id";
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 3] = "artist";
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 4] = "artist_key";
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 5] = "composer";
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 6] = "album_id";
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 7] = "album";
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 8] = "album_key";
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 9] = "track";
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 10] = "year";
    }


    /**
     * Adds no flags of its own and passes on the parent's value.
     */
    @Override
    public int describeContents() {
        return super.describeContents();
    }

    public String getTitle_key() {
        return title_key;
    }

    public int getBookmark() {
        return bookmark;
    }

    public String getComposer() {
        return composer;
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

    public void setComposer(String composer) {
        this.composer = composer;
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
    public String toString() {
        // Starts with the parent's text, so the output shows the shared media values first and
        // then the audio ones.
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
        // The parent's values go first. The Parcel constructor reads in the same order, so adding,
        // removing or reordering a write here needs the matching change there, or every later
        // value is read from the wrong position.
        super.writeToParcel(dest, flags);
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
        // is_audiobook is written on every API level, whether or not PROJECTION holds that name,
        // so the Parcel layout is the same across versions.
        dest.writeInt(this.is_audiobook);
    }

    /**
     * Rebuilds an object from a Parcel made by writeToParcel. The parent constructor consumes the
     * shared values, then the audio values are read in the exact order they were written.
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
     * Declaring a CREATOR here makes unparceling build an AudioColumns and read the audio values,
     * instead of stopping at the parent's fields.
     */
    public static final Parcelable.Creator<AudioColumns> CREATOR = new Parcelable.Creator<AudioColumns>() {
        @Override
        public AudioColumns createFromParcel(Parcel source) {
            return new AudioColumns(source);
        }

        @Override
        public AudioColumns[] newArray(int size) {
            // Only allocates the array: every slot starts as null.
            return new AudioColumns[size];
        }
    };
}
