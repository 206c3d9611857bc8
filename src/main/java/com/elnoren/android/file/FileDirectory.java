/*
 * Names a directory that is created, with any missing parents, whenever its File is requested and
 * not yet present; it also builds child directories from it.
 */
package com.elnoren.android.file;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.Serializable;

public class FileDirectory implements Serializable {
    private File directory;

    public FileDirectory(@NonNull File directory) {
        this.directory = directory;
    }

    /**
     * Calls parent.getDirectory(), so making a child creates the parent on disk at once; the child
     * itself is made only when its own getDirectory runs.
     */
    public FileDirectory(@NonNull FileDirectory parent, @NonNull String name) {
        this.directory = new File(parent.getDirectory(), name);
    }

    @NonNull
    public FileDirectory createDirectory(@NonNull String name) {
        return new FileDirectory(this, name);
    }

    @NonNull
    public File getDirectory() {
        if (!directory.exists()) directory.mkdirs();
        return directory;
    }
}
