/*
 * Classifies file extensions into media and document categories by case-insensitive lookup in
 * fixed string arrays, and pulls the extension out of a file name or path. getExtension produces
 * the text after the last dot, and the is* predicates feed that into matchesExtension against one
 * category array. isOffice combines three categories. The arrays are public and mutable, so any
 * caller that changes an element changes every later check.
 */
package app.file;

import androidx.annotation.Nullable;

import java.io.File;

public class FileExtensionUtils {
    /**
     * Every element must be non-null, because matchesExtension calls equalsIgnoreCase on each
     * element, not on the input.
     */
    public static final String[] DOCUMENT_EXTENSIONS = new String[]{FileExtensions.DOC_EXTENSION, ""};
    public static final String[] SPREADSHEET_EXTENSIONS = new String[]{"", ""};
    public static final String[] PRESENTATION_EXTENSIONS = new String[]{"", ""};
    public static final String[] TEXT_EXTENSIONS = new String[]{""};
    public static final String[] MISC_MEDIA_EXTENSIONS = new String[]{"", "", "", "", "", "", "", "", ""};
    public static final String[] IMAGE_EXTENSIONS = new String[]{FileExtensions.JPG_EXTENSION, FileExtensions.JPEG_EXTENSION, FileExtensions.PNG_EXTENSION, FileExtensions.GIF_EXTENSION, FileExtensions.BMP_EXTENSION, FileExtensions.SVG_EXTENSION, "", ""};
    public static final String[] VIDEO_EXTENSIONS = new String[]{"", "", "", "", "", "", "", "", "", "", ""};
    public static final String[] AUDIO_EXTENSIONS = new String[]{"", "", "", "", "", "", "", "", ""};
    public static final String[] ARCHIVE_EXTENSIONS = new String[]{FileExtensions.ZIP_EXTENSION, ""};
    public static final String[] APK_EXTENSIONS = new String[]{FileExtensions.APK_EXTENSION};
    public static final String[] EBOOK_EXTENSIONS = new String[]{"", "", "", ""};
    public static final String[] PDF_EXTENSIONS = new String[]{"", "", ""};

    /**
     * Returns false on a null extension or null array and otherwise scans linearly, stopping at
     * the first case-insensitive equal entry, so "JPG" and "jpg" match the same element.
     */
    public static boolean matchesExtension(@Nullable String fileExtension, @Nullable String[] targetFileExtensions) {
        if (fileExtension != null && targetFileExtensions != null) {
            for (String targetFileExtension : targetFileExtensions) {
                if (targetFileExtension.equalsIgnoreCase(fileExtension)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Nullable
    public static String getExtension(@Nullable File file) {
        // Only the last path segment is examined, so dots in parent directory names never count.
        return file != null ? getExtension(file.getName()) : null;
    }

    @Nullable
    public static String getExtension(@Nullable String path) {
        if (path != null) {
            int dotIndex = path.lastIndexOf('.');

            // Uses the last dot, so "a.tar.gz" gives "gz" and the dot is not included. A name with
            // no dot, or ending in a dot such as "name.", gives null.
            return dotIndex != -1 && dotIndex + 1 != path.length() ? path.substring(dotIndex + 1) : null;
        } else {

            return null;
        }
    }

    public static boolean isApk(@Nullable String fileExtension) {
        return matchesExtension(fileExtension, APK_EXTENSIONS);
    }

    public static boolean isAudio(@Nullable String fileExtension) {
        return matchesExtension(fileExtension, AUDIO_EXTENSIONS);
    }

    public static boolean isEbook(@Nullable String fileExtension) {
        return matchesExtension(fileExtension, EBOOK_EXTENSIONS);
    }

    public static boolean isPdf(@Nullable String fileExtension) {
        return matchesExtension(fileExtension, PDF_EXTENSIONS);
    }

    public static boolean isMiscMedia(@Nullable String fileExtension) {
        return matchesExtension(fileExtension, MISC_MEDIA_EXTENSIONS);
    }

    public static boolean isImage(@Nullable String fileExtension) {
        return matchesExtension(fileExtension, IMAGE_EXTENSIONS);
    }

    /**
     * True if any of the document, spreadsheet or presentation sets matches, checked in that order
     * with short-circuiting.
     */
    public static boolean isOffice(@Nullable String fileExtension) {
        return isDocument(fileExtension) || isSpreadsheet(fileExtension) || isPresentation(fileExtension);
    }

    public static boolean isDocument(@Nullable String fileExtension) {
        return matchesExtension(fileExtension, DOCUMENT_EXTENSIONS);
    }

    public static boolean isPresentation(@Nullable String fileExtension) {
        return matchesExtension(fileExtension, PRESENTATION_EXTENSIONS);
    }

    public static boolean isSpreadsheet(@Nullable String fileExtension) {
        return matchesExtension(fileExtension, SPREADSHEET_EXTENSIONS);
    }

    public static boolean isText(@Nullable String fileExtension) {
        return matchesExtension(fileExtension, TEXT_EXTENSIONS);
    }

    public static boolean isVideo(@Nullable String fileExtension) {
        return matchesExtension(fileExtension, VIDEO_EXTENSIONS);
    }

    public static boolean isArchive(@Nullable String fileExtension) {
        return matchesExtension(fileExtension, ARCHIVE_EXTENSIONS);
    }
}
