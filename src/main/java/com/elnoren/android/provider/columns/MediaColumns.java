/*
 * Holds the values shared by every media kind, such as id, size, names, dates, MIME type and
 * storage location, together with the source Uri. It also defines the base column-name arrays that
 * the subclasses copy and extend. A static block sizes and fills PROJECTION and SIMPLE_PROJECTION
 * by API level, so their lengths differ between devices below Android Q and from Q on. Objects
 * cross processes as a Parcel: writeToParcel and the Parcel constructor walk the fields in one
 * fixed order, and subclasses call them first and then append their own values.
 */
package com.elnoren.android.provider.columns;

import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 媒体所有字段的列
 */
public class MediaColumns implements Parcelable {
    /**
     * Set only by the constructors; there is no setter, so it keeps the value given at
     * construction or read from a Parcel.
     */
    private android.net.Uri uri;

    private long _id;

    @Deprecated
    private java.lang.String data;

    private long size;

    private java.lang.String display_name;

    private java.lang.String title;

    private long date_added;

    private long date_modified;

    /**
     * This field and those below it, apart from mime_type, match names that PROJECTION lists only
     * from Android Q on. They are still parceled on every version and stay 0 or null when nothing
     * sets them.
     */
    private long datetaken;

    private java.lang.String mime_type;

    private int is_pending;

    private long date_expires;

    private java.lang.String owner_package_name;

    private java.lang.String volume_name;

    private java.lang.String relative_path;

    private int bucket_id;

    private java.lang.String bucket_display_name;

    //files table
    private java.lang.String document_id;

    private java.lang.String instance_id;

    private java.lang.String original_document_id;

    private long duration;

    private int orientation;

    /**
     * this index will add to PROJECTION offset
     */
    public final static String[] PROJECTION;

    public final static String[] SIMPLE_PROJECTION;

    static {
        // Below Android Q only the eight names at indices 0 to 7 exist; from Q on there are 21, at
        // indices 0 to 20. Subclasses start their own names at PROJECTION.length, so these sizes
        // set every subclass index.
        PROJECTION = new String[Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? 7 + 1 : 20 + 1];
        PROJECTION[0] = "_id";
        // The strings _data, _size and _display_name carry a leading underscore that the matching
        // fields data, size and display_name lack, so these names differ from the field names.
        PROJECTION[1] = "_data";
        PROJECTION[2] = "_size";
        PROJECTION[3] = "_display_name";
        PROJECTION[4] = "title";
        PROJECTION[5] = "date_added";
        PROJECTION[6] = "date_modified";
        PROJECTION[7] = "mime_type";
        // This condition must match the size chosen above. A smaller array would throw
        // ArrayIndexOutOfBoundsException here, and a larger one would leave null entries.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PROJECTION[8] = "datetaken";
            PROJECTION[9] = "is_pending";
            PROJECTION[10] = "date_expires";
            PROJECTION[11] = "owner_package_name";
            PROJECTION[12] = "volume_name";
            PROJECTION[13] = "relative_path";
            PROJECTION[14] = "bucket_id";
            PROJECTION[15] = "bucket_display_name";
            PROJECTION[16] = "document_id";
            PROJECTION[17] = "instance_id";
            PROJECTION[18] = "original_document_id";
            PROJECTION[19] = "duration";
            PROJECTION[20] = "orientation";
        }

