package plugin;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

/**
 * A feature module registered with modules.ModuleRegistry under a name: it owns a storage folder
 * of that name in the app's files, and release() frees what it holds when the registry drops it.
 */
public abstract class BaseModule {

    public final Application application;
    public final String name;
    public final Bridge bridge;
    public Storage storage;

    public BaseModule(@NonNull Application application, @NonNull String name, @Nullable Bridge bridge) {
        this.application = application;
        this.name = name;
        this.bridge = bridge;
    }

    public String getName() {
        return name;
    }

    /** This module's own folder: files/modules/NAME. */
    public synchronized Storage storage() {
        if (storage == null) {
            storage = new Storage(new File(new File(application.getFilesDir(), "modules"), name));
        }
        return storage;
    }

    public abstract void release();

    /** What the host gives a module at registration; the app registers its modules without one. */
    public interface Bridge {
    }

    public static class Storage {
        public final File root;

        public Storage(File root) {
            this.root = root;
        }

        /** The folder at root/names..., made when missing. */
        public File getDir(String... names) {
            File dir = root;
            for (String name : names) {
                dir = new File(dir, name);
            }
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return dir;
        }
    }
}
