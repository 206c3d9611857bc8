/*
 * Plays video attachments of notes. It first finds or builds a FileRelation record for a video,
 * matching on objectId2, then objectId, then url. It then gets a playback URL, either from
 * DalneTiaFetcher or from the media endpoint through fetchUrl, and stores that URL with
 * saveRelation. Next it reuses a cached file or downloads one to a cache path through
 * DownloadManager, and finally starts VideoViewActivity. The fields context and videoListener are
 * shared by every path. Paths that fetch cast context to LifecycleOwner. A listener can take over
 * playback or be told when a video is unavailable or still converting.
 */
package com.elnoren.mobile.note.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import app.content.GsonHolder;
import app.imageedit.UriUtils;
import app.sso.HttpHelper;
import app.util4.CommonUtils2;
import asynctask.AsyncTasks;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.download.DownloadListener;
import com.elnoren.download.DownloadManager;
import com.elnoren.download.DownloadTask2;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.async2.CallData;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.dalnetia.DalneTiaFetcher;
import com.elnoren.mobile.note.bean.FileRelation;
import com.elnoren.mobile.note.dao.FileRelationDao;
import com.elnoren.mobile.note.ui.VideoViewActivity;
import com.gartetor.loader.Result;
import com.gartetor.to.TMsg;
import com.gartetor.util.StringUtils3;

import resource.cache.CacheFileUtil;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.UUID;

public class NoteVideoPlayer {

    /**
     * Callbacks that let a caller replace the default behaviour. If interceptPlay returns true,
     * launchPlayer does not start the activity. The return values of the other two methods are
     * ignored by the code here.
     */
    public interface VideoPlayListener {
        boolean interceptPlay(String videoPath, AttVideo attVideo);

        boolean onVideoUnavailable(AttVideo attVideo);

        boolean onConvertPending(AttVideo attVideo);
    }

    /**
     * May be null; then failures show toasts and playback always opens VideoViewActivity.
     */
    public VideoPlayListener videoListener;
    /**
     * Used for toasts, the DAO, dialogs and starting activities. playVideo, playAttachment and
     * fetchUrl cast it to LifecycleOwner, so those paths fail with a ClassCastException unless it
     * is one.
     */
    public Context context;
    /**
     * Each player has its own DownloadManager, but getDownloadTask looks tasks up through the
     * static DownloadManager.getTask.
     */
    public DownloadManager downloader;

    public NoteVideoPlayer(Context mContext) {
        this.context = mContext;
        downloader = new DownloadManager(mContext);
    }

    /**
     * 播放流程。
     * 1.根据objectId去数据库查找是否获取过此视频的播放地址;
     * 2.如果本地没有，则调用视频播放接口，获取播放地址;
     *
     * @param video    视频附件
     * @param listener 下载回调
     */

