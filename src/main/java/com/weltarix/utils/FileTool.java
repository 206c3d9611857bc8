package com.weltarix.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the face SDK: its models ship in the app's assets (folder rw_models) and are copied
 * under the SDK's folder (as assets/rw_models, where RecoLiveProcessor looks for them).
 */
public class FileTool {
    public static final String MODEL_ASSETS = "rw_models";

    /** Deletes everything inside dir (the folder itself stays). */
    public static void deleteFiles(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteFiles(file);
            }
            file.delete();
        }
    }

    /** Copies the model assets to destDir/assets; false when one of them could not be copied. */
    public static boolean copyAssetFiles2(Context context, String destDir) {
        try {
            copyAssets(context.getAssets(), MODEL_ASSETS, new File(destDir, "assets"));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void copyAssets(AssetManager am, String path, File destRoot) throws IOException {
        String[] names = am.list(path);
        if (names == null || names.length == 0) {
            File dest = new File(destRoot, path);
            dest.getParentFile().mkdirs();
            try (InputStream in = am.open(path); OutputStream out = new FileOutputStream(dest)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            return;
        }
        for (String name : names) {
            copyAssets(am, path + "/" + name, destRoot);
        }
    }
}
