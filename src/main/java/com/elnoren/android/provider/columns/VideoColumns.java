/*
 * Holds the metadata of one video row by extending MediaColumns with eleven video fields, and
 * publishes the column names used to query them. The two projections are built at class load:
 * static blocks fill slots that Arrays.copyOf added after the parent's names. Parcel transport
 * runs through writeToParcel and the Parcel constructor, which CREATOR invokes. Both handle the
 * parent's part first, then the video fields in one fixed sequence. That sequence must stay
 * identical on both sides.
 */
package com.elnoren.android.provider.columns;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * VideoColumns
 * 视频信息数据表中各列的名称和意义
 */
public class VideoColumns extends MediaColumns {

    /**
     * Must equal the number of names assigned in the first static block. A smaller count makes
     * class initialization throw ArrayIndexOutOfBoundsException, and a larger one leaves trailing
     * null column names.
     */
    private static final int VIDEO_COLUMNS_COUNT = 11;
    private static final int SIMPLE_VIDEO_COLUMNS_COUNT = 8;
    /**
     * Arrays.copyOf keeps the parent's names at their original indexes and pads the tail with
     * nulls, which the static block below overwrites. For example, a parent with 5 names puts
     * "width" at index 5 and "bookmark" at index 15, giving 16 entries.
     */
    public static final String[] PROJECTION = Arrays.copyOf(
            MediaColumns.PROJECTION,
            MediaColumns.PROJECTION.length + VIDEO_COLUMNS_COUNT);

    static {
        PROJECTION[MediaColumns.PROJECTION.length] = "width";
        PROJECTION[MediaColumns.PROJECTION.length + 1] = "height";
        PROJECTION[MediaColumns.PROJECTION.length + 2] = "artist";
        PROJECTION[MediaColumns.PROJECTION.length + 3] = "album";
        PROJECTION[MediaColumns.PROJECTION.length + 4] = "resolution";
        PROJECTION[MediaColumns.PROJECTION.length + 5] = "description";
        PROJECTION[MediaColumns.PROJECTION.length + 6] = "isprivate";
        PROJECTION[MediaColumns.PROJECTION.length + 7] = "tags";
        PROJECTION[MediaColumns.PROJECTION.length + 8] = "category";
        PROJECTION[MediaColumns.PROJECTION.length + 9] = "language";
        PROJECTION[MediaColumns.PROJECTION.length + 10] = "bookmark";
    }

    /**
     * The short projection leaves out "resolution", "isprivate" and "tags", so its padding is 8
     * slots instead of 11. SIMPLE_VIDEO_COLUMNS_COUNT must match the 8 assignments below.
     */
    public static final String[] SIMPLE_PROJECTION = Arrays.copyOf(
            MediaColumns.SIMPLE_PROJECTION,
            MediaColumns.SIMPLE_PROJECTION.length + SIMPLE_VIDEO_COLUMNS_COUNT);

    static {
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length] = "width";
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 1] = "height";
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 2] = "artist";
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 3] = "album";
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 4] = "description";
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 5] = "category";
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 6] = "language";
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 7] = "bookmark";
    }

    /**
     * Rebuilds instances through the Parcel constructor, so the read order there defines what this
     * creator returns.
     */
    public static final Parcelable.Creator<VideoColumns> CREATOR
            = new Parcelable.Creator<VideoColumns>() {

        @Override
        public VideoColumns createFromParcel(Parcel source) {
            return new VideoColumns(source);
        }

        @Override
        public VideoColumns[] newArray(int size) {
            return new VideoColumns[size];
        }
    };
    private int width;
    private int height;
    private String artist;
    private String album;
    private String resolution;
    private String description;
    /**
     * Stored as an int but backed by the column named "isprivate" in PROJECTION. It is absent from
     * SIMPLE_PROJECTION.
     */
    private int is_private;
    private String tags;
    private String category;
    private String language;
    private long bookmark;

    /**
     * Only the parent sees the Uri. All video fields start at 0 or null until a setter fills them.
     */
    public VideoColumns(Uri uri) {
        super(uri);
    }

    /**
     * Adds no file descriptors of its own, so the parent's flags are returned unchanged.
     */
    @Override
    public int describeContents() {
        return super.describeContents();
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public long getBookmark() {
        return bookmark;
    }

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public int getHeight() {
        return height;
    }

    public int getIs_private() {
        return is_private;
    }

    public String getLanguage() {
        return language;
    }

    public String getResolution() {
        return resolution;
    }

    public String getTags() {
        return tags;
    }

    public int getWidth() {
        return width;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setBookmark(long bookmark) {
        this.bookmark = bookmark;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIs_private(int is_private) {
        this.is_private = is_private;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        // Appends the video fields after the parent's text. Null strings print as 'null' inside
        // the quotes.
        return super.toString() + " VideoColumns{" +
                "width=" + width +
                ", height=" + height +
                ", artist='" + artist + '\'' +
                ", album='" + album + '\'' +
                ", resolution='" + resolution + '\'' +
                ", description='" + description + '\'' +
                ", is_private=" + is_private +
                ", tags='" + tags + '\'' +
                ", category='" + category + '\'' +
                ", language='" + language + '\'' +
                ", bookmark=" + bookmark +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's data must come first because the Parcel constructor calls super(in) before
        // reading any video field. Any field added here must also be read at the same position
        // there.
        super.writeToParcel(dest, flags);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(resolution);
        dest.writeString(description);
        dest.writeInt(is_private);
        dest.writeString(tags);
        dest.writeString(category);
        dest.writeString(language);
        dest.writeLong(bookmark);
    }

    /**
     * Each read consumes the next value in the parcel, so the order must mirror writeToParcel
     * exactly. A mismatch shifts every later field, for example an int read where a string was
     * written.
     */
    public VideoColumns(Parcel in) {
        super(in);
        width = in.readInt();
        height = in.readInt();
        artist = in.readString();
        album = in.readString();
        resolution = in.readString();
        description = in.readString();
        is_private = in.readInt();
        tags = in.readString();
        category = in.readString();
        language = in.readString();
        bookmark = in.readLong();
    }
}