    public void playVideo(final AttVideo video, final DownloadListener listener) {
        // The network is checked before any lookup, so when offline the listener gets no callback
        // at all.
        if (!CommonUtils2.isNetworkAvailable(context)) {
            CxToast.makeText(context, "网络已断开").show();
            return;
        }
        // The relation may be a new object that has not been saved yet, coming from the fallback
        // at the end of findOrCreateRelation.
        final FileRelation relation = findOrCreateRelation(video);
        // A relation with a stored URL skips both remote lookups and goes straight to
        // startDownload.
        if (StringUtils3.isEmpty(relation.getUrl())) {
            // objectId2 takes precedence: the fetcher is used whenever it is present, even if
            // objectId is also set.
            if (!StringUtils3.isEmpty(video.getObjectId2())) {
                new DalneTiaFetcher(context, video).fetch((LifecycleOwner) context, new TaskCallback<Result>() {
                    @Override
                    public void onComplete(Result result) {
                        // Status 1 means success; for other statuses the data, if present, is an
                        // error code string.
                        if (result.getStatus() != 1) {
                            if (result.getData() != null) {
                                String errorMsg = (String) result.getData();
                                // The codes "converting" and "waiting" mean the server is not
                                // ready yet, so a listener gets onConvertPending instead of the
                                // toast.
                                if (StringUtils3.isEqual("converting", errorMsg) || StringUtils3.isEqual("waiting", errorMsg)) {
                                    if (videoListener != null) {
                                        videoListener.onConvertPending(video);
                                    } else {
                                        CxToast.makeText(context, result.getMessage()).show();
                                    }
                                } else {
                                    CxToast.makeText(context, result.getMessage()).show();
                                }
                            } else {
                                CxToast.makeText(context, result.getMessage()).show();

                            }
                        } else {
                            if (result.getData() != null) {
                                String url = (String) result.getData();
                                // The URL is saved before downloading, so the next call finds it
                                // and takes the direct branch.
                                relation.setUrl(url);
                                saveRelation(relation);
                                final Application application = AppLifecycleManager.getInstance().getApplication();
                                // If the file is already in the cache, or a stored localUri still
                                // exists, completion is reported at once with no new download.
                                Uri exists = resolveLocalUri(application, relation);
                                if (exists != null) {
                                    listener.onCompleted(buildDownloadId(video));
                                } else {
                                    //开始下载
                                    startDownload(buildDownloadId(video), url, listener);
                                }
                            } else {
                                CxToast.makeText(context, "暂时无法播放，请稍后再试…").show();
                            }

                        }
                        // 失败时回调 onError
                        if (result.getStatus() != 1 || result.getData() == null) {
                            listener.onError(buildDownloadId(video), null);
                        }
                    }

                    @Override
                    public void onError(Throwable ex) {
                        listener.onError(buildDownloadId(video), ex);
                    }
                });
            } else if (!StringUtils3.isEmpty(video.getObjectId())) {
                // fetchUrl has already written the URL into relation and saved it before this
                // callback runs, which is why relation.getUrl() can be read below.
                fetchUrl(relation, new TaskCallback<TMsg<String>>() {
                    @Override
                    public void onError(Throwable cause) {
                        listener.onError(buildDownloadId(video), cause);
                    }

                    @Override
                    public void onComplete(TMsg<String> result) {
                        // On a null or non-1 result the listener gets no callback.
                        if (result != null && result.getResult() == 1) {
                            final Application application = AppLifecycleManager.getInstance().getApplication();
                            Uri exists = resolveLocalUri(application, relation);
                            if (exists != null) {
                                listener.onCompleted(buildDownloadId(video));
                            } else {
                                //开始下载
                                startDownload(buildDownloadId(video), relation.getUrl(), listener);
                            }
                        }
                    }
                });
            } else {
                // The video has neither id, so onError gets a null download id.
                CxToast.makeText(context, "暂时无法播放，请稍后再试…").show();
                listener.onError(null, null);
            }
        } else {
            //开始下载
            startDownload(buildDownloadId(video), relation.getUrl(), listener);
        }

    }

    /**
     * An empty URL returns without calling any listener method.
     */
    public final void startDownload(String downloadId, String url, DownloadListener listener) {
        if (StringUtils3.isEmpty(url)) {
            return;
        }
        // The target path comes from the URL. resolveLocalUri and playOrFetch use the same
        // CacheFileUtil call to find the finished file, so all three must stay the same.
        String targetPath = CacheFileUtil.getImagePath(url);
        downloader.download(downloadId, url, targetPath, null, null, listener);
    }

    public DownloadTask2 getDownloadTask(AttVideo video) {
        // Finds the task by the same id string that playVideo and playOrFetch use.
        return DownloadManager.getTask(buildDownloadId(video));
    }

    public final String buildDownloadId(AttVideo video) {
        // The two ids are joined with an underscore. A null id becomes the text "null", for
        // example objectId "a1" with objectId2 null gives "a1_null".
        return video.getObjectId() + "_" + video.getObjectId2();
    }

    /**
     * playAttachment runs each time the LiveData emits a relation.
     */
    public void observeAttachmentPlayback(final AttVideo attVideo) {
        LiveData<FileRelation> live = loadRelationLiveData(
                AppLifecycleManager.getInstance().getApplication(), attVideo);
        live.observeForever(relation -> playAttachment(attVideo, relation));
    }

    public final LiveData<FileRelation> loadRelationLiveData(
            final Context appContext, final AttVideo attVideo) {
        // resolveRelation runs through AsyncTasks.executeSerial. extractRelation maps the CallData
        // it returns to a FileRelation, and a null CallData gives a null relation.
        LiveData<FileRelation> task = Transformations.map(
                AsyncTasks.executeSerial(() -> resolveRelation(attVideo, appContext)).execute(),
                NoteVideoPlayer::extractRelation);
        return task;
    }

