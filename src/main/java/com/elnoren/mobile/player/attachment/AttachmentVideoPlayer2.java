/*
 * Resolves a playable address for a video attachment and hands it to a VideoUrlListener. Plain and
 * note videos are first looked up locally: a LiveData runs the lookup through AsyncTasks, checks a
 * saved FileRelation or the download cache, and reports a local Uri when one exists. Otherwise, or
 * for cloud-disk attachments, a play URL is requested from the cloud API. The extended file-info
 * endpoint is tried first, and the media-info endpoint is the fallback. The listener must be set
 * before play for any result to arrive, and the activity passed in must also be a LifecycleOwner
 * because the network observers cast it.
 */
package com.elnoren.mobile.player.attachment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import asynctask.AsyncTasks;

import app.util4.CommonUtils2;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.content.GsonHolder;
import app.dalnetia.DalneTiaApi;
import app.dalnetia.MirrorTokenInterceptor;
import app.mirror.MirrorUtil;
import app.imageedit.UriUtils;
import network.ResponseConverter;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.async2.CallData;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttNoteVideo;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.dalnetia.CloudVideoObject;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.note.bean.FileRelation;
import com.elnoren.mobile.note.dao.FileRelationDao;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.gartetor.util.StringUtils3;

import resource.cache.CacheFileUtil;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

public class AttachmentVideoPlayer2 {
    /**
     * Used for the toasts, the FileRelationDao and the dialog, and by onUriResolved as the context
     * for the network fallback, rather than the FragmentActivity given to play.
     */
    public Activity activity;
    /**
     * May be null; results and errors are then silently dropped by every callback, and
     * onUriResolved treats a null listener as a reason to go to the network.
     */
    public VideoUrlListener listener;

    public AttachmentVideoPlayer2(Activity mContext) {
        this.activity = mContext;
    }

    /**
     * Plain and note videos take the local-lookup path first; cloud-disk attachments skip it and
     * request a URL directly. An attachment with none of the three parts does nothing.
     */
    public void play(FragmentActivity context, final Attachment attachment) {
        if (attachment.getAtt_video() != null || attachment.getAtt_noteVideo() != null) {
            AttVideo video = attachment.getAtt_video();
            AttNoteVideo noteVideo = attachment.getAtt_noteVideo();

            LiveData<Uri> uriLiveDate = resolveUriLiveData(context.getApplicationContext(), video, noteVideo);
            // The observer is bound to the context's lifecycle, so onUriResolved runs only once
            // the background lookup posts its result while that activity is active.
            uriLiveDate.observe(context, uri -> onUriResolved(attachment, uri));
        } else if (attachment.getAtt_dalnetia() != null) {
            playAttachment(context, attachment);
        }
    }

    /**
     * The lookup is handed to AsyncTasks.executeSerial, and the CallData it produces is mapped by
     * extractUri, so a missing result becomes a null Uri rather than an exception on the observer
     * side.
     */
    public final LiveData<Uri> resolveUriLiveData(Context appContext, @Nullable AttVideo attVideo, @Nullable AttNoteVideo noteVideo) {
        return Transformations.map(AsyncTasks.executeSerial(() -> resolveUri(attVideo, noteVideo, appContext)).execute(), data -> extractUri(data));
    }

    /**
     * Builds or loads the file relation, then checks whether it points to something readable on
     * the device; null means no local copy.
     */
    private Uri resolveUri(AttVideo attVideo, AttNoteVideo noteVideo, Context appContext) throws Throwable {
        FileRelation fileRelation = buildFileRelation(attVideo, noteVideo);
        return toLocalUri(appContext, fileRelation);
    }

    private void onUriResolved(Attachment attachment, Uri uri) {
        // 有本地地址时直接回调，否则请求播放地址
        if (ClassCastScreenManager.getInstance().getStatus() == 1 || uri == null || listener == null) {
            playAttachment(activity, attachment);
        } else {
            listener.onUrlReady(uri.toString(), null);
        }
    }

