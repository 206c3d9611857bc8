package com.gartetor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Locale;

/** Image file rules. */
public class ImageFileUtil {

    /** Only JPEG files carry an EXIF rotation; other images keep the orientation they are stored in. */
    public static boolean shouldKeepOrientation(File file) {
        if (file == null) return true;
        String name = file.getName().toLowerCase(Locale.ROOT);
        return !(name.endsWith(".jpg") || name.endsWith(".jpeg"));
    }

    /** Whether the file is a GIF picture (it starts with "GIF8"). */
    public static boolean isGif(File file) {
        if (file == null || !file.isFile()) return false;
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(file)) {
            return in.read(head) == 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
        } catch (Exception e) {
            return false;
        }
    }
}
