/*
 * One detected face as a float rectangle plus a selected flag; FaceDetectionActivity marks each
 * result it builds as selected.
 */
package com.elnoren.facedetection.google;

import android.graphics.RectF;

public class FaceResult {

    public RectF rect;
    public boolean selected;

    public RectF getRect() {
        return rect;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setRect(RectF rect) {
        this.rect = rect;
    }
}
