/*
 * Holds an immutable snapshot of a file-like item (Uri, name, modification time, length, MIME type
 * and directory and file flags) that travels as a Parcelable. Instances come from UriFileBuilder,
 * whose constructors prefill fields from a java.io.File, a MediaColumns row or a DocumentFile, or
 * from a Parcel. The static is*Uri helpers classify a Uri by scheme, authority and path, and the
 * instance versions apply them to the stored Uri.
 */
package com.elnoren.files;

import app.file.MediaTypes;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.DocumentsContract;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.LiveData;

import java.io.File;
import java.util.List;

class UriFile implements Parcelable {


    /**
     * Returns UriFile results wrapped in LiveData, for a single Uri or for a list.
     */
    public interface UriFileLoader {


        LiveData<UriFile> loadFile(@NonNull Context context, @NonNull Uri uri);


        LiveData<List<UriFile>> loadFiles(@NonNull Context context, @NonNull List<Uri> uris);
    }


    /**
     * Creates UriFile values from each source the builder supports, or from a raw Uri through a
     * Context. Only fromUri is declared nullable, so its callers must check the result.
     */
    public interface UriFileFactory {


        @NonNull UriFile fromFile(@NonNull File file);


        @NonNull UriFile fromDocument(@NonNull DocumentFile doc);


        @NonNull UriFile fromMediaColumns(@NonNull MediaColumns mediaColumns);


        @Nullable UriFile fromUri(@NonNull Context context, @NonNull Uri uri);


        @NonNull UriFileLoader loader();
    }

    /**
     * Mutable staging object whose setters return this for chaining. build() copies the current
     * values, so the builder can change or be reused without touching instances already built.
     */
    public static class UriFileBuilder {
        public Uri uri;
        public String name;
        public long lastModified;
        public long length;
        public String mimeType;
        public boolean directory;
        public boolean file;

        /**
         * Leaves uri, name and mimeType null, both flags false and the numbers zero until setters
         * fill them.
         */
        public UriFileBuilder() {
        }

        public UriFileBuilder(@NonNull File file) {
            this.uri = Uri.fromFile(file);
            this.name = file.getName();
            this.lastModified = file.lastModified();
            this.length = file.length();
            // The MIME type comes from the file's extension, not from its contents.
            this.mimeType = MediaTypes.getMimeType(FileExtensions.getFileExtension(file));
            this.directory = file.isDirectory();
            this.file = file.isFile();
        }

        public UriFileBuilder(@NonNull MediaColumns mediaColumns) {
            this.uri = mediaColumns.getUri();
            this.name = mediaColumns.getDisplay_name();
            this.lastModified = mediaColumns.getDate_modified();
            this.length = mediaColumns.getSize();
            // The row's own MIME type wins. Only when it is null is a type looked up, and that
            // lookup receives the whole display name rather than an extracted extension.
            this.mimeType = mediaColumns.getMime_type() != null ? mediaColumns.getMime_type() : MediaTypes.getMimeType(mediaColumns.getDisplay_name());
            // Media rows always become plain files, never directories. lastModified is copied from
            // getDate_modified without unit conversion.
            this.directory = false;
            this.file = true;
        }

        public UriFileBuilder(@NonNull DocumentFile doc) {
            this.uri = doc.getUri();
            this.name = doc.getName();
            this.lastModified = doc.lastModified();
            this.length = doc.length();
            this.mimeType = MediaTypes.getMimeType(FileExtensions.getExtension(doc.getName()));
            this.directory = doc.isDirectory();
            this.file = doc.isFile();
        }

        public UriFile build() {
            return new UriFile(this);
        }

        public UriFileBuilder setDirectory(boolean directory) {
            this.directory = directory;
            return this;
        }

        public UriFileBuilder setFile(boolean file) {
            this.file = file;
            return this;
        }

        public UriFileBuilder setLastModified(long lastModified) {
            this.lastModified = lastModified;
            return this;
        }

        public UriFileBuilder setLength(long length) {
            this.length = length;
            return this;
        }

