/*
 * Copies an image from a content URI into an "images" folder under the external cache and returns
 * the copy's path. When the image decodes, it is re-encoded as JPEG and the decoded bitmap is
 * released. resolveImagePath scales the shorter side down to MAX_IMAGE_SIZE, applies the EXIF
 * rotation and saves at quality 80. resolveRotatedImagePath only rotates and saves at quality 100.
 * When decoding or saving fails, copyDescriptorToFile writes the raw bytes instead. The cache name
 * is built by buildCacheFileName from the URI and the file name.
 */
package com.elnoren.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.elnoren.android.file.UriFile;
import com.gartetor.util.DocumentNameUtils;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import app.file.AppDirectories;
import app.file.FileUtils2;
import app.util4.CommonUtils2;
import app.image.ImageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

@NBSInstrumented
public class BitmapUtils {
    /**
     * Upper bound in pixels for the shorter side of an image re-encoded by resolveImagePath; an
     * image whose shorter side is at or below it keeps its size.
     */
    public static final int MAX_IMAGE_SIZE = 1920;

    /**
     * Returns false for a null bitmap or when opening or compressing throws; try-with-resources
     * closes the stream either way. quality goes straight to the JPEG encoder.
     */
    public static boolean saveAsJpeg(Bitmap bitmap, int quality, File file) {
        if (bitmap == null) {
            return false;
        }
        try (FileOutputStream stream = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String resolveImagePath(Context context, UriFile imageUriFile) {
        Bitmap bitmap = null;
        Bitmap scaledBitmap = null;
        ParcelFileDescriptor descriptor = null;
        try {
            Uri uri = imageUriFile.getUri();
            final Context applicationContext = context.getApplicationContext();
            // The descriptor is opened read-only and stays open until the finally block, because
            // both the decode and the raw-copy fallback read from it.
            descriptor = applicationContext.getContentResolver().openFileDescriptor(uri, "r");
            File directory = AppDirectories.getExternalCacheDirectory(applicationContext).createDirectory("images").getDirectory();
            File file = new File(directory, buildCacheFileName(uri, imageUriFile.getName()));

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes the whole image at full size with default options; a null result means the
            // format could not be decoded.
            bitmap = NBSBitmapFactoryInstrumentation.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);
            if (bitmap == null) {
                // 无法解码时直接复制到图片缓存目录
                return copyDescriptorToFile(descriptor, file);
            }
            final int exifRotation = ImageUtils.readExifRotation(applicationContext, uri);
            // scaleAndRotate can return null after running out of memory; saveAsJpeg then returns
            // false and the raw copy below is used.
            scaledBitmap = scaleAndRotate(bitmap, MAX_IMAGE_SIZE, exifRotation);
            bitmap.recycle();
            bitmap = null;
            // 能解析图片
            if (saveAsJpeg(scaledBitmap, 80, file)) {
                return file.getAbsolutePath();
            }
            // 无法保存为jpg格式，直接复制
            return copyDescriptorToFile(descriptor, file);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (scaledBitmap != null) {
                scaledBitmap.recycle();
            }
            if (descriptor != null) {
                try {
                    descriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an exception, so callers get null rather than a path.
        return null;
    }

    /**
     * Copies the descriptor's bytes into file in 512 KB chunks, overwriting any existing file;
     * returns the absolute path, or null if opening or copying throws.
     */
    public static String copyDescriptorToFile(ParcelFileDescriptor descriptor, File file) {
        try (FileInputStream inputStream = new FileInputStream(descriptor.getFileDescriptor());
             FileOutputStream outputStream = new FileOutputStream(file)) {
            byte[] byteData = new byte[512 * 1024];
            int bytesRead;
            while ((bytesRead = inputStream.read(byteData)) != -1) {
                outputStream.write(byteData, 0, bytesRead);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 缩放、旋转
    public static Bitmap scaleAndRotate(Bitmap src, int maxImageSize, int rotation) {
        // 0 means no scaling; it becomes maxImageSize only when the shorter side exceeds the
        // limit, so 1000x3000 with a limit of 1920 keeps 0 because its shorter side is 1000.
        int targetWidth = 0;
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        if (srcHeight < srcWidth) {
            if (srcHeight > maxImageSize) {
                targetWidth = maxImageSize;
            }
        } else {
            if (srcWidth > maxImageSize) {
                targetWidth = maxImageSize;
            }
        }
        // With no scaling and no rotation the same bitmap object is returned.
        if (targetWidth == 0 && rotation == 0) {
            return src;
        }
        Matrix matrix = new Matrix();
        if (targetWidth != 0) {
            // Divides by the shorter side, so that side matches the limit. For example, 3000x2000
            // gives 1920/2000 = 0.96, making the height 1920, and 2000x3000 gives the same scale,
            // making the width 1920.
            float scaleSize = (float) targetWidth / Math.min(srcWidth, srcHeight);
            matrix.postScale(scaleSize, scaleSize);
        }
        if (rotation != 0) {
            // Rotation in degrees is applied after scaling; a value of 90 or 270 swaps the
            // output's width and height.
            matrix.postRotate(rotation);
        }
        return createTransformedBitmap(src, matrix);
    }

    /**
     * Applies matrix to the whole source with filtering on; returns null instead of throwing when
     * memory runs out, so callers must handle a null result.
     */
    public static Bitmap createTransformedBitmap(Bitmap src, Matrix matrix) {
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
            System.gc();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Never scales. HEIF images are re-encoded unrotated; other images are re-encoded only when
     * the EXIF rotation is positive, so an unrotated non-HEIF image is copied byte for byte.
     */
    public static String resolveRotatedImagePath(Context context, UriFile imageUriFile) {
        Bitmap bitmap = null;
        Bitmap rotateBitmap = null;
        ParcelFileDescriptor descriptor = null;
        try {
            Uri uri = imageUriFile.getUri();
            final Context applicationContext = context.getApplicationContext();
            descriptor = applicationContext.getContentResolver().openFileDescriptor(uri, "r");
            File directory = AppDirectories.getExternalCacheDirectory(applicationContext).createDirectory("images").getDirectory();
            File file = new File(directory, buildCacheFileName(uri, imageUriFile.getName()));
            BitmapFactory.Options options = new BitmapFactory.Options();
            bitmap = NBSBitmapFactoryInstrumentation.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);
            //由于无法读取有些不支持的格式，则直接复制到本地存储中
            if (bitmap == null) {
                return copyDescriptorToFile(descriptor, file);
            }
            // 能解析图片
            if (TextUtils.equals("image/heif", options.outMimeType)) {
               //直接保存，不进行旋转
               if (saveAsJpeg(bitmap, 100, file)){
                  return file.getAbsolutePath();
               }
            }else {
                int exifRotation = ImageUtils.readExifRotation(applicationContext, uri);
                if (exifRotation > 0) {
                    Matrix mtx = new Matrix();
                    mtx.postRotate(exifRotation);
                    rotateBitmap = createTransformedBitmap(bitmap,mtx);
                    bitmap.recycle();
                    bitmap = null;
                    // 能解析图片
                    if (saveAsJpeg(rotateBitmap, 100, file)) {
                        return file.getAbsolutePath();
                    }
                }
            }
            // 无法保存为jpg格式，直接复制
            return copyDescriptorToFile(descriptor, file);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (rotateBitmap != null) {
                rotateBitmap.recycle();
            }
            if (descriptor != null) {
                try {
                    descriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * For imageName "photo.png" the extension is "png". A blank name, or one with nothing after a
     * last dot, falls back to ".jpg". The result is the MD5 of the URI string, an underscore and a
     * name from generateFileName.
     */
    public static String buildCacheFileName(Uri uri, String imageName) {
        String extension = null;
        if (CommonUtils2.isNotBlank(imageName)) {
            int lastIndexOf = imageName.lastIndexOf(".");
            if (lastIndexOf != -1) {
                extension = imageName.substring(lastIndexOf + 1);
            }
        }
        if (CommonUtils2.isBlank(extension)) {
            extension = ".jpg";
        }
        String uriString = uri.toString();
        return DocumentNameUtils.md5(uriString) + "_" + FileUtils2.generateFileName(extension);
    }
}
