/*
 * Reports whether the external storage directory exists and its file system has more than one
 * available block, using StatFs on that directory's absolute path.
 */
package app.util8;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {

    public static boolean hasFreeExternalSpace() {
        File dir = getExternalStorageDir();
        if (dir == null) {
            return false;
        }
        StatFs stat = new StatFs(dir.getAbsolutePath());
        return stat.getAvailableBlocks() > 1;
    }

    public static File getExternalStorageDir() {
        return Environment.getExternalStorageDirectory();
    }

}