        public UriFileBuilder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public UriFileBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public UriFileBuilder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }
    }

    private final boolean isDirectory;
    private final boolean isFile;
    private final String mimeType;
    private final String name;
    private final long lastModified;
    private final long length;
    private final Uri uri;

    /**
     * Copies the builder's fields without validation, so nulls set on the builder reach the
     * getters.
     */
    private UriFile(UriFileBuilder builder) {
        this.uri = builder.uri;
        this.name = builder.name;
        this.lastModified = builder.lastModified;
        this.length = builder.length;
        this.mimeType = builder.mimeType;
        this.isDirectory = builder.directory;
        this.isFile = builder.file;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to either method
     * must be mirrored in the other.
     */
    public UriFile(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        name = in.readString();
        lastModified = in.readLong();
        length = in.readLong();
        mimeType = in.readString();
        isDirectory = in.readByte() != 0;
        isFile = in.readByte() != 0;
    }

    /**
     * Parcel uses this CREATOR to rebuild single instances and arrays.
     */
    public static final Creator<UriFile> CREATOR = new Creator<UriFile>() {
        @Override
        public UriFile createFromParcel(Parcel in) {
            return new UriFile(in);
        }

        @Override
        public UriFile[] newArray(int size) {
            return new UriFile[size];
        }
    };

    public static UriFileFactory factory() {
        return new MediaUriFileFactory();
    }

    /**
     * Marked for API 24 (N) and up; the instance method carries the same annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static boolean isDocumentTreeUri(@NonNull Uri uri) {
        return DocumentsContract.isTreeUri(uri);
    }

    public static boolean isDocumentUri(@NonNull Context context, @NonNull Uri uri) {
        return DocumentsContract.isDocumentUri(context, uri);
    }

    public static boolean isFileUri(@NonNull Uri uri) {
        // Only the scheme is checked. A null Uri yields false here, in isResourceUri and in every
        // helper built on isMediaUri.
        return uri != null && "file".equals(uri.getScheme());
    }

    public static boolean isMediaAudioUri(@NonNull Uri uri) {
        return isMediaUri(uri) && uri.toString().indexOf("/audio/media/") > 0;
    }

    public static boolean isMediaFileUri(@NonNull Uri uri) {
        return isMediaUri(uri) && uri.toString().indexOf("/file/") > 0;
    }

    public static boolean isMediaImageUri(@NonNull Uri uri) {
        return isMediaUri(uri) && uri.toString().indexOf("/images/media/") > 0;
    }

    public static boolean isMediaUri(@NonNull Uri uri) {
        // Requires the content scheme and the exact authority "media". The audio, video, image and
        // file checks add their path test on top of this.
        return uri != null && "content".equals(uri.getScheme()) && "media".equals(uri.getAuthority());
    }

    public static boolean isMediaVideoUri(@NonNull Uri uri) {
        return isMediaUri(uri) && uri.toString().indexOf("/video/media/") > 0;
    }

    public static boolean isResourceUri(@NonNull Uri uri) {
        return uri != null && "android.resource".equals(uri.getScheme());
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getName() {
        return name;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public boolean isDocumentTreeUri() {
        return isDocumentTreeUri(uri);
    }

    public boolean isDocumentUri(@NonNull Context context) {
        return isDocumentUri(context, uri);
    }

    public boolean isFile() {
        return isFile;
    }

    public boolean isFileUri() {
        return isFileUri(uri);
    }

    public boolean isMediaAudioUri() {
        return isMediaAudioUri(uri);
    }

    public boolean isMediaFileUri() {
        return isMediaFileUri(uri);
    }

    public boolean isMediaImageUri() {
        return isMediaImageUri(uri);
    }

    public boolean isMediaUri() {
        return isMediaUri(uri);
    }

    public boolean isMediaVideoUri() {
        return isMediaVideoUri(uri);
    }

    public boolean isResourceUri() {
        return isResourceUri(uri);
    }

    public long lastModified() {
        return lastModified;
    }

    public long length() {
        return length;
    }


    /**
     * The flags are written as single bytes, 1 or 0, which the Parcel constructor turns back into
     * booleans with != 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeString(name);
        dest.writeLong(lastModified);
        dest.writeLong(length);
        dest.writeString(mimeType);
        dest.writeByte((byte) (isDirectory ? 1 : 0));
        dest.writeByte((byte) (isFile ? 1 : 0));
    }
}
