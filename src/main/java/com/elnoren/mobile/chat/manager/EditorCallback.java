/*
 * Drives video attachment uploads. The chosen URIs are sized in the background, the user may be
 * asked to confirm a large upload on mobile data, and each URI is then registered in
 * uploadingVideos, parsed for metadata on a single-thread executor, given an uploaded cover
 * thumbnail, transcoded and sent to the cloud upload service. Registered UploadListeners hear
 * start, progress, finish and error through notifyUploadStart, notifyUploadProgress, finishUpload
 * and failUpload, and each of these first prunes listeners whose activity is gone. The shared maps
 * are keyed by string: uploadingVideos holds in-flight entries and blocks duplicates until
 * finishUpload or failUpload removes them, while cachedVideos memoises metadata for local file
 * paths. A lazily created shared instance keeps only the application context.
 */
package com.elnoren.mobile.chat.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.bumptech.glide.Glide;
import com.elnoren.android.file.UriFile;
import com.elnoren.android.media.MediaMetadata;
import com.elnoren.android.media.composer.Composers;
import com.elnoren.android.media.composer.VideoComposer;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.async2.CallData;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.chat.VideoTranscodingTask;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.upload.CloudUploadConfig;
import com.elnoren.mobile.dalnetia.upload.CloudUploadManager;
import com.elnoren.mobile.downloadspecial.CustomerDialog2;
import com.elnoren.mobile.note.bean.FileRelation;
import com.elnoren.mobile.note.dao.FileRelationDao;
import com.elnoren.mobile.util.ImageUploadUtil;
import com.gartetor.loader.Result;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

import app.file.FileExtensionUtils;
import app.file.FileUtils2;
import app.util4.CommonUtils2;
import asynctask.AsyncTasks;
import asynctask.BackgroundCallable;
import event.PlayerStateEvent;
import resource.cache.CacheFileUtil;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import media.MediaFileUtils;
import modules.ModuleRegistry;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

/**
 * Parses, transcodes and uploads videos to the cloud disk and notifies registered listeners.
 */
public class EditorCallback {
    /**
     * Single thread, so metadata parsing submitted through parseVideoInfo runs one job at a time
     * in submission order.
     */
    public static final Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Mutable state of one video, shared by reference between the maps, the listeners and the
     * async callbacks, so listeners see later updates such as upload position or thumbnail URL on
     * the same object.
     */
    public static class VideoInfo {
        public String localUri;
        /**
         * Bytes; replaced by the transcoded file's size once transcoding succeeds.
         */
        public long fileSize;
        /**
         * Duration divided by 1000 and rounded up, as filled by buildVideoInfo and
         * extractMetadata.
         */
        public long videoLength;
        public int videoHeight;
        public int videoWidth;
        public String fileTitle;
        public String fileSuffix;
        /**
         * Frame from MediaMetadata.getVideoFrameAtTime; handleParsedInfo uploads it as the
         * thumbnail.
         */
        public Bitmap cover;
        /**
         * URI string of the transcoded output; stays null when transcoding fails and the original
         * URI is uploaded instead.
         */
        public String compressUri;
        /**
         * -1 while not uploading (initially and after finish or failure), 0 at start, then the
         * bytes sent as reported by the upload progress callback.
         */
        public long uploadPosition = -1L;
        /**
         * Set by uploadThumbnail from the first returned URL and used as the attachment's cover
         * URL.
         */
        public String thumbnailsUrl;
        /**
         * Null for batch uploads from enqueueUris; transcodeVideo announces the start only when
         * this is empty.
         */
        public String msgId;

        public Bitmap getCover() {
            return cover;
        }

        public String getCompressUri() {
            return compressUri;
        }

        public long getUploadPosition() {
            return uploadPosition;
        }

        public long getFileSize() {
            return fileSize;
        }

        public int getVideoHeight() {
            return videoHeight;
        }

        public String getLocalUri() {
            return localUri;
        }

        public String getMsgId() {
            return msgId;
        }

        public String getFileTitle() {
            return fileTitle;
        }

