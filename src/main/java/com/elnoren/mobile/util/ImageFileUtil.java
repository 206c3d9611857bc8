package com.elnoren.mobile.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES10;

import com.elnoren.core.ContextHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Sizes of local pictures and the smaller copies that are uploaded in their place.
 */
public class ImageFileUtil {

    /** The longest side of an uploaded copy, in pixels. */
    public static final int MAX_SIDE = 1920;
    public static final int JPEG_QUALITY = 80;
    /** The largest texture every OpenGL ES device must take. */
    private static final int MIN_TEXTURE_SIZE = 2048;
    private static int maxTextureSize;

    /** {width, height} of the picture at path, {0, 0} when it can't be read. */
    public static int[] getImageDimensions(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    /**
     * A JPEG copy no longer than MAX_SIDE on either side, in the app's cache; the path itself when
     * the picture is small enough already or can't be read.
     */
    public static String compressImage(String path) {
        int[] size = getImageDimensions(path);
        int longest = Math.max(size[0], size[1]);
        if (longest == 0) {
            return path;
        }
        int sample = 1;
        while (longest / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        if (sample == 1 && longest <= MAX_SIDE && new File(path).length() < 512 * 1024) {
            return path;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        float scale = Math.min(1f, MAX_SIDE / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        File dir = new File(ContextHelper.getContext().getCacheDir(), "compressed");
        dir.mkdirs();
        File target = new File(dir, "img_" + Math.abs(path.hashCode()) + "_" + new File(path).lastModified() + ".jpg");
        try (OutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            return target.getAbsolutePath();
        } catch (IOException e) {
            return path;
        } finally {
            bitmap.recycle();
        }
    }

    /** The largest texture the device's GPU takes, so a tall picture can be cut to fit. */
    public static synchronized int getMaxTextureSize() {
        if (maxTextureSize == 0) {
            maxTextureSize = Math.max(MIN_TEXTURE_SIZE, queryMaxTextureSize());
        }
        return maxTextureSize;
    }

    private static int queryMaxTextureSize() {
        try {
            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            egl.eglInitialize(display, new int[2]);
            EGLConfig[] configs = new EGLConfig[1];
            egl.eglChooseConfig(display, new int[]{EGL10.EGL_NONE}, configs, 1, new int[1]);
            EGLContext context = egl.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT, null);
            EGLSurface surface = egl.eglCreatePbufferSurface(display, configs[0], new int[]{EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE});
            egl.eglMakeCurrent(display, surface, surface, context);
            int[] size = new int[1];
            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, size, 0);
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(display, surface);
            egl.eglDestroyContext(display, context);
            egl.eglTerminate(display);
            return size[0];
        } catch (RuntimeException | LinkageError e) {
            // no GPU to ask (as in tests): the guaranteed minimum applies
            return 0;
        }
    }
}
