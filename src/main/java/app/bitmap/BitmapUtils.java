/*
 * Static helpers that decode, downsample, rotate, compress, capture and save Android bitmaps. Most
 * loaders decode twice: a bounds-only pass fills outWidth/outHeight, then a sample size is picked
 * (calculateInSampleSize or a fixed 480×800 rule) and a full decode runs. Some loaders then rotate
 * the result by an EXIF angle from readExifRotation. scaleBitmapForUpload and loadScaledBitmap
 * finish in compressToJpegUnder100K, which re-encodes as JPEG until the output is near 100 KiB and
 * then decodes it again. No state is shared between calls, and layoutDecorView is the only
 * instance method.
 */
package app.bitmap;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.bitmapinfo.BitmapResult;
import app.image.ImageUtils;

/**
 * 位图工具类：
 * 集中管理图片解码/压缩/旋转/捕获/保存等图像处理方法
 */
@NBSInstrumented
public class BitmapUtils {

    /**
     * 524288 bytes is 512 × 1024, so this is 512 KiB.
     */
    public static final long MAX_SIZE_BYTES = 524288L;
    public static final String TAG = "BitmapUtils";

    /**
     * 图片尺寸信息
     */
    public static class ImageSize {
        public int width;
        public int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public BitmapUtils() {
    }

    /**
     * Bitmap 压缩为字节数组（PNG 质量 30）
     */
    public static byte[] toCompressedPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so Bitmap.compress ignores the quality value 30 for it, and the bytes
        // match what toPngBytes produces.
        bitmap.compress(Bitmap.CompressFormat.PNG, 30, baos);
        return baos.toByteArray();
    }