    /**
     * Fields come from the first non-null part in the order plain video, cloud-disk file, note
     * video. A note video carries no mirror data, so isMirror stays 0 and fid stays empty for it.
     */
    public final void playAttachment(Activity context, Attachment attachment) {
        String resid = "";
        String objectId2 = "";
        String fid = "";
        String mirrorConfig = "";
        int isMirror = 0;
        AttVideo video;
        AttDalneTiaFile cloudFile;
        AttNoteVideo attNoteVideo;
        if (attachment.getAtt_video() != null) {
            video = attachment.getAtt_video();
            objectId2 = video.getObjectId2();
            resid = video.getResid();
            isMirror = video.getIsMirror();
            fid = video.getFid();
            mirrorConfig = video.getMirrorConfig();
        } else if (attachment.getAtt_dalnetia() != null) {
            cloudFile = attachment.getAtt_dalnetia();
            objectId2 = cloudFile.getFileId();
            resid = cloudFile.getResid();
            isMirror = cloudFile.getIsMirror();
            fid = cloudFile.getFid();
            mirrorConfig = cloudFile.getMirrorConfig();
        } else if (attachment.getAtt_noteVideo() != null) {
            attNoteVideo = attachment.getAtt_noteVideo();
            objectId2 = attNoteVideo.getObjectId2();
            resid = attNoteVideo.getResid();
        }
        // Mirrored files belonging to another account are refused. For example, isMirror 1, fid
        // "A" and account fid "B" give onError plus a toast, while a blank fid skips this check.
        if (isMirror == 1 && CommonUtils2.hasNonBlankText(fid) && !Objects.equals(AccountManager.getInstance().getAccount().getFid(), fid)) {
            if (listener != null) {
                listener.onError();
            }
            CxToast.makeText(context, "暂时无法播放，请稍后再试!").show();
            return;
        }
        // With neither id there is nothing to request; this return notifies no listener.
        if (StringUtils3.isEmpty(resid) && StringUtils3.isEmpty(objectId2)) {
            return;
        }

        //需要接口请求播放
        requestPlayUrl(context, resid, objectId2, isMirror, fid, mirrorConfig, false);
    }

    /**
     * A relation already stored for the object id wins; otherwise a new, unsaved relation is built
     * whose url and localUri are both the attachment's file_path. The plain video takes precedence
     * over the note video in both lookups.
     */
    public final FileRelation buildFileRelation(AttVideo attVideo, AttNoteVideo attNoteVideo) {
        FileRelationDao fileRelationDao = FileRelationDao.getInstance(activity);
        String objectId2 = "";
        String attUrl = "";
        if (attVideo != null) {
            objectId2 = attVideo.getObjectId2();
        } else if (attNoteVideo != null) {
            objectId2 = attNoteVideo.getObjectId2();
        }
        // A blank id would match nothing useful, so the DAO is skipped and the file_path fallback
        // is used.
        if (!StringUtils3.isBlank(objectId2)) {
            FileRelation fileRelation = fileRelationDao.findByObjectId2(objectId2);
            if (fileRelation != null) {
                return fileRelation;
            }
        }
        if (attVideo != null) {
            attUrl = attVideo.getFile_path();
        } else if (attNoteVideo != null) {
            attUrl = attNoteVideo.getFile_path();
        }

        FileRelation fileRelation = new FileRelation();
        if (!StringUtils3.isBlank(attUrl)) {
            fileRelation.setUrl(attUrl);
            fileRelation.setLocalUri(attUrl);
        }
        fileRelation.setObjectid(objectId2);
        return fileRelation;
    }

    /**
     * Tries the recorded local Uri first and accepts it only if UriUtils confirms it exists. It
     * then tries the cache file derived from the remote url, and returns null when neither is
     * present.
     */
    public final Uri toLocalUri(Context appContext, FileRelation fileRelation) {
        if (fileRelation == null) {
            return null;
        }
        if (CommonUtils2.isNotBlank(fileRelation.getLocalUri())) {
            Uri uri = Uri.parse(fileRelation.getLocalUri());
            if (UriUtils.uriExists(appContext, uri)) {
                return uri;
            }
        }
        if (CommonUtils2.isNotBlank(fileRelation.getUrl())) {
            // Maps the remote url to its cache location; the file must really exist, since a stale
            // record or evicted cache entry would otherwise be reported as playable.
            String videoPath = CacheFileUtil.getImagePath(fileRelation.getUrl());
            if (CommonUtils2.isNotBlank(videoPath)) {
                File videoFile = new File(videoPath);
                if (videoFile.exists()) {
                    return Uri.fromFile(videoFile);
                }
            }
        }
        return null;
    }

