package media;

import com.elnoren.android.file.UriFile;

import app.file.FileExtensionUtils;

/**
 * Tells picked files apart as picture or video: by the MIME type the file carries, else by the
 * media store collection its uri points into, else by the extension of its name.
 */
public class MediaFileTypes {

    public static boolean isImage(UriFile file) {
        return is(file, "image/") || (file != null && file.getMimeType() == null
                && (file.isMediaImageUri() || FileExtensionUtils.isImage(FileExtensionUtils.getExtension(file.getName()))));
    }

    public static boolean isVideo(UriFile file) {
        return is(file, "video/") || (file != null && file.getMimeType() == null
                && (file.isMediaVideoUri() || FileExtensionUtils.isVideo(FileExtensionUtils.getExtension(file.getName()))));
    }

    private static boolean is(UriFile file, String mimePrefix) {
        return file != null && file.getMimeType() != null && file.getMimeType().toLowerCase().startsWith(mimePrefix);
    }
}
