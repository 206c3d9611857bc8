/*
 * Receives a bitmap once it is read from cache or downloaded.
 */
package com.elnoren.mobile.webapp;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapLoaded(Bitmap bitmap);
}