    /**
     * The interceptor and base URL both come from the fid, isMirror and mirrorConfig values, so
     * mirrored files are fetched from their own host. The converter reduces the body to the first
     * element of its data array. A null result falls back to requestCloudMediaUrl unless isCustom
     * is set.
     */
    public final void requestPlayUrl(Activity context, String resid, String objectId2, int isMirror, String fid, String mirrorConfig, boolean isCustom) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        RetrofitProvider.createRetrofitBuilder().addInterceptor(new MirrorTokenInterceptor(fid, isMirror, mirrorConfig))
                .setJsonConverter(new ResponseConverter<CloudObject>() {
                    @Override
                    public CloudObject convert(ResponseBody response) throws IOException {
                        String cloudObjectBody = response.string();
                        return parseCloudObject(cloudObjectBody);
                    }
                })
                .build(MirrorUtil.resolveYunPanBaseUrl(fid, isMirror, mirrorConfig))
                .create(DalneTiaApi.class)
                .getExtFilesInfo(resid, puid, objectId2)
                .observe((LifecycleOwner) context, new Observer<Resource2<CloudObject>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudObject> apiResponse) {
                        // Loading emissions are ignored; the observer waits for the final success
                        // or error emission.
                        if (apiResponse.isLoading()) {

                        } else {
                            if (apiResponse.isSuccess()) {
                                CloudObject obj = apiResponse.data;
                                if (obj != null) {
                                    onCloudObject(obj);
                                } else if (!isCustom) {
                                    requestCloudMediaUrl(context, resid, objectId2, isMirror, fid, mirrorConfig);
                                }
                            } else if (apiResponse.isError()) {
                                CxToast.makeText(activity, "暂时无法播放，请稍后再试!").show();
                                if (listener != null) {
                                    listener.onError();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 请求视频播放链接
     */
    public void requestCloudMedia(Activity context, String resid, String objectId) {
        String fid = AccountManager.getInstance().getAccount().getFid();
        requestCloudMediaUrl(context, resid, objectId, 0, fid, "");
    }

    /**
     * 请求视频播放链接
     */
    public void requestCloudMediaUrl(Activity context, String resid, String objectId, int isMirror, String fid, String mirrorConfig) {
        RetrofitProvider.createRetrofitBuilder().addInterceptor(new MirrorTokenInterceptor(fid, isMirror, mirrorConfig))
                .setJsonConverter(new ResponseConverter<CloudMediaResponse>() {
                    @Override
                    public CloudMediaResponse convert(ResponseBody response) throws IOException {
                        String responseBody = response.string();
                        // The whole body is parsed by Gson, unlike the file-info path, which only
                        // keeps the first data element.
                        return GsonHolder.gson().fromJson(responseBody, CloudMediaResponse.class);
                    }
                })
                .build(MirrorUtil.resolveYunPanBaseUrl(fid, isMirror, mirrorConfig))
                .create(DalneTiaApi.class)
                .getMediaInfo(AccountManager.getInstance().getAccount().getPuid(), resid, objectId)
                .observe((LifecycleOwner) context, new Observer<Resource2<CloudMediaResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudMediaResponse> apiResponse) {
                        if (apiResponse.isLoading()) {

                        } else {
                            if (apiResponse.isSuccess()) {
                                CloudMediaResponse dataResponse = apiResponse.data;
                                if (dataResponse != null) {
                                    onMediaResponse(dataResponse);
                                } else {
                                    CxToast.makeText(activity, "暂时无法播放，请稍后再试!").show();
                                    if (listener != null) {
                                        listener.onError();
                                    }
                                }
                            } else if (apiResponse.isError()) {
                                CxToast.makeText(activity, "暂时无法播放，请稍后再试!").show();
                                if (listener != null) {
                                    listener.onError();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Prefers the httphd address and falls back to http. If both are blank, the blank value is
     * still passed to the listener.
     */
    public final void onCloudObject(CloudObject obj) {
        if (obj != null) {
            String dataUrl = obj.getHttphd();
            if (StringUtils3.isBlank(dataUrl)) {
                dataUrl = obj.getHttp();
            }
            notifyListener(dataUrl, obj);
        }
    }

    /**
     * Picks hd, or sd when hd is blank. For example, hd "" and sd "x" report "x" with a
     * CloudObject whose http is "x". When no address is found, the server's msg is shown if
     * present, otherwise the generic message.
     */
    public final void onMediaResponse(CloudMediaResponse data) {
        if (data != null) {
            CloudVideoObject videoObject = data.getData();
            String hdurl = "";
            if (videoObject != null) {
                hdurl = videoObject.getHd();
                if (StringUtils3.isBlank(hdurl)) {
                    hdurl = videoObject.getSd();
                }
            }
            if (!StringUtils3.isBlank(hdurl)) {
                // videoObject is non-null here, because hdurl can only be non-blank when it was
                // read from videoObject.
                CloudObject obj = new CloudObject();
                obj.setHttp(videoObject.getSd());
                obj.setHttphd(videoObject.getHd());
                obj.setHttpmd(videoObject.getMd());
                notifyListener(hdurl, obj);
            } else {
                if (listener != null) {
                    listener.onError();
                }
                if (StringUtils3.isBlank(data.getMsg())) {
                    CxToast.makeText(activity, "暂时无法播放，请稍后再试!").show();
                } else {
                    CxToast.makeText(activity, data.getMsg()).show();
                }
            }
        }
    }

    /**
     * Returns the first element of the top-level "data" array as a CloudObject. Empty input, a
     * missing or empty array such as {"data":[]}, or any parse error yields null, and the caller
     * then tries the media endpoint.
     */
    public final CloudObject parseCloudObject(String jsonData) {
        boolean isEmpty = StringUtils3.isEmpty(jsonData);
        CloudObject cloudObject = null;
        if (isEmpty) {
            return cloudObject;
        }
        try {
            JSONObject json = new JSONObject(jsonData);
            JSONArray dataArray = json.optJSONArray("data");
            if (dataArray != null && dataArray.length() > 0) {
                Object item = dataArray.get(0);
                String dataJson = item.toString();
                cloudObject = GsonHolder.gson().fromJson(dataJson, CloudObject.class);
            }
        } catch (Exception e) {
            // Exceptions are only logged, so malformed JSON behaves like an empty response.
            e.printStackTrace();
        }
        return cloudObject;
    }

    public final void notifyListener(String dataUrl, CloudObject obj) {
        if (listener != null) {
            listener.onUrlReady(dataUrl, obj);
        }
    }

    public void setListener(VideoUrlListener listener) {
        this.listener = listener;
    }

    /**
     * Asks for confirmation before playing over a mobile connection. Only the positive button
     * forwards the URL; cancel closes without calling onError.
     */
    public final void showMobileNetworkDialog(final String dataUrl, final CloudObject obj) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.addMessage("当前为2G/3G/4G网络,\n是否仍要播放视频?");
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (listener != null) {
                    listener.onUrlReady(dataUrl, obj);
                }
            }
        });
        dialog.show();
    }

    /**
     * onUrlReady receives a null CloudObject when the address is a local Uri from onUriResolved.
     * For remote addresses it carries the source object and its alternate quality URLs.
     */
    public interface VideoUrlListener {
        void onUrlReady(String url, CloudObject obj);

        void onError();
    }

    /**
     * A null CallData gives a null Uri; otherwise its data is cast to Uri.
     */
    private static Uri extractUri(CallData callData) {
        return callData != null ? (Uri) callData.getData() : null;
    }

}
