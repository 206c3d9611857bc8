/*
 * Filters media rows by the extension of their display name, compared case-insensitively. A
 * non-null allow list admits only its extensions; otherwise a non-null deny list rejects its
 * extensions; with both null every row passes.
 */
package com.elnoren.files;

import androidx.annotation.Nullable;

import java.util.Arrays;

public class DisplayNameFilter implements MediaColumnsFilter {

    public String[] allowedNames;
    public String[] deniedNames;

    public DisplayNameFilter(@Nullable String[] allowedNames,
                             @Nullable String[] deniedNames) {
        // Both arrays are copied, so later changes to the caller's arrays don't change filtering.
        this.allowedNames = allowedNames != null ? Arrays.copyOf(allowedNames, allowedNames.length) : null;
        this.deniedNames = deniedNames != null ? Arrays.copyOf(deniedNames, deniedNames.length) : null;
    }

    @Override
    public boolean accept(MediaColumns columns) {
        String extension = FileExtensions.getExtension(columns.getDisplay_name());

        // A non-null allow list decides alone, even when it is empty, and an empty one lets no row
        // pass.
        if (allowedNames != null) {
            for (String allow : this.allowedNames) {
                if (allow.equalsIgnoreCase(extension)) return true;
            }
            return false;

        } else if (deniedNames != null) {
            boolean result = false;
            for (String denied : this.deniedNames) {
                if (denied.equalsIgnoreCase(extension)) {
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
