/*
 * Holds the column values of one media store row, together with the content Uri it was created
 * for, and supplies two arrays of column names to query with. Both arrays are sized by the running
 * SDK level and filled in static blocks. The first eight entries are shared by every release, and
 * more columns are appended from Android Q on. The fields are filled through setters and moved
 * between components as a Parcelable. writeToParcel and the Parcel constructor must keep the same
 * field order, because that order is the only thing that defines the parcel layout.
 */
package com.elnoren.files;

import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

class MediaColumns implements Parcelable {
    /**
     * On Q and above the length is 21: the 8 columns every release has plus 13 Q-only ones. Below
     * Q it is 8. The size expression and the static block below must change together: a slot left
     * unassigned stays null, and an index past the length throws ArrayIndexOutOfBoundsException
     * while the class is loading.
     */
    public static final String[] PROJECTION = new String[Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? 21 : 8];

    static {
        // Entries 0 to 7 are the same columns, in the same order, as in SIMPLE_PROJECTION.
        PROJECTION[0] = MediaStore.MediaColumns._ID;
        PROJECTION[1] = MediaStore.MediaColumns.DATA;
        PROJECTION[2] = MediaStore.MediaColumns.SIZE;
        PROJECTION[3] = MediaStore.MediaColumns.DISPLAY_NAME;
        PROJECTION[4] = MediaStore.MediaColumns.TITLE;
        PROJECTION[5] = MediaStore.MediaColumns.DATE_ADDED;
        PROJECTION[6] = MediaStore.MediaColumns.DATE_MODIFIED;
        PROJECTION[7] = MediaStore.MediaColumns.MIME_TYPE;
        // This uses the same test as the size expression. Below Q the array has only 8 slots, so
        // writing index 8 there would fail the class initialisation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PROJECTION[8] = MediaStore.MediaColumns.DATE_TAKEN;
            PROJECTION[9] = MediaStore.MediaColumns.IS_PENDING;
            PROJECTION[10] = MediaStore.MediaColumns.DATE_EXPIRES;
            PROJECTION[11] = MediaStore.MediaColumns.OWNER_PACKAGE_NAME;
            PROJECTION[12] = MediaStore.MediaColumns.VOLUME_NAME;
            PROJECTION[13] = MediaStore.MediaColumns.RELATIVE_PATH;
            PROJECTION[14] = MediaStore.MediaColumns.BUCKET_ID;
            PROJECTION[15] = MediaStore.MediaColumns.BUCKET_DISPLAY_NAME;
            PROJECTION[16] = MediaStore.MediaColumns.DOCUMENT_ID;
            PROJECTION[17] = MediaStore.MediaColumns.INSTANCE_ID;
            PROJECTION[18] = MediaStore.MediaColumns.ORIGINAL_DOCUMENT_ID;
            PROJECTION[19] = MediaStore.MediaColumns.DURATION;
            PROJECTION[20] = MediaStore.MediaColumns.ORIENTATION;
        }
    }

    /**
     * The short variant is 8 + 7 = 15 entries on Q and above. It leaves out IS_PENDING,
     * DATE_EXPIRES, VOLUME_NAME, BUCKET_ID, BUCKET_DISPLAY_NAME and INSTANCE_ID from the 21-column
     * list.
     */
    public static final String[] SIMPLE_PROJECTION = new String[Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? 15 : 8];

    static {
        SIMPLE_PROJECTION[0] = MediaStore.MediaColumns._ID;
        SIMPLE_PROJECTION[1] = MediaStore.MediaColumns.DATA;
        SIMPLE_PROJECTION[2] = MediaStore.MediaColumns.SIZE;
        SIMPLE_PROJECTION[3] = MediaStore.MediaColumns.DISPLAY_NAME;
        SIMPLE_PROJECTION[4] = MediaStore.MediaColumns.TITLE;
        SIMPLE_PROJECTION[5] = MediaStore.MediaColumns.DATE_ADDED;
        SIMPLE_PROJECTION[6] = MediaStore.MediaColumns.DATE_MODIFIED;
        SIMPLE_PROJECTION[7] = MediaStore.MediaColumns.MIME_TYPE;
        // This is the same guard as the size expression above. Without it, indices 8 to 14 would
        // overflow the 8-slot array used on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            SIMPLE_PROJECTION[8] = MediaStore.MediaColumns.DATE_TAKEN;
            SIMPLE_PROJECTION[9] = MediaStore.MediaColumns.OWNER_PACKAGE_NAME;
            SIMPLE_PROJECTION[10] = MediaStore.MediaColumns.RELATIVE_PATH;
            SIMPLE_PROJECTION[11] = MediaStore.MediaColumns.DOCUMENT_ID;
            SIMPLE_PROJECTION[12] = MediaStore.MediaColumns.ORIGINAL_DOCUMENT_ID;
            SIMPLE_PROJECTION[13] = MediaStore.MediaColumns.DURATION;
            SIMPLE_PROJECTION[14] = MediaStore.MediaColumns.ORIENTATION;
        }
    }

    /**
     * This is set only by the two constructors, since no setter exists. It is written first in the
     * parcel.
     */
    private Uri uri;
    private long _id;
    /**
     * Holds the DATA column value, which the platform itself has deprecated in MediaStore.
     */
    @Deprecated
    private String data;
    private long size;
    private String display_name;
    private String title;
    private long date_added;
    private long date_modified;

    /**
     * DATE_TAKEN is requested only on Q and above in both projections. On older releases this
     * stays 0 unless a caller sets it.
     */
    private long datetaken;

    private String mime_type;

    /**
     * 此媒体项目的拥有者的包名
     */
    private String owner_package_name;
    /**
     * 此媒体项目所在的挂载卷的名字。
     */
    private String volume_name;
    private String relative_path;
    /**
     * This is stored as an int and parcelled with writeInt, so its type must match on both sides.
     */
    private int bucket_id;
    private String bucket_display_name;
    private String document_id;
    private String instance_id;
    private String original_document_id;
    private long duration;
    private int orientation;

    /**
     * DATE_EXPIRES and IS_PENDING appear only in PROJECTION, not in SIMPLE_PROJECTION. A row read
     * with the short list leaves both at 0.
     */
    private long date_expires;
    private int is_pending;

    /**
     * Only the Uri is set here. Every other field keeps its Java default (0 or null) until a
     * setter assigns it.
     */
    public MediaColumns(Uri contentUri) {
        uri = contentUri;
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    public int describeContents() {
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
        // Lists every field, including null Strings, which string concatenation prints as "null".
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

    /**
     * The write order here is the parcel layout. A field added or moved must be placed at the same
     * position in the Parcel constructor, or every later field is read from the wrong bytes.
     * writeString and readString carry null Strings through the parcel unchanged.
     */
    public void writeToParcel(Parcel out, int flags) {
        // writeParcelable stores the class name with the value, so a null uri also round-trips as
        // null.
        out.writeParcelable(uri, flags);
        out.writeLong(_id);
        out.writeString(data);
        out.writeLong(size);
        out.writeString(display_name);
        out.writeString(title);
        out.writeLong(date_added);
        out.writeLong(date_modified);
        out.writeLong(datetaken);
        out.writeString(mime_type);
        out.writeInt(is_pending);
        out.writeLong(date_expires);
        out.writeString(owner_package_name);
        out.writeString(volume_name);
        out.writeString(relative_path);
        out.writeInt(bucket_id);
        out.writeString(bucket_display_name);
        out.writeString(document_id);
        out.writeString(instance_id);
        out.writeString(original_document_id);
        out.writeLong(duration);
        out.writeInt(orientation);
    }

    /**
     * The Parcelable contract requires a static field named exactly CREATOR, which is looked up by
     * that name when unparcelling.
     */
    public static final Creator<MediaColumns> CREATOR = new Creator<MediaColumns>() {

        public MediaColumns createFromParcel(Parcel in) {
            // Rebuilding goes through the Parcel constructor, which reads the fields back in write
            // order.
            return new MediaColumns(in);
        }

        public MediaColumns[] newArray(int size) {
            return new MediaColumns[size];
        }
    };

    /**
     * This reads the fields in exactly the order writeToParcel wrote them: Uri, _id, data, size,
     * and so on down to orientation.
     */
    public MediaColumns(Parcel in) {
        // Uri's class loader is passed so the class name stored by writeParcelable can be
        // resolved.
        uri = in.readParcelable(Uri.class.getClassLoader());
        _id = in.readLong();
        data = in.readString();
        size = in.readLong();
        display_name = in.readString();
        title = in.readString();
        date_added = in.readLong();
        date_modified = in.readLong();
        datetaken = in.readLong();
        mime_type = in.readString();
        is_pending = in.readInt();
        date_expires = in.readLong();
        owner_package_name = in.readString();
        volume_name = in.readString();
        relative_path = in.readString();
        bucket_id = in.readInt();
        bucket_display_name = in.readString();
        document_id = in.readString();
        instance_id = in.readString();
        original_document_id = in.readString();
        duration = in.readLong();
        orientation = in.readInt();
    }
}
