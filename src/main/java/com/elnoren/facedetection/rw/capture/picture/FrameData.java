/*
 * Carries one camera preview frame: the raw bytes plus the size, pixel format, display
 * orientation, scale and live flag needed to convert it. One instance is refilled for every
 * preview frame, and copy takes a snapshot of the fields before saving.
 */
package com.elnoren.facedetection.rw.capture.picture;

public class FrameData {
    public byte[] imageData;
    public int displayOrientation;
    public int previewFormat;
    public int previewWidth;
    public int previewHeight;
    public float scale;
    public boolean live;

    /**
     * The snapshot shares the same byte array reference rather than cloning it. A later
     * setImageData or clearImageData on the source leaves the copy intact, but writes into the
     * array itself are visible to both objects.
     */
    public FrameData copy() {
        FrameData nd = new FrameData();
        nd.live = live;
        nd.imageData = imageData;
        nd.previewFormat = previewFormat;
        nd.previewWidth = previewWidth;
        nd.previewHeight = previewHeight;
        nd.displayOrientation = displayOrientation;
        return nd;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public int getDisplayOrientation() {
        return displayOrientation;
    }

    public int getPreviewFormat() {
        return previewFormat;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public float getScale() {
        return scale;
    }

    public boolean isLive() {
        return live;
    }

    /**
     * Only drops this object's reference; the array stays alive for any copy still pointing at it.
     */
    public void clearImageData() {
        this.imageData = null;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    public void setDisplayOrientation(int displayOrientation) {
        this.displayOrientation = displayOrientation;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public void setPreviewFormat(int previewFormat) {
        this.previewFormat = previewFormat;
    }

    public void setPreviewHeight(int previewHeight) {
        this.previewHeight = previewHeight;
    }

    public void setPreviewWidth(int previewWidth) {
        this.previewWidth = previewWidth;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}
