/*
 * Uploads pasted editor images one at a time and reports each result to a listener. enqueue
 * appends to a FIFO list, and processNext takes the head and picks a path by its URL. A URL
 * already on the app's own host is reported at once, another http URL is downloaded through Glide,
 * a data:image URL is decoded into a cache file, and anything else is treated as a local file
 * path. Local files go to resolveCloudUrl, which uploads them, builds a preview URL, stores it in
 * the note image table and reports success. The uploading flag keeps one image in flight, and each
 * completion clears it and calls processNext again.
 */
package com.elnoren.libhtmleditor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.bumptech.glide.Glide;
import com.elnoren.android.log.LogFacade;
import com.elnoren.libhtmleditor.bean.PastedImage;
import com.elnoren.mobile.dalnetia.UploadCallback;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.util.ImageUtils;
import com.gartetor.loader.Result;
import com.gartetor.util.DocumentNameUtils;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.database.NoteImageDao;
import app.callback2.CallBackHub;
import app.util4.CommonUtils2;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;

import resource.cache.CacheFileUtil;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

public class PastedImageUploadHelper {

    public Context context;
    public PastedImageUploadListener listener;
    /**
     * FIFO queue of images still waiting; processNext removes them from index 0.
     */
    public ArrayList<PastedImage> pastedImages = new ArrayList<>();
    /**
     * True from the moment processNext takes an image until that image's completion path resets
     * it.
     */
    public boolean uploading = false;

    public PastedImageUploadHelper(Context context) {
        this.context = context;
    }

    /**
     * Images are appended without deduplication. If one is already in flight they wait; otherwise
     * processing starts at once on this thread.
     */
    public void enqueue(ArrayList<PastedImage> pastedImages) {
        this.pastedImages.addAll(pastedImages);
        if (!uploading) {
            processNext();
        }
    }

    /**
     * Drops only waiting images; one already in flight still completes and then finds the queue
     * empty.
     */
    public void clearQueue() {
        pastedImages.clear();
    }

    public void saveBase64Image(final String base64url, final Base64DecodeCallback callback) {
        JobFactory.createBatchJob().submit(new BackgroundWork<String>() {
            @Override
            public String doInBackground() {
                // Group 1 takes three or four word characters as the extension.
                // data:image/png;base64,... yields png plus the data after the comma, while
                // data:image/svg+xml;base64,... fails to match and returns null.
                String pattern = "^data:image/(\\w{3,4});base64,";
                Matcher m = Pattern.compile(pattern).matcher(base64url);
                if (m.find()) {
                    String ext = m.group(1);
                    int end = m.end();
                    String base64 = base64url.substring(end);

                    // The cache name is the MD5 of the whole data URL plus the extension, so
                    // pasting the same data again reuses the existing file instead of decoding it
                    // again.
                    String localFilePath = CacheFileUtil.getFilePath(DocumentNameUtils.md5(base64url) + "." + ext);
                    if (!TextUtils.isEmpty(localFilePath)) {
                        boolean exists = new File(localFilePath).exists();
                        if (!exists) {
                            boolean success = ImageUtils.saveBase64ToFile(base64, localFilePath);
                            return success ? localFilePath : null;
                        }
                        return localFilePath;
                    }
                }
                return null;
            }
        }).enqueue(new TaskCallback<String>() {
            @Override
            public void onComplete(String localFile) {
                if (callback != null) {
                    // A null or empty path counts as failure, whether it comes from no match, no
                    // cache path or a failed write; a thrown error is also reported as failure.
                    if (TextUtils.isEmpty(localFile)) {
                        callback.onFailed();
                    } else {
                        callback.onSuccess(localFile);
                    }
                }
            }


            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
    }

    public void downloadImage(final PastedImage pastedImage, final ImageDownloadCallback callback) {
        String downloadUrl = pastedImage.getUrl();
        String pathCode = CacheFileUtil.getImagePath(downloadUrl);
        // The copy always gets a .jpg suffix after the cache path derived from the URL, whatever
        // the real image format.
        final String downloadPath = pathCode.concat(".jpg");
        // When the context's activity is destroyed, the method returns without calling either
        // callback method.
        if (ImageLoader2.isActivityDestroyed(context)) {
            return;
        }
        Glide.with(context).downloadOnly().load(downloadUrl).into(
                new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File resource, Transition<? super File> transition) {
                        // Glide's downloaded file is copied to downloadPath, and the callback
                        // receives that copy's path.
                        ImageLoader2.copyFile(resource, new File(downloadPath));
                        if (callback != null) {
                            callback.onSuccess(downloadPath);
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // With a callback, its onFailed moves the queue on; with none, this target
                        // resets uploading and continues the queue itself.
                        if (callback != null) {
                            callback.onFailed();
                        } else {
                            uploading = false;
                            processNext();
                        }
                    }
                });
    }

    @SuppressLint("RestrictedApi")
    public void bindLifecycle(PastedImageUploadListener listener) {
        this.listener = listener;
        if (context instanceof LifecycleOwner) {
            Lifecycle lifecycle = ((LifecycleOwner) context).getLifecycle();
            GenericLifecycleObserver lifecycleEventObserver = (lifecycleOwner, event) -> {
                // On destroy the listener is dropped so later results are not delivered, and
                // waiting images are discarded.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    PastedImageUploadHelper.this.listener = null;
                    PastedImageUploadHelper.this.clearQueue();
                }
            };
            lifecycle.addObserver(lifecycleEventObserver);
        }
    }

