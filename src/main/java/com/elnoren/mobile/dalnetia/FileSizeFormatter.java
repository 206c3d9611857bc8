package com.elnoren.mobile.dalnetia;

import android.webkit.MimeTypeMap;

import com.elnoren.mobile.util.FileSizeUtils;

import java.util.Locale;

/**
 * Sizes and types of cloud-disk files. A type is a MIME type, told from a file's extension; the
 * match methods give back the type they are asked about when it is of their kind, else null.
 */
public class FileSizeFormatter {

    public static final String[] APK_MIME_TYPES = {"application/vnd.android.package-archive"};

    private static final String[] DOCUMENT_TYPES = {"application/pdf", "application/msword", "application/vnd.ms-",
            "application/vnd.openxmlformats-officedocument", "application/rtf", "text/plain", "application/epub",
            "application/zip", "application/x-rar"};

    /** A byte count as text, as in "1.50KB". */
    public static String format(double bytes) {
        return FileSizeUtils.formatFileSize((long) bytes);
    }

    /** The MIME type of a file (a path or a name), from its extension; null when unknown. */
    public static String getMimeType(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot <= slash) {
            return null;
        }
        String extension = path.substring(dot + 1).toLowerCase(Locale.ROOT);
        if ("apk".equals(extension)) {
            return APK_MIME_TYPES[0];
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    public static String getFileType(String path) {
        return getMimeType(path);
    }

    public static String matchVideoType(String type) {
        return typeStartsWith(type, "video/") ? type : null;
    }

    public static String matchImageType(String type) {
        return typeStartsWith(type, "image/") ? type : null;
    }

    /** Audio, which the app's player plays. */
    public static String matchPlayerType(String type) {
        return typeStartsWith(type, "audio/") ? type : null;
    }

    public static String matchDocumentType(String type) {
        for (String document : DOCUMENT_TYPES) {
            if (typeStartsWith(type, document)) {
                return type;
            }
        }
        return null;
    }

    /** type may be a MIME type itself, or a file whose extension tells it. */
    private static boolean typeStartsWith(String type, String prefix) {
        if (type == null) {
            return false;
        }
        String mime = type.matches("[a-z]+/[A-Za-z0-9.+-]+") ? type : getMimeType(type);
        return mime != null && mime.startsWith(prefix);
    }
}
