package app.upload;

import android.net.Uri;

import com.elnoren.android.file.UriFile;

import app.file.FileExtensionUtils;

public class FileTypeUtil {
    /**
     * File URIs are judged by name extension; other URIs by media-store image type.
     */
    public static boolean isImageFile(UriFile uriFile) {
        if (uriFile == null || uriFile.getUri() == null) return false;
        Uri uri = uriFile.getUri();
        if (UriFile.isFileUri(uri)) {
            return FileExtensionUtils.isImage(FileExtensionUtils.getExtension(uriFile.getName()));
        } else {
            return UriFile.isMediaImageUri(uri);
        }
    }

    /**
     * Same rule as for images: extension for file URIs, media-store video type otherwise.
     */
    public static boolean isVideoFile(UriFile uriFile) {
        if (uriFile == null || uriFile.getUri() == null) return false;
        Uri uri = uriFile.getUri();
        if (UriFile.isFileUri(uri)) {
            return FileExtensionUtils.isVideo(FileExtensionUtils.getExtension(uriFile.getName()));
        } else {
            return UriFile.isMediaVideoUri(uri);
        }
    }
}
