/*
 * An immutable width and height that compare and hash by value and print as width x height, e.g.
 * 640x480.
 */
package com.elnoren.facedetection.widget;

/** A width and height in pixels, as asked of the camera. */
public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Size && ((Size) o).width == width && ((Size) o).height == height;
    }

    @Override
    public int hashCode() {
        // Equal sizes hash alike; 640 by 480 gives 640*31+480 = 20320.
        return width * 31 + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
