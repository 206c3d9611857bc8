/*
 * Extends a media row with video columns: dimensions, artist and album, resolution, description, a
 * privacy flag, tags, category, language and a bookmark value. A static block builds two
 * projections by appending video column names to copies of the parent's full and simple
 * projections, leaving the parent arrays unchanged. Parceling writes the parent's fields first,
 * then the video fields, and the Parcel constructor reads them back in the same sequence.
 */
package com.elnoren.files;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

class VideoColumns extends MediaColumns {

    /**
     * Unmarshals through the subclass constructor, so the video fields are read after the
     * parent's.
     */
    public static final Creator<VideoColumns> CREATOR = new Creator<VideoColumns>() {
        @Override
        public VideoColumns createFromParcel(Parcel in) {
            return new VideoColumns(in);
        }

        @Override
        public VideoColumns[] newArray(int size) {
            return new VideoColumns[size];
        }
    };

    /**
     * Must equal the number of names appended to PROJECTION below. A larger count leaves null
     * entries at the end; a smaller one throws during class initialization.
     */
    private static final int VIDEO_COLUMNS_COUNT = 11;

    /**
     * The same rule applies to SIMPLE_PROJECTION, which gets eight appended names.
     */
    private static final int SIMPLE_VIDEO_COLUMNS_COUNT = 8;

 
    public static final String[] PROJECTION;


    public static final String[] SIMPLE_PROJECTION;

    static {
        // Arrays.copyOf pads the copy with nulls after the parent's columns. Each following line
        // fills one slot, indexed from the parent length, so the video names come right after the
        // inherited ones in the order shown.
        PROJECTION = Arrays.copyOf(MediaColumns.PROJECTION, MediaColumns.PROJECTION.length + VIDEO_COLUMNS_COUNT);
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
        
        // The simple projection leaves out resolution, isprivate and tags but otherwise keeps the
        // full projection's order.
        SIMPLE_PROJECTION = Arrays.copyOf(MediaColumns.SIMPLE_PROJECTION, MediaColumns.SIMPLE_PROJECTION.length + SIMPLE_VIDEO_COLUMNS_COUNT);
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length] = "width";
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 1] = "height";
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 2] = "artist";
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 3] = "album";
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 4] = "description";
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 5] = "category";
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 6] = "language";
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 7] = "bookmark";
        
    }

    private int width;
    private int height;
    private String artist;
    private String album;
    private String resolution;
    private String description;

    /**
     * Holds the "isprivate" column as an int, not a boolean.
     */
    private int is_private;
    private String tags;
    private String category;
    private String language;

    private long bookmark;

    /**
     * Only the parent's fields are set from the Uri; every video field stays 0 or null until its
     * setter runs.
     */
    public VideoColumns(Uri uri) {
        super(uri);
    }

    /**
     * super(in) must run first to consume the parent's fields, because the video fields follow
     * them in the parcel in the order writeToParcel uses.
     */
    public VideoColumns(Parcel in) {
        super(in);
        this.width = in.readInt();
        this.height = in.readInt();
        this.artist = in.readString();
        this.album = in.readString();
        this.resolution =  in.readString();
        this.description = in.readString();

        this.is_private = in.readInt();
        this.tags = in.readString();
        this.category = in.readString();
        this.language = in.readString();

        this.bookmark = in.readLong();
    }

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

    /**
     * Appends the video fields after the parent's string, tagged " VideoColumns".
     */
    @Override
    public String toString() {
        return super.toString() + " VideoColumns" + "{" +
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

    /**
     * Must stay in step with the Parcel constructor: the parent's data first, then width through
     * bookmark in this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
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
}