        // The short list keeps the same first eight names and, from Q on, adds seven more for 15
        // in all. It leaves out is_pending, date_expires, volume_name, bucket_id,
        // bucket_display_name and instance_id.
        SIMPLE_PROJECTION = new String[Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? 7 + 1 : 14 + 1];
        SIMPLE_PROJECTION[0] = "_id";
        SIMPLE_PROJECTION[1] = "_data";
        SIMPLE_PROJECTION[2] = "_size";
        SIMPLE_PROJECTION[3] = "_display_name";
        SIMPLE_PROJECTION[4] = "title";
        SIMPLE_PROJECTION[5] = "date_added";
        SIMPLE_PROJECTION[6] = "date_modified";
        SIMPLE_PROJECTION[7] = "mime_type";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            SIMPLE_PROJECTION[8] = "datetaken";
            SIMPLE_PROJECTION[9] = "owner_package_name";
            SIMPLE_PROJECTION[10] = "relative_path";
            SIMPLE_PROJECTION[11] = "document_id";
            SIMPLE_PROJECTION[12] = "original_document_id";
            SIMPLE_PROJECTION[13] = "duration";
            SIMPLE_PROJECTION[14] = "orientation";
        }
    }

    /**
     * Stores only the Uri. All other values start at null or 0 and are filled through setters.
     */
    public MediaColumns(Uri uri) {
        this.uri = uri;
    }

    @Override
    public int describeContents() {
        // No flags are set, since none of the written values is a file descriptor; each subclass
        // passes this value through.
        return 0;
    }

    public String getBucket_display_name() {
        return bucket_display_name;
    }

    public int getBucket_id() {
        return bucket_id;
    }

    public String getData() {
        return data;
    }

    /**
     * 秒
     */
    public long getDate_added() {
        return date_added;
    }

    public long getDate_expires() {
        return date_expires;
    }

    public long getDate_modified() {
        return date_modified;
    }

    public long getDatetaken() {
        return datetaken;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getDocument_id() {
        return document_id;
    }

    public long getDuration() {
        return duration;
    }

    public String getInstance_id() {
        return instance_id;
    }

    public int getIs_pending() {
        return is_pending;
    }

    public String getMime_type() {
        return mime_type;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getOriginal_document_id() {
        return original_document_id;
    }

    public String getOwner_package_name() {
        return owner_package_name;
    }

    public String getRelative_path() {
        return relative_path;
    }

    /**
     * Byte 则是字节，然后除以1024是KB，如果再除以1024是MB的大小。
     */
    public long getSize() {
        return size;
    }

    public String getTitle() {
        return title;
    }

    public Uri getUri() {
        return uri;
    }

    public String getVolume_name() {
        return volume_name;
    }

    public long get_id() {
        return _id;
    }

    public void setBucket_display_name(String bucket_display_name) {
        this.bucket_display_name = bucket_display_name;
    }

    public void setBucket_id(int bucket_id) {
        this.bucket_id = bucket_id;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDate_added(long date_added) {
        this.date_added = date_added;
    }

    public void setDate_expires(long date_expires) {
        this.date_expires = date_expires;
    }

    public void setDate_modified(long date_modified) {
        this.date_modified = date_modified;
    }

    public void setDatetaken(long datetaken) {
        this.datetaken = datetaken;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public void setDocument_id(String document_id) {
        this.document_id = document_id;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setInstance_id(String instance_id) {
        this.instance_id = instance_id;
    }

    public void setIs_pending(int is_pending) {
        this.is_pending = is_pending;
    }

    public void setMime_type(String mime_type) {
        this.mime_type = mime_type;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setOriginal_document_id(String original_document_id) {
        this.original_document_id = original_document_id;
    }

    public void setOwner_package_name(String owner_package_name) {
        this.owner_package_name = owner_package_name;
    }

    public void setRelative_path(String relative_path) {
        this.relative_path = relative_path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVolume_name(String volume_name) {
        this.volume_name = volume_name;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    @Override
    public String toString() {
        // Lists every field, including the Uri. Subclass output begins with this text.
        return "MediaColumns{" +
                "uri=" + uri +
                ", _id=" + _id +
                ", data='" + data + '\'' +
                ", size=" + size +
                ", display_name='" + display_name + '\'' +
                ", title='" + title + '\'' +
                ", date_added=" + date_added +
                ", date_modified=" + date_modified +
                ", datetaken=" + datetaken +
                ", mime_type='" + mime_type + '\'' +
                ", is_pending=" + is_pending +
                ", date_expires=" + date_expires +
                ", owner_package_name='" + owner_package_name + '\'' +
                ", volume_name='" + volume_name + '\'' +
                ", relative_path='" + relative_path + '\'' +
                ", bucket_id=" + bucket_id +
                ", bucket_display_name='" + bucket_display_name + '\'' +
                ", document_id='" + document_id + '\'' +
                ", instance_id='" + instance_id + '\'' +
                ", original_document_id='" + original_document_id + '\'' +
                ", duration=" + duration +
                ", orientation=" + orientation +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the Parcel layout. MediaColumns(Parcel) reads the same
        // types in the same sequence, and every subclass appends its values after this call, so
        // inserting a field here shifts all of them.
        dest.writeParcelable(this.uri, flags);
        dest.writeLong(this._id);
        dest.writeString(this.data);
        dest.writeLong(this.size);
        dest.writeString(this.display_name);
        dest.writeString(this.title);
        dest.writeLong(this.date_added);
        dest.writeLong(this.date_modified);
        dest.writeLong(this.datetaken);
        dest.writeString(this.mime_type);
        dest.writeInt(this.is_pending);
        dest.writeLong(this.date_expires);
        dest.writeString(this.owner_package_name);
        dest.writeString(this.volume_name);
        dest.writeString(this.relative_path);
        dest.writeInt(this.bucket_id);
        dest.writeString(this.bucket_display_name);
        dest.writeString(this.document_id);
        dest.writeString(this.instance_id);
        dest.writeString(this.original_document_id);
        dest.writeLong(this.duration);
        dest.writeInt(this.orientation);
    }


    public MediaColumns(Parcel in) {
        // Reads the Uri with Uri's class loader so the Parcel can rebuild it. The reads below must
        // mirror writeToParcel exactly, long for long and String for String, because a Parcel
        // carries no field names.
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this._id = in.readLong();
        this.data = in.readString();
        this.size = in.readLong();
        this.display_name = in.readString();
        this.title = in.readString();
        this.date_added = in.readLong();
        this.date_modified = in.readLong();
        this.datetaken = in.readLong();
        this.mime_type = in.readString();
        this.is_pending = in.readInt();
        this.date_expires = in.readLong();
        this.owner_package_name = in.readString();
        this.volume_name = in.readString();
        this.relative_path = in.readString();
        this.bucket_id = in.readInt();
        this.bucket_display_name = in.readString();
        this.document_id = in.readString();
        this.instance_id = in.readString();
        this.original_document_id = in.readString();
        this.duration = in.readLong();
        this.orientation = in.readInt();
    }

    /**
     * Builds a plain MediaColumns. Subclasses declare their own CREATOR so that their extra values
     * are read too.
     */
    public static final Parcelable.Creator<MediaColumns> CREATOR = new Parcelable.Creator<MediaColumns>() {
        @Override
        public MediaColumns createFromParcel(Parcel source) {
            return new MediaColumns(source);
        }

        @Override
        public MediaColumns[] newArray(int size) {
            return new MediaColumns[size];
        }
    };
}
