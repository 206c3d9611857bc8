/*
 * Handles picture taking for a host Fragment. Once the CAMERA permission is granted, it launches
 * JCameraActivity with one of two request codes. When a result path comes back, compressImage or
 * setImageFromPath resolves it to a file and stores it in imageFile. imageFile is the only state
 * shared between calls, and getImageFile, imageFileExists and deleteImageFile act on whatever the
 * last resolve call stored. compressImage shrinks large images by decoding with a sample size and
 * writing the result back.
 */
package com.elnoren.mobile.office.utils;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.gartetor.R;
import app.bitmap.BitmapUtils;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;

import permission.PermissionRequester;

@NBSInstrumented
public class CameraCaptureHelper {
    
    /**
     * The request code is the only difference between the capture and pick launches, so it is what
     * lets the result handler tell the two flows apart.
     */
    public static final int REQUEST_CODE_PICK = 1000;
    public static final int REQUEST_CODE_CAPTURE = 1001;
    /**
     * Limits used by compressImage: 720 for the short side and 1440 for the long side, after
     * orientation has been normalised.
     */
    public static final int MAX_WIDTH = 720;
    public static final int MAX_HEIGHT = 1440;
    
    /**
     * Its activity is used for permission requests and toasts, so the helper should only be used
     * while the fragment is attached to an activity.
     */
    public final Fragment fragment;
    /**
     * Null until compressImage or setImageFromPath runs.
     */
    public File imageFile;
    
    public CameraCaptureHelper(Fragment fragment) {
        this.fragment = fragment;
    }
    
    /**
     * 根据图片尺寸计算采样率
     * @param srcWidth 原图宽
     * @param srcHeight 原图高
     * @return 采样率
     */
    public final int calculateSampleSize(int srcWidth, int srcHeight) {
        // 奇数尺寸向上取偶数
        if (srcWidth % 2 == 1) {
            srcWidth++;
        }
        if (srcHeight % 2 == 1) {
            srcHeight++;
        }
        // Example: 3000x4000 gives longSide 4000 and scale 0.75. That falls in the first band, and
        // since 4000 is under 4990 the method returns 2.
        int longSide = Math.max(srcWidth, srcHeight);
        float scale = (float) Math.min(srcWidth, srcHeight) / longSide;
        if (scale <= 1.0F && scale > 0.5625) {
            if (longSide < 1664) {
                return 1;
            }
            if (longSide < 4990) {
                return 2;
            }
            if (longSide > 4990 && longSide < 10240) {
                return 4;
            }
            return longSide / 1280;
        }
        // In this narrower band the sample size is longSide/1280 with a floor of 1. Example:
        // 1080x2000 gives scale 0.54 and 2000/1280 = 1.
        double ratio = scale;
        if (ratio <= 0.5625 && ratio > 0.5) {
            int sampleSize = longSide / 1280;
            return sampleSize != 0 ? sampleSize : 1;
        }
        // All remaining cases divide longSide by 1280/ratio and round up. Example: 1000x3000 gives
        // ratio 0.333, a divisor of about 3840, and ceil(0.78) = 1.
        return (int) Math.ceil(longSide / (1280.0 / ratio));
    }
    
    /**
     * Deletes whatever file imageFile points at. After a resolve call that is the resolved source
     * path itself.
     */
    public void deleteImageFile() {
        if (NullCheckUtils.isNotNull(imageFile) && imageFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            imageFile.delete();
        }
    }
    
    public boolean imageFileExists() {
        return NullCheckUtils.isNotNull(imageFile) && imageFile.exists();
    }
    
    public File getImageFile() {
        return imageFile;
    }
    
    public void requestCameraAndCapture() {
        final CameraCaptureHelper helper = this;
        // The permission result arrives asynchronously through the subscription. Granting it opens
        // the camera; refusing it shows a toast.
        new PermissionRequester(fragment.getActivity()).request(Manifest.permission.CAMERA)
                .subscribe(granted -> helper.handleCameraPermissionForCapture(granted));
    }
    
    public void requestCameraAndPick() {
        final CameraCaptureHelper helper = this;
        new PermissionRequester(fragment.getActivity()).request(Manifest.permission.CAMERA)
                .subscribe(granted -> helper.handleCameraPermissionForPick(granted));
    }
    
