/*
 * Draws the web view into a bitmap of its current size, writes it as a PNG in the app's cache
 * directory and answers the page with the file's absolute path.
 */
package com.elnoren.mobile.webapp.jsprotocal.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Takes a picture of the page as it shows and answers where it was saved: {"path": ...}, an empty path
 * when the page has no size yet.
 */
@Protocol(name = "CLIENT_SNAPSHOT")
public class SnapshotProtocol extends BaseJsExecutor {

    public SnapshotProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String value) {
        String path = "";
        View view = webClient.getWebView();
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            // ARGB_8888 takes 4 bytes a pixel, so a 1080 x 1920 view needs about 8.3 MB; the
            // bitmap is recycled once written.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            // The millisecond time stamp gives each snapshot its own file name.
            File file = new File(activity.getCacheDir(), "snapshot_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                // path is set only if opening and compressing finish without an exception;
                // otherwise the page gets the empty path too.
                path = file.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
            bitmap.recycle();
        }
        try {
            triggerCallback(new JSONObject().put("path", path).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
