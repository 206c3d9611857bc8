/*
 * Per-frame settings handed to FaceDetectWorker.detect: the preview pixel format, the preview size
 * and view size as Rects, and a Matrix transform. FaceDetectionActivity keeps one instance and
 * overwrites its fields on every frame it processes.
 */
package com.elnoren.facedetection.google;

import android.graphics.Matrix;
import android.graphics.Rect;

public class PreviewConfig2 {

    public int previewFormat;
    public Rect previewRect;
    public Rect viewRect;
    public Matrix transform;

    public Rect getViewRect() {
        return viewRect;
    }

    public Matrix getTransform() {
        return transform;
    }

    public int getPreviewFormat() {
        return previewFormat;
    }

    public Rect getPreviewRect() {
        return previewRect;
    }

    public void setViewRect(Rect viewRect) {
        this.viewRect = viewRect;
    }

    public void setTransform(Matrix transform) {
        this.transform = transform;
    }

    public void setPreviewFormat(int previewFormat) {
        this.previewFormat = previewFormat;
    }

    public void setPreviewRect(Rect previewRect) {
        this.previewRect = previewRect;
    }
}
