/*
 * Default UriFileFactory: it turns a File, DocumentFile or MediaColumns into a UriFile through the
 * matching Builder constructor. For a bare Uri it checks the scheme and provider to pick one of
 * those routes. Its loader runs the same static resolve method as a background job.
 */
package com.elnoren.android.file;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import com.elnoren.android.provider.columns.MediaColumns;

import java.io.File;

import app.media.MediaStoreUtils;

public class DefaultUriFileFactory implements UriFile.UriFileFactory {

    public DefaultUriFileFactory() {}

    @NonNull
    @Override
    public UriFile.UriFileLoader getLoader() {
        return new AsyncUriFileLoader();
    }

    @NonNull
    @Override
    public UriFile fromFile(@NonNull File file) {
        return new UriFile.Builder(file).build();
    }

    @NonNull
    @Override
    public UriFile fromDocumentFile(@NonNull DocumentFile documentFile) {
        return new UriFile.Builder(documentFile).build();
    }

    @NonNull
    @Override
    public UriFile fromMediaColumns(@NonNull MediaColumns mediaColumns) {
        return new UriFile.Builder(mediaColumns).build();
    }

    @Nullable
    @Override
    public UriFile fromUri(@NonNull Context context, @NonNull Uri uri) {
        return resolve(context, uri);
    }

    @Nullable
    public static UriFile resolve(@NonNull Context context, @NonNull Uri uri) {
        UriFile uriFile = null;
        if (UriFile.isFileUri(uri)) {
            uriFile = new UriFile.Builder(new File(uri.getPath())).build();
        } else if (DocumentFile.isDocumentUri(context, uri)
                || ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && DocumentsContract.isTreeUri(uri))) {
            // Tree URIs are recognised only on API 24 and later, where DocumentsContract.isTreeUri
            // exists; they go through fromTreeUri, and single documents go through fromSingleUri.
            DocumentFile documentFile = null;
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && DocumentsContract.isTreeUri(uri)) {
                documentFile = DocumentFile.fromTreeUri(context, uri);
                if (documentFile != null) uriFile = new UriFile.Builder(documentFile).build();
            } else if (DocumentFile.isDocumentUri(context, uri)) {
                documentFile = DocumentFile.fromSingleUri(context, uri);
                if (documentFile != null) uriFile = new UriFile.Builder(documentFile).build();
            }
        } else if (UriFile.isMediaUri(uri)) {
            // Only the SIMPLE_PROJECTION columns are queried; a null result leaves the return
            // value null.
            MediaColumns mediaColumns = MediaStoreUtils.queryMediaColumns(context, uri, MediaColumns.SIMPLE_PROJECTION);
            if (mediaColumns != null) uriFile = new UriFile.Builder(mediaColumns).build();
        }
        return uriFile;
    }

}
