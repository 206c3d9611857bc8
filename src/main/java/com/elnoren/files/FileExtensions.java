/*
 * Classifies files by extension: getExtension takes the text after the last dot, and each isX
 * method compares it case-insensitively with one static list. The lists overlap, so one extension
 * can match several categories; for example "docx" passes both isDocument and isWord, and "pdz"
 * passes both isEbook and isPdz.
 */
package com.elnoren.files;

import androidx.annotation.Nullable;

import java.io.File;

public class FileExtensions {
    public static final String[] docExtensions = {"doc", "docx"};
    public static final String[] xlsExtensions = {"xls", "xlsx"};
    public static final String[] pptExtensions = {"ppt", "pptx"};
    public static final String[] wpsExtensions = {"wps"};
    /**
     * isDocument reads only this list, not the Word, Excel, PowerPoint or wps lists, so an
     * extension added only to docExtensions is not treated as a document.
     */
    public static final String[] documentExtensions = {"pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "wps", "txt"};
    public static final String[] imageExtensions = {"jpg", "jpeg", "png", "gif", "bmp", "svg", "webp", "psd"};
    public static final String[] videoExtensions = {"mp4", "m3u8", "m4v", "3gp", "mov", "avi", "mkv", "rm", "rmvb", "wmv", "asf"};
    public static final String[] audioExtensions = {"mp3", "m4a", "ogg", "wav", "wma", "aac", "amr", "flac", "ape"};

    public static final String[] archiveExtensions = {"zip", "rar"};
    public static final String[] apkExtensions = {"apk"};
    public static final String[] ebookExtensions = {"epub", "pdz", "pdzx", "pdg"};
    /**
     * Every entry here is also in ebookExtensions, so whatever isPdz accepts, isEbook accepts as
     * well.
     */
    public static final String[] pdzExtensions = {"pdz", "pdzx", "pdg"};

    /**
     * Returns false when either argument is null or nothing matches; the comparison ignores case,
     * so "JPG" matches "jpg".
     */
    public static boolean matchesExtension(@Nullable String fileExt, @Nullable String[] extensions) {
        if (fileExt == null || extensions == null) {
            return false;
        }
        for (String ext : extensions) {
            if (ext.equalsIgnoreCase(fileExt)) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    public static String getFileExtension(@Nullable File file) {
        // Only the last name segment is used, so dots in directory names never affect the result.
        return file != null ? getExtension(file.getName()) : null;
    }

    @Nullable
    public static String getExtension(@Nullable String fileName) {
        if (fileName != null) {
            // Splits at the last dot, so "a.tar.gz" yields "gz" and ".bashrc" yields "bashrc".
            int i = fileName.lastIndexOf('.');
            // The second test rejects a trailing dot, so "name." gives null rather than an empty
            // extension, and a name with no dot also gives null.
            if (i != -1 && (i + 1) != fileName.length()) {
                return fileName.substring(i + 1);
            }
        }
        return null;
    }

    public static boolean isApk(@Nullable String extension) {
        return matchesExtension(extension, apkExtensions);
    }

    public static boolean isAudio(@Nullable String extension) {
        return matchesExtension(extension, audioExtensions);
    }

    public static boolean isEbook(@Nullable String extension) {
        return matchesExtension(extension, ebookExtensions);
    }

    public static boolean isPdz(@Nullable String extension) {
        return matchesExtension(extension, pdzExtensions);
    }

    public static boolean isDocument(@Nullable String extension) {
        return matchesExtension(extension, documentExtensions);
    }

    public static boolean isImage(@Nullable String extension) {
        return matchesExtension(extension, imageExtensions);
    }

    /**
     * Only the Word, Excel and PowerPoint lists count here, so "wps" is not office even though
     * isDocument accepts it.
     */
    public static boolean isOffice(@Nullable String extension) {
        return isWord(extension) || isExcel(extension) || isPowerPoint(extension);
    }

    public static boolean isWord(@Nullable String extension) {
        return matchesExtension(extension, docExtensions);
    }

    public static boolean isPowerPoint(@Nullable String extension) {
        return matchesExtension(extension, pptExtensions);
    }

    public static boolean isExcel(@Nullable String extension) {
        return matchesExtension(extension, xlsExtensions);
    }

    public static boolean isWps(@Nullable String extension) {
        return matchesExtension(extension, wpsExtensions);
    }

    public static boolean isVideo(@Nullable String extension) {
        return matchesExtension(extension, videoExtensions);
    }

    public static boolean isArchive(@Nullable String extension) {
        return matchesExtension(extension, archiveExtensions);
    }
}
