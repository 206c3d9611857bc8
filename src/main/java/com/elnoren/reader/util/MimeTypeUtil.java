package com.elnoren.reader.util;

import android.webkit.MimeTypeMap;

/**
 * The MIME type of a note link's file, from its extension; any type when it is unknown.
 */
public class MimeTypeUtil {

    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null && !extension.isEmpty()) {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            if (type != null) {
                return type;
            }
        }
        return "*/*";
    }
}
