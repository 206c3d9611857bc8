/*
 * Receives one detection pass: the analysed bitmap, its target rectangle and the
 * android.media.FaceDetector faces.
 */
package com.elnoren.facedetection.google;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.FaceDetector;

public interface FaceDetectListener {

    void onFacesDetected(Bitmap bitmap, Rect bitmapRect,
                         int faceCount, FaceDetector.Face[] faces);

}
