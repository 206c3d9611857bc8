/*
 * Resolves app-private storage roots (internal cache, internal files, external cache, external
 * files) as FileDirectory objects and walks down from them to nested subdirectories. Each
 * sub-directory getter first passes createName to createDirectory on the root, then hands that
 * result and the optional extra segments to resolveSubDirectories, which calls createDirectory
 * once per segment in order. No state is held; every call builds new FileDirectory objects from
 * the Context.
 */
package app.file;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.android.file.FileDirectory;

public class AppDirectories {
    public static final String LOG_DIR = "log";
    public static final String TEMP_DIR = "temp";
    public static final String IMAGE_DIR = "image";
    public static final String VIDEO_DIR = "video";
    public static final String AUDIO_DIR = "audio";

    public static FileDirectory getCacheDirectory(@NonNull Context context) {
        return new FileDirectory(context.getCacheDir());
    }

    /**
     * createName is always applied first, so getCacheSubDirectory(ctx, IMAGE_DIR, "a") yields
     * cache/image/a.
     */
    public static FileDirectory getCacheSubDirectory(@NonNull Context context, @NonNull String createName, @Nullable String... paths) {
        return resolveSubDirectories(getCacheDirectory(context).createDirectory(createName), paths);
    }

    public static FileDirectory getFilesDirectory(@NonNull Context context) {
        return new FileDirectory(context.getFilesDir());
    }

    public static FileDirectory getFilesSubDirectory(@NonNull Context context, @NonNull String createName, @Nullable String... paths) {
        return resolveSubDirectories(getFilesDirectory(context).createDirectory(createName), paths);
    }

    /**
     * Each non-null segment is nested under the previous one, so ("x", null, "y") resolves
     * base/x/y and the null is skipped. A null varargs array, or one with only nulls, returns
     * fileDirectory itself.
     */
    public static FileDirectory resolveSubDirectories(@NonNull FileDirectory fileDirectory, @Nullable String... paths) {
        if (paths != null) {
            FileDirectory resolveFileDirectory = fileDirectory;
            for (String path : paths) {
                if (path != null) {
                    resolveFileDirectory = resolveFileDirectory.createDirectory(path);
                }
            }
            return resolveFileDirectory;
        }
        return fileDirectory;
    }

    /**
     * getExternalCacheDir can return null when shared storage is unavailable, and that null is
     * passed to FileDirectory as is.
     */
    public static FileDirectory getExternalCacheDirectory(@NonNull Context context) {
        return new FileDirectory(context.getExternalCacheDir());
    }

    public static FileDirectory getExternalCacheSubDirectory(@NonNull Context context, @NonNull String createName, @Nullable String... paths) {
        return resolveSubDirectories(getExternalCacheDirectory(context).createDirectory(createName), paths);
    }

    public static FileDirectory getExternalFilesDirectory(@NonNull Context context) {
        // The null type argument selects the root of the app's external files area rather than a
        // typed subfolder.
        return new FileDirectory(context.getExternalFilesDir(null));
    }

    public static FileDirectory getExternalFilesSubDirectory(@NonNull Context context, @NonNull String createName, @Nullable String... paths) {
        return resolveSubDirectories(getExternalFilesDirectory(context).createDirectory(createName), paths);
    }
}
