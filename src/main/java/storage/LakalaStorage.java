package storage;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.file.AppDirectories;

import com.elnoren.android.file.FileDirectory;

public class LakalaStorage {

    public static final String DIR_NAME = "lakala";

    /**
     * Obtain root directory
     *
     * @param context {@link Context} context
     * @return {@link FileDirectory}
     */
    @NonNull
    public static FileDirectory getRootDirectory(@NonNull Context context) {
        // All storage for this module lives under the "lakala" subdirectory of the app's external
        // files area.
        return AppDirectories.getExternalFilesSubDirectory(context, DIR_NAME);
    }

    /**
     * Obtain chain directory by subdirectories
     *
     * @param context {@link Context} context
     * @param subDirectories {@link String} subdirectories
     * @return {@link FileDirectory}
     */
    @NonNull
    public static FileDirectory getNestedDirectory(@NonNull Context context, @Nullable String... subDirectories) {
        // With null or no names the root directory itself is returned.
        FileDirectory directory = getRootDirectory(context);
        if (subDirectories != null && subDirectories.length > 0) {
            for (String name : subDirectories) {
                // Each name nests inside the previous one, so ("a", "b") yields root/a/b.
                directory = directory.createDirectory(name);
            }
        }
        return directory;
    }

    public static final String BIND_DATE_KEY = "bind_date";

}