    private void playAttachment(AttVideo attVideo, FileRelation relation) {
        // localUri is only filled when resolveRelation found an existing file, so the video plays
        // from local storage with no network use.
        if (relation != null && relation.getLocalUri() != null) {
            launchPlayer(relation.getLocalUri(), attVideo);
            return;
        }
        String crc = attVideo.getObjectId();
        String url = attVideo.getUrl();
        // If either the objectId or the url is missing, the fetcher resolves the video. If both
        // are present, the media endpoint path below is used.
        if (TextUtils.isEmpty(crc) || TextUtils.isEmpty(url)) {
            new DalneTiaFetcher(context, attVideo).fetch((LifecycleOwner) context, new TaskCallback<Result>() {
                @Override
                public void onComplete(Result result) {
                    // On success the returned URL is saved and passed straight to the player,
                    // without downloading first.
                    if (result.getStatus() == 1) {
                        if (result.getData() != null) {
                            String url = (String) result.getData();
                            if (!StringUtils3.isBlank(url)) {
                                if (!CommonUtils2.isNetworkAvailable(context)) {
                                    CxToast.makeText(context, "网络已断开").show();
                                } else {
                                    if (!StringUtils3.isBlank(url)) {
                                        relation.setUrl(url);
                                        saveRelation(relation);
                                        launchPlayer(url, attVideo);
                                    } else {
                                        relation.setUrl(url);
                                        saveRelation(relation);
                                        launchPlayer(url, attVideo);
                                    }
                                }
                            } else {
                                CxToast.makeText(context, "暂时无法播放，请稍后再试…").show();
                            }
                        } else {
                            CxToast.makeText(context, "暂时无法播放，请稍后再试…").show();
                        }
                    } else {
                        // A failure with null data shows nothing to the user.
                        if (result.getData() != null) {
                            String errorMsg = (String) result.getData();
                            if (StringUtils3.isEqual("converting", errorMsg) || StringUtils3.isEqual("waiting", errorMsg)) {
                                if (videoListener != null) {
                                    videoListener.onConvertPending(attVideo);
                                } else {
                                    CxToast.makeText(context, result.getMessage()).show();
                                }
                            } else {
                                CxToast.makeText(context, result.getMessage()).show();
                            }
                        }
                    }
                }

                @Override
                public void onError(Throwable ex) {

                }
            });
        } else {
            if (!CommonUtils2.isNetworkAvailable(context)) {
                CxToast.makeText(context, "网络已断开").show();
            } else {
                // With no stored URL, it is fetched first. On success the attachment's file path
                // is played and downloadVideo is also started.
                if (StringUtils3.isEmpty(relation.getUrl())) {
                    fetchUrl(relation, new TaskCallback<TMsg<String>>() {
                        @Override
                        public void onError(Throwable cause) {
                        }

                        @Override
                        public void onComplete(TMsg<String> result) {
                            if (result != null && result.getResult() == 1) {
                                launchPlayer(attVideo.getFile_path(), attVideo);
                                downloadVideo(attVideo, relation);
                            }
                        }
                    });
                } else {
                    downloadVideo(attVideo, relation);
                }
            }
        }
    }

    public final void downloadVideo(final AttVideo attVideo, final FileRelation relation) {
        // On a mobile connection, a file length of at least 1024 asks the user first. For example,
        // a length of 500 on mobile, or any length on another network, goes straight to
        // playOrFetch.
        if (CommonUtils2.isMobileConnected(context) && attVideo.getFileLength() >= 1024) {
            showMobileDataDialog(relation, attVideo);
        } else {
            CxToast.makeText(context, "走下载").setDuration(1).show();
            playOrFetch(relation, attVideo);
        }
    }

