/*
 * Glide bitmap transformation that scales an image until it covers the requested size and keeps
 * its top-left corner, cutting off whatever overflows to the right or bottom.
 */
package com.elnoren.mobile.chat;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import com.bumptech.glide.load.Key;

public class LeftTopCropTransformation extends BitmapTransformation {
    public static final String ID = "com.elnoren.mobile.chat.LeftTopCrop";
    /**
     * These bytes alone form the disk cache key, so every instance shares one cached variant,
     * which matches equals and hashCode below.
     */
    public static final byte[] ID_BYTES = ID.getBytes(Key.CHARSET);
    public static final Paint PAINT = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
    public static final Lock LOCK = new ReentrantLock();

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap inBitmap, int outWidth, int outHeight) {
        // When the input already has the target size it is returned as is, and no pool bitmap is
        // taken.
        if (inBitmap.getWidth() == outWidth && inBitmap.getHeight() == outHeight) {
            return inBitmap;
        }
        final Bitmap toTransform;
        final Matrix m;
        m = new Matrix();
        final float scale;
        // Compares aspect ratios by cross-multiplying to avoid division: 200x100 into 100x100
        // gives 20000 > 10000, so scale = 100/100 = 1 and the right half is cut; a 100x400 input
        // takes the else branch, also scale 1, and loses its bottom.
        if (inBitmap.getWidth() * outHeight > outWidth * inBitmap.getHeight()) {
            scale = (float) outHeight / (float) inBitmap.getHeight();
        } else {
            scale = (float) outWidth / (float) inBitmap.getWidth();
        }
        // No translation is applied, so drawing starts at the origin, which is what anchors the
        // top-left corner.
        m.setScale(scale, scale);
        toTransform = pool.get(outWidth, outHeight,
                inBitmap.getConfig() != null ? inBitmap.getConfig() : Bitmap.Config.ARGB_8888);
        toTransform.setHasAlpha(inBitmap.hasAlpha());

        Bitmap result;
        // The static lock is shared by all instances, so only one draw runs at a time across
        // threads.
        LOCK.lock();
        try {
            Canvas canvas = new Canvas(toTransform);
            canvas.drawBitmap(inBitmap, m, PAINT);
            result = toTransform;
            canvas.setBitmap(null);
        } finally {
            LOCK.unlock();
        }
        return result;
    }

    public boolean equals(Object o) {
        return o instanceof LeftTopCropTransformation;
    }

    public int hashCode() {
        return 1520476080;
    }
}
