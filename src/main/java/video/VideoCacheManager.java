/*
 * Resolves playable video addresses for attachments or cloud ids and keeps successful results in
 * memory for one hour. loadAttachmentVideo plays a local file when one exists and the screen-cast
 * status is not 1. Otherwise it gathers ids and mirror settings and calls fetchVideo. fetchVideo
 * builds a Retrofit client with a MirrorTokenInterceptor and asks DalneTiaApi for media info.
 * buildVideoData turns the answer into a VideoData; results marked 1 go into the shared videos
 * list before being posted to the returned LiveData. findVideo reads that list and drops an
 * expired match. The manager is a lazy singleton, and clear resets it.
 */
package video;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.dalnetia.CloudVideoObject;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.webkit.layer.data.VideoData;
import com.gartetor.util.StringUtils3;

import app.net2.Resource2;
import app.net2.RetrofitProvider;

import app.content.GsonHolder;

import network.ResponseConverter;

import app.util4.CommonUtils2;

import app.dalnetia.DalneTiaApi;
import app.dalnetia.MirrorTokenInterceptor;

import app.mirror.MirrorUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * 视频缓存管理器
 */
public class VideoCacheManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built manager to
     * other threads.
     */
    public static volatile VideoCacheManager instance = null;
    /**
     * Filled only with results whose result is 1, from fetchVideo's observer, and pruned by
     * findVideo when a match is older than one hour.
     */
    public List<VideoData> videos = new ArrayList<>();

    /**
     * These static helpers let the anonymous observer in fetchVideo reach the manager's members
     * through the passed instance.
     */
    public static VideoData resolveCloudMedia(VideoCacheManager manager, CloudMediaResponse response, String objectId, String resId) {
        return manager.buildVideoData(response, objectId, resId);
    }

    public static List getVideos(VideoCacheManager manager) {
        return manager.videos;
    }

    public static VideoData buildErrorData(VideoCacheManager manager, String msg) {
        return manager.createErrorData(msg);
    }

    public static VideoCacheManager getInstance() {
        // The second null check inside the lock stops two threads that both saw null from creating
        // two managers.
        if (instance == null) {
            synchronized (VideoCacheManager.class) {
                if (instance == null) {
                    instance = new VideoCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * After this, getInstance builds a new manager, while any caller still holding the old
     * reference keeps its emptied list.
     */
    public void clear() {
        videos.clear();
        instance = null;
    }

    public final VideoData createErrorData(String msg) {
        VideoData errorData = new VideoData();
        // A blank message is replaced by a fixed default text, so an error always has something to
        // show.
        errorData.setMsg(CommonUtils2.isBlank(msg) ? "暂时无法播放，请稍后再试!" : msg);
        return errorData;
    }

    @Nullable
    public final VideoData findVideo(String objectId, String resId) {
        // When both ids are blank, nothing can match, so the scan is skipped.
        if (CommonUtils2.isBlank(objectId) && CommonUtils2.isBlank(resId)) {
            return null;
        }
        Iterator<VideoData> iterator = videos.iterator();
        while (iterator.hasNext()) {
            VideoData video = iterator.next();
            // A blank id never matches, so a hit needs a non-blank objectId or resId equal to the
            // entry's value.
            if ((!CommonUtils2.isBlank(objectId) && StringUtils3.isEqual(objectId, video.getObjectid())) ||
                    (!CommonUtils2.isBlank(resId) && StringUtils3.isEqual(resId, video.getResId()))) {
                // The window is 3,600,000 ms; an entry stamped 30 minutes ago is returned, while
                // one stamped 61 minutes ago is removed.
                if (System.currentTimeMillis() - video.getTimeTag() < 60 * 60 * 1000) {
                    return video;
                } else {
                    // 视频信息已过期，从缓存中移除
                    iterator.remove();
                    // The loop stops at the first expired match and returns null, even if a later
                    // entry with the same id is still fresh.
                    break;
                }
            }
        }
        return null;
    }

    @Nullable
    public final File getLocalFile(@Nullable AttVideo attVideo) {
        if (attVideo == null) {
            return null;
        }
        String filePath = attVideo.getFile_path();
        if (StringUtils3.isEmpty(filePath)) {
            return null;
        }
        // Only a path that exists on disk yields a File; any missing path gives null.
        File file = new File(filePath);
        if (file.exists()) {
            return file;
        }
        return null;
    }

    public LiveData<VideoData> loadAttachmentVideo(Attachment attachment) {
        MutableLiveData<VideoData> liveData = new MutableLiveData<>();
        String objectId = "";
        String resId = "";
        String fid = "";
        String mirrorConfig = "";
        int isMirror = 0;
        if (attachment.getAtt_video() != null) {
            AttVideo attVideo = attachment.getAtt_video();
            File file = getLocalFile(attVideo);
            // Local playback is skipped while the screen-cast status is 1, so the video is
            // resolved through the network instead.
            boolean emitLocalPlayData = ClassCastScreenManager.getInstance().getStatus() != 1
                    && file != null && file.exists();
            if (emitLocalPlayData) {
                String localUrl = "file://" + file.getAbsolutePath();
                VideoData videoData = new VideoData();
                videoData.setResult(1);
                videoData.setHd(localUrl);
                liveData.postValue(videoData);
                return liveData;
            }
            objectId = attVideo.getObjectId2();
            resId = attVideo.getResid();
            isMirror = attVideo.getIsMirror();
            mirrorConfig = attVideo.getMirrorConfig();
            fid = attVideo.getFid();
        } else if (attachment.getAtt_dalnetia() != null) {
            AttDalneTiaFile diskFile = attachment.getAtt_dalnetia();
            objectId = diskFile.getFileId();
            resId = diskFile.getResid();
            isMirror = diskFile.getIsMirror();
            mirrorConfig = diskFile.getMirrorConfig();
            fid = diskFile.getFid();
        }
        // If the attachment has neither a video nor a cloud-disk file, all ids are empty, so
        // fetchVideo returns LiveData that never gets a value.
        return fetchVideo(objectId, resId, isMirror, mirrorConfig, fid);
    }

    public LiveData<VideoData> loadVideo(String objectId, String resId) {
        // No mirror is used, and the fid comes from the current account.
        return fetchVideo(objectId, resId, 0, "", AccountManager.getInstance().getAccount().getFid());
    }

    public LiveData<VideoData> fetchVideo(String objectId, String resId, int isMirror, String mirrorConfig, String fid) {
        MutableLiveData<VideoData> liveData = new MutableLiveData<>();
        // 如果资源ID和文件ID都是空的，则返回空数据
        if (CommonUtils2.isEmpty(resId) && CommonUtils2.isEmpty(objectId)) {
            // The caller gets LiveData that is never given a value.
            return liveData;
        }
        // A new client is built on each call, with its interceptor and base URL both derived from
        // fid, isMirror and mirrorConfig.
        RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor(fid, isMirror, mirrorConfig))
                .setJsonConverter(new ResponseConverter<CloudMediaResponse>() {
                    @Override
                    public CloudMediaResponse convert(ResponseBody responseBody) throws IOException {
                        // The whole body is read into one string and then parsed by Gson into
                        // CloudMediaResponse.
                        String json = responseBody.string();
                        return GsonHolder.gson().fromJson(json, CloudMediaResponse.class);
                    }
                })
                .build(MirrorUtil.resolveYunPanBaseUrl(fid, isMirror, mirrorConfig))
                .create(DalneTiaApi.class)
                .getMediaInfo(AccountManager.getInstance().getAccount().getPuid(), resId, objectId)
                .observeForever(new Observer<Resource2<CloudMediaResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudMediaResponse> apiResponse) {
                        // A resource that is neither success nor error posts nothing, so the
                        // LiveData waits for a later change.
                        if (apiResponse.isSuccess()) {
                            VideoData videoData = resolveCloudMedia(VideoCacheManager.this, apiResponse.data, objectId, resId);
                            // Only data marked with result 1 is cached; error data from
                            // createErrorData never sets a result, so it is only posted.
                            if (videoData.getResult() == 1) {
                                // 获取到了数据，添加到列表中
                                getVideos(VideoCacheManager.this).add(videoData);
                            }
                            liveData.postValue(videoData);
                        } else if (apiResponse.isError()) {
                            // An empty message makes createErrorData fall back to its default
                            // text.
                            liveData.postValue(buildErrorData(VideoCacheManager.this,""));
                        }
                    }
                });
        return liveData;
    }

    public final VideoData buildVideoData(@Nullable CloudMediaResponse rspData, String objectId, String resId) {
        if (rspData == null) {
            return createErrorData("");
        }
        CloudVideoObject cloudVideoObj = rspData.getData();
        // If the data object is missing or has no hd, sd or md address, the server's message
        // becomes the error text, or the default text when it is blank.
        if (cloudVideoObj == null
                || (CommonUtils2.isBlank(cloudVideoObj.getHd())
                && CommonUtils2.isBlank(cloudVideoObj.getSd())
                && CommonUtils2.isBlank(cloudVideoObj.getMd()))) {
            return createErrorData(rspData.getMsg());
        }
        VideoData videoData = new VideoData();
        // hd is preferred and sd is the fallback for the play URL, while md and sd are also stored
        // in their own fields.
        String url = CommonUtils2.isBlank(cloudVideoObj.getHd()) ? cloudVideoObj.getSd() : cloudVideoObj.getHd();
        videoData.setResult(1);
        videoData.setObjectid(objectId);
        videoData.setResId(resId);
        videoData.setHd(url);
        videoData.setMd(cloudVideoObj.getMd());
        videoData.setSd(cloudVideoObj.getSd());
        // This timestamp starts the one-hour window that findVideo checks.
        videoData.setTimeTag(System.currentTimeMillis());
        return videoData;
    }
}
