package com.weltarix.java.model;

/**
 * A face found by the detector: its box in the pixels of the image that was searched.
 */
public class RwFaceRect {
    public int left;
    public int top;
    public int right;
    public int bottom;
}
