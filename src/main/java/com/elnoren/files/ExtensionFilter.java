/*
 * Filters UriFile entries by name extension, case-insensitively, and always lets directories
 * through. A non-empty allow list admits only its extensions; otherwise a non-empty deny list
 * rejects its extensions; if both lists are empty every file passes.
 */
package com.elnoren.files;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class ExtensionFilter implements UriFileFilter {

    public List<String> allowedExtensions;
    public List<String> deniedExtensions;

    public ExtensionFilter(List<String> allowedExtensions, List<String> deniedExtensions) {
        // Null becomes an empty list, so accept needs no null checks. A non-null list is kept by
        // reference, so later edits to the caller's list change filtering.
        this.allowedExtensions = allowedExtensions == null ? new ArrayList<>() : allowedExtensions;
        this.deniedExtensions = deniedExtensions == null ? new ArrayList<>() : deniedExtensions;
    }

    @Override
    public boolean accept(@Nullable UriFile file) {
        if (file.isDirectory()) return true;

        String extension = FileExtensions.getExtension(file.getName());

        if (!allowedExtensions.isEmpty()) {
            for (String ext : allowedExtensions) {
                if (ext.equalsIgnoreCase(extension)) return true;
            }
            return false;

        } else if (!deniedExtensions.isEmpty()) {
            boolean result = false;
            for (String ext : deniedExtensions) {
                if (ext.equalsIgnoreCase(extension)) {
                    result = true;
                    break;
                }
            }
            return !result;

        } else {
            return true;
        }
    }
}
