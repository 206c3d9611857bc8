package com.weltarix.processor;

/**
 * A camera frame handed to the face detectors: its pixel bytes, their size, their type (0 = NV21,
 * else BGR) and the ratio of this size to the frame it was scaled from.
 */
public class ImageHolder {
    private byte[] imageData;
    private int width;
    private int height;
    private int imageType;
    private float ratio = 1;

    public ImageHolder(byte[] imageData, int width, int height, int imageType) {
        this.imageData = imageData;
        this.width = width;
        this.height = height;
        this.imageType = imageType;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    public int getOriginalWidth() {
        return width;
    }

    public int getOriginalHeight() {
        return height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getImageType() {
        return imageType;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void release() {
        imageData = null;
        width = 0;
        height = 0;
    }
}
