/*
 * Decodes images from file paths or content Uris, shrinks them, turns them upright and re-encodes
 * them as JPEG. Each method returns either a Bitmap or the path of a written file. Every decode
 * that shrinks the image first reads only its bounds, picks an inSampleSize from them, then
 * decodes for real, so large photos are loaded at reduced size. Rotation comes from the EXIF
 * orientation tag, read by getExifRotation, getRotationDegrees or an outside reader, and is
 * applied with a Matrix before saving. MAX_LARGE_SIZE bounds the longer side in the bucketed
 * methods and MAX_SMALL_SIZE the shorter side in the others. The methods that return a path catch
 * I/O and memory errors and return null or the input path instead.
 */
package app.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import app.file.AppDirectories;
import resource.cache.AppStorage;
import resource.cache.CacheFileUtil;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

@NBSInstrumented
public class ImageUtils {
    /**
     * Target for the longer side: compressUriToJpeg and compressPathToCache divide the longer side
     * by it to choose a sample size.
     */
    public static final int MAX_LARGE_SIZE = 1920;
    /**
     * Target for the shorter side, used by decodeSampledBitmap and compressPathBySize.
     */
    public static final int MAX_SMALL_SIZE = 720;

    /**
     * Re-encodes the bitmap as JPEG, lowering quality until the bytes fit about 200 KB, then
     * decodes those bytes into a new Bitmap. Pixel dimensions stay the same and only compression
     * loss is added. The input bitmap is not recycled here.
     */
    public static Bitmap compressToLimit(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The loop starts at 70 because quality 80 was already tried. If 80 yields 350 KB, the
        // loop tries 70, 60 and so on. It stops at the first result of 200 KB or less, or after
        // quality 0 when options drops to -10.
        int options = 70;
        //首先质量压缩到80
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos); //质量压缩
        //当最终内容大于200Kb时，进行质量压缩
        while (baos.toByteArray().length / 1024 > 200 && options >= 0) {
            baos.reset();//重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options% 把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把ByteArrayInputStream数据生成图片
        // The returned bitmap reflects the last quality tried, even when that attempt still
        // exceeds 200 KB.
        return NBSBitmapFactoryInstrumentation.decodeStream(isBm, null, null);
    }

