/*
 * Launches a crop screen for an image and works out a square output size for a picked image. Each
 * start method gives the output a file name made from the current milliseconds plus .jpg, inside
 * the images cache directory. It passes the file's URI to buildCropIntentWithSize, which packs the
 * crop options and source into an intent for CxCropImageActivity, then starts it for a result with
 * the caller's request code. computeTargetSize reads only an image's bounds to pick a size between
 * MIN_SIZE and MAX_SIZE, and loadTargetSizeAsync runs that on a batch job and delivers the result
 * as LiveData.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import resource.cache.AppStorage;
import task.JobFactory;
import task.TaskCallback;

/**
 * 图片裁剪工具类
 */
@NBSInstrumented
public class ImageCropHelper {

    // 最小尺寸
    public static final int MIN_SIZE = 180;
    // 最大尺寸
    public static final int MAX_SIZE = 1080;

    /**
     * 跳转到裁剪界面
     */
    public static void startCrop(Activity mActivity, String imagePath, int aspectRatioX, int aspectRatioY, int requestCode) {
        // A fitScreenWidth of 0 is passed here; the output size falls back to -1, which leaves the
        // crop library's defaults in place.
        startCropWithWidth(mActivity, imagePath, aspectRatioX, aspectRatioY, 0, requestCode);
    }

