/*
 * Carries raw image bytes with their width, height and a format code from the FORMAT_ constants;
 * convertToRecoImage builds one from an ImageHolder's data and reported size.
 */
package com.weltarix.facesdk.model;

import com.weltarix.processor.ImageHolder;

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

    /** The frame of holder as the detectors take it: NV21 for type 0, else BGR888. */
    public static RecoImage convertToRecoImage(ImageHolder holder) {
        RecoImage image = new RecoImage();
        image.imagedata = holder.getImageData();
        image.width = holder.getOriginalWidth();
        image.height = holder.getOriginalHeight();
        // Every image type other than 0 maps to BGR888, so JPG, GRAY and RGB888 are never produced
        // by this conversion.
        image.format = holder.getImageType() == 0 ? FORMAT_NV21 : FORMAT_BGR888;
        return image;
    }
}
