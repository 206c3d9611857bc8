/*
 * Prepares a local note image and uploads it through ImageUploadUtil, reporting the outcome as a
 * TData that wraps the same NoteImageHolder. upload checks the path and the file, compresses files
 * over 200 KB unless the original is requested, and maps an empty or non-empty response to result
 * 0 or 1. uploadAsync calls the listener's onStart and then runs upload on a retrying background
 * job, returning null for guests. Static and instance helpers read the EXIF rotation and decode a
 * bitmap down-sampled against a 1920-pixel limit.
 */
package com.elnoren.mobile.note.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteImageHolder;
import com.elnoren.mobile.util.ImageUploadUtil;
import com.elnoren.mobile.util.ImageUtils;
import com.elnoren.mobile.util.ProgressListener;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.io.IOException;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

@NBSInstrumented
public class NoteImageUploader {

    public interface ImageUploadListener {

        void onStart();

        void onProgress(long current, long count);

        void onResult(TData<NoteImageHolder> result);
    }

    /**
     * Reset to 0 before each upload attempt.
     */
    public int uploadState = 0;

    public NoteImageHolder uploadImage;
    public Context context;
    /**
     * Pixel bound used to pick the sample size in decodeSampledBitmap.
     */
    public static final int MAX_IMAGE_SIZE = 1920;

    public NoteImageUploader(Context context) {
        this.context = context;
    }

    /**
     * The image given here is the one uploadAsync sends.
     */
    public NoteImageUploader(NoteImageHolder uploadImage, Context context) {
        this.context = context;
        this.uploadImage = uploadImage;
    }

    /**
     * Maps EXIF orientation to clockwise degrees. Normal, flipped or missing orientations,
     * unreadable files and missing paths all give 0. Example: ORIENTATION_ROTATE_90 gives 90.
     */
    public static int readExifRotation(String filePath) {
        int exifRotation = 0;
        try {
            File file = new File(filePath);
            if (file.isFile() && file.exists()) {
                ExifInterface exif;
                exif = new ExifInterface(filePath);
                int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                switch (ori) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        exifRotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        exifRotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        exifRotation = 270;
                        break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return exifRotation;
    }

    public Bitmap decodeSampledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into options, without allocating pixels.
        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(path, options);

        int nBitmapWidth = options.outWidth;
        int nBitmapHeight = options.outHeight;
        int sampleSize = 1;

        // The sample size divides the shorter side by 1920. Example: 8000x6000 gives 6000 / 1920 =
        // 3, which the decoder rounds down to a power of two, 2. A 4000x3000 image gives 1, so it
        // is decoded at full size.
        if (nBitmapHeight < nBitmapWidth) {
            if (nBitmapHeight > MAX_IMAGE_SIZE) {
                sampleSize = nBitmapHeight / MAX_IMAGE_SIZE;
            }
        } else {
            if (nBitmapWidth > MAX_IMAGE_SIZE) {
                sampleSize = nBitmapWidth / MAX_IMAGE_SIZE;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPurgeable = true;
        options.inInputShareable = true;

        return NBSBitmapFactoryInstrumentation.decodeFile(path, options);
    }

    public void uploadAsync(final ImageUploadListener uploadListener) {
        if (uploadListener != null) {
            uploadListener.onStart();
        }
        JobFactory.createRetryJob()
                .submit(new BackgroundWork<TData<NoteImageHolder>>() {

                    @Override
                    public TData<NoteImageHolder> doInBackground() {
                        // Guests get a null result, and nothing is uploaded.
                        if (AccountManager.getInstance().isGuest()) {
                            return null;
                        }
                        return upload(uploadImage);
                    }
                })
                .enqueue(new TaskCallback<TData<NoteImageHolder>>() {
                    @Override
                    public void onComplete(TData<NoteImageHolder> data) {
                    }

                    @Override
                    public void onError(Throwable t) {
                    }
                });
    }

    /**
     * A null image returns null. Otherwise the result always carries the input holder, so callers
     * can match a result to its image.
     */
    public final TData<NoteImageHolder> upload(NoteImageHolder image) {
        if (image == null) {
            return null;
        }
        NoteImage noteImage = image.getNoteImage();
        TData<NoteImageHolder> result = new TData<>();
        result.setData(image);
        if (TextUtils.isEmpty(noteImage.getLocalPath())) {
            result.setResult(0);
            result.setErrorMsg("图片地址为空");
            return result;
        }
        try {
            File file = new File(noteImage.getLocalPath());
            if (!file.exists()) {
                result.setResult(0);
                result.setErrorMsg("图片不存在");
                return result;
            }
            // Compresses files over 204800 bytes unless the original was requested. The compressed
            // path replaces the image's local path, so later uploads of this image use the
            // compressed file.
            if (!noteImage.isUploadOriginal() && file.length() > 200 * 1024) { // >200K
                String newPath = ImageUtils.compressImageFile(noteImage.getLocalPath());
                if (TextUtils.isEmpty(newPath)) {
                    result.setResult(0);
                    result.setErrorMsg("图片不存在");
                    return result;
                }
                file = new File(newPath);
                noteImage.setLocalPath(newPath);
            }
            uploadState = 0;
            if (!file.exists()) {
                result.setResult(0);
                if (file.isFile()) {
                    result.setResult(2);
                    result.setErrorMsg("图片过大，请裁剪后上传");
                } else {
                    result.setErrorMsg("图片不存在");
                }
                return result;
            }
            String response
                    = ImageUploadUtil.uploadEditorImg2Cloud(context, noteImage,
                    new ProgressListener() {
                        @Override
                        public void onProgress(long currentBytes, long totalBytes, boolean done) {
                        }
                    });
            // The response body isn't parsed; any non-empty text counts as success.
            if (TextUtils.isEmpty(response)) {
                result.setResult(0);
            } else {
                result.setResult(1);
            }
        } catch (Exception e) {
            // Any exception becomes result 0, with the exception's message as the error.
            result.setResult(0);
            result.setErrorMsg(e.getMessage());
            e.printStackTrace();
        }
        return result;
    }
}
