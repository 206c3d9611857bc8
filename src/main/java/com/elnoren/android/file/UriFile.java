/*
 * Immutable snapshot of a file's URI, name, timestamp, size, MIME type and kind. The Builder fills
 * it from a java.io.File, a DocumentFile, a MediaColumns row or by hand. Values are read once at
 * build time and do not follow later changes to the file. Static helpers classify a Uri by scheme
 * and authority; DefaultUriFileFactory uses them to choose a Builder constructor, and instances
 * travel between components as Parcelables.
 */
package com.elnoren.android.file;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.LiveData;

import com.elnoren.android.provider.columns.MediaColumns;

import app.file.FileExtensionUtils;
import app.file.MediaTypes;

import java.io.File;
import java.util.List;

public class UriFile implements Parcelable {
    private final Uri uri;
    private final String name;
    private final long lastModified;
    private final long length;
    private final String mimeType;
    private final boolean isDirectory;
    private final boolean isFile;

    /**
     * Copies the builder's fields, so changing the builder after build() does not affect this
     * instance.
     */
    private UriFile(Builder builder) {
        this.uri = builder.uri;
        this.name = builder.name;
        this.lastModified = builder.lastModified;
        this.length = builder.length;
        this.mimeType = builder.mimeType;
        this.isDirectory = builder.isDirectory;
        this.isFile = builder.isFile;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side would
     * misread every later field. Booleans come back from single bytes, where any non-zero value
     * means true.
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

    /**
     * Creates a new DefaultUriFileFactory on each call.
     */
    public static UriFileFactory factory() {
        return new DefaultUriFileFactory();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeString(name);
        dest.writeLong(lastModified);
        dest.writeLong(length);
        dest.writeString(mimeType);
        // Each boolean takes one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (isDirectory ? 1 : 0));
        dest.writeByte((byte) (isFile ? 1 : 0));
    }

    public boolean isMediaUri() {
        return isMediaUri(uri);
    }

    public boolean isMediaImageUri() {
        return isMediaImageUri(uri);
    }

    public boolean isMediaAudioUri() {
        return isMediaAudioUri(uri);
    }

    public boolean isMediaVideoUri() {
        return isMediaVideoUri(uri);
    }

    public boolean isMediaFileUri() {
        return isMediaFileUri(uri);
    }

    public boolean isDocumentUri(@NonNull Context context) {
        return isDocumentUri(context, uri);
    }

    /**
     * Requires API 24 because DocumentsContract.isTreeUri is only available from that level.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public boolean isDocumentTreeUri() {
        return isDocumentTreeUri(uri);
    }

    public boolean isFileUri() {
        return isFileUri(uri);
    }

    public boolean isResourceUri() {
        return isResourceUri(uri);
    }

    /**
     * Only as fresh as when the builder read its source; a File that did not exist at that moment
     * gives 0 here and in length.
     */
    public long lastModified() {
        return lastModified;
    }

    public long length() {
        return length;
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

    public boolean isFile() {
        return isFile;
    }

    public static boolean isResourceUri(@NonNull Uri uri) {
        return uri != null && ContentResolver.SCHEME_ANDROID_RESOURCE.equals(uri.getScheme());
    }

    public static boolean isFileUri(@NonNull Uri uri) {
        return uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme());
    }

    /**
     * Needs the content scheme and the MediaStore authority; the path is not checked here.
     */
    public static boolean isMediaUri(@NonNull Uri uri) {
        return uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && MediaStore.AUTHORITY.equals(uri.getAuthority());
    }

    public static boolean isMediaImageUri(@NonNull Uri uri) {
        return isMediaUri(uri) && uri.toString().indexOf("/images/media/") > 0;
    }

    public static boolean isMediaAudioUri(@NonNull Uri uri) {
        return isMediaUri(uri) && uri.toString().indexOf("/audio/media/") > 0;
    }

    public static boolean isMediaVideoUri(@NonNull Uri uri) {
        return isMediaUri(uri) && uri.toString().indexOf("/video/media/") > 0;
    }

    public static boolean isMediaFileUri(@NonNull Uri uri) {
        return isMediaUri(uri) && uri.toString().indexOf("/file/") > 0;
    }

    public static boolean isDocumentUri(@NonNull Context context, @NonNull Uri uri) {
        return DocumentsContract.isDocumentUri(context, uri);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public static boolean isDocumentTreeUri(@NonNull Uri uri) {
        return DocumentsContract.isTreeUri(uri);
    }

    /**
     * Mutable holder with public fields; the no-argument constructor leaves nulls, zeros and
     * false, and any value never set reaches the UriFile that way.
     */
    public static class Builder {

        public Uri uri;
        public String name;
        public long lastModified;
        public long length;
        public String mimeType;
        public boolean isDirectory;
        public boolean isFile;

        public Builder() {
        }

        /**
         * The MIME type is guessed from the name's extension rather than asked of the provider;
         * DocumentFile reports 0 for length and lastModified when they are unknown.
         */
        public Builder(@NonNull DocumentFile documentFile) {
            this.uri = documentFile.getUri();
            this.name = documentFile.getName();
            this.lastModified = documentFile.lastModified();
            this.length = documentFile.length();
            this.mimeType = MediaTypes.getMimeType(FileExtensionUtils.getExtension(documentFile.getName()));
            this.isDirectory = documentFile.isDirectory();
            this.isFile = documentFile.isFile();
        }

        /**
         * Always marked as a file, never a directory; when the MIME column is null, the type is
         * looked up from the display name instead.
         */
        public Builder(@NonNull MediaColumns mediaColumns) {
            this.uri = mediaColumns.getUri();
            this.name = mediaColumns.getDisplay_name();
            this.lastModified = mediaColumns.getDate_modified();
            this.length = mediaColumns.getSize();
            this.mimeType = mediaColumns.getMime_type() != null ? mediaColumns.getMime_type() : MediaTypes.getMimeType(mediaColumns.getDisplay_name());
            this.isDirectory = false;
            this.isFile = true;
        }

        public Builder(@NonNull File file) {
            this.uri = Uri.fromFile(file);
            this.name = file.getName();
            this.lastModified = file.lastModified();
            this.length = file.length();
            this.mimeType = MediaTypes.getMimeType(FileExtensionUtils.getExtension(file));
            this.isDirectory = file.isDirectory();
            this.isFile = file.isFile();
        }

        /**
         * Each setter returns the builder so calls can be chained before build().
         */
        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setLastModified(long lastModified) {
            this.lastModified = lastModified;
            return this;
        }

        public Builder setLength(long length) {
            this.length = length;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Builder setDirectory(boolean directory) {
            isDirectory = directory;
            return this;
        }

        public Builder setFile(boolean file) {
            isFile = file;
            return this;
        }

        public UriFile build() {
            return new UriFile(this);
        }

    }

    /**
     * Routes for making UriFiles; fromUri is the only nullable one because it can meet URIs it
     * cannot classify.
     */
    public interface UriFileFactory {
        @NonNull
        UriFile fromMediaColumns(@NonNull MediaColumns mediaColumns);

        @NonNull
        UriFile fromFile(@NonNull File file);

        @NonNull
        UriFile fromDocumentFile(@NonNull DocumentFile documentFile);

        @Nullable
        UriFile fromUri(@NonNull Context context, @NonNull Uri uri);

        @NonNull
        UriFileLoader getLoader();
    }

    /**
     * Both methods return LiveData that receives its value later, not the loaded result itself.
     */
    public interface UriFileLoader {

        LiveData<UriFile> loadFile(@NonNull Context context, @NonNull Uri uri);

        LiveData<List<UriFile>> loadFiles(@NonNull Context context, @NonNull List<Uri> uriList);

    }
}
