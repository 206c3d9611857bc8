/*
 * Converts an NV21 frame into an ARGB_8888 Bitmap, filling a 4-byte-per-pixel buffer through
 * CameraYuvUtil.nv21ToARGB with the rotation and mirror flags, then sizing the bitmap to match the
 * rotated orientation.
 */
package com.elnoren.facedetection.rw.util;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class Nv21BitmapDecoder {

    public static Bitmap decodeNv21(byte[] nv21, int width, int height, int rotation,boolean isMirror) {

        byte[] bytesARGB = new byte[width * height * 4];
        CameraYuvUtil.nv21ToARGB(nv21, width, height, bytesARGB, rotation,isMirror);

        // A quarter turn swaps the dimensions, e.g. a 640x480 frame becomes a 480x640 bitmap; the
        // buffer length is the same in both cases.
        if (rotation==90||rotation==270){
            int tmp=width;
            width=height;
            height=tmp;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(bytesARGB));

        return bitmap;
    }

}
