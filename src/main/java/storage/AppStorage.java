package storage;

import android.content.Context;

import com.elnoren.core.ContextHelper;

import java.io.File;

/** The app's own folders on external storage (internal files when there is none), by name. */
public class AppStorage {
    private static final AppStorage INSTANCE = new AppStorage();

    public static AppStorage getInstance() {
        return INSTANCE;
    }

    public File getRoot() {
        Context context = ContextHelper.getContext();
        File root = context.getExternalFilesDir(null);
        return root != null ? root : context.getFilesDir();
    }

    /** The folder of that name, made when missing. */
    public File getDirectory(String name) {
        File dir = new File(getRoot(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public File getDir(String name) {
        return getDirectory(name);
    }
}
