/*
 * Turns a camera preview frame into a JPEG file. saveImage decodes the NV21 bytes with a rotation
 * taken from the frame, fits the bitmap inside 540x960 for 90 or 270 degrees and 960x540
 * otherwise, saves it at quality 60 into a directory it creates if absent, and recycles its
 * bitmaps before returning the path. saveImageAsync runs that work on a new thread and delivers
 * the result through LiveData.
 */
package com.elnoren.mobile.exam.collect;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elnoren.facedetection.rw.util.Nv21BitmapDecoder;

import app.util4.CommonUtils2;
import app.file.FileUtils2;
import camera.frame.CameraPreviewFrame;

import java.io.File;

public class CollectImageUtil {
    /**
     * Returns before the work finishes, and a new thread is started for each call.
     */
    public static LiveData<File> saveImageAsync(final CameraPreviewFrame data, final String parent, final String name) {
        final MutableLiveData<File> saveLiveData = new MutableLiveData<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String imagePath = saveImage(data, parent, name);
                // postValue is needed because this runs off the main thread; the empty string
                // saveImage returns on failure becomes null.
                saveLiveData.postValue(CommonUtils2.isNotBlank(imagePath)?new File(imagePath):null);
            }
        }).start();
        return saveLiveData;
    }

    /**
     * Calls delete only on regular files, depth first; null, missing paths and empty or unlistable
     * directories end quietly.
     */
    public static void deleteRecursively(File file) {
        if (file == null) return;
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    for (File f : files) {
                        deleteRecursively(f);
                    }
                }
            }
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int targetWidth, int targetHeight){
        if (bitmap == null){
            return null;
        }

        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        float scaleX = (float)targetWidth / originalWidth;
        float scaleY = (float)targetHeight / originalHeight;
        if (scaleX == 1 && scaleY == 1){
            return bitmap;
        }

        // The smaller ratio keeps the aspect and fits both sides: 720x1280 into 960x540 gives
        // 0.421875, about 304x540. An exact size match returns the same instance.
        float scale = scaleX>scaleY?scaleY:scaleX;

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap result = null;
        try {
            // On out-of-memory the caller gets null rather than an error.
            result = Bitmap.createBitmap(bitmap, 0, 0, originalWidth, originalHeight, matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        }
        return result;
    }

    public static String saveImage(final CameraPreviewFrame data, final String parent, final String name) {
        Bitmap nv21Bitmap = null;
        Bitmap scaled = null;
        try {
            // With ready set, previewHeight 90 becomes degree 270 and 0 stays 0; otherwise the
            // value is used unchanged.
            int degree = data.ready ? (360 - data.previewHeight) % 360 : data.previewHeight;
            nv21Bitmap = Nv21BitmapDecoder.decodeNv21(data.data, data.size.width, data.size.height, degree, data.ready);

            File directory = new File(parent);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            File file = new File(directory, name);
            // Portrait orientations get a portrait target size
            if (degree == 90 || degree == 270){
                scaled = scaleBitmap(nv21Bitmap, 540,960);
            }else {
                scaled = scaleBitmap(nv21Bitmap, 960,540);
            }

            // Recycled before compressing to free memory early, unless it is the scaled bitmap
            // itself; nulled so finally does not recycle it twice.
            if (nv21Bitmap != null) {
                if (nv21Bitmap != scaled) {
                    nv21Bitmap.recycle();
                }
                nv21Bitmap = null;
            }
            // Only a true result returns the path; any other outcome, including an exception,
            // returns the empty string.
            boolean success = FileUtils2.saveBitmap(scaled, file, Bitmap.CompressFormat.JPEG, 60);

            if (success) {
                return file.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (nv21Bitmap != null) {
                nv21Bitmap.recycle();
            }
            // If scaleBitmap returned the same object, it is recycled once here and was not
            // released above.
            if (scaled != null){
                scaled.recycle();
            }
        }
        return "";
    }
}
