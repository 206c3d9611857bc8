/*
 * Queues local video attachments for upload, compresses them one at a time, uploads a cover image
 * and then the video to cloud storage, and writes the result back into the stored note. An
 * attachment enters through addVideoAttachment, enqueueAll or enqueuePending and lands in
 * pendingAttachments. transcodeVideo then starts a composer or parks the entry in waitingQueue
 * while another transcode runs. Every composer outcome is handled on the main thread: it clears
 * the transcoding flag, starts startVideoUpload (except on cancel) and starts the next queued
 * entry. The upload path reports to the listeners set and, on success, either hands the video to
 * the open editor or persists it through updateNoteVideo. All of this state is static, and the
 * context it reads is only set once getInstance or the constructor has run.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.android.file.UriFile;
import com.elnoren.android.media.MediaMetadata;
import com.elnoren.android.media.composer.Composers;
import com.elnoren.android.media.composer.VideoComposer;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.chat.VideoTranscodingTask;
import com.elnoren.mobile.dalnetia.UploadCallback;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.upload.CloudUploadConfig;
import com.elnoren.mobile.dalnetia.upload.CloudUploader;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.mobile.note.ui.CreateCooperateNoteEditorFragment;
import com.elnoren.mobile.note.ui.CreateNoteEditorFragment;
import com.elnoren.mobile.util.ImageUploadUtil;
import com.elnoren.mobile.util.ImageUtils;
import com.elnoren.mobile.util.VideoAttachmentHelper;
import com.gartetor.R;
import com.gartetor.loader.Result;
import com.gartetor.task.TaskResults;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;


import app.event2.CidStatus;
import app.file.FileUtils2;
import app.util4.CommonUtils2;

import com.elnoren.mobile.note.dao.NoteDraftDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.NoteSyncManager;
import com.elnoren.libhtmleditor.manager.CommonHtmlEditorManager;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import modules.ModuleRegistry;

import org.greenrobot.eventbus.EventBus;

/**
 * All state sits in static fields, so every instance and every static method share one pending
 * list, one waiting queue, one listener set and one transcoding flag. The constructor only stores
 * its argument into the static context field.
 */
public class ChatAttachmentManager {

    public static ChatAttachmentManager instance;
    /**
     * Entries are matched by video file path, from and id (plus the inner cid in enqueuePending).
     * They leave this list in applyUploadedVideo, on a cancel, or when no upload source can be
     * built outside the FROM_NOTE case. Otherwise they stay, and uploadCloudVideo marks them with
     * isUploaded 1 once the upload returns, whether it succeeded or failed.
     */
    public static ArrayList<UploadAttachment> pendingAttachments = new ArrayList<>();
    /**
     * Holds attachments that arrived while transcoding was true, matched by id and file path. The
     * head is started by startTranscode after each transcode completes, errors or is canceled. An
     * entry stays here while its own transcode runs and is removed only in that transcode's
     * callback.
     */
    public static ArrayList<UploadAttachment> waitingQueue = new ArrayList<>();
    /**
     * Because this is a HashSet, a callback added twice is held once, and callbacks are notified
     * in no fixed order.
     */
    public static Set<attachment2.UploadCallback> listeners = new HashSet<>();
    /**
     * Runs the note database updates of updateNoteVideo off the main thread.
     */
    public static Executor uploadExecutor = ThreadPools.newExecutor(99);
    /**
     * Runs the job that saves and uploads the cover bitmap in uploadBitmapThumbnail.
     */
    public static Executor backgroundExecutor = ThreadPools.newExecutor(99);
    /**
     * The composer callbacks and the note updates post back through this handler. The flag reset,
     * the queue advance, editor sync calls and applyVideo therefore run on the main thread.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set to true just before a composer starts and back to false in its completed, error or
     * canceled callback. While it is true, transcodeVideo puts new videos into waitingQueue
     * instead of starting a second composer.
     */
    public static boolean transcoding = false;
    /**
     * Inside uploadCloudVideo a parameter of the same name shadows this field, so the progress
     * formula there uses the passed value.
     */
    public static float progressWeight = 0.2f;
    public static void log(String message) {
    }
    /**
     * Read by transcodeVideo, uploadThumbnails, getVideoFrame and the note update code. Those
     * static paths need getInstance to have run first, so that this holds the application context.
     */
    public static Context context;
    public ChatAttachmentManager(Context context) {
        this.context = context;
    }

