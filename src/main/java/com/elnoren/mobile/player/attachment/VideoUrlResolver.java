/*
 * Finds a playable url for an attachment and hands it to the VideoUrlListener. Every path reads
 * the listener only when a result arrives, and results that arrive while it is null are dropped. A
 * plain video first loads its FileRelation as a serial task. It plays a stored or cached local
 * file when one exists; otherwise it requests the media info from the cloud service and saves the
 * returned url back through FileRelationDao. A cloud-drive file instead observes its download
 * record with DalneTiaFileObserver, which calls handleCloudResult. The activity given to the
 * constructor is used for the database and for toasts.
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

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.async2.CallData;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.dalnetia.CloudVideoObject;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.note.bean.FileRelation;
import com.elnoren.mobile.note.dao.FileRelationDao;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.gartetor.util.StringUtils3;

import app.net2.Resource2;
import app.net2.RetrofitProvider;

import app.content.GsonHolder;

import app.util4.CommonUtils2;

import app.solvitor.CloudDownloadRepository;

import app.dalnetia.DalneTiaApi;
import app.dalnetia.MirrorTokenInterceptor;

import app.mirror.MirrorUtil;

import app.imageedit.UriUtils;

import resource.cache.CacheFileUtil;

import asynctask.AsyncTasks;

import network.ResponseConverter;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoUrlResolver {
    /**
     * Read at callback time. When it is null, urls and errors are dropped, though some error paths
     * still show their toast.
     */
    public VideoUrlListener urlListener;
    public Activity activity;

    public VideoUrlResolver(Activity activity) {
        this.activity = activity;
    }

    public void setUrlListener(VideoUrlListener listener) {
        this.urlListener = listener;
    }

    /**
     * Video attachments take precedence over cloud-drive files; the video and cloud-drive paths
     * report back only through urlListener, after their async work finishes.
     */
    public void playAttachment(FragmentActivity activity, final Attachment attachment) {
        if (attachment.getAtt_video() != null) {
            AttVideo attVideo = attachment.getAtt_video();
            loadFileRelation(activity.getApplicationContext(), attVideo)
                    .observe(activity, fileRelation -> onFileRelationLoaded(attVideo, fileRelation));
        } else if (attachment.getAtt_dalnetia() != null) {
            getDownloadInfo(activity, attachment);
        } else {
            attachment.getAtt_noteVideo();
        }
    }

    /**
     * The lookup and the local-file check run as a serial task through AsyncTasks.executeSerial.
     * The CallData it produces is mapped to a FileRelation, or to null when there is no CallData.
     */
    public final LiveData<FileRelation> loadFileRelation(Context applicationContext, AttVideo attVideo) {
        return Transformations.map(
                AsyncTasks.executeSerial(() -> resolveFileRelation(attVideo, applicationContext)).execute(),
                data -> toFileRelation(data));
    }

    /**
     * localUri is overwritten only when findLocalUri finds something; otherwise the relation keeps
     * whatever localUri it already had, such as a file_path set by findOrCreateRelation.
     */
    private FileRelation resolveFileRelation(AttVideo attVideo, Context context) throws Throwable {
        FileRelation fileRelation = findOrCreateRelation(attVideo);
        Uri localUri = findLocalUri(context, fileRelation);
        if (localUri != null) {
            fileRelation.setLocalUri(localUri.toString());
        }
        return fileRelation;
    }

    public static FileRelation toFileRelation(CallData data) {
        return data != null ? (FileRelation) data.getData() : null;
    }

    /**
     * A local file is used only when the screencast status is not 1, a local uri is present and a
     * listener is set; in every other case the cloud address is requested.
     */
    private void onFileRelationLoaded(AttVideo attVideo, FileRelation fileRelation) {
        // 有本地文件时直接播放本地文件
        if (ClassCastScreenManager.getInstance().getStatus() != 1
                && fileRelation != null && fileRelation.getLocalUri() != null) {
            if (urlListener != null) {
                urlListener.onUrlReady(fileRelation.getLocalUri(), fileRelation.getLocalUri(), "", "");
                return;
            }
        }
        // A null relation comes from a missing CallData. A new one keyed by the video's two object
        // ids lets the cloud result be saved later.
        if (fileRelation == null) {
            fileRelation = new FileRelation();
            fileRelation.setCrc(attVideo.getObjectId());
            fileRelation.setObjectid(attVideo.getObjectId2());
        }
        // objectId2 is what is sent as the objectId of the media request.
        getDalneTiaVideoAddress(activity, attVideo.getObjectId2(), attVideo.getResid(), attVideo.getIsMirror(), attVideo.getFid(), attVideo.getMirrorConfig(), fileRelation);
    }

    /**
     * Looks up a stored relation by objectId2, then objectId, then url, skipping empty keys and
     * returning the first match. With no match, a new unsaved relation is built. When the video
     * has no url, file_path is used as both url and localUri, so findLocalUri can test it as a
     * local file.
     */
    public final FileRelation findOrCreateRelation(AttVideo attVideo) {
        FileRelationDao fileRelationDao = FileRelationDao.getInstance(activity);
        if (!StringUtils3.isEmpty(attVideo.getObjectId2())) {
            FileRelation fileRelation = fileRelationDao.findByObjectId2(attVideo.getObjectId2());
            if (fileRelation != null) {
                return fileRelation;
            }
        }

        if (!StringUtils3.isEmpty(attVideo.getObjectId())) {
            FileRelation fileRelation = fileRelationDao.findByObjectId(attVideo.getObjectId());
            if (fileRelation != null) {
                return fileRelation;
            }
        }

        if (!StringUtils3.isEmpty(attVideo.getUrl())) {
            FileRelation fileRelation = fileRelationDao.findByUrl(attVideo.getUrl());
            if (fileRelation != null) {
                return fileRelation;
            }
        }

        FileRelation fileRelation = new FileRelation();
        fileRelation.setUrl(attVideo.getUrl());
        if (StringUtils3.isEmpty(fileRelation.getUrl())) {
            fileRelation.setUrl(attVideo.getFile_path());
            fileRelation.setLocalUri(attVideo.getFile_path());
        }
        fileRelation.setCrc(attVideo.getObjectId());
        fileRelation.setObjectid(attVideo.getObjectId2());
        return fileRelation;
    }

    /**
     * Checks two places in order. First the stored localUri, returned only if UriUtils reports
     * that it exists; then the cache file that CacheFileUtil maps the url to, returned as a file
     * uri only if it exists on disk. A null relation, or finding neither, gives null.
     */
    public final Uri findLocalUri(Context applicationContext, FileRelation fileRelation) {
        if (fileRelation == null) {
            return null;
        }

        if (CommonUtils2.isNotBlank(fileRelation.getLocalUri())) {
            Uri uri = Uri.parse(fileRelation.getLocalUri());
            if (UriUtils.uriExists(applicationContext, uri)) {
                return uri;
            }
        }

        if (CommonUtils2.isNotBlank(fileRelation.getUrl())) {
            String cachePath = CacheFileUtil.getImagePath(fileRelation.getUrl());
            if (CommonUtils2.isNotBlank(cachePath)) {
                File file = new File(cachePath);
                if (file.exists()) {
                    return Uri.fromFile(file);
                }
            }
        }

        return null;
    }

    public final void getDalneTiaVideoAddress(final Activity activity, String objectId, String resid, int isMirror, String fid, String mirrorConfig, FileRelation f) {
        // With neither id there is nothing to request, and the method returns without calling the
        // listener.
        if (StringUtils3.isEmpty(resid) && StringUtils3.isEmpty(objectId)) {
            return;
        }
        // Same ownership rule as DalneTiaFileObserver: a mirrored file whose fid differs from the
        // signed-in account's fid is not requested, and the toast and onError appear only when a
        // listener is set.
        if (isMirror == 1
                && CommonUtils2.hasNonBlankText(fid)
                && !Objects.equals(AccountManager.getInstance().getAccount().getFid(), fid)) {
            if (urlListener != null) {
                CxToast.makeText(activity, "暂时无法播放，请稍后再试!").show();
                urlListener.onError();
            }
            return;
        }
        requestCloudMedia(activity, objectId, resid, isMirror, fid, mirrorConfig, f);
    }

    public final void requestCloudMedia(final Activity activity, String objectId, String resid, int isMirror, String fid, String mirrorConfig, FileRelation f) {
        // The interceptor and the base url both derive from fid, isMirror and mirrorConfig. The
        // request sends the account's puid with resid and objectId, and the body is parsed as JSON
        // into CloudMediaResponse. Observation is tied to the activity's lifecycle, so the cast
        // requires the activity to be a LifecycleOwner.
        MirrorTokenInterceptor interceptor = new MirrorTokenInterceptor(fid, isMirror, mirrorConfig);
        RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(interceptor)
                .setJsonConverter(new ResponseConverter<CloudMediaResponse>() {
                    @Override
                    public CloudMediaResponse convert(ResponseBody value) throws IOException {
                        String jsonString = value.string();
                        return GsonHolder.gson().fromJson(jsonString, CloudMediaResponse.class);
                    }
                })
                .build(MirrorUtil.resolveYunPanBaseUrl(fid, isMirror, mirrorConfig)) // 设置URL
                .create(DalneTiaApi.class)
                .getMediaInfo(AccountManager.getInstance().getAccount().getPuid(), resid, objectId)
                .observe((LifecycleOwner) activity, new Observer<Resource2<CloudMediaResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudMediaResponse> apiResponse) {
                        // Loading states are skipped. A success with a body goes to
                        // applyCloudMedia, while a success without one and an error both show the
                        // toast and call onError.
                        if (!apiResponse.isLoading()) {
                            if (apiResponse.isSuccess()) {
                                if (apiResponse.data != null) {
                                    applyCloudMedia(apiResponse.data, f);
                                } else {
                                    CxToast.makeText(getActivity(), "暂时无法播放，请稍后再试!").show();
                                    if (getUrlListener() != null) {
                                        getUrlListener().onError();
                                    }
                                }
                            } else if (apiResponse.isError()) {
                                CxToast.makeText(getActivity(), "暂时无法播放，请稍后再试!").show();
                                if (getUrlListener() != null) {
                                    getUrlListener().onError();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Handles the cloud-drive result. Success needs a body whose getResult is true and at least
     * one of hd or sd; with neither, only a toast is shown. A failed result shows the server
     * message when there is one and the generic toast otherwise. No branch here calls onError, and
     * the result is not saved.
     */
    public final void handleCloudResult(FragmentActivity activity, AttDalneTiaFile attDalneTiaFile, Resource2<CloudMediaResponse> data) {
        // A null Resource2 or a missing payload falls through to the generic toast.
        if (data != null && data.data != null && data.data.getResult()) {
            CloudVideoObject videoObject = data.data.getData();
            if (StringUtils3.isEmpty(videoObject.getHd()) && StringUtils3.isEmpty(videoObject.getSd())) {
                CxToast.makeText(activity, "视频播放地址为空！").show();
                return;
            }
            if (urlListener != null) {
                // The main url is hd when set and sd otherwise.
                urlListener.onUrlReady(StringUtils3.isEmpty(videoObject.getHd()) ? videoObject.getSd() : videoObject.getHd(), videoObject.getHd(), videoObject.getSd(), videoObject.getMd());
            }
        } else if (data == null || data.data == null || StringUtils3.isEmpty(data.data.getMsg())) {
            CxToast.makeText(activity, "暂时无法播放，请稍后再试!").show();
        } else {
            CxToast.makeText(activity, data.data.getMsg()).show();
        }
    }

    /**
     * Picks hd as the url to play, falling back to sd: with hd empty and sd set, sd is used. If
     * both are empty, or there is no data object, it calls onError and toasts the server message
     * or the generic one. A found url is written into the relation, saved, then sent with all
     * three variants; response cannot be null there, since result is non-empty only when response
     * was present. Null data does nothing.
     */
    public final void applyCloudMedia(CloudMediaResponse data, FileRelation f) {
        if (data != null) {
            CloudVideoObject response = data.getData();
            String result = "";
            if (response != null) {
                result = response.getHd();
                if (StringUtils3.isEmpty(result)) {
                    result = response.getSd();
                }
            }

            if (StringUtils3.isEmpty(result)) {
                if (urlListener != null) {
                    urlListener.onError();
                }

                if (StringUtils3.isEmpty(data.getMsg())) {
                    CxToast.makeText(activity, "暂时无法播放，请稍后再试!").show();
                } else {
                    CxToast.makeText(activity, data.getMsg()).show();
                }
            } else {
                f.setUrl(result);
                saveRelation(f);
                notifyUrlReady(f, response.getHd(), response.getSd(), response.getMd());
            }
        }
    }

    /**
     * url is the address to play; urlHd, urlSd and urlMd are variants and may be empty strings, as
     * several callers pass.
     */
    public interface VideoUrlListener {
        void onUrlReady(String url, String urlHd, String urlSd, String urlMd);

        void onError();
    }

    /**
     * Updates the row matched by objectid (through findByObjectId2), else by crc (through
     * findByObjectId), else by url, in the same order findOrCreateRelation searches. It inserts
     * only when none match, so a relation loaded earlier is updated rather than duplicated.
     */
    public final void saveRelation(FileRelation newFileRelation) {
        FileRelationDao fileRelationDao = FileRelationDao.getInstance(activity);
        if (!StringUtils3.isEmpty(newFileRelation.getObjectid()) && fileRelationDao.findByObjectId2(newFileRelation.getObjectid()) != null) {
            fileRelationDao.updateByObjectId2(newFileRelation);
        } else if (!StringUtils3.isEmpty(newFileRelation.getCrc()) && fileRelationDao.findByObjectId(newFileRelation.getCrc()) != null) {
            fileRelationDao.updateByObjectId(newFileRelation);
        } else if (!StringUtils3.isEmpty(newFileRelation.getUrl()) && fileRelationDao.findByUrl(newFileRelation.getUrl()) != null) {
            fileRelationDao.updateByUrl(newFileRelation);
        } else {
            fileRelationDao.insertRelation(newFileRelation);
        }
    }


    VideoUrlListener getUrlListener() {
        return urlListener;
    }

    Activity getActivity() {
        return activity;
    }

    /**
     * The download record is looked up by the file's objectId and observed for the activity's
     * lifecycle; each emitted record is handled by a DalneTiaFileObserver bound to this resolver.
     */
    public final void getDownloadInfo(FragmentActivity activity, Attachment attachment) {
        AttDalneTiaFile file = attachment.getAtt_dalnetia();
        CloudDownloadRepository.getInstance(activity)
                .getDownloadByObjectId(file.getObjectId())
                .observe(activity, new DalneTiaFileObserver(this, file, activity));

    }


    /**
     * Requests the media JSON for the relation's crc. A non-2xx response or a network failure
     * calls onError without a toast; a successful one goes to parseVideoJson.
     */
    public final void requestVideoJson(final FileRelation f) {
        String url = ApiUrls.getMediaUrl(f.getCrc());
        RetrofitProvider.createRetrofitMaybeToken("https://media-api.example/", true)
                .create(DalneTiaApi.class)
                .fetchStringByUrl(url)
                .enqueue(new Callback<Resource2<String>>() {
                    @Override
                    public void onResponse(Call<Resource2<String>> call, Response<Resource2<String>> response) {
                        if (response.isSuccessful()) {
                            parseVideoJson(response, f);
                        } else {
                            if (urlListener != null) {
                                urlListener.onError();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Resource2<String>> call, Throwable t) {
                        if (urlListener != null) {
                            urlListener.onError();
                        }
                    }
                });
    }


    /**
     * Expects a JSON object in the body's data. With result 1, msg is taken as the url, saved into
     * the relation and sent with empty variants. Any other result calls onError, with the generic
     * toast only when errorMsg is blank. A null body returns without notifying the listener; a
     * parse failure calls onError and shows the toast.
     */
    public final void parseVideoJson(Response<Resource2<String>> response, FileRelation f) {
        Resource2<String> responseBody = response.body();
        if (responseBody == null) {
            return;
        }
        try {
            JSONObject jsonObjRoot = new JSONObject(responseBody.data);
            int result = jsonObjRoot.optInt("result");
            if (result == 1) {
                String video = jsonObjRoot.optString("msg");
                if (!StringUtils3.isBlank(video)) {
                    f.setUrl(video);
                    saveRelation(f);
                    notifyUrlReady(f, "", "", "");
                } else {
                    if (urlListener != null) {
                        urlListener.onError();
                    }
                    CxToast.makeText(activity, "暂时无法播放，请稍后再试!").show();
                }
            } else {
                if (urlListener != null) {
                    urlListener.onError();
                }
                String errorMsg = jsonObjRoot.optString("errorMsg");
                if (StringUtils3.isBlank(errorMsg)) {
                    CxToast.makeText(activity, "暂时无法播放，请稍后再试!").show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (urlListener != null) {
                urlListener.onError();
            }
            CxToast.makeText(activity, "暂时无法播放，请稍后再试!").show();
        }
    }

    /**
     * The relation's url, set by the caller beforehand, is the main url; the variants are passed
     * through unchanged.
     */
    public final void notifyUrlReady(FileRelation f, String urlHd, String urlSd, String urlMd) {
        if (urlListener != null) {
            urlListener.onUrlReady(f.getUrl(), urlHd, urlSd, urlMd);
        }
    }

    /**
     * Asks before playing on a mobile network. Cancel does nothing, while OK sends the relation's
     * url and variants to the listener, if one is set at click time.
     */
    public final void showMobileNetworkDialog(final FileRelation f, final AttVideo video, String urlHd, String urlSd, String urlMd) {
        CustomerDialog networkDialog = new CustomerDialog(activity);
        networkDialog.addMessage("当前为2G/3G/4G网络," + "\n是否仍要播放视频?");
        networkDialog.setNegativeButton(R.string.cancel, null);
        networkDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (urlListener != null) {
                    urlListener.onUrlReady(f.getUrl(), urlHd, urlSd, urlMd);
                }
            }
        });
        networkDialog.show();
    }
}
