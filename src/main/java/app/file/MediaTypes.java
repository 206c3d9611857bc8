package app.file;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.util.Locale;

import okhttp3.MediaType;

/** MIME types of files, from their extension or from the content resolver. */
public final class MediaTypes {

    private MediaTypes() {
    }

    /** The MIME type for a file name or a bare extension, or null when it is not known. */
    public static String getMimeType(String nameOrExtension) {
        if (nameOrExtension == null) {
            return null;
        }
        String ext = nameOrExtension;
        int dot = ext.lastIndexOf('.');
        if (dot >= 0) {
            ext = ext.substring(dot + 1);
        }
        ext = ext.trim().toLowerCase(Locale.ROOT);
        if (ext.isEmpty()) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }

    public static String getMimeType(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && context != null) {
            String type = context.getContentResolver().getType(uri);
            if (type != null) {
                return type;
            }
        }
        String path = uri.getLastPathSegment();
        return getMimeType(path != null ? path : uri.toString());
    }

    /** The okhttp media type for an extension; unknown ones are sent as a byte stream. */
    public static MediaType getMediaType(String extension) {
        String type = getMimeType(extension);
        return MediaType.parse(type != null ? type : "application/octet-stream");
    }
}
