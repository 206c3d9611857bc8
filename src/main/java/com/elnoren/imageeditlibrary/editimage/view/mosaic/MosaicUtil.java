package com.elnoren.imageeditlibrary.editimage.view.mosaic;

import android.graphics.Bitmap;

/**
 * Makes the effect layers of the mosaic tool from the picture: big square tiles (MOSAIC) or a
 * blur (BLUR); FLOWER is a texture the tool loads itself.
 */
public class MosaicUtil {

    public enum Effect {
        MOSAIC, BLUR, FLOWER
    }

    private static final MosaicUtil INSTANCE = new MosaicUtil();
    /** Tiles per short side of the picture; the blur shrinks the picture by this much more. */
    private static final int TILES = 40;
    private int width;
    private int height;

    public static MosaicUtil getInstance() {
        return INSTANCE;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    private int tileSize() {
        int shortSide = Math.min(width, height);
        return Math.max(2, shortSide / TILES);
    }

    /** The picture in square tiles of one colour each, at the picture's size. */
    public Bitmap makeMosaicBitmap(Bitmap source) {
        int tile = tileSize();
        int w = Math.max(1, source.getWidth() / tile);
        int h = Math.max(1, source.getHeight() / tile);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        return Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), false);
    }

    /** The picture blurred (shrunk and blown up again, smoothed), at the picture's size. */
    public Bitmap makeBlurBitmap(Bitmap source) {
        int factor = Math.max(4, tileSize() / 2);
        int w = Math.max(1, source.getWidth() / factor);
        int h = Math.max(1, source.getHeight() / factor);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        return Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
    }
}