    /**
     * 显示用户拨号网络的提示对话框
     *
     * @param relation 文件关系
     * @param attVideo 视频附件
     */
    public final void showMobileDataDialog(final FileRelation relation, final AttVideo attVideo) {
        CustomerDialog dialog = new CustomerDialog(context);
        dialog.addMessage("当前为2G/3G/4G网络,\n是否仍要播放视频?");
        // Cancel only closes the dialog; nothing is played or downloaded.
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming takes the same path as the branch that shows no dialog.
                playOrFetch(relation, attVideo);
            }
        });
        dialog.show();
    }

    public static FileRelation extractRelation(CallData data) {
        return data != null ? (FileRelation) data.getData() : null;
    }

    /**
     * Does the DAO lookup and file-existence check. localUri is set only on the returned object
     * and is not saved.
     */
    private FileRelation resolveRelation(AttVideo attVideo, Context context) throws Throwable {
        FileRelation relation = findOrCreateRelation(attVideo);
        Uri exists = resolveLocalUri(context, relation);
        if (exists != null) {
            relation.setLocalUri(exists.toString());
        }
        return relation;
    }

    /**
     * 播放或下载文件
     *
     * @param relation 文件关系
     * @param attVideo 视频附件
     */
    public void playOrFetch(final FileRelation relation, final AttVideo attVideo) {
        Application application = AppLifecycleManager.getInstance().getApplication();
        // A cached file or an existing stored URI plays at once, without downloading.
        Uri exists = resolveLocalUri(application, relation);
        if (exists != null) {
            launchPlayer(exists.toString(),attVideo);
        } else {
            // With no local file and no URL, nothing happens and no callback is made.
            if (!StringUtils3.isEmpty(relation.getUrl())) {
                String downloadId = buildDownloadId(attVideo);
                startDownload(downloadId, relation.getUrl(), new DownloadListener() {
                    @Override
                    public void onPrepare(String s) {

                    }

                    @Override
                    public void onWait(String s) {

                    }

                    @Override
                    public void onStart(String s) {

                    }

                    @Override
                    public void onProgress(String s, long l, long l1, long l2) {

                    }

                    @Override
                    public void onCompleted(String s) {
                        // Plays from the cache path worked out from the URL, which is the same
                        // path startDownload wrote the file to.
                        String localPath = CacheFileUtil.getImagePath(relation.getUrl());
                        launchPlayer(localPath, attVideo);
                    }

                    @Override
                    public void onStopped(String s) {

                    }

                    @Override
                    public void onRestart(String s) {

                    }

                    @Override
                    public void onCancel(String s) {
                        // Cancel and error both report onVideoUnavailable. With no listener set,
                        // neither has any visible effect.
                        if (videoListener != null) {
                            videoListener.onVideoUnavailable(attVideo);
                        }
                    }

                    @Override
                    public boolean confirmDownload(String url, Context context, long cost, long contentLength) {
                        return false;
                    }

                    @Override
                    public void onError(String s, Throwable throwable) {
                        if (videoListener != null) {
                            videoListener.onVideoUnavailable(attVideo);
                        }
                    }
                });

            }
        }
    }

    public void observeLocalPlayback(AttVideo attVideo) {
        LiveData<FileRelation> live = loadRelationLiveData(
                AppLifecycleManager.getInstance().getApplication(), attVideo);
        live.observeForever(relation -> playLocal(attVideo, relation));
    }

    /**
     * Unlike playAttachment, this never fetches or downloads. If there is no local file, nothing
     * happens.
     */
    private void playLocal(AttVideo attVideo, FileRelation relation) {
        if (relation != null && relation.getLocalUri() != null) {
            launchPlayer(relation.getLocalUri(), attVideo);
        }
    }

    /**
     * Lookup order is objectId2, then objectId, then url, and the first stored match is returned.
     * The new relation is not saved: crc holds objectId and objectid holds objectId2.
     */
    public final FileRelation findOrCreateRelation(AttVideo attVideo) {
        FileRelationDao dao = FileRelationDao.getInstance(context);
        FileRelation relation;
        if (!StringUtils3.isEmpty(attVideo.getObjectId2())) {
            relation = dao.findByObjectId2(attVideo.getObjectId2());
            if (relation != null) {
                return relation;
            }
        }
        if (!StringUtils3.isEmpty(attVideo.getObjectId())) {
            relation = dao.findByObjectId(attVideo.getObjectId());
            if (relation != null) {
                return relation;
            }
        }
        if (!StringUtils3.isEmpty(attVideo.getUrl())) {
            relation = dao.findByUrl(attVideo.getUrl());
            if (relation != null) {
                return relation;
            }
        }
        relation = new FileRelation();
        relation.setUrl(attVideo.getUrl());
        relation.setCrc(attVideo.getObjectId());
        relation.setObjectid(attVideo.getObjectId2());
        return relation;
    }

    /**
     * An empty objectId gives a new relation with a random UUID as crc, so it will not match any
     * stored relation by crc. Neither new relation is saved here.
     */
    public final FileRelation findRelationByObjectId(String objectId, String url) {
        FileRelation relation;
        if (StringUtils3.isEmpty(objectId)) {
            relation = new FileRelation();
            relation.setUrl(url);
            relation.setCrc(UUID.randomUUID().toString());
        } else {
            relation = FileRelationDao.getInstance(context).findByObjectId(objectId);
            if (relation == null) {
                relation = new FileRelation();
                relation.setUrl(url);
                relation.setCrc(objectId);
            }
        }
        return relation;
    }

    /**
     * A stored localUri is checked first and the URL-based cache file second. A localUri whose
     * content no longer exists falls through to the cache-file check.
     */
    public final Uri resolveLocalUri(Context context, FileRelation relation) {
        if (relation == null) {
            return null;
        }
        if (CommonUtils2.isNotBlank(relation.getLocalUri())) {
            Uri uri = Uri.parse(relation.getLocalUri());
            if (UriUtils.uriExists(context, uri)) {
                return uri;
            }
        }
        if (CommonUtils2.isNotBlank(relation.getUrl())) {
            String localPath = CacheFileUtil.getImagePath(relation.getUrl());
            if (CommonUtils2.isNotBlank(localPath)) {
                File file = new File(localPath);
                if (file.exists()) {
                    return Uri.fromFile(file);
                }
            }
        }
        return null;
    }

    /**
     * 播放文件
     *
     * @param fileUrl
     */
    public final void launchPlayer(String fileUrl, AttVideo attVideo) {
        // A listener returning true takes over playback completely, so no intent is built.
        if (videoListener != null) {
            if (videoListener.interceptPlay(fileUrl, attVideo)) {
                return;
            }
        }
        Intent intent = new Intent(context, VideoViewActivity.class);
        intent.putExtra("attVideo_path", fileUrl);
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(29);
        attachment.setAtt_video(attVideo);
        intent.putExtra("videoAttachment", attachment);
        // A non-Activity context, such as the Application, needs FLAG_ACTIVITY_NEW_TASK to start
        // an activity.
        if (!(Activity.class.isInstance(context))) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Upsert that uses the same key order as findOrCreateRelation: objectid, then crc, then url.
     * It updates through the first key that already has a stored row, otherwise it inserts. For
     * example, an empty objectid and a stored crc "c9" lead to updateByObjectId.
     */
    public final void saveRelation(FileRelation newFileRelation) {
        FileRelationDao dao = FileRelationDao.getInstance(context);
        if (!StringUtils3.isEmpty(newFileRelation.getObjectid())) {
            FileRelation one = dao.findByObjectId2(newFileRelation.getObjectid());
            if (one != null) {
                dao.updateByObjectId2(newFileRelation);
                return;
            }
        }
        if (!StringUtils3.isEmpty(newFileRelation.getCrc())) {
            FileRelation one = dao.findByObjectId(newFileRelation.getCrc());
            if (one != null) {
                dao.updateByObjectId(newFileRelation);
                return;
            }
        }

        if (!StringUtils3.isEmpty(newFileRelation.getUrl())) {
            FileRelation one = dao.findByUrl(newFileRelation.getUrl());
            if (one != null) {
                dao.updateByUrl(newFileRelation);
                return;
            }
        }

        dao.insertRelation(newFileRelation);
    }

    /**
     * 获取播放地址
     *
     * @param fileRelation 文件关系
     * @param callback     回调
     */
    public final void fetchUrl(final FileRelation fileRelation, TaskCallback<TMsg<String>> callback) {
        // The endpoint is built from crc, which findOrCreateRelation fills from the video's
        // objectId.
        String fetchUrl = ApiUrls.getMediaUrl(fileRelation.getCrc());
        final String url = fetchUrl;
        final TaskCallback<TMsg<String>> originalCallback = callback;
        final Context context = this.context;
        // A retry job runs the HTTP request and the JSON parse in doInBackground.
        JobFactory.createRetryJob().submit(
                new BackgroundWork<TMsg<String>>() {

                    @Override
                    public TMsg<String> doInBackground() {
                        TMsg<String> result;
                        try {
                            String response = HttpHelper.getText(url);
                            Type type = new TypeToken<TMsg<String>>() {
                            }.getType();
                            result = GsonHolder.gson().fromJson(response, type);
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = null;
                        }
                        return result;
                    }
                }).enqueueWithLifecycle((LifecycleOwner) context, new TaskCallback<TMsg<String>>() {
            @Override
            public void onError(Throwable ex) {
                if (originalCallback != null) {
                    originalCallback.onError(ex);
                }
            }

            @Override
            public void onComplete(TMsg<String> result) {
                // Result 1 means success, and msg holds the playback URL. It is stored on the
                // relation and saved before the caller's callback, so the caller sees the new
                // getUrl().
                if (result != null && result.getResult() == 1) {
                    FileRelationDao.getInstance(context);
                    fileRelation.setUrl(result.getMsg());
                    saveRelation(fileRelation);
                }
                if (originalCallback != null) {
                    originalCallback.onComplete(result);
                }
            }
        });

    }

    /**
     * Replaces any earlier listener; passing null brings back the default toasts and activity
     * launch.
     */
    public void setVideoListener(VideoPlayListener downloadVideoLisenter) {
        this.videoListener = downloadVideoLisenter;
    }
}
