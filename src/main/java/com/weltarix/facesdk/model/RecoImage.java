package com.weltarix.facesdk.model;

/**
 * Raw image buffer; format holds one of the FORMAT_ constants below.
 */
public class RecoImage {
    public static final int FORMAT_JPG = 0;
    public static final int FORMAT_BGR888 = 1;
    public static final int FORMAT_GRAY = 2;
    public static final int FORMAT_NV21 = 3;
    public static final int FORMAT_RGB888 = 4;
    public byte[] imagedata;
    public int width;
    public int height;
    public int format;
}