    /**
     * 跳转到裁剪界面
     */
    public static void startCropWithWidth(Activity mActivity, String imagePath, int aspectX, int aspectY,
                                          int fitScreenWidth, int requestCode) {
        // Two crops started within the same millisecond would get the same file name.
        String fileName = System.currentTimeMillis() + ".jpg";
        String imageCacheDir = getImageCacheDir();
        // With no cache directory, the user is shown a toast and no crop screen is started.
        if (imageCacheDir == null) {
            CxToast.makeText(mActivity, mActivity.getString(R.string.no_sdcard)).show();
            return;
        }
        Uri uri = Uri.fromFile(new File(imageCacheDir, fileName));
        Intent intent = buildCropIntent(mActivity, imagePath, aspectX, aspectY, fitScreenWidth, uri);
        // The result arrives in the activity's onActivityResult under requestCode; the cropped
        // image is written to the URI built above.
        mActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * 跳转到裁剪界面
     */
    public static void startCropWithOutput(Activity mActivity, String imagePath, int aspectX, int aspectY,
                                           int outWidth, int outHeight, int requestCode) {
        // Same as startCropWithOutputWidth with fitScreenWidth set to 0.
        startCropWithOutputWidth(mActivity, imagePath, aspectX, aspectY, outWidth, outHeight, 0, requestCode);
    }

    /**
     * 跳转到裁剪界面
     */
    public static void startCropWithOutputWidth(Activity mActivity, String imagePath, int aspectX, int aspectY,
                                                int outWidth, int outHeight, int fitScreenWidth, int requestCode) {
        String fileName = System.currentTimeMillis() + ".jpg";
        String imageCacheDir = getImageCacheDir();
        if (imageCacheDir == null) {
            CxToast.makeText(mActivity, mActivity.getString(R.string.no_sdcard)).show();
            return;
        }
        Uri uri = Uri.fromFile(new File(imageCacheDir, fileName));
        Intent intent = buildCropIntentWithSize(mActivity, imagePath, aspectX, aspectY, outWidth, outHeight, fitScreenWidth, uri);
        mActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * 跳转到裁剪界面
     */
    public static void startCropFromFragment(Fragment fragment, String imagePath, int aspectRatioX, int aspectRatioY, int requestCode) {
        // The fragment variant also uses fitScreenWidth 0.
        startCropFromFragmentWithWidth(fragment, imagePath, aspectRatioX, aspectRatioY, 0, requestCode);
    }

    /**
     * 跳转到裁剪界面
     */
    public static void startCropFromFragmentWithWidth(Fragment fragment, String imagePath, int aspectRatioX, int aspectRatioY, int fitScreenWidth, int requestCode) {
        String fileName = System.currentTimeMillis() + ".jpg";
        String imageCacheDir = getImageCacheDir();
        if (imageCacheDir == null) {
            // Uses the fragment's context and resources, so it must be called while the fragment
            // is attached.
            CxToast.makeText(fragment.getContext(), fragment.getResources().getString(R.string.no_sdcard)).show();
            return;
        }
        Uri uri = Uri.fromFile(new File(imageCacheDir, fileName));
        Intent intent = buildFragmentCropIntent(fragment, imagePath, aspectRatioX, aspectRatioY, fitScreenWidth, uri);
        // Starting from the fragment sends the result to the fragment's onActivityResult rather
        // than only to its host activity.
        fragment.startActivityForResult(intent, requestCode);
    }

    public static String getImageCacheDir() {
        // Creates the images directory on first use, so callers can write a file into it straight
        // away.
        File dir = AppStorage.getInstance().getDirectory2("images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.toString();
    }

    /**
     * Every start method ends here. An output width or height of 0 or less is ignored, so the
     * library default stays in place; buildCropIntent passes -1 for both. Flipping, rotation and
     * guidelines are turned off, and the crop shape is a rectangle.
     */
    public static Intent buildCropIntentWithSize(Activity mActivity, String path, int aspectX, int aspectY, int outWidth, int outHeight, int fitScreenWidth, Uri uri) {
        CropImageOptions options = new CropImageOptions();
        options.outputUri = uri;
        options.allowFlipping = false;
        options.aspectRatioX = aspectX;
        if (outWidth > 0) {
            options.outputRequestWidth = outWidth;
        }
        if (outHeight > 0) {
            options.outputRequestHeight = outHeight;
        }
        options.aspectRatioY = aspectY;
        // The aspect ratio is locked only when both parts are positive. For example, 1 and 1 gives
        // a fixed square, while 0 and 0 gives a free crop.
        options.fixAspectRatio = aspectX > 0 && aspectY > 0 ? true : false;
        options.allowRotation = false;
        options.activityTitle = "裁剪";
        options.guidelines = CropImageView.Guidelines.OFF;
        options.cropShape = CropImageView.CropShape.RECTANGLE;

        // Validate options
        options.validate();

        Intent intent = new Intent(mActivity, CxCropImageActivity.class);
        Bundle bundle = new Bundle();
        // The path is parsed as a URI string, so callers must pass a URI such as a file or content
        // URI, not a bare file path.
        bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", Uri.parse(path));
        bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", options);
        intent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle);
        // Sent as a separate extra outside the bundle, for the crop activity to read.
        intent.putExtra("fit_screen_width", fitScreenWidth);

        return intent;
    }

    public static Intent buildCropIntent(Activity mActivity, String path, int aspectX, int aspectY, int fitScreenWidth, Uri uri) {
        // Uses -1 for both output sizes, so neither is set on the options.
        return buildCropIntentWithSize(mActivity, path, aspectX, aspectY, -1, -1, fitScreenWidth, uri);
    }

    public static Intent buildFragmentCropIntent(Fragment fragment, String path, int aspectX, int aspectY, int fitScreenWidth, Uri uri) {
        // Borrows the fragment's activity for the intent, so the fragment must be attached.
        return buildCropIntentWithSize(fragment.getActivity(), path, aspectX, aspectY, -1, -1, fitScreenWidth, uri);
    }

    /**
     * 计算图片裁剪目标尺寸 默认设置为 MAX_SIZE
     * 如果目标图片长宽值都不小于 MAX_SIZE，则设置为 MAX_SIZE
     * 其他情况按较小的一边设置，且不小于 MIN_SIZE
     */
    public static Integer computeTargetSize(Context context, Uri uri) {
        // These stay 0 if the stream cannot be opened, and then the result below becomes MIN_SIZE.
        int outWidth = 0;
        int outHeight = 0;
        try (InputStream clipIS = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the image bounds are decoded, not the pixels, so even a large image is cheap to
            // measure.
            options.inJustDecodeBounds = true;
            NBSBitmapFactoryInstrumentation.decodeStream(clipIS, null, options);
            outWidth = options.outWidth;
            outHeight = options.outHeight;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Examples: a 2000 by 1500 image gives MAX_SIZE, 1080. A 1200 by 800 image gives the
        // smaller side, 800. A 100 by 300 image gives 100, which is raised to MIN_SIZE, 180. A
        // width or height below MIN_SIZE, including 0 or a negative value from a failed decode,
        // also gives 180.
        int targetSize = MAX_SIZE;
        if (outWidth >= MAX_SIZE && outHeight >= MAX_SIZE) {
            targetSize = MAX_SIZE;
        } else {
            targetSize = Math.min(outWidth, outHeight);
            targetSize = targetSize < MIN_SIZE ? MIN_SIZE : targetSize;
        }
        return targetSize;
    }

    /**
     * Returns at once with empty LiveData. Observers receive the size from computeTargetSize,
     * which is at least MIN_SIZE, or -1 if the job fails, so -1 is the only failure marker.
     */
    public static LiveData<Integer> loadTargetSizeAsync(Context context, Uri uri) {
        MutableLiveData<Integer> result = new MutableLiveData<>();
        // The background job keeps only the application context, not the passed context, which may
        // be an Activity.
        Context applicationContext = context.getApplicationContext();
        JobFactory.createBatchJob().submit(()-> computeTargetSize(applicationContext, uri)).enqueue(new TaskCallback<Integer>() {
            @Override
            public void onComplete(Integer integer) {
                // Uses postValue, which unlike setValue may be called from any thread.
                result.postValue(integer);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                result.postValue(-1);
            }
        });
        return result;
    }
}
