/*
 * Process-wide store of named cache directories, all rooted in the app's external cache directory.
 * getInstance lazily creates the single instance. init must then run with a Context before any
 * lookup, because it registers each key and creates its folder. Lookups go through getDirectory2,
 * inherited from the base manager.
 */
package resource.cache;

import android.content.Context;

import app.file.AppDirectories;

import java.io.File;
import java.util.List;

public class AppStorage extends BaseResourceManager {

    /**
     * Created on the first getInstance call; the synchronized accessor keeps concurrent first
     * calls from building two instances.
     */
    public static AppStorage instance;

    public static final String IMAGES_DIR = "images";
    public static final String FILES_DIR = "files";
    public static final String WEB_CACHE_DIR = "web_cache";
    public static final String VIDEO_CACHE_DIR = "video_cache";
    public static final String VOICE_DIR = "voice";
    public static final String MAIL_FILE_DIR = "mail_file";
    public static final String OPDS_COVER_DIR = "opds_cover";
    public static final String RESOURCE_COVER_DIR = "resource_cover";
    public static final String SITE_COVER_DIR = "site_cover";
    public static final String ICON_DIR = "icon";
    public static final String BEAUTIFUL_LIBRARY_PHOTO_DIR = "beautiful_library_photo"; //在图片缓存目录下建一个子目录存放美化图书馆照片、
    public Context context;

    public synchronized static AppStorage getInstance() {
        if (instance == null) {
            instance = new AppStorage();
        }
        return instance;
    }

    @Override
    public void init(Context context) {
        // Calling init again keeps the first paths, because registerDirectory ignores keys already
        // present.
        this.context = context.getApplicationContext();
        // IMAGES_DIR, OPDS_COVER_DIR and RESOURCE_COVER_DIR all map to the same images folder, so
        // their files are told apart only by name prefixes.
        registerDirectory(IMAGES_DIR, new File(AppDirectories.getExternalCacheDirectory(this.context).getDirectory(), IMAGES_DIR));
        registerDirectory(OPDS_COVER_DIR, new File(AppDirectories.getExternalCacheDirectory(this.context).getDirectory(), IMAGES_DIR));
        registerDirectory(RESOURCE_COVER_DIR, new File(AppDirectories.getExternalCacheDirectory(this.context).getDirectory(), IMAGES_DIR));
        registerDirectory(SITE_COVER_DIR, new File(AppDirectories.getExternalCacheDirectory(this.context).getDirectory(), "covers"));
        registerDirectory(ICON_DIR, new File(AppDirectories.getExternalCacheDirectory(this.context).getDirectory(), "icons"));
        // Must follow the IMAGES_DIR registration because it looks that folder up. Before
        // registration getDirectory2 returns null, and the subfolder would then resolve relative
        // to the working directory instead of under images.
        registerDirectory(BEAUTIFUL_LIBRARY_PHOTO_DIR, new File(getDirectory2(IMAGES_DIR), "pho"));
        registerDirectory(MAIL_FILE_DIR, new File(AppDirectories.getExternalCacheDirectory(this.context).getDirectory(), MAIL_FILE_DIR));
        registerDirectory(VOICE_DIR, new File(AppDirectories.getExternalCacheDirectory(this.context).getDirectory(), VOICE_DIR));
        registerDirectory(WEB_CACHE_DIR, new File(AppDirectories.getExternalCacheDirectory(this.context).getDirectory(), WEB_CACHE_DIR));
        registerDirectory(VIDEO_CACHE_DIR, new File(AppDirectories.getExternalCacheDirectory(this.context).getDirectory(), VIDEO_CACHE_DIR));
        registerDirectory(FILES_DIR, new File(AppDirectories.getExternalCacheDirectory(this.context).getDirectory(), FILES_DIR));
    }

    @Override
    public void reset() {
    }

    @Override
    public void release() {
    }

    @Override
    public List<File> getFileList() {
        return null;
    }

}
