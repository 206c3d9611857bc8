package com.elnoren.reader.document;

/**
 * A page image with its highlights drawn, as the EPUB parser returns it: its size and pixels.
 */
public class BitmapInfoBak {
    public int width;
    public int height;
    public byte[] data;
}
