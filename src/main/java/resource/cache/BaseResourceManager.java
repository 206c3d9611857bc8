/*
 * Base for managers that keep named directories and named child managers in two maps. The first
 * value registered under a key wins, and later ones are ignored. Subclasses fill these maps in
 * init and read them back by key.
 */
package resource.cache;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseResourceManager {

    public Map<String, BaseResourceManager> childManagers = new HashMap<String, BaseResourceManager>();
    public Map<String, File> directories = new HashMap<String, File>();

    public abstract void init(Context context);

    public abstract void reset();

    public abstract void release();

    public abstract List<File> getFileList();

    /**
     * A null dir is ignored; a new key's folder is created with any missing parents, while an
     * existing key keeps its first file untouched.
     */
    public void registerDirectory(String key, File dir) {
        if (dir == null)
            return;
        if (directories == null)
            directories = new HashMap<String, File>();
        if (directories.containsKey(key))
            return;
        directories.put(key, dir);
        if (!dir.isDirectory())
            dir.mkdirs();
    }

    public void addChildManager(String key, BaseResourceManager manager) {
        if (childManagers == null)
            childManagers = new HashMap<String, BaseResourceManager>();
        if (childManagers.containsKey(key))
            return;
        childManagers.put(key, manager);
    }

    public Map<String, BaseResourceManager> getChildManagers() {
        return childManagers;
    }

    /**
     * Returns null for a null id or an unknown key.
     */
    public File getDirectory2(String directoryId) {
        if (directoryId != null && directories != null)
            return directories.get(directoryId);
        else
            return null;
    }

    public BaseResourceManager getChildManager(String id) {
        return childManagers == null ? null : childManagers.get(id);
    }
}