    /**
     * Bitmap 转 PNG 字节数组（不压缩）
     */
    public static byte[] toPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * 字节数组解码为 Bitmap
     */
    public static Bitmap decodeByteArray(byte[] bytes) {
        // A null array throws here because bytes.length is read; undecodable bytes give a null
        // bitmap.
        return NBSBitmapFactoryInstrumentation.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Returns a power of two, 1 when the source already fits the request. It reads
     * outWidth/outHeight, so options must come from a bounds-only decode first. Halving first and
     * doubling while both halves still reach the request keeps each decoded side at or above the
     * requested size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
            int reqHeight) {
        // 源图片的高度和宽度
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            try {
                // 计算出实际宽度和目标宽度的比率
                int heightRatio = height / 2;
                int widthRatio = width / 2;
                // Example: 4000×3000 with request 1000×750 gives halves 2000/1500. Sample 1 passes
                // and becomes 2; 1000≥1000 and 750≥750 pass and it becomes 4; 500<1000 stops. It
                // returns 4, which decodes to 1000×750.
                while (heightRatio / inSampleSize >= reqHeight && widthRatio / inSampleSize >= reqWidth) {
                    inSampleSize *= 2;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return inSampleSize;
    }

    /**
     * 拍照上传时图片缩放到480*800
     */
    public static Bitmap scaleBitmapForUpload(Bitmap bm) {

        // 压缩图片
        ByteArrayOutputStream baos0 = new ByteArrayOutputStream();
        // The bitmap is encoded as JPEG at 100 only to measure it; anything over 1024 KiB is
        // re-encoded at quality 50 before any decoding.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos0);
        if (baos0.toByteArray().length / 1024 > 1024) {// 判断是否大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
            baos0.reset();// 重置baos即清空baos
            bm.compress(Bitmap.CompressFormat.JPEG, 50, baos0);// 这里压缩50%，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos0.toByteArray());

        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this pass only fills outWidth/outHeight and allocates no
        // pixels.
        NBSBitmapFactoryInstrumentation.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        // 现在主流手机比较多是800*480分辨率，所以高和宽我们设置为
        float hh = 800f;// 这里设置高度为800f
        float ww = 480f;// 这里设置宽度为480f
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个就可以了
        int be = 1;// be=1表示不缩放
        // Landscape images wider than 480 use width/480 truncated, and portrait images taller than
        // 800 use height/800. Square images match neither branch and keep 1. Example: 1920×1080
        // gives be = 4. For 2400 wide, be = 5, and the decoder rounds a non-power-of-two sample
        // size down to 4.
        if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0)
            be = 1;
        newOpts.inSampleSize = be;// 设置缩放比例
        // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        isBm = new ByteArrayInputStream(baos0.toByteArray());
        bm = NBSBitmapFactoryInstrumentation.decodeStream(isBm, null, newOpts);
        // 压缩好比例大小后再进行质量压缩
        return compressToJpegUnder100K(bm);
    }

    /**
     * 质量压缩到100K以下
     */
    public static Bitmap compressToJpegUnder100K(Bitmap bitmap) {
        // The first pass in the loop re-encodes at 100 again, so the quality sequence is 100, 100,
        // 90, 80, and so on. Integer division means any size under 101 KiB (below 103424 bytes)
        // ends the loop. The input bitmap is not recycled.
        int options = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        while (baos.toByteArray().length / 1024 > 100) {
            // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;// 每次都减少10
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        // Returns a new bitmap decoded from the last JPEG bytes, so pixels carry the JPEG quality
        // loss.
        return NBSBitmapFactoryInstrumentation.decodeStream(bais, null, null);
    }

    /**
     * 读取字节数组并旋转 90°
     */
    public static Bitmap decodeRotated90(byte[] bytes) {
        Bitmap b = NBSBitmapFactoryInstrumentation.decodeByteArray(bytes, 0, bytes.length);
        Matrix matrix = new Matrix();
        matrix.reset();
        matrix.postRotate(90);
        // A 90° matrix swaps the output sides, so a W×H source becomes H×W; filter=true smooths
        // the resampling.
        Bitmap bitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
        // The decoded source is recycled, and only the rotated copy is returned.
        b.recycle();
        System.gc();
        return bitmap;
    }

    /**
     * 将 View 转为 Bitmap
     */
    public static Bitmap captureView(View v) {
        // The view must already be laid out; a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap returnedBitmap = Bitmap.createBitmap(v.getWidth(),
                v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        // The background is painted first and the view on top of it. Without a background the
        // canvas is filled white, so transparent areas come out white rather than clear.
        Drawable bgDrawable = v.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        v.draw(canvas);
        return returnedBitmap;
    }

    /**
     * 仅取图片宽高
     */
    public static ImageSize getImageSize(String localPath) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        // Bounds only; when the file cannot be decoded, outWidth/outHeight stay -1 and the
        // returned size is -1×-1.
        NBSBitmapFactoryInstrumentation.decodeFile(localPath, opt);
        return new ImageSize(opt.outWidth, opt.outHeight);
    }

    /**
     * 加载缩放后的 Bitmap
     */
    public static Bitmap loadScaledBitmap(String localPath) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(localPath, opt);
        opt.inJustDecodeBounds = false;

        int w = opt.outWidth;
        int h = opt.outHeight;
        int be = 1;
        // This is the same 480-wide / 800-tall sampling rule as scaleBitmapForUpload, but decoding
        // from the file directly instead of from re-encoded JPEG bytes.
        if (w > h && w > 480f) {
            be = (int) (w / 480f);
        } else if (w < h && h > 800f) {
            be = (int) (h / 800f);
        }
        if (be <= 0) {
            be = 1;
        }

        // 缩放比
        opt.inSampleSize = be;
        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFile(localPath, opt);
        // 质量压缩
        bitmap = compressToJpegUnder100K(bitmap);

        return bitmap;
    }

    /**
     * 根据 EXIF 获取建议旋转角度
     */
    public static int readExifRotation(String path) {
        int angle = 0;
        try {
            File imageFile = new File(path);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            // Orientation is read from the absolute path. Only the three pure-rotation values map
            // to degrees; flip or transpose values, a missing tag or any read failure all return
            // 0.
            int o = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (o) {
                case ExifInterface.ORIENTATION_NORMAL:
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return angle;
    }

    /**
     * 加载 Bitmap 并返回原图尺寸等信息
     */
    public static BitmapResult loadBitmapWithInfo(String path, int reqw, int reqh, int mode) {
        // The width and height stored in the result are the full-size dimensions from the bounds
        // pass, not those of the sampled bitmap. They are swapped when EXIF says 90 or 270. Mode 1
        // decodes as ARGB_8888 (4 bytes per pixel), and anything else uses RGB_565 (2 bytes). Any
        // Throwable, including OutOfMemoryError, returns null.
        try {
            BitmapResult result = new BitmapResult();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            NBSBitmapFactoryInstrumentation.decodeFile(path, options);
            result.setWidth(options.outWidth);
            result.setHeight(options.outHeight);

            options.inSampleSize = calculateInSampleSize(options, reqw, reqh);
            if (mode == 1) {
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            } else {
                options.inPreferredConfig = Bitmap.Config.RGB_565;
            }
            options.inJustDecodeBounds = false;

            Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFile(path, options);
            int angle = readExifRotation(path);
            if (angle > 0) {//如果图片角度值为0，直接不用旋转
                // readExifRotation yields only 0, 90, 180 or 270, so the modulo leaves the angle
                // unchanged here.
                if (angle % 360 == 90 || angle % 360 == 270) {
                    // 旋转 90/270 度时交换宽高
                    int tmp = result.getWidth();
                    result.setWidth(result.getHeight());
                    result.setHeight(tmp);
                }
                Matrix matrix = new Matrix();
                matrix.postRotate(angle);
                Bitmap oldBitmap = bitmap;
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix,
                        true);
                // The unrotated decode is recycled once the rotated copy exists; the result holds
                // only the rotated bitmap.
                oldBitmap.recycle();
            }
            result.setBitmap(bitmap);
            return result;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * 从 URI 按目标尺寸采样加载图片，并按 EXIF 旋转
     */
    public static Bitmap loadScaledBitmapFromUri(Context context, Uri uri, int reqw, int reqh, int mode) {
        // This mirrors loadBitmapWithInfo but reads through a content-resolver descriptor and
        // returns only the bitmap. The descriptor is closed in finally on every path, including
        // the early null return.
        ParcelFileDescriptor parcelFileDescriptor = null;
        Bitmap bitmap = null;
        Context appContext = context.getApplicationContext();
        try {
            // Open the PFD
            parcelFileDescriptor = appContext.getContentResolver().openFileDescriptor(uri, "r");
            if (parcelFileDescriptor == null) {
                return null;
            }

            // Get the file descriptor
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

            // Read the bounds to compute the sample size
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            NBSBitmapFactoryInstrumentation.decodeFileDescriptor(fileDescriptor, null, options);
            options.inSampleSize = calculateInSampleSize(options, reqw, reqh);

            if (mode == 1) {
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            } else {
                options.inPreferredConfig = Bitmap.Config.RGB_565;
            }
            options.inJustDecodeBounds = false;

            bitmap = NBSBitmapFactoryInstrumentation.decodeFileDescriptor(fileDescriptor, null, options);

            // The angle comes from ImageUtils.readExifRotation for the uri rather than from a file
            // path.
            int angle = ImageUtils.readExifRotation(appContext, uri);
            if (angle > 0) {//如果图片角度值为0，直接不用旋转
                Matrix matrix = new Matrix();
                matrix.postRotate(angle);
                Bitmap oldBitmap = bitmap;
                try {
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    oldBitmap.recycle();
                } catch (OutOfMemoryError out) {
                    out.printStackTrace();
                    System.gc();
                }
            }
        } catch (Exception e) {
            // Other exceptions are only printed; the method then returns whatever bitmap was
            // decoded before the failure, or null.
            e.printStackTrace();
        } finally {
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    /**
     * 按 EXIF 旋转并按目标尺寸等比缩放（取较大的缩放比例）
     */
    public static Bitmap loadCenterCropped(String localPath, int reqw, int reqh) {
        // Decodes at RGB_565, rotates about the centre by the EXIF angle, then scales uniformly by
        // the larger of reqw/oldw and reqh/oldh. The scale factors use the pre-rotation size, and
        // the output is the bounding box of the whole transformed image.
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            NBSBitmapFactoryInstrumentation.decodeFile(localPath, opts);
            opts.inSampleSize = calculateInSampleSize(opts, reqw, reqh);

            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inJustDecodeBounds = false;
            Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFile(localPath, opts);

            int oldw = bitmap.getWidth();
            int oldh = bitmap.getHeight();

            Matrix matrix = new Matrix();
            int angle = readExifRotation(localPath);
            if (angle > 0) {
                matrix.setRotate(angle, oldw >> 1, oldh >> 1);
            }
            float sx = reqw * 1.0f / oldw;
            float sy = reqh * 1.0f / oldh;
            // Example: a decoded 1000×500 image with request 400×400 gives sx=0.4 and sy=0.8, so
            // scale is 0.8 and the output is 800×400, which fills the 400 height and overflows the
            // width.
            float scale = Math.max(sx, sy);
            matrix.postScale(scale, scale);

            // filter=false means nearest-neighbour sampling. The source is recycled afterwards, so
            // only the transformed copy survives.
            Bitmap clippped = Bitmap.createBitmap(bitmap, 0, 0, oldw, oldh, matrix, false);
            bitmap.recycle();
            return clippped;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * 按面积缩放指定宽高比无变形
     *
     * @param origW  原图宽
     * @param origH  原图高
     * @param target 目标最大允许面积
     */
    public static ImageSize computeScaledSize(int origW, int origH, int target) {
        // Keeps the aspect ratio s = w/h and solves nh² × s = target, so nw × nh is close to
        // target. Example: 4000×3000 with target 1,200,000 gives s≈1.333 and sqrt(900000)≈948.68,
        // so the result is 1264×948.
        float s = (float) origW / origH;
        double calcY = target / s;
        int nh = (int) Math.sqrt(calcY);
        int nw = (int) (s * Math.sqrt(calcY));

        return new ImageSize(nw, nh);
    }

    /**
     * 获取当前屏幕的截图
     */
    public static Bitmap captureActivity(Activity activity) {
        // Returns the decor view's own drawing cache and leaves caching enabled; the bitmap
        // belongs to the view's cache rather than being an independent copy.
        View v = activity.getWindow().getDecorView();
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        return v.getDrawingCache();
    }

    public static Bitmap captureViewCache(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * 缩放Bitmap到指定尺寸
     */
    public static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) throws OutOfMemoryError {
        // Rotation 0 means the result may be origin itself when origin already fits.
        return scaleBitmapWithRotation(origin, newWidth, newHeight, 0);
    }

    /**
     * 缩放Bitmap到指定尺寸，并按指定角度旋转
     *
     * @param origin    原始Bitmap
     * @param newWidth  目标宽度
     * @param newHeight 目标高度
     * @param rotation  旋转角度（0, 90, 180, 270）
     * @return 处理后的Bitmap
     */
    public static Bitmap scaleBitmapWithRotation(Bitmap origin, int newWidth, int newHeight, int rotation) throws OutOfMemoryError {
        // Scaling happens before rotation, so for 90/270 the target box is transposed first.
        // Example: 4000×3000 with target 1080×1920 at 90° becomes box 1920×1080; scale = min(0.48,
        // 0.36) = 0.36 gives 1440×1080, and rotating yields 1080×1440. Images already inside the
        // box are never enlarged.
        int height = origin.getHeight();
        int width = origin.getWidth();

        // 如果旋转角度是90或270，交换目标宽高
        int targetWidth = newWidth;
        int targetHeight = newHeight;
        if (rotation == 90 || rotation == 270) {
            int temp = targetWidth;
            targetWidth = targetHeight;
            targetHeight = temp;
        }

        boolean needScale = false;

        if (width > targetWidth || height > targetHeight) {//如果大于要压缩到的宽高，则进行缩放
            float scale = 0;
            scale = Math.min((float) targetWidth / width, (float) targetHeight / height);
            targetWidth = (int) (width * scale);
            targetHeight = (int) (height * scale);
            needScale = true;
        } else {// else 对于过小的图片不压缩
            targetWidth = width;
            targetHeight = height;
        }

        // 如果不需要缩放且不需要旋转，直接返回原图
        if (!needScale && rotation == 0) {
            // Here origin itself is returned, so callers comparing result with origin can tell
            // that no copy was made.
            return origin;
        }

        Bitmap result;
        if (rotation == 0) {
            // 仅缩放
            result = Bitmap.createScaledBitmap(origin, targetWidth, targetHeight, true);
        } else {
            // 同时缩放和旋转
            Matrix matrix = new Matrix();
            float scaleX = (float) targetWidth / width;
            float scaleY = (float) targetHeight / height;
            matrix.postScale(scaleX, scaleY);
            matrix.postRotate(rotation);
            // Any nonzero angle other than 90 or 270 is still applied, but without the target
            // swap.
            result = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
        }

        return result;
    }

    /**
     * 把Bitmap保存到指定的文件路径
     *
     * @param type    1 为 PNG，其他为 JPEG
     * @param quality 压缩质量
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String filePath, int type, int quality) {
        boolean result = false;
        File file = new File(filePath);

        // The file step runs before the null and recycled checks, so an existing file at filePath
        // is removed even when false is returned. Opening the FileOutputStream recreates the file.
        if (file.exists()) {
            file.delete();
        } else {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (bitmap == null) {
            return false;
        }
        try {
            if (bitmap.isRecycled()) {
                return false;
            }
            FileOutputStream fos = new FileOutputStream(file);
            // Type 1 writes PNG, where quality is ignored; every other type writes JPEG at the
            // given quality.
            if (type == 1)
                bitmap.compress(Bitmap.CompressFormat.PNG, quality, fos);
            else
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
            fos.close();
            // Success means only that the stream was written, flushed and closed without an
            // exception; the boolean returned by compress is not checked.
            result = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result) {
            return true;
        }
        return false;
    }

    /**
     * 把Bitmap保存到外部存储根目录下的指定路径
     */
    public static boolean saveBitmapToExternalStorage(Bitmap bitmap, String saveName) {
        boolean isSave = false;
        FileOutputStream fos = null;
        try {
            // 判断手机设备是否有SD卡
            boolean isHasSDCard = Environment.MEDIA_MOUNTED.equals(
                    Environment.getExternalStorageState());
            if (!isHasSDCard) {
                return isSave;
            }

            // External storage must be mounted and have at least 10000 free bytes, otherwise false
            // is returned.
            File file = Environment.getExternalStorageDirectory();
            if (file.getFreeSpace() < 10000) {
                Log.e("Utils", "存储空间不够");
                return isSave;
            }
            // saveName is appended directly to the root path, so it should start with a separator:
            // "/pics/a.png" lands at root + "/pics/a.png". Missing parent folders are created.
            File fileDir = new File(file.getPath() + saveName);
            fileDir.getParentFile().mkdirs();

            fos = new FileOutputStream(file.getPath() + saveName);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fos == null) {
            return isSave;
        }
        try {
            // Always PNG at 100. The result is what compress reports, forced to false if closing
            // the stream fails.
            isSave = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                isSave = false;
            }
        }
        return isSave;
    }

    /**
     * Lays the activity's decor view out at the full default-display size and enables its drawing
     * cache, then creates a copy of the cache bitmap.
     */
    public void layoutDecorView(View capturedView, Activity activity) {
        View decorview = activity.getWindow().getDecorView();
        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        decorview.layout(0, 0, display.getWidth(), display.getHeight());
        decorview.setDrawingCacheEnabled(true);
        Bitmap.createBitmap(decorview.getDrawingCache());
    }

    /** Saves the bitmap as a JPEG named fileName in folder; false when it cannot be written. */
    public static boolean saveBitmap(java.io.File folder, String fileName, Bitmap bitmap) {
        return app.file.FileUtils2.saveBitmap(bitmap, new java.io.File(folder, fileName), Bitmap.CompressFormat.JPEG, 90);
    }
}
