/*
 * Mutable holder for one camera frame: raw bytes with their format, the preview size and rotation,
 * and a Bitmap. Fields are public and are also exposed through getters and setters. In
 * FaceDetectionActivity only the bitmap is filled before the frame is handed to OverlayView.
 */
package com.elnoren.facedetection.google;

import android.graphics.Bitmap;
import android.util.Size;

public class CameraFrame {

    public byte[] data;
    public int format;
    public Size previewSize;
    public int rotation;
    public Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getRotation() {
        return rotation;
    }

    public byte[] getData() {
        return data;
    }

    public int getFormat() {
        return format;
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public void setPreviewSize(Size previewSize) {
        this.previewSize = previewSize;
    }
}