        public String getFileSuffix() {
            return fileSuffix;
        }

        public String getThumbnailsUrl() {
            return thumbnailsUrl;
        }

        public long getVideoLength() {
            return videoLength;
        }

        public int getVideoWidth() {
            return videoWidth;
        }

        public void setCover(Bitmap bitmapCover) {
            this.cover = bitmapCover;
        }

        public void setCompressUri(String compressUri) {
            this.compressUri = compressUri;
        }

        public void setUploadPosition(long curPos) {
            this.uploadPosition = curPos;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        public void setVideoHeight(int height) {
            this.videoHeight = height;
        }

        public void setLocalUri(String localUri) {
            this.localUri = localUri;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public void setFileTitle(String name) {
            this.fileTitle = name;
        }

        public void setFileSuffix(String suffix) {
            this.fileSuffix = suffix;
        }

        public void setThumbnailsUrl(String thumbnailsUrl) {
            this.thumbnailsUrl = thumbnailsUrl;
        }

        public void setVideoLength(long totalLength) {
            this.videoLength = totalLength;
        }

        public void setVideoWidth(int width) {
            this.videoWidth = width;
        }
    }

    /**
     * Every callback receives the same VideoInfo instance that is held in uploadingVideos, and
     * listeners are called in reverse registration order.
     */
    public interface UploadListener {
        void onUploadStart(VideoInfo videoInfo);

        void onUploadProgress(VideoInfo videoInfo);

        void onUploadFinished(VideoInfo videoInfo, Attachment attachment);

        void onUploadError(VideoInfo videoInfo, String error);
    }

    /**
     * Keyed by the source URI string; an entry lives from enqueueVideo until finishUpload or
     * failUpload, and while it exists enqueueVideo ignores the same URI.
     */
    public Map<String, VideoInfo> uploadingVideos = new HashMap<>();
    /**
     * Metadata memo for getVideoInfo, keyed by file path; enqueueVideo removes the entry for its
     * own key so that a later lookup re-reads the file.
     */
    public Map<String, VideoInfo> cachedVideos = new HashMap<>();
    /**
     * Views and Contexts in this list are dropped automatically once their activity is destroyed;
     * listeners of any other type stay until removeListener is called.
     */
    public List<UploadListener> listeners = new ArrayList<>();
    /**
     * Application context, so the shared instance does not keep an Activity alive.
     */
    public Context appContext;

    public static EditorCallback instance;

    /**
     * Creates the instance on the first call; later calls ignore their context argument and return
     * the same object.
     */
    public static EditorCallback getInstance(Context context) {
        if (instance == null) {
            instance = new EditorCallback(context);
        }
        return instance;
    }

    public EditorCallback(Context context) {
        appContext = context.getApplicationContext();
    }

    // Static accessors used by the callback classes.
    public static void callConfirmMobileUpload(EditorCallback editorCallback, FragmentActivity activity, long fileSize, Uri videoUri, String msgId) {
        editorCallback.confirmMobileUpload(activity, fileSize, videoUri, msgId);
    }

    public static long callComputeTotalSize(EditorCallback editorCallback, Context context, List uris) {
        return editorCallback.computeTotalSize(context, uris);
    }

    public static Context getAppContext(EditorCallback editorCallback) {
        return editorCallback.appContext;
    }

    public static void callEnqueueUris(EditorCallback editorCallback, Activity activity, List uris) {
        editorCallback.enqueueUris(activity, uris);
    }

    public static VideoInfo callBuildVideoInfo(EditorCallback editorCallback, Context context, Uri videoUri) {
        return editorCallback.buildVideoInfo(context, videoUri);
    }

    public static void callCopyVideoInfo(EditorCallback editorCallback, VideoInfo oldVideoInfo, VideoInfo newVideoInfo) {
        editorCallback.copyVideoInfo(oldVideoInfo, newVideoInfo);
    }

    /**
     * Returns the live map itself, so callers change the shared state directly.
     */
    public static Map getUploadingVideos(EditorCallback editorCallback) {
        return editorCallback.uploadingVideos;
    }

    public static void callStartCloudUpload(EditorCallback editorCallback, VideoInfo videoInfo, Uri videoUri) {
        editorCallback.startCloudUpload(videoInfo, videoUri);
    }

    public static void callFailUpload(EditorCallback editorCallback, VideoInfo videoInfo, String error) {
        editorCallback.failUpload(videoInfo, error);
    }

    public static void callNotifyProgress(EditorCallback editorCallback, VideoInfo videoInfo) {
        editorCallback.notifyUploadProgress(videoInfo);
    }

    /**
     * Sizes the single URI on a background job, then runs the mobile-data check with the given
     * msgId; when that msgId is non-empty, transcodeVideo will not send onUploadStart for this
     * video.
     */
    public void uploadSingleFile(final FragmentActivity activity, final Uri uri, final String msgId) {
        final Context context = activity.getApplicationContext();
        JobFactory.createRetryJob().submit(new BackgroundWork<Long>() {
            @Override
            public Long doInBackground() {
                List<Uri> uris = new ArrayList<>();
                uris.add(uri);
                return computeTotalSize(context, uris);
            }
        }).enqueueWithLifecycle(activity, new TaskCallback<Long>() {

            @Override
            public void onComplete(Long result) {
                // Receives the computed byte total; the dialog may still defer or cancel the
                // enqueue.
                confirmMobileUpload(activity, result, uri, msgId);
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    /**
     * Batch variant: the total size of all URIs decides whether FileSizeCallback asks first, and
     * the URIs are then enqueued with null msgIds.
     */
    public void uploadFileList(FragmentActivity activity, List<Uri> uris) {
        final Context context = activity.getApplicationContext();
        JobFactory.createRetryJob()
                .submit(new BackgroundWork<Long>() {
                    @Override
                    public Long doInBackground() {
                        return computeTotalSize(context, uris);
                    }
                })
                .enqueueWithLifecycle(activity, new FileSizeCallback(this, activity, uris));
    }

    /**
     * Sums per-URI byte sizes, and an empty list yields 0. For each URI,
     * MediaFileUtils.getFileSize is tried first; if it throws or returns 0, the file descriptor's
     * stat size is used instead, and if both fail that URI adds 0. Example: 3,000,000 from the
     * first probe plus 1,200,000 from the fallback gives 4,200,000.
     */
    public long computeTotalSize(Context context, List<Uri> uris) {
        long totalSize = 0;
        for (Uri videoUri : uris) {
            long size = 0;
            try {
                size = MediaFileUtils.getFileSize(context, videoUri, 540);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            // Zero covers both a genuine 0 and a failed first attempt, so an empty file is probed
            // twice.
            if (size == 0) {
                // try-with-resources closes the descriptor as soon as its size has been read.
                try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(videoUri, "r")) {
                    size = pfd.getStatSize();
                } catch (Exception ignored1) {
                    ignored1.printStackTrace();
                }
            }
            totalSize += size;
        }
        return totalSize;
    }

    /**
     * Duplicate registrations are ignored. Pruning after the add means a listener whose activity
     * is already destroyed is removed again at once.
     */
    public void addListener(UploadListener listener) {
        if (listener == null) {
            return;
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }

        removeDetachedListeners();
    }

    public void removeListener(UploadListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    /**
     * Walks backwards so that removing an element during the loop does not skip the next one.
     */
    public void removeDetachedListeners() {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            removeListenerIfDetached(listeners.get(i));
        }
    }

    /**
     * A View is judged by its own context and a Context directly, both through
     * ImageLoader2.isActivityDestroyed.
     */
    public void removeListenerIfDetached(UploadListener listener) {
        if (listener == null) {
            return;
        }

        if (listener instanceof View) {
            if (ImageLoader2.isActivityDestroyed(((View) listener).getContext())) {
                listeners.remove(listener);
            }
        } else if (listener instanceof Context) {
            if (ImageLoader2.isActivityDestroyed((Context) listener)) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Returns early when anyCollectionEmpty reports the list as empty. Every URI is enqueued with
     * a null msgId, so each one triggers notifyUploadStart when its transcoding begins.
     */
    public void enqueueUris(Activity activity, List<Uri> uris) {
        if (CommonUtils2.anyCollectionEmpty(uris)) {
            return;
        }

        for (Uri uri : uris) {
            enqueueVideo(activity, uri, null);
        }
    }

    /**
     * Asks before enqueueing only when Wi-Fi is not connected, a network is available and fileSize
     * exceeds 5242880 bytes (5 × 1024 × 1024). Example: 6,000,000 bytes on mobile data shows the
     * dialog, while 4,000,000 bytes, or any size on Wi-Fi, enqueues at once.
     */
    public void confirmMobileUpload(FragmentActivity activity, long fileSize, final Uri videoUri, final String msgId) {
        if (!CommonUtils2.isWifiConnected(appContext) && CommonUtils2.isNetworkAvailable(appContext) && fileSize > 5242880L) {
            new CustomerDialog2(activity)
                    .setMessage("正在使用非WiFi环境，上传将消耗流量，是否继续")
                    .setPositiveButton(com.elnoren.libhtmleditor.R.string.record_upload, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming enqueues with the caller's msgId; the negative button
                            // only dismisses.
                            enqueueVideo(activity, videoUri, msgId);
                        }
                    }).setNegativeButton(com.elnoren.mobile.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } else {
            enqueueVideo(activity, videoUri, msgId);
        }
    }

    /**
     * Unwraps the background result. Null CallData maps to null, which handleParsedInfo treats as
     * a parse failure.
     */
    public static VideoInfo extractVideoInfo(CallData data) {
        return data != null ? (VideoInfo) data.getData() : null;
    }

    /**
     * Runs buildVideoInfo on the shared single-thread executor and exposes the bare VideoInfo,
     * which is null when buildVideoInfo returned null.
     */
    public LiveData<VideoInfo> parseVideoInfo(final Context context, final Uri videoUri) {
        LiveData<CallData<VideoInfo>> liveData = AsyncTasks.execute(new BackgroundCallable<VideoInfo>() {
            @Override
            public VideoInfo doInBackground() throws Throwable {
                return buildVideoInfo(context, videoUri);
            }
        }, executor).execute();
        // The mapper runs only while the returned LiveData has an observer, which enqueueVideo
        // provides through observeForever.
        return Transformations.map(liveData, input -> extractVideoInfo(input));
    }

    /**
     * Reads the name, extension and length through UriFile when one is available, then the
     * dimensions, a cover frame and the duration through MediaMetadata. Any Throwable is printed
     * and yields null, so callers must handle a null result.
     */
    public VideoInfo buildVideoInfo(Context context, Uri videoUri) {
        try {
            // The cover frame is read with the Application from AppLifecycleManager rather than
            // with the passed context.
            Application application = AppLifecycleManager.getInstance().getApplication();
            VideoInfo videoInfo = new VideoInfo();
            UriFile documentFile = UriFile.factory().fromUri(context, videoUri);
            if (documentFile != null) {
                videoInfo.setFileTitle(documentFile.getName());
                videoInfo.setFileSuffix(FileExtensionUtils.getExtension(documentFile.getName()));
                videoInfo.setFileSize(documentFile.length());
            }
            MediaMetadata metadata = MediaMetadata.extract(context, videoUri);
            videoInfo.setVideoWidth(metadata.videoWidth);
            videoInfo.setVideoHeight(metadata.videoHeight);
            videoInfo.setCover(MediaMetadata.getVideoFrameAtTime(application, videoUri));
            // Divides the duration by 1000 and rounds up: 61500 becomes 62, while 61000 stays 61.
            videoInfo.setVideoLength((long) Math.ceil(metadata.duration / 1000d));
            return videoInfo;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies only dimensions, cover, length, title and suffix from the second argument into the
     * first. Size, URIs, msgId, position and thumbnail URL are left untouched, so callers set the
     * size themselves.
     */
    public void copyVideoInfo(VideoInfo oldVideoInfo, VideoInfo newVideoInfo) {
        oldVideoInfo.setVideoWidth(newVideoInfo.getVideoWidth());
        oldVideoInfo.setVideoHeight(newVideoInfo.getVideoHeight());
        oldVideoInfo.setCover(newVideoInfo.getCover());
        oldVideoInfo.setVideoLength(newVideoInfo.getVideoLength());
        oldVideoInfo.setFileTitle(newVideoInfo.getFileTitle());
        oldVideoInfo.setFileSuffix(newVideoInfo.getFileSuffix());
    }

    /**
     * Must run on the main thread, because observeForever requires it. The entry is registered
     * before the asynchronous parse, so a second call with the same URI string returns at once;
     * handleParsedInfo runs on the main thread when the parse result arrives.
     */
    public void enqueueVideo(Context context, Uri videoUri, String msgId) {
        final String localUri = videoUri.toString();

        VideoInfo cloudVideo = uploadingVideos.get(localUri);
        if (cloudVideo != null) {
            return;
        }

        final VideoInfo videoInfo = new VideoInfo();
        videoInfo.setLocalUri(localUri);
        videoInfo.setMsgId(msgId);
        uploadingVideos.put(localUri, videoInfo);
        // Dropping the cached copy makes getVideoInfo rebuild the metadata for this key later.
        cachedVideos.remove(localUri);

        LiveData<VideoInfo> liveData = parseVideoInfo(context, videoUri);
        liveData.observeForever((parsedVideo) -> handleParsedInfo(videoInfo, videoUri, parsedVideo));
    }

    /**
     * Same metadata steps as buildVideoInfo, but for a local file path and without name, extension
     * or size; getVideoInfo sets the size itself.
     */
    public void extractMetadata(String localUrl, VideoInfo videoInfo) {
        Uri imageUri = Uri.fromFile(new File(localUrl));
        MediaMetadata metadata = MediaMetadata.extract(appContext, imageUri);
        videoInfo.setVideoWidth(metadata.videoWidth);
        videoInfo.setVideoHeight(metadata.videoHeight);
        videoInfo.setCover(MediaMetadata.getVideoFrameAtTime(appContext, imageUri));
        videoInfo.setVideoLength((long) Math.ceil(metadata.duration / 1000d));
    }

    /**
     * Downloads the thumbnail through Glide and writes it as a JPEG at quality 80 only when no
     * file exists at that path yet. A PlayerStateEvent is posted after every successful load, even
     * when nothing was written or the write failed, but not when the load fails.
     */
    public void saveThumbnail(final File thumbnailFile, String thumbnailUrl) {
        // Checked against the application context through ImageLoader2.
        if (ImageLoader2.isActivityDestroyed(appContext)) {
            return;
        }
        Glide.with(appContext.getApplicationContext()).asBitmap().load(thumbnailUrl).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (!thumbnailFile.isFile()) {
                    BufferedOutputStream bos;
                    try {
                        bos = new BufferedOutputStream(new FileOutputStream(thumbnailFile));
                        resource.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                        bos.flush();
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                EventBus.getDefault().post(new PlayerStateEvent());
            }
        });
    }

    /**
     * Uploads a copy of the cover; only the first returned URL is used, and the copy is recycled
     * only on success, and never when createBitmap returned the cover itself.
     */
    public void uploadThumbnail(final VideoInfo videoInfo, Bitmap cover) {
        // Without a cover nothing is uploaded, and thumbnailsUrl stays null.
        if (cover == null) {
            return;
        }

        final Bitmap copy = Bitmap.createBitmap(cover);
        ImageUploadUtil.uploadBitmap(appContext, copy, new ImageUploadUtil.ListResultListener() {
            @Override
            public void onSuccess(List<String> listUrl) {
                // An empty URL list skips the body, leaving thumbnailsUrl null.
                for (String thumbnailUrl : listUrl) {
                    videoInfo.setThumbnailsUrl(thumbnailUrl);

                    // The cache path is derived from the URL, so saveThumbnail skips the write
                    // when the same URL was saved before.
                    String cachedPath = CacheFileUtil.getImagePath(thumbnailUrl);
                    saveThumbnail(new File(cachedPath), thumbnailUrl);

                    if (copy != cover) {
                        copy.recycle();
                    }
                    break;
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * Transcodes the source into a freshly named mp4 under the transcoding module's storage
     * directory, using setAcceptSize(540), and then uploads the result. On a transcoding error the
     * original URI is uploaded instead, so only exceptions thrown inside these two callbacks end
     * in the compression failure.
     */
    public void transcodeVideo(final VideoInfo videoInfo, final Uri videoUri, VideoInfo parsedInfo) {
        // Only uploads without a msgId (the enqueueUris path) announce onUploadStart; single-file
        // uploads go straight to progress events.
        if (TextUtils.isEmpty(videoInfo.getMsgId())) {
            notifyUploadStart(videoInfo);
        }

        VideoTranscodingTask videoTranscodingTask = ModuleRegistry.get(VideoTranscodingTask.class);
        File cacheDir = videoTranscodingTask.storage().getDir("video_transcoding");
        File transcodingFile = new File(cacheDir, FileUtils2.generateFileName("mp4"));
        Composers.forContext(appContext).newBuilder(videoUri).setOutputFile(transcodingFile)
                .setAcceptSize(540).setListener(new VideoComposer.ComposeListener() {
            @Override
            public void onTimestamp(long pts) {
            }

            @Override
            public void onCompleted(@NonNull File file) {
                try {
                    // If the output cannot be parsed, buildVideoInfo returns null and the copy
                    // below throws, and the catch turns that into a failed upload.
                    VideoInfo parsedFile = buildVideoInfo(getAppContext(EditorCallback.this), Uri.fromFile(file));
                    callCopyVideoInfo(EditorCallback.this, videoInfo, parsedFile);
                    // The size comes from the transcoded file, because copyVideoInfo does not copy
                    // it.
                    videoInfo.setFileSize(parsedFile.getFileSize());

                    Uri compressedUri = Uri.fromFile(file);
                    videoInfo.setCompressUri(compressedUri.toString());
                    // Puts the same object back under its original key; if the entry was removed
                    // in the meantime, this restores it before the upload starts.
                    getUploadingVideos(EditorCallback.this).put(videoInfo.getLocalUri(), videoInfo);
                    callStartCloudUpload(EditorCallback.this, videoInfo, compressedUri);
                } catch (Exception e) {
                    e.printStackTrace();
                    callFailUpload(EditorCallback.this, videoInfo, "压缩失败!");
                }
            }

            @Override
            public void onProgress(double progress) {
            }

            @Override
            public void onCanceled() {
            }

            @Override
            public void onError(@Nullable Exception e) {
                try {
                    // Without this the size would stay 0, because copyVideoInfo never copied it
                    // from the original's metadata.
                    if (parsedInfo != null) {
                        videoInfo.setFileSize(parsedInfo.getFileSize());
                    }
                    // Uploads the untranscoded source, so compressUri stays null.
                    callStartCloudUpload(EditorCallback.this, videoInfo, videoUri);
                } catch (Exception exception) {
                    callFailUpload(EditorCallback.this, videoInfo, "压缩失败!");
                }
            }
        }).build().start();
    }

    /**
     * The upload starts only when the application context implements LifecycleOwner, which
     * uploadUri takes as its owner. startTime is captured first and later becomes the attachment's
     * creation time.
     */
    public void startCloudUpload(final VideoInfo videoInfo, final Uri videoUri) {
        final long startTime = System.currentTimeMillis();
        if (appContext instanceof LifecycleOwner) {
            CloudUploadConfig config = new CloudUploadConfig();
            config.putRequestParams("srcAsHd", "1");
            CloudUploadManager.getInstance().uploadUri((LifecycleOwner) appContext, new CloudUploadManager.UploadProgressListener() {

                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(long currentLength, long totalLength, boolean done) {
                    // Records the bytes sent so far, then notifies listeners with the same
                    // VideoInfo.
                    videoInfo.setUploadPosition(currentLength);
                    callNotifyProgress(EditorCallback.this, videoInfo);
                }
            }, config, videoUri, (response) -> onCloudUploadResult(startTime, videoInfo, videoUri, response));
        }
    }

    /**
     * Success needs a Result with status 1 whose data carries a non-empty objectId. Any other
     * Result fails with one message, and a response that is not a Result fails with a different
     * one.
     */
    private void onCloudUploadResult(long startTime, VideoInfo videoInfo, Uri videoUri, Object result) {
        if (result instanceof Result) {
            Result<DalneTiaFile1> remoteFile = (Result) result;
            if (remoteFile.getStatus() == 1) {
                String objectid = "", resid = "";
                DalneTiaFile1 dalneTiaFile1 = remoteFile.getData();
                if (dalneTiaFile1 != null && !TextUtils.isEmpty(dalneTiaFile1.getObjectId())) {
                    objectid = dalneTiaFile1.getObjectId();
                    resid = dalneTiaFile1.getResid();
                }
                if (!StringUtils3.isEmpty(objectid)) {
                    AttVideo video = new AttVideo();
                    video.setResid(resid);
                    video.setCreateTime(startTime);
                    video.setFileLength(videoInfo.getFileSize());
                    video.setVideoLength(videoInfo.getVideoLength());
                    // The URL and first object ID are left empty and the service's objectId goes
                    // into ObjectId2, so saveFileRelation can match existing rows only by that ID.
                    video.setUrl("");
                    video.setObjectId("");
                    video.setObjectId2(objectid);
                    video.setFileTitle(videoInfo.getFileTitle());
                    video.setType(videoInfo.getFileSuffix());
                    video.setVideoWidth(videoInfo.getVideoWidth());
                    video.setVideoHeight(videoInfo.getVideoHeight());
                    video.setCoverUrl(videoInfo.getThumbnailsUrl());

                    Attachment att = new Attachment();
                    att.setAttachmentType(29);
                    att.setAtt_video(video);

                    // The relation is stored before listeners hear onUploadFinished.
                    saveFileRelation(video, videoUri);

                    finishUpload(videoInfo, att);
                } else {
                    failUpload(videoInfo, "上传失败!");
                }
            } else {
                failUpload(videoInfo, "上传失败!");
            }
        } else {
            failUpload(videoInfo, "解析数据异常!");
        }
    }

    /**
     * Upserts the local-URI-to-remote mapping. It updates the first existing row found by
     * ObjectId2, then by the ObjectId stored as crc, then by URL, skipping blank keys, and inserts
     * a new row otherwise. For uploads from onCloudUploadResult the url and crc are empty, so only
     * an ObjectId2 match updates, and without one a row is inserted.
     */
    public void saveFileRelation(AttVideo video, Uri videoUri) {
        FileRelation r = new FileRelation();
        r.setLocalUri(videoUri.toString());
        r.setUrl(video.getUrl());
        r.setCrc(video.getObjectId());
        r.setObjectid(video.getObjectId2());
        FileRelationDao dao = FileRelationDao.getInstance(appContext);
        if (!StringUtils3.isBlank(r.getObjectid()) && dao.findByObjectId2(r.getObjectid()) != null) {
            dao.updateByObjectId2(r);
        } else if (!StringUtils3.isBlank(r.getCrc()) && dao.findByObjectId(r.getCrc()) != null) {
            dao.updateByObjectId(r);
        } else if (!StringUtils3.isBlank(r.getUrl()) && dao.findByUrl(r.getUrl()) != null) {
            dao.updateByUrl(r);
        } else {
            dao.insertRelation(r);
        }
    }

    /**
     * The thumbnail upload and the transcode both start here and proceed independently of each
     * other; a null parse result fails the upload immediately.
     */
    private void handleParsedInfo(VideoInfo videoInfo, Uri videoUri, VideoInfo parsedInfo) {
        if (parsedInfo != null) {
            copyVideoInfo(videoInfo, parsedInfo);
            uploadThumbnail(videoInfo, videoInfo.getCover());
            transcodeVideo(videoInfo, videoUri, parsedInfo);
        } else {
            failUpload(videoInfo, "解析视频文件失败!");
        }
    }

    /**
     * Returns metadata for a local file path, building and caching it on the first request; later
     * calls return the cached object without re-reading the file. A path that is not a regular
     * file yields null and leaves no cache entry.
     */
    public VideoInfo getVideoInfo(String path) {
        VideoInfo videoInfo = cachedVideos.get(path);
        if (videoInfo == null) {
            videoInfo = new VideoInfo();
            // Stored before extraction, and removed again below if the path is not a file.
            cachedVideos.put(path, videoInfo);

            File file = new File(path);
            if (file.isFile()) {
                extractMetadata(path, videoInfo);
                videoInfo.setFileSize(file.length());
            } else {
                cachedVideos.remove(path);
                return null;
            }
        }
        return videoInfo;
    }

    /**
     * Looks up the in-flight entry by URI string; returns null once the upload has finished or
     * failed, or if it was never enqueued.
     */
    public VideoInfo getCachedVideoInfo(String path) {
        return uploadingVideos.get(path);
    }

    public void notifyUploadStart(VideoInfo videoInfo) {
        removeDetachedListeners();
        // The position is reset to 0 before listeners run, so they read it as the starting value.
        videoInfo.setUploadPosition(0L);
        // Reverse order means the most recently registered listener hears first, and a listener
        // may remove itself during its callback without disturbing the rest of the loop.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onUploadStart(videoInfo);
        }
    }

    public void notifyUploadProgress(VideoInfo videoInfo) {
        removeDetachedListeners();
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onUploadProgress(videoInfo);
        }
    }

    @NonNull
    public static String generateFileName(@NonNull String extension) {
        // Timestamp to the millisecond in the device's default time zone, giving a 17-digit stamp
        // followed by the extension, such as .mp4.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return String.format("%s.%s", format.format(new Date()), extension);
    }

    /**
     * The position is reset to -1 and the entry dropped before the callbacks, so a listener may
     * enqueue the same URI again from inside onUploadFinished.
     */
    public void finishUpload(VideoInfo videoInfo, Attachment att) {
        removeDetachedListeners();
        videoInfo.setUploadPosition(-1L);
        uploadingVideos.remove(videoInfo.getLocalUri());
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onUploadFinished(videoInfo, att);
        }
    }

    /**
     * Same bookkeeping as finishUpload, so after any failure the URI can be enqueued again.
     */
    public void failUpload(VideoInfo videoInfo, String error) {
        removeDetachedListeners();
        videoInfo.setUploadPosition(-1L);
        uploadingVideos.remove(videoInfo.getLocalUri());
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onUploadError(videoInfo, error);
        }
    }

    /**
     * Picks the largest unit with a nonzero whole part and appends one truncated decimal digit.
     * Example: 1572864 bytes gives mSize 1 and remainder 524288, and 524288 × 10 / 1048576 = 5, so
     * 1.5MB. 1023 gives 1023B, and 1100 gives 1.0KB because 76 × 10 / 1024 truncates to 0.
     */
    public String formatFileSize(long size) {
        long kSize = size / 1024;
        if (kSize > 0) {
            long mSize = size / (1024 * 1024);
            if (mSize > 0) {
                // 1024 × 1024 × 1024 is 1073741824, still within int range, and the remainder is
                // computed in long because size is long.
                long gSize = size / (1024 * 1024 * 1024);
                if (gSize > 0) {
                    return "" + gSize + "." + ((size % (1024 * 1024 * 1024)) * 10 / (1024 * 1024 * 1024)) + "GB";
                } else {
                    return "" + mSize + "." + ((size % (1024 * 1024)) * 10 / (1024 * 1024)) + "MB";
                }
            } else {
                return "" + kSize + "." + ((size % 1024) * 10 / 1024) + "KB";
            }
        } else {
            return size + "B";
        }
    }

}
