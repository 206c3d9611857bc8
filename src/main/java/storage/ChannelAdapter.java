package storage;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

/**
 * Reads a config stored under a name: the system property of that name when set, else the file
 * .SystemConfig/NAME on external storage (the places the security SDK's writer clears).
 * Returns null when neither holds it.
 */
public class ChannelAdapter {

    public static String get(String fileName) {
        String value = System.getProperty(fileName);
        if (value != null && value.length() > 0) {
            return value;
        }
        if (!StorageChecker.isAvailable()) {
            return null;
        }
        File file = new File(Environment.getExternalStorageDirectory(), ".SystemConfig" + File.separator + fileName);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
