/*
 * Resolves watermark storage. The watermark directory sits under the external cache root, while
 * fonts go under watermark/font in the external files root, so the two live in different roots.
 */
package app.imageeditor;

import android.content.Context;

import app.file.AppDirectories;

import java.io.File;

public class WatermarkDirs {
    public static final String WATERMARK_DIR = "watermark";
    public static final String FONT_DIR = "font";

    public static File getWatermarkDir(Context context) {
        return AppDirectories.getExternalCacheDirectory(context).createDirectory(WATERMARK_DIR).getDirectory();
    }

    public static File getFontDir(Context context) {
        return AppDirectories.getExternalFilesDirectory(context).createDirectory(WATERMARK_DIR).createDirectory(FONT_DIR).getDirectory();
    }
}
