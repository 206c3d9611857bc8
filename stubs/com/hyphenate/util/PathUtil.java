// Stand-in for the Easemob IM SDK (com.hyphenate): the folders where chat images and voice files are kept.
package com.hyphenate.util;

import android.content.Context;

import java.io.File;

public class PathUtil {
    private static final PathUtil INSTANCE = new PathUtil();
    private File root = new File(System.getProperty("java.io.tmpdir"), "hyphenate");

    public static PathUtil getInstance() {
        return INSTANCE;
    }

    /** Called by EMClient when it is set up, so the folders sit under the app's files. */
    public void initDirs(Context context, String user) {
        if (context != null) {
            root = new File(context.getFilesDir(), "hyphenate/" + (user == null ? "" : user));
        }
    }

    private File dir(String name) {
        File f = new File(root, name);
        f.mkdirs();
        return f;
    }

    public File getImagePath() {
        return dir("image");
    }

    public File getVoicePath() {
        return dir("voice");
    }

    public File getVideoPath() {
        return dir("video");
    }
}