    /**
     * uploadError carries the local file path that processNext supplies; the upload result moves
     * the queue on in both the success and the error case.
     */
    public void resolveCloudUrl(PastedImage pastedImage, final String uploadError) {
        CallBackHub.getImageCallBack().uploadFileToCloud(uploadError, new UploadCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int current, int total) {

            }

            @Override
            public void onResult(Result result) {
                boolean error = false;
                // Success needs status 1 plus a data object with a non-blank objectId and
                // previewUrl; anything else falls to the error branch.
                if (result != null && result.getStatus() == 1) {
                    DalneTiaFile1 dalneTiaFile1 = (DalneTiaFile1) result.getData();
                    if (dalneTiaFile1 != null && (!CommonUtils2.isBlank(dalneTiaFile1.getObjectId())) && CommonUtils2.isNotBlank(dalneTiaFile1.getPreviewUrl())) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Reads only the image's bounds to get its width and height without
                        // decoding pixels; a decode exception is swallowed, and the options keep
                        // whatever values they already hold.
                        options.inJustDecodeBounds = true;
                        try {
                            NBSBitmapFactoryInstrumentation.decodeFile(uploadError, options);
                        } catch (Exception e) {
                            //ignore
                        }
                        // For example, an 800x600 image with size 12345 gives the preview URL
                        // followed by ?rw=800&rh=600&_fileSize=12345&_orientation=1.
                        String previewUrl = dalneTiaFile1.getPreviewUrl() + String.format("?rw=%d&rh=%d&_fileSize=%s&_orientation=1",
                                options.outWidth, options.outHeight,
                                dalneTiaFile1.getSize());
                        // The image id serves as the note image code. An existing record is
                        // updated, otherwise a new one is created with that code, and either way
                        // its URL becomes the preview URL.
                        if (pastedImage != null && !TextUtils.isEmpty(pastedImage.getId())) {
                            String queryId = pastedImage.getId();
                            NoteImage noteImage = NoteImageDao.getInstance(context).getById(queryId);
                            if (noteImage == null) {
                                noteImage = new NoteImage();
                                noteImage.setCode(pastedImage.getId());
                            }
                            noteImage.setImgUrl(previewUrl);
                            NoteImageDao.getInstance(context).save(noteImage);
                        }
                        // The pasted image's URL is replaced so the listener receives the uploaded
                        // address.
                        pastedImage.setUrl(previewUrl);
                        LogFacade.createWriter().i("PastedImage", previewUrl);
                        if (listener != null) {
                            listener.onUploaded(pastedImage);
                        }
                        uploading = false;
                        processNext();
                    } else {
                        error = true;
                    }
                } else {
                    error = true;
                }


                if (error) {
                    if (listener != null) {
                        listener.onFailed(pastedImage);
                    }
                    uploading = false;
                    processNext();
                }
            }


        });
    }


    public void processNext() {
        // Returning here while busy is what keeps only one image in flight.
        if (uploading) {
            return;
        }

        if (pastedImages.isEmpty()) {
            //finish
            uploading = false;
            return;
        }

        PastedImage pastedImage = pastedImages.remove(0);
        // Set before any asynchronous work starts, so an enqueue arriving meanwhile only adds to
        // the queue.
        uploading = true;

        // A null entry or one with an empty URL is reported as failed, possibly with null, and the
        // next entry is tried at once.
        if (pastedImage == null || TextUtils.isEmpty(pastedImage.getUrl())) {
            if (listener != null) {
                listener.onFailed(pastedImage);
            }
            uploading = false;
            processNext();
            return;
        }


        String current = pastedImage.getUrl();
        // startsWith("http") matches both http and https URLs.
        if (current.startsWith("http")) {
            // images already on the own host need no upload
            if (current.contains(".elnoren.com/")) {
                if (listener != null) {
                    listener.onUploaded(pastedImage);
                }
                uploading = false;
                processNext();
            } else {
                // Images on other hosts are first downloaded to the cache, and the local copy is
                // then uploaded.
                downloadImage(pastedImage, new ImageDownloadCallback() {
                    @Override
                    public void onSuccess(String downloadedFile) {
                        resolveCloudUrl(pastedImage, downloadedFile);
                    }

                    @Override
                    public void onFailed() {
                        if (listener != null) {
                            listener.onFailed(pastedImage);
                        }
                        uploading = false;
                        processNext();
                    }
                });

            }
        } else if (current.startsWith("data:image/")) {
            // Inline image data is decoded to a cache file, which is then uploaded.
            saveBase64Image(current, new Base64DecodeCallback() {
                @Override
                public void onSuccess(String localFile) {
                    resolveCloudUrl(pastedImage, localFile);
                }

                @Override
                public void onFailed() {
                    if (listener != null) {
                        listener.onFailed(pastedImage);
                    }
                    uploading = false;
                    processNext();
                }
            });
        } else {
            // Anything else, such as a local path, goes straight to the upload.
            resolveCloudUrl(pastedImage, current);
        }

    }

    /**
     * Receives the outcome of each image that finishes processing, as either onUploaded or
     * onFailed.
     */
    public interface PastedImageUploadListener {
        void onUploaded(PastedImage pastedImage);

        void onFailed(PastedImage pastedImage);
    }

    public interface Base64DecodeCallback {
        void onSuccess(String localFile);

        void onFailed();
    }

    public interface ImageDownloadCallback {
        void onSuccess(String downloadedFile);

        void onFailed();
    }


}
