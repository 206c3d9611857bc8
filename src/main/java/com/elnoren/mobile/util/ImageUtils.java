/*
 * Static helpers that decode, downscale, rotate and re-encode image files as JPEG into a cache
 * directory, plus Glide downloads delivered through LiveData. The path-taking compress methods
 * share one flow: derive a cache path from the source path and its modification time, return it at
 * once if a file already exists there, otherwise decode with coarse subsampling, read the EXIF
 * rotation, scale so the shorter edge fits a limit, and write JPEG. On decode or write failure
 * they hand back the original path instead. The maximum texture size is queried once through a
 * throwaway EGL context when the class loads and is then read by computeScaledSize.
 */
package com.elnoren.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.opengl.EGL14;
import android.opengl.GLES10;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.bumptech.glide.Glide;
import com.gartetor.util.ImageFileUtil;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.ImageSizeUtil;
import com.gartetor.util.StringUtils3;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import resource.cache.CacheFileUtil;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import app.textcodec.Base642;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class ImageUtils {
    /*****
     * 最大纹理边长
     */
    public static int maxTextureSize;
    public static final int MAX_TEXTURE_LIMIT = 2048;
    /**
     * Limit for the shorter edge of an image in decodeBitmapLimited and scaleBitmapToMax.
     */
    public static final int MAX_EDGE = 1920;

    static {
        maxTextureSize = queryMaxTextureSizeFromEgl();
    }

    /**
     * Caps only the height at the texture limit and derives the width proportionally, multiplying
     * before dividing to keep integer precision. With a limit of 4096 and a 3000x6000 source, the
     * height becomes 4096 and the width 4096*3000/6000 = 2048. The width is never capped on its
     * own, so a wide, short image passes through unchanged.
     */
    public static int[] computeScaledSize(int srcWidth, int srcHeight) {
        int[] sizes = new int[]{srcWidth, srcHeight};
        if (srcHeight > getMaxTextureSize()) {
            sizes[1] = getMaxTextureSize();
            sizes[0] = sizes[1] * srcWidth / srcHeight;
        }
        // A zero height comes from a zero source height or a zero texture limit; it is forced to 1
        // so callers never divide by it.
        if (sizes[1] == 0) {
            sizes[1] = 1;
        }
        return sizes;
    }

    /**
     * Reads only the header (no pixel allocation) and passes the raw size through
     * computeScaledSize; the options reset afterwards does not affect the result.
     */
    public static int[] getImageBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        options.inJustDecodeBounds = false;
        return ImageUtils.computeScaledSize(options.outWidth, options.outHeight);
    }

    /**
     * toJpeg
     *
     * @param photoBM
     * @return
     */
    public static ByteArrayOutputStream toJpegStream(Bitmap photoBM) {
        // Fixed JPEG quality 80; the caller gets the bytes from the returned in-memory stream, and
        // a null bitmap throws here.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        photoBM.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        return baos;
    }

    /*****
     * 存储base64数据到文件
     *
     * @param imgStr
     * @param imgFilePath
     * @return
     */
    public static boolean saveBase64ToFile(String imgStr, String imgFilePath) {
        // Null input returns false; a Base64 decode error or file error is caught below and also
        // returns false, so the result only says whether bytes reached the file.
        if (imgStr == null) {
            return false;
        }
        try {
            byte[] bytes = Base642.decode(imgStr);
            for (int i = 0; i < bytes.length; ++i) {
                if (bytes[i] < 0) {
                    bytes[i] += 256;
                }
            }
            // The stream is closed even if write or flush throws; the exception is swallowed and
            // false is returned.
            try (OutputStream out = new FileOutputStream(imgFilePath)) {
                out.write(bytes);
                out.flush();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 限制1920
     *
     * @param path
     * @return
     */
    public static Bitmap decodeBitmapLimited(String path) {
        // First pass reads bounds only; the sample size is then taken from the shorter edge
        // divided by MAX_EDGE, using integer division. An 8000x6000 image gives 6000/1920 = 3,
        // while 4000x3000 gives 3000/1920 = 1, so no subsampling. This is a coarse pre-shrink;
        // callers finish with scaleBitmapToMax.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;

        if (height < width) {
            if (height > MAX_EDGE) {
                inSampleSize = height / MAX_EDGE;
            }
        } else {
            if (width > MAX_EDGE) {
                inSampleSize = width / MAX_EDGE;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    /*****
     * 限制长宽
     *
     * @param path
     * @param size
     * @return
     */
    public static Bitmap decodeBitmapForSize(String path, int size) {
        // Same two-pass decode as decodeBitmapLimited but with a caller-supplied limit. size must
        // be positive: for any image whose shorter edge exceeds zero, a size of zero throws
        // ArithmeticException in the division.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;

        if (height < width) {
            if (height > size) {
                inSampleSize = height / size;
            }
        } else {
            if (width > size) {
                inSampleSize = width / size;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * A null or empty cid gets a random UUID name, so those calls never hit an existing cache
     * file. An existing file at the resolved path is returned without writing the new bitmap.
     */
    public static String saveBitmapToCache(Bitmap bitmap, final String cid) {
        if (bitmap == null) {
            return null;
        }
        String destPath = CacheFileUtil.getImagePath(TextUtils.isEmpty(cid) ? UUID.randomUUID().toString() : cid);
        if (!TextUtils.isEmpty(destPath)) {
            File desDir = new File(destPath);
            if (desDir.isFile()) {
                return destPath;
            }
            if (destPath.endsWith(".")) {
                if (!destPath.contains("jpg")) {
                }
            } else {
                // The cache file name gets a .jpg extension because the bitmap is always written
                // as JPEG.
                destPath += ".jpg";
            }
        }

        // No rotation is applied (degree 0); the bitmap is only shrunk when its shorter edge
        // exceeds MAX_EDGE.
        bitmap = scaleBitmapToMax(bitmap, 0);
        if (bitmap == null) {
            return null;
        }
        // An empty destPath fails when the stream is opened; the exception is caught and null is
        // returned.
        try (FileOutputStream fileOutputStream = new FileOutputStream(destPath)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
            fileOutputStream.flush();
            return destPath;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the original path when it is not a regular file, when decoding fails, when no
     * downscale is needed, or when writing fails. Only a successful new JPEG, or an earlier one
     * found at the cache path, yields a different path.
     */
    public static String compressImageFile(String originImgPath) {
        File file = new File(originImgPath);
        if (!file.isFile()) {
            return originImgPath;
        }
        String fileName  = file.getName();
        if (fileName.lastIndexOf(".") != -1) {
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
        }
        // The modification time makes the cache key change whenever the source file is edited. For
        // example, /sdcard/a/photo.png last modified at 1700 becomes /sdcard/a/photo_1700.png
        // before CacheFileUtil maps it.
        String suffix = "_" + file.lastModified();
        String path = originImgPath.replace(fileName, fileName + suffix);
        String destPath = CacheFileUtil.getImagePath(path);
        if (!TextUtils.isEmpty(destPath)) {
            File desDir = new File(destPath);
            // A cache hit skips decoding entirely.
            if (desDir.isFile()) {
                return destPath;
            }
            if (destPath.endsWith(".jpg") || destPath.endsWith(".png") || destPath.endsWith(".gif") || destPath.endsWith(".jpeg")
                    || destPath.endsWith(".bmp")) {
            } else {
                destPath += ".jpg";
            }
        }

        Bitmap bitmap = decodeBitmapLimited(originImgPath);
        if (bitmap == null) {
            return originImgPath;
        }
        int degree = 0;
        degree = readExifRotation(originImgPath);
        // The EXIF angle is handed to the scaler together with the size limit.
        Bitmap scaledBitmap = scaleBitmapToMax(bitmap, degree);
        // 未缩放时直接使用原图
        if (scaledBitmap == null || scaledBitmap == bitmap) {
            return originImgPath;
        }
        try (FileOutputStream fileOutputStream = new FileOutputStream(destPath)) {
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
            fileOutputStream.flush();
            return destPath;
        } catch (Exception e) {
            e.printStackTrace();
            return originImgPath;
        }
    }

    /**
     * Variant of compressImageFile with a caller-chosen shorter-edge limit and JPEG quality; max
     * must be positive for the same reason as in decodeBitmapForSize.
     */
    public static String compressImageFileWithQuality(String originImgPath, int max, int quality) {
        File file = new File(originImgPath);
        if (!file.isFile()) {
            return originImgPath;
        }
        String fileName  = file.getName();
        if (fileName.lastIndexOf(".") != -1) {
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
        }
        // max and quality are part of the key, so each setting gets its own cache entry. photo.jpg
        // last modified at 1700, with max 1280 and quality 70, becomes photo_1700_1280_70.jpg.
        String suffix = "_" + file.lastModified() + "_" + max + "_" + quality;
        String path = originImgPath.replace(fileName, fileName + suffix);
        String destPath = CacheFileUtil.getImagePath(path);
        if (!TextUtils.isEmpty(destPath)) {
            File desDir = new File(destPath);
            if (desDir.isFile()) {
                return destPath;
            }
            if (destPath.endsWith(".jpg") || destPath.endsWith(".png") || destPath.endsWith(".gif") || destPath.endsWith(".jpeg")
                    || destPath.endsWith(".bmp")) {
            } else {
                destPath += ".jpg";
            }
        }

        Bitmap bitmap = decodeBitmapForSize(originImgPath, max);
        if (bitmap == null) {
            return originImgPath;
        }
        int degree = 0;
        degree = readExifRotation(originImgPath);
        Bitmap scaledBitmap = scaleBitmap(bitmap, max, degree);
        // 未缩放时直接使用原图
        if (scaledBitmap == null || scaledBitmap == bitmap) {
            return originImgPath;
        }
        try (FileOutputStream fileOutputStream = new FileOutputStream(destPath)) {
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
            fileOutputStream.flush();
            return destPath;
        } catch (Exception e) {
            e.printStackTrace();
            return originImgPath;
        }
    }

    /**
     * 读取照片exif信息中的旋转角度
     *
     * @param filepath
     * @return
     */
    public static int readExifRotation(String filepath) {
        //从指定路径下读取图片，并获取其EXIF信息
        ExifInterface exifInterface = null;
        // An unreadable file raises IOException, which leaves exifInterface null and makes the
        // method return 0.
        try {
            exifInterface = new ExifInterface(filepath);
        } catch (IOException e) {
        }
        //获取图片的旋转信息
        if (exifInterface != null) {
            // A missing tag yields -1, and the flip and transpose orientations are not listed in
            // the switch, so all of these fall through to 0.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        }
        return 0;
    }

    /**
     * Reads the limit from whatever GL context is current on the calling thread; unlike
     * queryMaxTextureSizeFromEgl it creates none of its own.
     */
    public static int getGlMaxTextureSize() {
        int[] result = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, result, 0);
        return result[0];
    }

    /**
     * Runs once from the static initializer. It sets up a display, a config, a 64x64 offscreen
     * pbuffer and a GLES 1 context, because glGetIntegerv needs a current context to answer. The
     * steps are then undone in reverse: unbind, destroy the surface and the context, terminate the
     * display.
     */
    public static int queryMaxTextureSizeFromEgl() {
        int[] result = new int[1];
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int[] initializeVersions = new int[2];
        egl.eglInitialize(display, initializeVersions);
        int[] configSpec = {
                12351, 12430,      // EGL_COLOR_BUFFER_TYPE, EGL_RGB_BUFFER
                EGL10.EGL_LEVEL, 0,
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                EGL10.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Only the first matching config is requested and used.
        egl.eglChooseConfig(display, configSpec, configs, 1, numConfigs);
        EGLConfig config = configs[0];
        int[] surfaceSpec = {
                EGL10.EGL_WIDTH, 64,
                EGL10.EGL_HEIGHT, 64,
                EGL10.EGL_NONE
        };
        EGLSurface surface = egl.eglCreatePbufferSurface(display, config, surfaceSpec);
        int[] contextSpec = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 1,
                EGL10.EGL_NONE
        };
        EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextSpec);
        egl.eglMakeCurrent(display, surface, surface, context);
        // This query must sit between the two eglMakeCurrent calls; after unbinding there is no
        // context to ask.
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, result, 0);
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(display, surface);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);
        return result[0];
    }

    /*****
     * 获取最大纹理边长
     *
     * @return
     */
    public static int getMaxTextureSize() {
        return maxTextureSize;
    }

    /**
     * Raw header size without the texture cap that getImageBounds applies.
     */
    public static int[] getImageDimensions(String oriImgPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(oriImgPath, options);
        options.inSampleSize = 1;
        options.inJustDecodeBounds = false;
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Returns null rather than a LiveData when the context's activity is destroyed, cachePath is
     * empty or the URL is null, so callers must check for null. Otherwise the LiveData later
     * receives the copied file, or null on failure.
     */
    public static LiveData<File> downloadImageLiveData(
            Context context,
            final String cachePath,
            final GlideUrl glideUrl
    ) {
        if (ImageLoader2.isActivityDestroyed(context) || TextUtils.isEmpty(cachePath) || glideUrl == null) {
            return null;
        }
        final MutableLiveData<File> liveData = new MutableLiveData<>();
        Glide.with(context).download(glideUrl).into(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, @Nullable Transition<? super File> transition) {
                // Glide's own downloaded file is copied to cachePath; dest is posted once copyFile
                // returns. postValue is used because it can be called from any thread.
                if (resource != null && resource.isFile() && resource.exists() && !StringUtils3.isEmpty(cachePath)) {
                    File dest = new File(cachePath);
                    ImageLoader2.copyFile(resource, dest);
                    liveData.postValue(dest);
                } else {
                    liveData.postValue(null);
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // Failure is reported as a null value, so observers cannot tell it apart from a
                // missing resource.
                liveData.postValue(null);
            }
        });
        return liveData;
    }

    public static LiveData<File> downloadImageFromUrl(
            Context context,
            final String cachePath,
            String imageUrl
    ) {
        if (ImageLoader2.isActivityDestroyed(context) || TextUtils.isEmpty(cachePath) || TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        // Wraps the string URL with no extra headers; the checks above repeat those in
        // downloadImageLiveData for the string form.
        return downloadImageLiveData(context, cachePath, new GlideUrl(imageUrl));
    }

    /**
     * 修复旋转之后的图片
     *
     * @param oriImgPath
     */
    public static String fixImageRotation(String oriImgPath) {
        // Paths containing "elnoren" are processed in place: destPath stays equal to the source,
        // so a rotation overwrites the original file. Other paths get a cache copy keyed by
        // "_rotate_" and the modification time, and an existing copy is returned at once.
        if (TextUtils.isEmpty(oriImgPath)) {
            return oriImgPath;
        }
        String destPath = oriImgPath;
        Bitmap bitmap = null;
        try {
            File file = new File(oriImgPath);
            if (oriImgPath.contains("elnoren")) {
            } else {
                if (!file.isFile()) {
                    return oriImgPath;
                }
                String fileName  = file.getName();
                if (fileName.lastIndexOf(".") != -1) {
                    fileName = fileName.substring(0, fileName.lastIndexOf("."));
                }
                String suffix = "_rotate_" + file.lastModified();
                String path = oriImgPath.replace(fileName, fileName + suffix);
                destPath = CacheFileUtil.getImagePath(path);
                File desDir = new File(destPath);
                if (desDir.isFile()) {
                    return destPath;
                }
                if (destPath.endsWith(".jpg") || destPath.endsWith(".png") || destPath.endsWith(".gif")
                        || destPath.endsWith(".jpeg")
                        || destPath.endsWith(".bmp")) {
                } else {
                    destPath += ".jpg";
                }
            }
            // Full-resolution decode with no subsampling; an OutOfMemoryError here or during
            // rotation is caught below.
            bitmap = BitmapFactory.decodeFile(oriImgPath);
            if (bitmap == null) {
                return oriImgPath;
            }
            int degree = readExifRotation(oriImgPath);
            Matrix matrix = new Matrix();
            // Four cases follow. Files that must keep their orientation are re-encoded with an
            // identity matrix. A non-zero EXIF angle is rotated. An unrotated in-place path is
            // returned untouched. Any other unrotated file is copied byte for byte to the cache
            // path; if that copy throws, control falls through to a plain re-encode.
            if (ImageFileUtil.shouldKeepOrientation(file)) {
                // 不添加matrix，直接写出
            } else if (degree != 0) {
                matrix.postRotate(degree);
            } else if (oriImgPath.contains("elnoren")) {
                // 不拷贝到缓存目录，直接返回原路径
                return oriImgPath;
            } else {
                // 无需旋转时把原文件拷贝到缓存路径；拷贝失败则按原图重新写出
                try (
                        BufferedSink bufferedSink = Okio.buffer(Okio.sink(new File(destPath)));
                        Source source = Okio.source(new File(oriImgPath))
                ) {
                    bufferedSink.writeAll(source);
                    bufferedSink.flush();
                    return destPath;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // From here the local oriImgPath names the output file, which is also what the method
            // returns.
            if (!TextUtils.isEmpty(destPath)) {
                oriImgPath = destPath;
            }
            // The filter flag smooths the pixels when the matrix rotates.
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            try (FileOutputStream fileOutputStream = new FileOutputStream(oriImgPath)) {
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
                fileOutputStream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        } finally {
            // The finally block runs on every exit, including the early returns, so the decoded
            // source bitmap is always released.
            if (bitmap != null) {
                bitmap.recycle();
            }
            System.gc();
        }
        return oriImgPath;
    }

    /**
     * Shorter-edge limit of MAX_EDGE with the given EXIF angle.
     */
    public static Bitmap scaleBitmapToMax(Bitmap photoBM, int degree) {
        return scaleBitmap(photoBM, MAX_EDGE, degree);
    }

    /**
     * Picks the shorter edge, and a square counts as width. For 3000x2000 with size 1920, the
     * height of 2000 exceeds 1920, so scaleByHeight is called. When the shorter edge is already
     * within size, the input object itself is returned, which callers detect by identity.
     */
    public static Bitmap scaleBitmap(Bitmap photoBM, int size, int degree) {
        int width = photoBM.getWidth();
        int height = photoBM.getHeight();
        if (height < width) {
            if (height > size) {
                photoBM = ImageSizeUtil.scaleByHeight(photoBM, size, degree);
            }
        } else {
            if (width > size) {
                photoBM = ImageSizeUtil.scaleByWidth(photoBM, size, degree);
            }
        }
        return photoBM;
    }

    /**
     * Like compressImageFile, but there is no modification-time key and no cache-hit check, so
     * each call decodes and rewrites the file at getImagePath(path).
     */
    public static String saveCompressedImage(String path) {
        Bitmap bitmap = ImageUtils.decodeBitmapLimited(path);
        if (bitmap == null) {
            return path;
        }
        int degree = 0;
        degree = readExifRotation(path);
        Bitmap scaledBitmap = ImageUtils.scaleBitmapToMax(bitmap, degree);
        // 未缩放时直接使用原图
        if (scaledBitmap == null || scaledBitmap == bitmap) {
            return path;
        }
        String destPath = CacheFileUtil.getImagePath(path);
        try (FileOutputStream fileOutputStream = new FileOutputStream(destPath)) {
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
            fileOutputStream.flush();
            return destPath;
        } catch (Exception e) {
            e.printStackTrace();
            return path;
        }
    }
}
