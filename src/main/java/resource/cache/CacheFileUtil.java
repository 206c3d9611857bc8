/*
 * Maps URLs and ids to file paths inside the cache folders that AppStorage registers, without
 * touching the disk. Most methods hash the input with md5 and add a fixed prefix, so the same
 * input always gives the same name and different kinds of file in a shared folder do not clash.
 * Empty input gives null. Folders are looked up on each call, so AppStorage.init must have run
 * first; otherwise the folder is null and the path falls back to a bare relative file name.
 */
package resource.cache;

import android.net.Uri;

import com.gartetor.util.DocumentNameUtils;
import com.gartetor.util.StringUtils3;

import java.io.File;

public class CacheFileUtil {

    /**
     * Shares the single AppStorage instance; it may be taken before init, since directories are
     * read only when a path is built.
     */
    public static AppStorage manager = AppStorage.getInstance();

    public static String getFilePath(String url) {
        if (StringUtils3.isEmpty(url)) return null;
        File imageDir = manager.getDirectory2(AppStorage.FILES_DIR);
        return new File(imageDir, "file_" + DocumentNameUtils.md5(url)).toString();
    }

    public static String getIconPathById(String id) {
        if (StringUtils3.isEmpty(id)) return null;
        File imageDir = manager.getDirectory2(AppStorage.ICON_DIR);
        return new File(imageDir, id).toString();
    }

    /**
     * Unlike getIconPathById, the URL is hashed, so any URL yields one flat file name in the icon
     * folder.
     */
    public static String getIconPath(String url) {
        if (StringUtils3.isEmpty(url)) return null;
        File imageDir = manager.getDirectory2(AppStorage.ICON_DIR);
        return new File(imageDir, DocumentNameUtils.md5(url)).toString();
    }

    public static String getImagePathWithExtension(String url) {
        if (StringUtils3.isEmpty(url)) return null;
        // Normalized before hashing, so URLs that normalize to the same text share one file.
        url = StringUtils3.normalizeUrl(url);
        if (StringUtils3.isEmpty(url)) return null;

        File imageDir = manager.getDirectory2(AppStorage.IMAGES_DIR);
        String fileExtention = "";
        // If Uri.getPath returns null, as for an opaque URI such as mailto:x, indexOf throws and
        // the catch leaves no extension.
        try {
            fileExtention = Uri.parse(url).getPath();
            // The extension is everything after the first dot of the last path segment, e.g.
            // "/a/photo.tar.gz" gives ".tar.gz". A last segment with no dot adds no extension.
            int pos = fileExtention.indexOf('.', fileExtention.lastIndexOf('/') + 1);
            if (pos != -1) {
                fileExtention = fileExtention.substring(pos + 1);
            } else {
                fileExtention = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            fileExtention = "";
        }

        if (fileExtention.length() != 0) {
            fileExtention = "." + fileExtention;
        }

        return new File(imageDir, DocumentNameUtils.md5(url) + fileExtention).toString();
    }

    public static String getImagePathById(String id) {
        if (StringUtils3.isEmpty(id)) return null;
        File imageDir = manager.getDirectory2(AppStorage.IMAGES_DIR);
        return new File(imageDir, id).toString();
    }

    /**
     * Same naming as getImagePathWithExtension but applied to the unnormalized URL, so the two can
     * give different files for one address.
     */
    public static String getImagePath(String url) {
        if (StringUtils3.isEmpty(url)) return null;
        File imageDir = manager.getDirectory2(AppStorage.IMAGES_DIR);
        String fileExtention = "";
        try {
            fileExtention = Uri.parse(url).getPath();
            int pos = fileExtention.indexOf('.', fileExtention.lastIndexOf('/') + 1);
            if (pos != -1) {
                fileExtention = fileExtention.substring(pos + 1);
            } else {
                fileExtention = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            fileExtention = "";
        }

        if (fileExtention.length() != 0) {
            fileExtention = "." + fileExtention;
        }

        return new File(imageDir, DocumentNameUtils.md5(url) + fileExtention).toString();
    }

    public static String getPrefixedImagePath(String url, String prefix) {
        if (StringUtils3.isEmpty(url)) {
            return null;
        }
        File imageDir = manager.getDirectory2(AppStorage.IMAGES_DIR);
        // A null or empty prefix yields the bare hash name.
        if (StringUtils3.isEmpty(prefix)) {
            prefix = "";
        }

        return new File(imageDir, prefix + DocumentNameUtils.md5(url)).toString();
    }

    public static String getOpdsCoverPath(String ssid) {
        if (StringUtils3.isBlank(ssid)) return null;
        File imageDir = manager.getDirectory2(AppStorage.OPDS_COVER_DIR);
        // The "cover_" prefix keeps these apart from hashed image names, since this key points at
        // the images folder too.
        return new File(imageDir, "cover_" + ssid).toString();
    }

    public static String getOriginalImagePath(String url) {
        if (StringUtils3.isEmpty(url)) return null;
        File imageDir = manager.getDirectory2(AppStorage.IMAGES_DIR);
        // The "img_o_" prefix separates this file from the plain hash name that
        // getPrefixedImagePath gives with no prefix.
        return new File(imageDir, "img_o_" + DocumentNameUtils.md5(url)).toString();
    }

    public static String getResourceCoverPath(String dxid) {
        if (StringUtils3.isEmpty(dxid))
            return null;
        File resource_cover_dir = manager.getDirectory2(AppStorage.RESOURCE_COVER_DIR);
        // Same shared images folder, separated by the "resource_" prefix; the id is used as is,
        // not hashed.
        return new File(resource_cover_dir, "resource_" + dxid).toString();
    }

    public static String getSiteCoverPath(String url) {
        if (StringUtils3.isEmpty(url)) return null;
        File imageDir = manager.getDirectory2(AppStorage.SITE_COVER_DIR);
        // The value is used unhashed as the file name, so a slash in it creates a nested path
        // under the covers folder.
        return new File(imageDir, url).toString();
    }

    public static String getSiteCoverBackupPath(String url) {
        if (StringUtils3.isEmpty(url)) return null;
        File imageDir = manager.getDirectory2(AppStorage.SITE_COVER_DIR);
        // Same folder and raw name as getSiteCoverPath; the "backup_" prefix keeps the backup
        // beside the main cover.
        return new File(imageDir, "backup_" + url).toString();
    }

    public static String getVideoCachePath(String url) {
        if (StringUtils3.isEmpty(url)) return null;
        File file = manager.getDirectory2(AppStorage.VIDEO_CACHE_DIR);
        return new File(file, "video_" + DocumentNameUtils.md5(url)).toString();
    }

    public static String getVoicePath(String url) {
        if (StringUtils3.isEmpty(url)) return null;
        File file = manager.getDirectory2(AppStorage.VOICE_DIR);
        return new File(file, "voice_" + DocumentNameUtils.md5(url)).toString();
    }

    public static String getVrImagePath(String url) {
        if (StringUtils3.isEmpty(url)) return null;
        File file = manager.getDirectory2(AppStorage.IMAGES_DIR);
        return new File(file, "img_vr_" + DocumentNameUtils.md5(url)).toString();
    }

    /**
     * Because the full URL text is hashed, even a changed query string gives a different cache
     * file.
     */
    public static String getWebCachePath(String url) {
        if (StringUtils3.isEmpty(url)) return null;
        File file = manager.getDirectory2(AppStorage.WEB_CACHE_DIR);
        return new File(file, "cache_" + DocumentNameUtils.md5(url)).toString();
    }

}
