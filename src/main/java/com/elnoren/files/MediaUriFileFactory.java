/*
 * Turns a Uri into a UriFile according to its kind. A file Uri wraps a File, a document Uri goes
 * through DocumentFile as a tree or a single document, and a media Uri is read from MediaStore
 * with the simple projection. Any other Uri, or a lookup that finds nothing, gives null. The
 * instance methods build through the same UriFileBuilder, and loader returns an
 * AsyncUriFileResolver, which calls resolveUri on a background thread.
 */
package com.elnoren.files;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;

public class MediaUriFileFactory implements UriFile.UriFileFactory {
    @Nullable
    public static UriFile resolveUri(@NonNull Context context, @NonNull Uri uri) {
        if (UriFile.isFileUri(uri)) {
            return new UriFile.UriFileBuilder(new File(uri.getPath()))
                    .build();
        }
        if (DocumentFile.isDocumentUri(context, uri)) {
            // DocumentsContract.isTreeUri is called only from API 24 (N), where it exists; on
            // older versions every document Uri is opened as a single document.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && DocumentsContract.isTreeUri(uri)) {
                DocumentFile file = DocumentFile.fromTreeUri(context, uri);
                if (file != null) {
                    return new UriFile.UriFileBuilder(file).build();
                }
            } else {
                if (DocumentFile.isDocumentUri(context, uri)) {
                    DocumentFile file = DocumentFile.fromSingleUri(context, uri);
                    if (file != null) {
                        return new UriFile.UriFileBuilder(file).build();
                    }
                }
            }
        } else if (UriFile.isMediaUri(uri)) {
            MediaColumns file = MediaStoreQueries
                    .fromUri(context,
                            uri,
                            MediaColumns.SIMPLE_PROJECTION);
            if (file != null) {
                return new UriFile.UriFileBuilder(file).build();
            }
        }
        return null;
    }

    @Nullable
    @Override
    public UriFile fromUri(@NonNull Context context, @NonNull Uri uri) {
        return resolveUri(context, uri);
    }

    @NonNull
    @Override
    public UriFile fromFile(@NonNull File file) {
        return new UriFile.UriFileBuilder(file)
                .build();
    }

    @NonNull
    @Override
    public UriFile fromDocument(@NonNull DocumentFile file) {
        return new UriFile.UriFileBuilder(file)
                .build();
    }

    @NonNull
    @Override
    public UriFile.UriFileLoader loader() {
        return new AsyncUriFileResolver();
    }

    @NonNull
    @Override
    public UriFile fromMediaColumns(@NonNull MediaColumns file) {
        return new UriFile.UriFileBuilder(file)
                .build();
    }
}
