package com.elnoren.imageeditlibrary.editimage;

import android.graphics.Bitmap;

/**
 * Hears a request for the editor's current picture: when it starts and the picture it gives.
 */
public interface BitmapCallback {
    void onStart();

    void onBitmapCaptured(Bitmap bitmap);
}