    /**
     * Creates the instance lazily with the application context. Later calls return that first
     * instance and ignore their argument.
     */
    public static ChatAttachmentManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChatAttachmentManager(context.getApplicationContext());
        }
        return instance;
    }

    public void addListener(attachment2.UploadCallback callback) {
        listeners.add(callback);
    }

    public void removeListener(attachment2.UploadCallback callback) {
        listeners.remove(callback);
    }

    /**
     * Returns the isUploaded value of the pending entry whose video file path, from and cid all
     * match: 0 while it waits, transcodes or uploads, and 1 after the upload returns. It returns
     * -1 when the attachment is null, is not type 29, has an empty file path, or matches no entry.
     * For type 29 it assumes getAtt_video() is non-null.
     */
    public int getUploadStatus(Attachment attachment, int from, String cid) {
        if (attachment != null && attachment.getAttachmentType() == 29) {
            for (int i = 0; i < pendingAttachments.size(); i++) {
                UploadAttachment uploadAttachment = pendingAttachments.get(i);

                if (!TextUtils.isEmpty(attachment.getAtt_video().getFile_path())
                        && TextUtils.equals(attachment.getAtt_video().getFile_path(), uploadAttachment.getAttachment().getAtt_video().getFile_path())
                        && uploadAttachment.getFrom() == from
                        && TextUtils.equals(cid, uploadAttachment.getId())) {

                    return uploadAttachment.getIsUploaded();
                }
            }
        }
        return -1;
    }

    /**
     * Only empties the pending list. waitingQueue and the transcoding flag are left as they are,
     * so a running transcode still finishes and starts its upload.
     */
    public void clearPending() {
        pendingAttachments.clear();
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void addVideoAttachment(Attachment attachment, String cid, int from) {
        if (attachment != null && attachment.getAttachmentType() == 29) {
            //objectId2 不为空说明视频已上传，不需要再处理
            if (!TextUtils.isEmpty(cid) && TextUtils.isEmpty(attachment.getAtt_video().getObjectId2())
                    && !TextUtils.isEmpty(attachment.getAtt_video().getFile_path())) {
                //确保队列中不会多次添加
                for (int i = 0; i < pendingAttachments.size(); i++) {
                    UploadAttachment uploadAttachment = pendingAttachments.get(i);
                    if (!TextUtils.isEmpty(attachment.getAtt_video().getFile_path()) &&
                            TextUtils.equals(attachment.getAtt_video().getFile_path(), uploadAttachment.getAttachment().getAtt_video().getFile_path()) &&
                            from == uploadAttachment.getFrom() && TextUtils.equals(cid, uploadAttachment.getId())) {
                        //已在队列中：先移除，重置为等待状态后重新加入
                        pendingAttachments.remove(i);
                        // The entry was removed from pendingAttachments first, so enqueuePending
                        // finds no match and re-adds and re-transcodes it. If it were still listed
                        // at status 0, enqueuePending would return without doing anything.
                        uploadAttachment.setIsUploaded(0);
                        enqueuePending(uploadAttachment);
                        return;
                    }
                }
                UploadAttachment uploadAttachment = new UploadAttachment();
                uploadAttachment.setAttachment(attachment);
                uploadAttachment.setId(cid);
                uploadAttachment.setFrom(from);
                uploadAttachment.setAttachmentType(29);
                uploadAttachment.setIsUploaded(0);
                enqueuePending(uploadAttachment);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void enqueueAll(ArrayList<UploadAttachment> attList) {
        if (attList.isEmpty()) return;
        for (int i = 0; i < attList.size(); i++) {
            UploadAttachment attachment = attList.get(i);
            if (TextUtils.isEmpty(attachment.getAttachment().getAtt_video().getObjectId2())
                    && !TextUtils.isEmpty(attachment.getAttachment().getAtt_video().getFile_path())) {
                boolean exist = false;
                for (UploadAttachment uploadAttachment : pendingAttachments) {
                    if (uploadAttachment.getAttachmentType() == attachment.getAttachmentType() &&
                            TextUtils.equals(attachment.getAttachment().getAtt_video().getFile_path(), uploadAttachment.getAttachment().getAtt_video().getFile_path()) &&
                            attachment.getFrom() == uploadAttachment.getFrom() &&
                            TextUtils.equals(uploadAttachment.getId(), attachment.getId())) {
                        exist = true;
                        break;
                    }
                }
                if (exist) {
                    attList.remove(i);
                    i--;
                }
            } else {
                attList.remove(i);
                i--;
            }
        }
        if (!attList.isEmpty()) {
            pendingAttachments.addAll(attList);
            transcodeAttachments(attList);
        }
    }

    /**
     * Matches by id and video file path only. Entries whose attachment has no video object never
     * match.
     */
    public static boolean isInWaitingQueue(UploadAttachment attachment) {
        if (waitingQueue.isEmpty()) return false;
        boolean exist = false;
        for (UploadAttachment uploadAttachment : waitingQueue) {
            AttVideo attVideo = attachment.getAttachment().getAtt_video();
            AttVideo uploadAttVideo = uploadAttachment.getAttachment().getAtt_video();
            if (TextUtils.equals(uploadAttachment.getId(), attachment.getId())
                    && attVideo != null && uploadAttVideo != null
                    && TextUtils.equals(attVideo.getFile_path(), uploadAttVideo.getFile_path())) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void enqueuePending(UploadAttachment attachment) {
        if (TextUtils.isEmpty(attachment.getAttachment().getAtt_video().getObjectId2())
                && !TextUtils.isEmpty(attachment.getAttachment().getAtt_video().getFile_path())) {
            for (UploadAttachment uploadAttachment : pendingAttachments) {
                if (uploadAttachment.getAttachmentType() == attachment.getAttachmentType() &&
                        TextUtils.equals(attachment.getAttachment().getAtt_video().getFile_path(), uploadAttachment.getAttachment().getAtt_video().getFile_path()) &&
                        attachment.getFrom() == uploadAttachment.getFrom() &&
                        TextUtils.equals(uploadAttachment.getId(), attachment.getId()) &&
                        TextUtils.equals(uploadAttachment.getAttachment().getCid(), attachment.getAttachment().getCid())) {
                    //状态为0时不重复添加
                    if (uploadAttachment.getIsUploaded() == 0)
                        return;
                    else pendingAttachments.remove(uploadAttachment);
                    // Leaving the for-each right after remove avoids the
                    // ConcurrentModificationException that continuing the iteration over the
                    // modified ArrayList would throw.
                    break;
                }
            }
            pendingAttachments.add(attachment);
            ArrayList<UploadAttachment> attList = new ArrayList<>();
            attList.add(attachment);
            transcodeAttachments(attList);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void transcodeAttachments(ArrayList<UploadAttachment> attList) {
        if (attList == null || attList.isEmpty()) return;

        for (int i = 0; i < attList.size(); i++) {
            UploadAttachment attachment = attList.get(i);
            if (attachment != null && attachment.getAttachmentType() == 29) {
                Attachment realAttachment = attachment.getAttachment();
                AttVideo attVideo = realAttachment.getAtt_video();
                if (attVideo != null && TextUtils.isEmpty(attVideo.getObjectId2()) && !TextUtils.isEmpty(realAttachment.getAtt_video().getFile_path())) {
                    //视频转码
                    transcodeVideo(attachment);
                }
            }
        }
    }

    /**
     * Resolves the source: an existing file becomes a file URI, and any other non-empty string is
     * parsed as a URI, for example a content URI. An empty path skips compression and uploads
     * directly. An attachment without a video object is reported as canceled and removed from
     * pending.
     */
    public static void transcodeVideo(UploadAttachment attachment) {
        if (attachment != null && attachment.getAttachment() != null && attachment.getAttachment().getAtt_video() != null) {
            AttVideo attVideo = attachment.getAttachment().getAtt_video();
            String filePath = attVideo.getFile_path();
            if (TextUtils.isEmpty(filePath)) {
                startVideoUpload(attachment);
                return;
            }
            Uri uri = null;
            File file = new File(filePath);
            if (file.exists()) {
                uri = Uri.fromFile(file);
            } else {
                uri = Uri.parse(filePath);
            }
            if (uri == null) {
                startVideoUpload(attachment);
                return;
            }
            // A second video cannot start while one is being composed, so it is parked once, with
            // the isInWaitingQueue check preventing duplicates. It is started later from a
            // callback below.
            if (transcoding) {
                if (!isInWaitingQueue(attachment)) waitingQueue.add(attachment);
                return;
            }
            transcoding = true;

            //压缩文件缓存文件夹
            File transcodingDir = ModuleRegistry.get(VideoTranscodingTask.class).storage().getDir("video_transcoding");
            // Each transcode writes to a freshly generated mp4 name in the video_transcoding
            // directory, so concurrent entries never share an output file.
            String fileName = FileUtils2.generateFileName("mp4");
            File outputFile = new File(transcodingDir, fileName);
            Composers.forContext(context)
                    .newBuilder(uri)
                    .setOutputFile(outputFile)
                    .setAcceptSize(540)
                    .setListener(new VideoComposer.ComposeListener() {
                        @Override
                        public void onProgress(double v) {

                        }

                        @Override
                        public void onTimestamp(long timeUs) {

                        }

                        @Override
                        public void onCompleted(@NonNull File file) {
                            getMainHandler().post(() -> {
                                setTranscoding(false);
                                if (file != null && file.isFile()) {
                                    attachment.getAttachment().getAtt_video().setCompressPath(file.getPath());
                                    attachment.getAttachment().getAtt_video().setFileLength(file.length());
                                    startVideoUpload(attachment);
                                } else {
                                    startVideoUpload(attachment);
                                }
                                //移出等待队列并转码下一个
                                if (isQueued(attachment)) {
                                    getWaitingQueue().remove(attachment);
                                }

                                if (getWaitingQueue() != null && !getWaitingQueue().isEmpty()) {
                                    startTranscode((UploadAttachment) getWaitingQueue().get(0));
                                }
                            });
                        }

                        @Override
                        public void onError(@Nullable Exception e) {
                            getMainHandler().post(() -> {
                                setTranscoding(false);
                                startVideoUpload(attachment);
                                if (isQueued(attachment)) {
                                    getWaitingQueue().remove(attachment);
                                }

                                if (getWaitingQueue() != null && !getWaitingQueue().isEmpty()) {
                                    startTranscode((UploadAttachment) getWaitingQueue().get(0));
                                }
                            });
                        }

                        @Override
                        public void onCanceled() {
                            getMainHandler().post(() -> {
                                setTranscoding(false);
                                if (isQueued(attachment)) {
                                    getWaitingQueue().remove(attachment);
                                }

                                if (getWaitingQueue() != null && !getWaitingQueue().isEmpty()) {
                                    startTranscode((UploadAttachment) getWaitingQueue().get(0));
                                }
                            });
                        }
                    })
                    .build().start();
        } else {
            // Reached when the attachment, its inner attachment or its video is null. Listeners
            // get onUploadCanceled before the entry is dropped from pending.
            for (attachment2.UploadCallback callback : listeners) {
                if (callback != null) {
                    callback.onUploadCanceled(attachment);
                }
            }
            pendingAttachments.remove(attachment);
        }
    }

    /**
     * Tells listeners the upload started, then picks the cover source. An empty cover or one not
     * starting with "http", such as a local file path, is uploaded first through uploadThumbnails.
     * A remote cover URL is reused and the video uploads straight away.
     */
    public static void startVideoUpload(UploadAttachment attachment) {
        if (attachment != null && attachment.getAttachment() != null && attachment.getAttachment().getAtt_video() != null) {
            for (attachment2.UploadCallback callback : listeners) {
                if (callback != null) {
                    callback.onUploadStarted(attachment);
                }
            }

            AttVideo attVideo = attachment.getAttachment().getAtt_video();

            String thumbnailUrl = attVideo.getCoverUrl();
            if (TextUtils.isEmpty(thumbnailUrl) || !thumbnailUrl.startsWith("http")) {
                uploadThumbnails(attachment, attVideo.getVideoLength(), attVideo.getFileTitle(), attVideo.getType());
            } else {
                uploadCloudVideoNoProgress(attachment, attVideo.getVideoLength(), attVideo.getFileTitle(), attVideo.getType(), thumbnailUrl);
            }
        } else {
            for (attachment2.UploadCallback callback : listeners) {
                if (callback != null) {
                    callback.onUploadCanceled(attachment);
                }
            }
            pendingAttachments.remove(attachment);
        }
    }

    /**
     * A null URI posts null at once. Otherwise each value emitted by the loader's LiveData is
     * forwarded with postValue through an observeForever observer, so the result may be set from
     * any thread.
     */
    public static LiveData<UriFile> resolveUriFile(Uri uri) {
        MutableLiveData<UriFile> result = new MutableLiveData();
        if (uri == null) {
            result.postValue(null);
            return result;
        }
        UriFile.factory().getLoader().loadFile(context, uri).observeForever(new Observer<UriFile>() {
            @Override
            public void onChanged(@Nullable UriFile file) {
                result.postValue(file);
            }
        });
        return result;
    }

    public static UploadAttachment createVideoAttachment(Context context, Uri uri, String cid, int from) {
        return VideoAttachmentHelper.createUploadAttachment(context, uri, cid, from);
    }

    /**
     * Tries the sources in order. An empty cover means a frame is taken from the compressed video,
     * or from the original when no compressed path exists. A cover that is an existing file is
     * decoded, with the same frame fallback when decoding yields null. A cover that is not a local
     * file also falls back to a frame. It returns null when the attachment, its inner attachment
     * or its video is missing.
     */
    public static Bitmap loadThumbnail(UploadAttachment attachment) {
        Bitmap bitmap = null;
        if (attachment != null && attachment.getAttachment() != null && attachment.getAttachment().getAtt_video() != null) {
            AttVideo video = attachment.getAttachment().getAtt_video();
            String thumbUrl = video.getCoverUrl();
            if (TextUtils.isEmpty(thumbUrl)) {
                String videoPath = video.getCompressPath();
                bitmap = getVideoFrame(TextUtils.isEmpty(videoPath) ? video.getFile_path() : videoPath);
                return bitmap;
            }
            File file = new File(thumbUrl);
            if (file.exists()) {
                bitmap = NBSBitmapFactoryInstrumentation.decodeFile(file.getPath());
                if (bitmap == null) {
                    String videoPath = video.getCompressPath();
                    bitmap = getVideoFrame(TextUtils.isEmpty(videoPath) ? video.getFile_path() : videoPath);
                }
            } else {
                String videoPath = video.getCompressPath();
                bitmap = getVideoFrame(TextUtils.isEmpty(videoPath) ? video.getFile_path() : videoPath);
            }
        }
        return bitmap;
    }

    /**
     * uploadBitmapThumbnail reports success only with a one-element list, so exactly one video
     * upload starts per call. A failed cover upload still uploads the video, with an empty cover
     * URL, which uploadCloudVideo then stores as the cover.
     */
    public static void uploadThumbnails(UploadAttachment attachment, long videoLength, String videoTitle, String videoType) {
        log("----------uploadThumbnails-----------------");

        if (attachment.getAttachment() == null) return;

        uploadBitmapThumbnail(context, attachment, new ImageUploadUtil.ListResultListener() {
            @Override
            public void onSuccess(List<String> listUrl) {
                if (listUrl != null && !listUrl.isEmpty()) {
                    for (String url : listUrl) {
                        log("----------uploadThumbnails------onUploadSuccess-------url===" + url);
                        uploadVideoWithCover(attachment, videoLength, videoTitle, videoType, url);
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                log("----------uploadThumbnails-----onUploadFail--------errorMsg==" + errorMsg);
                uploadVideoWithCover(attachment, videoLength, videoTitle, videoType, "");
            }
        });
    }

    /**
     * Runs the bitmap lookup, cache save and cloud upload on backgroundExecutor through a retry
     * job. Result 1 with a one-URL list means success. Result 0 with an empty list means the
     * upload returned no URL. A missing cached file, an empty save path or an exception becomes an
     * error result. onComplete maps result 1 to onSuccess and anything else to onFailure with the
     * error message, and onError reports an empty message.
     */
    public static void uploadBitmapThumbnail(Context context, UploadAttachment attachment, ImageUploadUtil.ListResultListener listener) {
        if (attachment != null && attachment.getAttachment() != null && attachment.getAttachment().getAtt_video() != null) {
            JobFactory.createRetryJob().submit(new BackgroundWork<TDataList<String>>() {
                @Override
                public TDataList<String> doInBackground() {
                    TDataList<String> result = null;
                    try {
                        Bitmap bitmap = getThumbnailBitmap(attachment);
                        String path = ImageUtils.saveBitmapToCache(bitmap, attachment.getAttachment().getCid());
                        if (!TextUtils.isEmpty(path)) {
                            File file = new File(path);
                            if (file.exists()) {
                                String url = ImageUploadUtil.uploadFileToCloud(context, file);
                                if (!TextUtils.isEmpty(url)) {
                                    result = new TDataList<>();
                                    result.setResult(1);
                                    TList<String> data = new TList<>();
                                    List<String> list = new ArrayList<>();
                                    list.add(url);
                                    data.setList(list);
                                    result.setData(data);
                                } else {
                                    result = new TDataList<>();
                                    result.setResult(0);
                                    TList<String> data = new TList<>();
                                    List<String> list = new ArrayList<>();
                                    data.setList(list);
                                    result.setData(data);
                                }
                            } else {
                                // A path was returned but no file exists there, so the job yields
                                // an error result instead of uploading.
                                return TaskResults.generateErrorResult(context, null, context.getString(R.string.exception_data_is_empty));
                            }
                        } else {
                            log("----------uploadImages-----------" + context.getString(R.string.exception_data_json_error));
                            return TaskResults.generateErrorResult(context, null, context.getString(R.string.exception_data_json_error));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return TaskResults.generateErrorResult(context, e, null);
                    }
                    return result;
                }
            }, backgroundExecutor).enqueue(new TaskCallback<TDataList<String>>() {
                @Override
                public void onComplete(TDataList<String> tDataList) {
                    if (tDataList.getResult() == 1) {
                        if (listener != null) {
                            listener.onSuccess(tDataList.getData().getList());
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailure(tDataList.getErrorMsg());
                        }
                    }
                }

                @Override
                public void onError(Throwable tr) {
                    if (listener != null) {
                        listener.onFailure("");
                    }
                }
            });
        } else {
            // Reached without a background job: the failure is reported synchronously on the
            // calling thread.
            log("----------uploadImages-----------bitmap == null--");
            if (listener != null) {
                listener.onFailure("");
            }
        }
    }

    /**
     * A non-empty path that is not an existing file is treated as a URI string and read through
     * MediaMetadata. Existing files, and null or empty paths, go to MediaMetadataRetriever. An
     * empty path makes setDataSource throw, and a null frame makes the log line throw; the catch
     * turns both into a null result. The finally block releases the retriever even on that early
     * return.
     */
    public static Bitmap getVideoFrame(String videoPath) {
        if (!TextUtils.isEmpty(videoPath) && !new File(videoPath).exists()) {
            return MediaMetadata.getVideoFrameAtTime(context, Uri.parse(videoPath));
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap videoBitmap = null;
        try {
            retriever.setDataSource(videoPath);
            videoBitmap = retriever.getFrameAtTime();
            log("----------getVideoBitmap-----------------Bitmap==" + videoBitmap.toString());
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return videoBitmap;
    }

    /**
     * The bitmap that uploadBitmapThumbnail saves and uploads comes from the same lookup as
     * loadThumbnail.
     */
    public static Bitmap getThumbnailBitmap(UploadAttachment attachment) {
        return loadThumbnail(attachment);
    }

    /**
     * Passes a weight of 0, so each progress callback reports the raw uploaded size unchanged.
     */
    public static void uploadCloudVideoNoProgress(final UploadAttachment attachment, final long duration, final String title, final String suffix, final String thumbnailsUrl) {
        uploadCloudVideo(attachment, duration, title, suffix, thumbnailsUrl, 0f);
    }

    public static void uploadVideoWithCover(UploadAttachment attachment, long duration, String title, String suffix, String url) {
        uploadCloudVideoNoProgress(attachment, duration, title, suffix, url);
    }

    /**
     * Uses the compressed file when a compressed path is set, and leaves the URI null if that file
     * is missing, without falling back to the original. Otherwise the original path becomes a file
     * URI or a parsed URI. With no URI, listeners get onUploadCanceled. A FROM_NOTE entry with an
     * id then has its stored video handled by updateNoteVideo with isDeleteCid true; any other
     * entry is removed from pending.
     */
    public static void uploadCloudVideo(final UploadAttachment attachment, final long duration, final String title, final String suffix, final String thumbnailsUrl, final float progressWeight) {
        Uri uri = null;
        if (!TextUtils.isEmpty(attachment.getAttachment().getAtt_video().getCompressPath())) {
            String videoPath = attachment.getAttachment().getAtt_video().getCompressPath();
            File file = new File(videoPath);
            if (file.exists()) {
                uri = Uri.fromFile(file);
            }
        } else {
            String videoPath = attachment.getAttachment().getAtt_video().getFile_path();
            File file = new File(videoPath);
            if (file.exists()) {
                uri = Uri.fromFile(file);
            } else {
                uri = Uri.parse(videoPath);
            }
        }

        if (uri == null) {
            for (attachment2.UploadCallback callback : listeners) {
                if (callback != null) {
                    callback.onUploadCanceled(attachment);
                }
            }
            if (!TextUtils.isEmpty(attachment.getId()) && attachment.getAttachment() != null
                    && attachment.getAttachment().getAtt_video() != null
                    && attachment.getFrom() == CommonConstants.FROM_NOTE) {
                updateNoteVideo(attachment.getAttachment().getAtt_video(), attachment, true, attachment.getAttachment().getAtt_video().getType());
            } else {
                pendingAttachments.remove(attachment);
            }
            return;
        }
        CloudUploadConfig config = new CloudUploadConfig();
        config.putRequestParams("srcAsHd", "1");
        CloudUploader.getInstance().uploadWithConfig(uri, config, new UploadCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int size, int total) {
                for (attachment2.UploadCallback callback : (Set<attachment2.UploadCallback>) getListeners()) {
                    if (callback != null) {
                        // Blends the uploaded size with the total. With weight 0.2, size 50 and
                        // total 100, this gives 0.8 * 50 + 0.2 * 100 = 60. With weight 0, as
                        // passed by uploadCloudVideoNoProgress, it is just the size.
                        float actualProgress = (1.0f - progressWeight) * size + progressWeight * total;
                        callback.onUploadProgress(attachment, (int) actualProgress, total);
                    }
                }
            }

            @Override
            public void onResult(Result result) {
                // Success needs status 1 and a non-blank objectId. The video then gets resid,
                // time, duration, title, type and cover, has url and objectId cleared, and stores
                // the server id as objectId2. An id equal to the open cooperative or regular
                // editor's cid applies the video directly. Any other non-empty id is persisted
                // through updateLocalNote. An empty id gets only the field updates.
                if (result.getStatus() == 1) {
                    DalneTiaFile1 data = (DalneTiaFile1) result.getData();
                    boolean success = (data != null && !CommonUtils2.isBlank(data.getObjectId()));
                    if (success) {
                        Attachment realAttachment = attachment.getAttachment();
                        if (realAttachment != null && attachment.getAttachmentType() == 29) {
                            AttVideo attVideo = realAttachment.getAtt_video();
                            if (attVideo != null) {
                                attVideo.setResid(data.getResid());
                                attVideo.setCreateTime(System.currentTimeMillis());
                                attVideo.setVideoLength(duration);
                                attVideo.setUrl(null);
                                attVideo.setObjectId(null);
                                attVideo.setObjectId2(data.getObjectId());
                                attVideo.setFileTitle(title);
                                attVideo.setType(suffix);
                                attVideo.setCoverUrl(thumbnailsUrl);
                                if (!TextUtils.isEmpty(attachment.getId())) {
                                    //笔记区分处理
                                    if (TextUtils.equals(attachment.getId(), CreateCooperateNoteEditorFragment.currentNoteCid)) {
                                        applyVideo(attVideo, attachment);
                                    } else if (TextUtils.equals(attachment.getId(), CreateNoteEditorFragment.lastNoteCid)) {
                                        applyVideo(attVideo, attachment);
                                    } else {
                                        updateLocalNote(attVideo, attachment, false, suffix);
                                    }
                                }
                            } else applyVideo(attVideo, attachment);
                        } else {
                            // A successful result on an entry that is not type 29, or has no inner
                            // attachment, is handled like a failure: status 2 is stored for the
                            // cid, the current cid is cleared, a CidStatus event is posted and
                            // listeners get onUploadFailed.
                            String cid = attachment.getId();
                            if (!TextUtils.isEmpty(cid)) {
                                NoteUploadingManager.getInstance().putStatus(cid, 2);
                                NoteUploadingManager.getInstance().setCurrentCid("");
                                EventBus.getDefault().post(new CidStatus(cid, 2));
                            }
                            for (attachment2.UploadCallback callback : (Set<attachment2.UploadCallback>) getListeners()) {
                                if (callback != null) {
                                    callback.onUploadFailed(attachment);
                                }
                            }
                        }
                    } else {
                        String cid = attachment.getId();
                        if (!TextUtils.isEmpty(cid)) {
                            NoteUploadingManager.getInstance().putStatus(cid, 2);
                            NoteUploadingManager.getInstance().setCurrentCid("");
                            EventBus.getDefault().post(new CidStatus(cid, 2));
                        }
                        for (attachment2.UploadCallback callback : (Set<attachment2.UploadCallback>) getListeners()) {
                            if (callback != null) {
                                callback.onUploadFailed(attachment);
                            }
                        }
                    }
                } else {
                    String cid = attachment.getId();
                    if (!TextUtils.isEmpty(cid)) {
                        NoteUploadingManager.getInstance().putStatus(cid, 2);
                        NoteUploadingManager.getInstance().setCurrentCid("");
                        EventBus.getDefault().post(new CidStatus(cid, 2));
                    }
                    for (attachment2.UploadCallback callback : (Set<attachment2.UploadCallback>) getListeners()) {
                        if (callback != null) {
                            callback.onUploadFailed(attachment);
                        }
                    }
                }
                // Runs for every outcome, so getPendingCount stops counting the entry and
                // getUploadStatus returns 1 whether the upload succeeded or failed. It can run
                // before the asynchronous note update of updateLocalNote has finished.
                attachment.setIsUploaded(1);
            }
        });
    }

    public static void applyVideo(AttVideo attVideo, UploadAttachment attachment) {
        applyUploadedVideo(attVideo, attachment);
    }

    /**
     * The uploaded AttVideo is set on the attachment before listeners are told, then file_path is
     * cleared and the entry leaves the pending list. Listeners therefore still see the file path
     * during onUploadPaused, the callback that tells them of a finished upload.
     */
    public static void applyUploadedVideo(AttVideo attVideo, UploadAttachment attachment) {
        if (attVideo == null || attachment == null) {
            return;
        }
        Attachment realAttachment = attachment.getAttachment();
        if (realAttachment == null) return;

        realAttachment.setAtt_video(attVideo);
        for (attachment2.UploadCallback callback : listeners) {
            if (callback != null) {
                callback.onUploadPaused(attachment);
            }
        }

        // Clearing the path after listeners are told means later addVideoAttachment, enqueueAll
        // and enqueuePending calls skip this video, since each of them requires a non-empty file
        // path.
        realAttachment.getAtt_video().setFile_path(null);
        pendingAttachments.remove(attachment);
    }

    public static void updateLocalNote(AttVideo attVideo, UploadAttachment attachment, boolean isDeleteCid, String suffix) {
        updateNoteVideo(attVideo, attachment, isDeleteCid, suffix);
    }

    /**
     * Runs on uploadExecutor and finds the stored video by comparing its file path with
     * attVideo's. It therefore has to run while that path is still set, before applyUploadedVideo
     * clears it. Draft notes go through NoteDraftDao and NoteSyncManager; all other notes go
     * through SqliteNoteDao and NoteDataManager. isDeleteCid true stores status 2 on the matched
     * video. False copies the upload fields into it and clears its file path.
     */
    public static void updateNoteVideo(final AttVideo attVideo, final UploadAttachment attachment, final boolean isDeleteCid, final String suffix) {
        if (attVideo != null && attachment != null) {
            uploadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (attachment.getFrom() == CommonConstants.FROM_DRAFT_NOTE) {
                        if (isDeleteCid) {
                            // Marks the matching draft video and the in-memory attachment with
                            // status 2, then refreshes the editor data through
                            // updateTopicAttachment. A null return from that call replaces the
                            // note's editor data with null. The draft is saved and synced on the
                            // main thread.
                            Note note = NoteDraftDao.getInstance(ChatAttachmentManager.getContext()).getDraftByCid(attachment.getId());
                            if (note != null) {
                                ArrayList<Attachment> attachments = note.getAttachment();
                                if (attachments != null) {
                                    for (Attachment att : attachments) {
                                        if (att.getAttachmentType() == 29) {
                                            AttVideo video = att.getAtt_video();
                                            if (video != null && TextUtils.equals(video.getFile_path(), attVideo.getFile_path())) {
                                                video.setStatus(2);

                                                note.setAttachment(attachments);
                                                if (note.getEditorData() != null) {
                                                    Attachment attachment2 = attachment.getAttachment();
                                                    attachment2.getAtt_video().setStatus(2);
                                                    EditorData editorData = CommonHtmlEditorManager.getInstance(ChatAttachmentManager.getContext()).updateTopicAttachment(note.getEditorData().getId(), attachment2);
                                                    if (editorData != null) {
                                                        editorData.setAttachmentList(attachments);
                                                    }
                                                    note.setEditorData(editorData);
                                                }
                                                NoteDraftDao.getInstance(ChatAttachmentManager.getContext()).insert(note);
                                                getMainHandler().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        NoteSyncManager.getInstance(ChatAttachmentManager.getContext()).syncNote(note.getCid());
                                                    }
                                                });
                                                // Only the first stored video with this file path is
                                                // updated, and stopping here also ends the iteration
                                                // right after the note is saved.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // For a draft, a matching video only leads to saving and syncing;
                            // applyVideo is posted only when the draft or its attachment list is
                            // null. An existing draft with an empty list or no matching video gets
                            // neither.
                            Note note = NoteDraftDao.getInstance(ChatAttachmentManager.getContext()).getDraftByCid(attachment.getId());
                            if (note != null && note.getAttachment() != null) {
                                ArrayList<Attachment> attList = note.getAttachment();
                                if (!attList.isEmpty()) {
                                    for (Attachment att : attList) {
                                        if (att.getAttachmentType() == 29) {
                                            AttVideo video = att.getAtt_video();
                                            if (video != null && TextUtils.equals(att.getAtt_video().getFile_path(), attVideo.getFile_path())) {
                                                video.setResid(attVideo.getResid());
                                                video.setUrl(null);
                                                video.setObjectId(null);
                                                video.setObjectId2(attVideo.getObjectId2());
                                                video.setType(suffix);
                                                video.setFile_path(null);
                                                video.setCoverUrl(attVideo.getCoverUrl());
                                                video.setFileLength(attVideo.getFileLength());
                                                video.setVideoLength(attVideo.getVideoLength());
                                                video.setCreateTime(attVideo.getCreateTime());
                                                att.setAtt_video(video);
                                                note.setAttachment(attList);

                                                if (note.getEditorData() != null) {
                                                    EditorData editorData = CommonHtmlEditorManager.getInstance(ChatAttachmentManager.getContext()).updateTopicAttachment(note.getEditorData().getId(), attachment.getAttachment());
                                                    if (editorData != null) {
                                                        editorData.setAttachmentList(attList);
                                                    }
                                                    note.setEditorData(editorData);
                                                }
                                                NoteDraftDao.getInstance(ChatAttachmentManager.getContext()).insert(note);

                                                getMainHandler().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        NoteSyncManager.getInstance(ChatAttachmentManager.getContext()).syncNote(note.getCid());
                                                    }
                                                });

                                                break;
                                            }
                                        }
                                    }
                                }
                            } else {
                                getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        applyVideo(attVideo, attachment);
                                    }
                                });
                            }
                        }
                        // Draft entries are fully handled above, so they never reach the regular
                        // note store below.
                        return;
                    }
                    if (isDeleteCid) {
                        // Same status-2 marking as for drafts, but against the regular note store,
                        // using updateNoteAttachment and then uploadNoteByCid on the main thread.
                        Note note = SqliteNoteDao.getInstance(ChatAttachmentManager.getContext()).getNote(attachment.getId());
                        if (note != null) {
                            ArrayList<Attachment> attachments = note.getAttachment();
                            if (attachments != null) {
                                for (Attachment att : attachments) {
                                    if (att.getAttachmentType() == 29) {
                                        AttVideo video = att.getAtt_video();
                                        if (video != null && TextUtils.equals(video.getFile_path(), attVideo.getFile_path())) {
                                            video.setStatus(2);

                                            note.setAttachment(attachments);
                                            if (note.getEditorData() != null) {
                                                Attachment attachment2 = attachment.getAttachment();
                                                attachment2.getAtt_video().setStatus(2);
                                                EditorData editorData = CommonHtmlEditorManager.getInstance(ChatAttachmentManager.getContext()).updateNoteAttachment(note.getEditorData().getId(), attachment2);
                                                if (editorData != null) {
                                                    editorData.setAttachmentList(attachments);
                                                }
                                                note.setEditorData(editorData);
                                            }
                                            SqliteNoteDao.getInstance(ChatAttachmentManager.getContext()).saveNote(note);

                                            getMainHandler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    NoteDataManager.getInstance(ChatAttachmentManager.getContext()).uploadNoteByCid(note.getCid(), null);
                                                }
                                            });

                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // For a regular note with a match, the save runs before the posted
                        // runnable calls uploadNoteByCid and then applyVideo, so the stored path
                        // is matched before applyUploadedVideo clears the in-memory one. When the
                        // note or its attachment list is null, only applyVideo is posted.
                        Note note = SqliteNoteDao.getInstance(ChatAttachmentManager.getContext()).getNote(attachment.getId());
                        String cid = attachment.getId();
                        if (note != null && note.getAttachment() != null) {
                            ArrayList<Attachment> attList = note.getAttachment();
                            if (!attList.isEmpty()) {
                                for (Attachment att : attList) {
                                    if (att.getAttachmentType() == 29) {
                                        AttVideo video = att.getAtt_video();
                                        if (video != null && TextUtils.equals(att.getAtt_video().getFile_path(), attVideo.getFile_path())) {
                                            video.setResid(attVideo.getResid());
                                            video.setUrl(null);
                                            video.setObjectId(null);
                                            video.setObjectId2(attVideo.getObjectId2());
                                            video.setType(suffix);
                                            video.setFile_path(null);
                                            video.setCoverUrl(attVideo.getCoverUrl());
                                            video.setFileLength(attVideo.getFileLength());
                                            video.setVideoLength(attVideo.getVideoLength());
                                            video.setCreateTime(attVideo.getCreateTime());
                                            att.setAtt_video(video);
                                            note.setAttachment(attList);

                                            if (note.getEditorData() != null) {
                                                EditorData editorData = CommonHtmlEditorManager.getInstance(ChatAttachmentManager.getContext()).updateNoteAttachment(note.getEditorData().getId(), attachment.getAttachment());
                                                if (editorData != null) {
                                                    editorData.setAttachmentList(attList);
                                                }
                                                note.setEditorData(editorData);
                                            }
                                            SqliteNoteDao.getInstance(ChatAttachmentManager.getContext()).saveNote(note);

                                            getMainHandler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    NoteDataManager.getInstance(ChatAttachmentManager.getContext()).uploadNoteByCid(note.getCid(), null);
                                                    applyVideo(attVideo, attachment);
                                                }
                                            });

                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    applyVideo(attVideo, attachment);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Counts entries whose status is not 1. For example, statuses [0, 1, 0] give 2, and null
     * entries are skipped.
     */
    public int getPendingCount() {
        if (pendingAttachments.isEmpty()) return 0;
        int count = 0;
        for (UploadAttachment attachment : pendingAttachments) {
            if (attachment != null && attachment.getIsUploaded() != 1)
                count++;
        }
        return count;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Returns the value it was given, not the previous state.
     */
    public static boolean setTranscoding(boolean transcoding) {
        ChatAttachmentManager.transcoding = transcoding;
        return transcoding;
    }

    public static boolean isQueued(UploadAttachment attachment) {
        return isInWaitingQueue(attachment);
    }

    /**
     * Returns the raw list, so callers cast get(0) to UploadAttachment as the composer callbacks
     * do.
     */
    public static ArrayList getWaitingQueue() {
        return waitingQueue;
    }

    /**
     * Goes through transcodeVideo again, so the started entry re-checks the transcoding flag and
     * stays in waitingQueue until its own callback removes it.
     */
    public static void startTranscode(UploadAttachment attachment) {
        transcodeVideo(attachment);
    }

    public static Set getListeners() {
        return listeners;
    }

    public static Context getContext() {
        return context;
    }
}
