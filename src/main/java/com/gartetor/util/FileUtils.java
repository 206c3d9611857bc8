package com.gartetor.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** File helpers: deleting files and folders, writing a stream into a file. */
public class FileUtils {

    /** Deletes file, or folder with everything in it; true when nothing is left. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) return true;
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) delete(child);
        }
        return file.delete();
    }

    /** Writes in into the file at path (folders made as needed), using buffer when given, and closes in. */
    public static void writeStreamToFile(String path, InputStream in, byte[] buffer) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        if (buffer == null) buffer = new byte[8192];
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            int n;
            while ((n = input.read(buffer)) != -1) out.write(buffer, 0, n);
        }
    }
}