    /**
     * 压缩图片并返回图片文件
     * @param context 上下文
     * @param path 图片路径
     * @return 图片文件，压缩失败时为原文件
     */
    public File compressImage(Context context, String path) {
        String resultPath = path;
        // A content URI is resolved to a filesystem path through the MediaStore DATA column. If
        // the cursor is null or empty, or the column value is null, the original URI string is
        // kept and later used as a path.
        if (resultPath.startsWith("content://")) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = context
                    .getContentResolver()
                    .query(Uri.parse(resultPath), proj, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(proj[0]);
                    cursor.moveToFirst();
                    String dataPath = cursor.getString(columnIndex);
                    if (dataPath != null) {
                        resultPath = dataPath;
                    }
                }
                cursor.close();
            }
        }
        else if (resultPath.startsWith("file://")) {
            resultPath = resultPath.substring(7);
        }
        
        imageFile = new File(resultPath);
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // With this flag set, the decode only fills opt.outWidth and opt.outHeight and returns
            // no bitmap.
            opt.inJustDecodeBounds = true;
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = NBSBitmapFactoryInstrumentation.decodeFile(imageFile.getAbsolutePath(), opt);
            int outWidth = opt.outWidth;
            int outHeight = opt.outHeight;
            // Swapping makes outWidth the short side, so a landscape image is checked against the
            // same 720/1440 limits as a portrait one.
            if (outWidth > outHeight) {
                int temWidth = outWidth;
                outWidth = outHeight;
                outHeight = temWidth;
            }
            if (outWidth > MAX_WIDTH || outHeight > MAX_HEIGHT) {
                int w = 1;
                double w1 = 0;
                double h1 = 0;
                opt.inSampleSize = 1;
                // A sample size is computed only when both sides exceed their limits. If just one
                // side does, w stays 1 and the image is decoded at full size and written back
                // anyway.
                if (outWidth > MAX_WIDTH && outHeight > MAX_HEIGHT) {
                    w1 = (Math.max(MAX_WIDTH, outWidth) / (Math.min(MAX_WIDTH, outWidth) * 1d));
                    h1 = (Math.max(MAX_HEIGHT, outHeight) / (Math.min(MAX_HEIGHT, outHeight) * 1d));
                    w = (int) Math.max(w1, h1);
                }
                opt.inSampleSize = w;
                // Truncating the ratio can leave w at 1 even when both limits are exceeded.
                // Example: 1000x2000 gives ratios of about 1.39 and 1.39, so w = 1, and this line
                // forces 2.
                if (outWidth > MAX_WIDTH && outHeight > MAX_HEIGHT && opt.inSampleSize <= 1) {
                    opt.inSampleSize = 2;
                }
                opt.inJustDecodeBounds = false;
                bitmap = NBSBitmapFactoryInstrumentation.decodeFile(imageFile.getAbsolutePath(), opt);
                // Saves the decoded bitmap under imageFile's own directory and file name.
                BitmapUtils.saveBitmap(imageFile.getParentFile(), imageFile
                        .getName(), bitmap);
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        finally {
            // The bitmap is recycled on every path, so callers only ever get the file back, never
            // the decoded image.
            if(NullCheckUtils.isNotNull(bitmap) && !bitmap.isRecycled()){
                bitmap.recycle();
            }
        }
        return imageFile;
    }
    
    /**
     * 从指定路径设置图片文件
     * @param context 上下文
     * @param path 图片路径
     * @return 处理后的图片路径
     */
    public String setImageFromPath(Context context, String path) {
        // Resolves the path the same way as compressImage, but only records it in imageFile and
        // returns the resolved string. It does no decoding or compression.
        String resultPath = path;
        if (resultPath.startsWith("content://")) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver()
                    .query(Uri.parse(resultPath), proj, null, null, null);
            if (NullCheckUtils.isNotNull(cursor)) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(proj[0]);
                    cursor.moveToFirst();
                    resultPath = cursor.getString(columnIndex);
                }
                cursor.close();
            }
        }
        else if (resultPath.startsWith("file://")) {
            resultPath = resultPath.substring(7);
        }
        
        imageFile = new File(resultPath);
        return resultPath;
    }
    
    private void handleCameraPermissionForCapture(Boolean granted) throws Exception {
        if (granted) {
            openCameraForCapture();
        }
        else {
            CxToast.makeText(fragment.getActivity()
                    .getApplicationContext(), R.string.fz_permission_camera)
                    .show();
        }
    }
    
    private void handleCameraPermissionForPick(Boolean granted) throws Exception {
        if (granted) {
            openCameraForPick();
        }
        else {
            CxToast.makeText(fragment.getActivity()
                    .getApplicationContext(), R.string.fz_permission_camera)
                    .show();
        }
    }
    
    public final void openCameraForCapture() {
        // openCameraForPick builds an identical configuration and differs only in the request code
        // it passes.
        final JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.withCaptureQuality(70);
        builder.withStatus(257);
        builder.withCameraId(1);
        builder.withMaxPreviewWith(700);
        builder.withSaveToGallery(0);
        builder.withShowEditButton(false);
        JCameraActivity.startFromFragment(fragment, builder.build(), REQUEST_CODE_CAPTURE);
    }
    
    public final void openCameraForPick() {
        final JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.withCaptureQuality(70);
        builder.withStatus(257);
        builder.withCameraId(1);
        builder.withMaxPreviewWith(700);
        builder.withSaveToGallery(0);
        builder.withShowEditButton(false);
        JCameraActivity.startFromFragment(fragment, builder.build(), REQUEST_CODE_PICK);
    }

}