    /**
     * 压缩图片
     *
     * @param path 图片路径
     * @return bitmap
     */
    public static Bitmap decodeSampledBitmap(String path) {
        // The first decode only fills outWidth and outHeight. With inJustDecodeBounds set it
        // returns null, and bitmap is overwritten by the second decode.
        BitmapFactory.Options options = new BitmapFactory.Options();
        //不解析图片
        options.inJustDecodeBounds = true;
        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFile(path, options);
        //判断最短边并按比例压缩
        int w = options.outWidth;
        int h = options.outHeight;
        // The sample size is the shorter side divided by MAX_SMALL_SIZE, using integer division. A
        // 3000x4000 photo gives 3000 / 720 = 4, while a shorter side of 720 or less keeps size 1.
        // A square image takes the else branch, which uses the width.
        int size = 1;
        if (h < w) {
            if (h > MAX_SMALL_SIZE) {
                size = h / MAX_SMALL_SIZE;
            }
        } else {
            if (w > MAX_SMALL_SIZE) {
                size = w / MAX_SMALL_SIZE;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = size;
        // inPurgeable and inInputShareable are deprecated BitmapFactory flags that newer Android
        // releases ignore.
        options.inPurgeable = true;
        options.inInputShareable = true;
        bitmap = NBSBitmapFactoryInstrumentation.decodeFile(path, options);
        return bitmap;
    }

    /**
     * get exif rotation
     *
     * @return the rotation of the image
     */
    public static int getExifRotation(String imagePath) {
        // Returns 0 in three cases: the file cannot be opened as EXIF, the orientation tag is
        // absent (the -1 default), or the tag holds a value other than the three rotations, such
        // as a mirrored orientation. The IOException is swallowed without logging.
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imagePath);
        } catch (IOException ignored) {
        }
        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                }
            }
        }
        return 0;
    }


    /**
     * 读取图片文件Exif中的旋转角度
     */
    public static int getRotationDegrees(String imgPath) {
        // Same mapping as getExifRotation, but it first checks that the path names an existing
        // regular file. A missing tag defaults to ORIENTATION_NORMAL, which matches no case and
        // leaves 0. Read errors are printed and also yield 0.
        int degree = 0;
        try {
            File file = new File(imgPath);
            ExifInterface exifInterface;
            if (file.isFile() && file.exists()) {
                exifInterface = new ExifInterface(imgPath);
            } else {
                return degree;
            }
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return degree;
    }

    /**
     * 图片旋转矫正
     */
    public static String fixImageRotation(String path) {
        // Returns a path to an upright version of the image, normally a file in the cache under a
        // derived name. It returns the input path on empty input, a missing file, an undecodable
        // image, or an I/O or memory error.
        if (TextUtils.isEmpty(path)) {
            return path;
        }

        String originalPath = path;
        Bitmap bitmap = null;
        try {
            String tempPath = null;
            // Paths containing "elnoren" get no cache copy. If they need rotation, the result is
            // written back over the original file. If they do not, the original path is returned
            // untouched.
            if (path.contains("elnoren")) {
                tempPath = null;
            } else {
                File pictureFile = new File(path);
                if (!pictureFile.isFile()) {
                    return path;
                }

                // The cached name embeds the base name and the source's modification time, so a
                // file edited after caching gets a new name. For example, a/b.jpg with
                // lastModified 12345 becomes a/b_rotate_12345.jpg before being passed to
                // CacheFileUtil.getImagePath.
                String pictureName = pictureFile.getName();
                if (pictureName.lastIndexOf(".") != -1) {
                    pictureName = pictureName.substring(0, pictureName.lastIndexOf("."));
                }
                tempPath = path.replace(pictureName, pictureName + "_rotate_" + pictureFile.lastModified());
                tempPath = CacheFileUtil.getImagePath(tempPath);

                //文件已存在
                if (new File(tempPath).isFile()) {
                    // Because the name is keyed on modification time, an existing file is taken as
                    // an already corrected copy and returned without decoding.
                    return tempPath;
                }

                //补上扩展名
                if (!(tempPath.endsWith(".jpg") || tempPath.endsWith(".png")
                        || tempPath.endsWith(".gif") || tempPath.endsWith(".jpeg")
                        || tempPath.endsWith(".bmp"))) {
                    // A name lacking one of the listed extensions gets .jpg. A listed extension
                    // such as .png is kept, even though rotated output is always JPEG-encoded.
                    tempPath = tempPath + ".jpg";
                }
            }

            // Decoding happens before any copy, so an undecodable file returns the input path and
            // creates no cache file.
            bitmap = decodeSampledBitmap(path);
            if (bitmap == null) {
                return path;
            }

            // Rotation is read from the source path, because the cache file does not exist yet at
            // this point.
            int rotation = getExifRotation(path);
            Matrix matrix = new Matrix();
            if (rotation != 0) {
                matrix.postRotate(rotation);
            } else {
                if (path.contains("elnoren")) { // 直接用原文件
                    return path;
                }

                // 无需旋转时直接复制原文件；复制失败则继续按原方向重新写出
                try (BufferedSink outBufferedSink = Okio.buffer(Okio.sink(new File(tempPath)));
                     Source inputSource = Okio.source(new File(path))) {
                    // writeAll streams the original bytes, so the copy keeps full resolution and
                    // EXIF data. The re-encoding branch below instead writes the downsampled
                    // bitmap.
                    outBufferedSink.writeAll(inputSource);
                    outBufferedSink.flush();
                    return tempPath;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // tempPath is null only on the "elnoren" route, so this choice picks between the cache
            // file and the source file as the write target.
            if (!TextUtils.isEmpty(tempPath)) {
                path = tempPath;
            }
            // The matrix is the identity only after a failed copy. In that case the image is
            // re-encoded in its stored orientation at the sampled size.
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            FileOutputStream fis = new FileOutputStream(path);
            // Quality is fixed at 80, and the output carries the reduced dimensions produced by
            // decodeSampledBitmap.
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fis);
            fis.flush();
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Restoring originalPath matters because path may already have been switched to the
            // cache name before the failure.
            path = originalPath;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            path = originalPath;
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
            System.gc();
        }

        return path;
    }

    public static String compressUriToJpeg(Context context, Uri uri) {
        // Decodes the image behind a content Uri at reduced size, rotates it upright, and saves it
        // as a JPEG at quality 80 in the external cache "images" folder. Returns that file's path,
        // or null on any failure.
        if (context == null || uri == null) {
            return null;
        }

        String resultPath = null;
        Bitmap bitmap = null;
        Context appContext = context.getApplicationContext();
        ParcelFileDescriptor descriptor = null;
        try {
            // The one descriptor serves both decode passes and is closed in the finally block. An
            // IOException leaves it null, which the next check turns into a null result.
            descriptor = appContext.getContentResolver().openFileDescriptor(uri, "r");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (descriptor == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            NBSBitmapFactoryInstrumentation.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);

            // The longer side over 1920 is bucketed into a sample size. 4000x3000 gives 2.08,
            // which falls in the 1.5 bucket and becomes 2, so the image decodes at about
            // 2000x1500. A longer side of 12000 gives 6.25, which becomes 8. A ratio under 1.5
            // stays as is, fails the >= 2 check and keeps the default sample size of 1.
            float exceed = (float) Math.max(options.outWidth, options.outHeight) / MAX_LARGE_SIZE;
            if (exceed > 8f) {
                exceed = 16;
            } else if (exceed >= 6f) {
                exceed = 8;
            } else if (exceed >= 3f) {
                exceed = 4;
            } else if (exceed >= 1.5) {
                exceed = 2;
            }

            // RGB_565 stores two bytes per pixel instead of four, halving memory. It drops any
            // alpha channel, which JPEG output cannot hold anyway.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inJustDecodeBounds = true;

            if (exceed >= 2) {
                options.inSampleSize = (int) exceed;
            }
            options.inJustDecodeBounds = false;
            bitmap = NBSBitmapFactoryInstrumentation.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);

            // Rotation comes from a reader in the app.image package that works on the Uri. Only
            // positive angles are applied.
            int rotate = app.image.ImageUtils.readExifRotation(appContext, uri);
            if (rotate > 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);
                try {
                    Bitmap rotateBitmap = Bitmap.createBitmap(
                            bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    bitmap.recycle();
                    bitmap = rotateBitmap;
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    System.gc();
                }
            }

            if (bitmap != null) {
                File cacheImage = new File(AppDirectories.getExternalCacheDirectory(appContext).getDirectory(), "images");
                File outputImage = new File(cacheImage, System.currentTimeMillis() + ".jpg");
                String outPath = outputImage.getAbsolutePath();
                // resultPath is set only when saveBitmap reports success, so a failed write
                // returns null.
                if (ImageLoader2.saveBitmap(bitmap, outPath, Bitmap.CompressFormat.JPEG, 80)) {
                    resultPath = outPath;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        } finally {
            try {
                descriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The bitmap is recycled after saving, so the caller receives only the file path,
            // never pixels.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }

        return resultPath;
    }


    public static String compressUriWithOptions(Context context, Uri uri, double ratio, int maxWidth) {
        // Same pipeline as compressUriToJpeg, but the sample size is bucketed against the caller's
        // maxWidth instead of MAX_LARGE_SIZE, and the JPEG quality comes from ratio.
        if (context == null || uri == null) {
            return null;
        }

        String resultPath = null;
        Bitmap bitmap = null;
        Context appContext = context.getApplicationContext();
        ParcelFileDescriptor descriptor = null;
        try {
            descriptor = appContext.getContentResolver().openFileDescriptor(uri, "r");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (descriptor == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            NBSBitmapFactoryInstrumentation.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);

            // With maxWidth 1000, a 2500-pixel longer side gives 2.5, which is bucketed to 2.
            float exceed = (float) Math.max(options.outWidth, options.outHeight) / maxWidth;
            if (exceed > 8f) {
                exceed = 16;
            } else if (exceed >= 6f) {
                exceed = 8;
            } else if (exceed >= 3f) {
                exceed = 4;
            } else if (exceed >= 1.5) {
                exceed = 2;
            }

            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inJustDecodeBounds = true;

            if (exceed >= 2) {
                options.inSampleSize = (int) exceed;
            }
            options.inJustDecodeBounds = false;
            bitmap = NBSBitmapFactoryInstrumentation.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);

            int rotate = app.image.ImageUtils.readExifRotation(appContext, uri);
            if (rotate > 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);
                try {
                    Bitmap rotateBitmap = Bitmap.createBitmap(
                            bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    bitmap.recycle();
                    bitmap = rotateBitmap;
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    System.gc();
                }
            }

            if (bitmap != null) {
                File cacheImage = new File(AppDirectories.getExternalCacheDirectory(appContext).getDirectory(), "images");
                File outputImage = new File(cacheImage, System.currentTimeMillis() + ".jpg");
                String outPath = outputImage.getAbsolutePath();
                int quality = 30;
                // ratio is read as a fraction of 100: 0.75 gives quality 75. A ratio of -1 or any
                // value above 1 keeps the default of 30. The int cast truncates, so 0.759 also
                // gives 75.
                if (ratio != -1 && ratio <= 1) {
                    quality = (int) (ratio * 100);
                }

                if (ImageLoader2.saveBitmap(bitmap, outPath, Bitmap.CompressFormat.JPEG, quality)) {
                    resultPath = outPath;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        } finally {
            try {
                descriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (bitmap != null) {
                bitmap.recycle();
            }
        }

        return resultPath;
    }


    public static String compressPathToCache(Context context, String path) {
        // File-path counterpart of compressUriToJpeg. It uses the same 1920-based buckets and
        // quality 80, reads rotation with getRotationDegrees, and writes to the AppStorage
        // "images" directory.
        if (context == null || path == null) {
            return null;
        }

        String resultPath = null;
        String outPath = null;
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Setting RGB_565 before the bounds pass costs nothing, since that pass allocates no
            // pixels, and the setting carries over to the real decode.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inJustDecodeBounds = true;
            NBSBitmapFactoryInstrumentation.decodeFile(path, options);

            float exceed = (float) Math.max(options.outWidth, options.outHeight) / MAX_LARGE_SIZE;
            if (exceed > 8f) {
                exceed = 16;
            } else if (exceed >= 6f) {
                exceed = 8;
            } else if (exceed >= 3f) {
                exceed = 4;
            } else if (exceed >= 1.5) {
                exceed = 2;
            }

            if (exceed >= 2) {
                options.inSampleSize = (int) exceed;
            }
            options.inJustDecodeBounds = false;
            bitmap = NBSBitmapFactoryInstrumentation.decodeFile(path, options);

            int rotate = getRotationDegrees(path);

            if (rotate > 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);
                try {
                    Bitmap rotateBitmap = Bitmap.createBitmap(
                            bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    bitmap.recycle();
                    bitmap = rotateBitmap;
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    System.gc();
                }
            }

            if (bitmap != null) {
                File outputImage = new File(AppStorage.getInstance().getDirectory2("images"), System.currentTimeMillis() + ".jpg");
                outPath = outputImage.toString();
                if (ImageLoader2.saveBitmap(bitmap, outPath, Bitmap.CompressFormat.JPEG, 80)) {
                    resultPath = outPath;
                }
            }
        } catch (Exception e) {
            // outPath is assigned only just before saving. An error while decoding or rotating
            // therefore returns null, while one thrown from saveBitmap returns the intended output
            // path.
            e.printStackTrace();
            // 出错时返回已生成的输出路径
            return outPath;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            return outPath;
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        return resultPath;
    }


    public static String compressPathBySize(Context context, String path) {
        // Downsamples by the shorter side against MAX_SMALL_SIZE instead of using buckets, then
        // rotates and saves like compressPathToCache.
        if (context == null || path == null) {
            return null;
        }

        String resultPath = null;
        String outPath = null;
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inJustDecodeBounds = true;
            NBSBitmapFactoryInstrumentation.decodeFile(path, options);

            // The factor is the shorter side over 720, rounded. 1080x1920 gives 1.5, which rounds
            // to 2. A shorter side of 1000 gives 1.39, which rounds to 1, so the image decodes at
            // full size. A side of 720 or less, or a failed bounds read that leaves -1, keeps the
            // factor at 1.
            int minSide = Math.min(options.outWidth, options.outHeight);
            float scaleFactor = 1.0f;
            if (minSide > MAX_SMALL_SIZE) {
                scaleFactor = minSide / (float) MAX_SMALL_SIZE;
            }

            options.inSampleSize = Math.round(scaleFactor);
            options.inJustDecodeBounds = false;
            bitmap = NBSBitmapFactoryInstrumentation.decodeFile(path, options);

            int rotate = getRotationDegrees(path);

            if (rotate > 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);
                try {
                    Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    bitmap.recycle();
                    bitmap = rotateBitmap;
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    System.gc();
                }
            }

            if (bitmap != null) {
                File outputImage = new File(AppStorage.getInstance().getDirectory2("images"), System.currentTimeMillis() + ".jpg");
                outPath = outputImage.toString();
                if (ImageLoader2.saveBitmap(bitmap, outPath, Bitmap.CompressFormat.JPEG, 80)) {
                    resultPath = outPath;
                }
            }
        } catch (Exception e) {
            // As in compressPathToCache, outPath is null unless the failure came from saveBitmap
            // itself.
            e.printStackTrace();
            // 出错时返回已生成的输出路径
            return outPath;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            return outPath;
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }

        return resultPath;
    }
}
