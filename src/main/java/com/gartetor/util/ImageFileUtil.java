package com.gartetor.util;

import java.io.File;
import java.util.Locale;

/** Image file rules. */
public class ImageFileUtil {

    /** Only JPEG files carry an EXIF rotation; other images keep the orientation they are stored in. */
    public static boolean shouldKeepOrientation(File file) {
        if (file == null) return true;
        String name = file.getName().toLowerCase(Locale.ROOT);
        return !(name.endsWith(".jpg") || name.endsWith(".jpeg"));
    }
}
