// Stand-in for PanoramaGL (com.panoramagl, an OpenGL panorama viewer); nothing is rendered here: a panorama or hotspot image.
package com.panoramagl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PLImage {
    private final Bitmap bitmap;

    public PLImage(Bitmap bitmap, boolean copy) {
        this.bitmap = copy && bitmap != null ? bitmap.copy(bitmap.getConfig(), false) : bitmap;
    }

    public PLImage(String path, Bitmap.Config config) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPreferredConfig = config;
        this.bitmap = BitmapFactory.decodeFile(path, o);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
