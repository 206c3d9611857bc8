package com.gartetor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/** Bitmap sizes: reading an image's size, scaling to a height or width (optionally rotated). */
public class ImageSizeUtil {

    /** {width, height} of the image file at path, read without decoding it ({-1, -1} when unreadable). */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    public static Bitmap scaleByHeight(Bitmap bitmap, int height) {
        return scaleByHeight(bitmap, height, 0);
    }

    /** bitmap scaled so its height is height (aspect kept), then rotated by degree. */
    public static Bitmap scaleByHeight(Bitmap bitmap, int height, int degree) {
        if (bitmap == null || bitmap.getHeight() == 0) return bitmap;
        return transform(bitmap, (float) height / bitmap.getHeight(), degree);
    }

    public static Bitmap scaleByWidth(Bitmap bitmap, int width) {
        return scaleByWidth(bitmap, width, 0);
    }

    /** bitmap scaled so its width is width (aspect kept), then rotated by degree. */
    public static Bitmap scaleByWidth(Bitmap bitmap, int width, int degree) {
        if (bitmap == null || bitmap.getWidth() == 0) return bitmap;
        return transform(bitmap, (float) width / bitmap.getWidth(), degree);
    }

    private static Bitmap transform(Bitmap bitmap, float scale, int degree) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        if (degree != 0) matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) return null;
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
