/*
 * Copies or reads files packaged in the Android app's assets through AssetManager. extract copies
 * every entry listed under one asset folder into a destination directory, list returns those entry
 * names, and readFileContent reads one asset whole into a String. Streams are closed through
 * CloseUtil in finally blocks, so an IOException still reaches the caller after cleanup.
 */
package com.weltarix.facesdk.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetFileUtil {
    private static final String TAG = "AssetFileExtraction";

    public static void extract(Context context, String fileName, String dstDir) throws IOException {
        Log.d(TAG, "extract: dst dir " + dstDir);
        AssetManager am = context.getResources().getAssets();
        // An IOException on any entry ends the loop and propagates; files already written for
        // earlier entries stay in dstDir.
        for (String fn : am.list(fileName)) {
            Log.d(TAG, fn);
            InputStream inputStream = null;
            BufferedOutputStream outputStream = null;
            try {
                inputStream = am.open(fileName + "/" + fn);

                // Entries are written under their bare names directly in dstDir, so the parent
                // check only creates dstDir itself when it is missing.
                File dstFile = new File(dstDir, fn);
                if (dstFile.getParentFile() != null && !dstFile.getParentFile().exists()) {
                    dstFile.getParentFile().mkdirs();
                }
                // FileOutputStream truncates an existing file of the same name, so each extract
                // overwrites earlier copies.
                outputStream = new BufferedOutputStream(new FileOutputStream(dstFile));

                byte[] buffer = new byte[1024];
                int len = -1;
                // read returns -1 only at end of stream; len may be shorter than the buffer, so
                // only that many bytes are written.
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
            } finally {
                CloseUtil.close(inputStream);
                CloseUtil.close(outputStream);
            }
        }
    }

    public static String[] list(Context context, String fileName) throws IOException {
        AssetManager am = context.getResources().getAssets();
        return am.list(fileName);
    }

    public static String readFileContent(Context context, String dir, String fileName) throws IOException {
        InputStream inputStream = null;
        BufferedInputStream bufferedInputStream = null;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The asset path joins dir and fileName with "/"; the stream is opened before the try, so
        // a failed open leaves nothing to close.
        inputStream = context.getResources().getAssets().open(dir + "/" + fileName);
        try {
            bufferedInputStream = new BufferedInputStream(inputStream);
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = bufferedInputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
        } finally {
            // Closing the buffered wrapper also closes the asset stream beneath it; the
            // ByteArrayOutputStream holds no resource.
            CloseUtil.close(bufferedInputStream);
        }
        // Bytes are decoded with the platform default charset, which is UTF-8 on Android.
        return new String(outputStream.toByteArray());
    }
}
