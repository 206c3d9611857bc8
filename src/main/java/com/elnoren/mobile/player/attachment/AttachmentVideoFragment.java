/*
 * Plays a video attachment inside a fragment. onViewCreated reads the attachment from the
 * arguments, and after a storage-permission grant AttachmentVideoPlayer2 resolves a playable URL.
 * That URL is then cast to a screen, handed to AttachmentVideoActivity when it is a file or media
 * URI, or wrapped in a VideoItem and played. Player callbacks drive a danmaku chat room through
 * ChatRoomHelper, screen orientation through PlayerController, and a long-press menu whose save
 * actions go through playOrDownload. playOrDownload reuses a cached copy or downloads one before
 * saving it to the gallery (code 2) or uploading it to a cloud folder (code 1). The fields
 * videoItem, cloudFile and localFile carry state between these steps, and the lifecycle overrides
 * pause, resume and release the player.
 */
package com.elnoren.mobile.player.attachment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.callback.ResultListener;
import app.content.GsonHolder;
import app.media.MediaStoreUtils;
import app.net2.NetworkManager;
import app.util4.CommonUtils2;

import resource.cache.CacheFileUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.file.UriFile;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttNoteVideo;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.dalnetia.DalneTiaFolderPicker;
import com.elnoren.mobile.dalnetia.DalneTiaSaver;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.ForwardVideoInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.live.voicelive.DanmakuTagModel;
import com.elnoren.mobile.player.BitmapSaver;
import com.elnoren.mobile.player.danmu.ChatRoomHelper;
import com.elnoren.mobile.player.danmu.view.VideoReportView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.videoplayer.danmu.DanmakuManager;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import com.elnoren.videoplayer.danmu.RoundBackgroundDrawer;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.player.AttachmentVideoPlayer;
import com.gartetor.util.HttpUtil2;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import im.PlayerController;

import permission.PermissionRequester;

import callback.LockClickListener;
import callback.PlayerActionAdapter;
import callback.VideoProgressCallback;
import callback.ScreenshotCallback;

import app.util4.NightModeHelper.OverlayCallback;

import com.bumptech.glide.request.target.SimpleTarget;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import com.bumptech.glide.request.transition.Transition;

import ui.bottomoptions.BottomOptionsWindow;

@NBSInstrumented
public class AttachmentVideoFragment extends BaseFragment {

    /**
     * The single player view, looked up in initView; it is null until onCreateView runs, and most
     * methods here dereference it without a check.
     */
    public AttachmentVideoPlayer player;
    /**
     * Parcelable taken from the "videoAttachment" argument in onViewCreated; everywhere in this
     * class its three payloads are tried in the order video, cloud-disk, note video.
     */
    public Attachment attachment;

    /**
     * Rebuilt by playVideo each time a URL is resolved; the clarity getters, downloadVideo,
     * onPlayError and forwardVideo all read this instance, so they need playVideo to have run
     * first.
     */
    public VideoItem videoItem;
    public PopupWindow popupWindow;
    /**
     * Set by downloadVideo so that stopPlayback can cancel a download still running.
     */
    public DownloadTask downloadTask;
    /**
     * Cache destination chosen by playOrDownload; downloadVideo and its completion callback read
     * this field rather than a parameter, so playOrDownload must set it before downloadVideo runs.
     */
    public File localFile;
    /**
     * Process-wide helper fetched in setupDanmu; null only if setupDanmu returned early because
     * player was null.
     */
    public ChatRoomHelper chatRoomHelper;
    /**
     * Created in initView with the activity and player; its enabled state follows the lock button,
     * and its screen type decides how stopPlayback behaves.
     */
    public PlayerController orientationHelper;
    /**
     * Cloud metadata delivered with the resolved URL; it stays null for sources that supply none,
     * and getNoteVideoAttachment returns null while it is unset.
     */
    public CloudObject cloudFile;
    /**
     * Optional observer told when playback is prepared and on each progress tick; set through
     * setVideoStartListener.
     */
    public VideoStartPlayingListener playingListener;
    /**
     * Created in onViewCreated before loadAttachment runs, because loadAttachment registers its
     * listener on it.
     */
    public AttachmentVideoPlayer2 attachmentLoader;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Starts the monitoring trace before super.onCreate so that the fragment's creation falls
        // inside it.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.player.attachment.AttachmentVideoFragment", container);
        // Inflates with no parent, so the layout root's own layout_ attributes are not applied;
        // initView must run here because every later method assumes player is set.
        View onCreateView = inflater.inflate(R.layout.fragment_normal_video, null);
        initView(onCreateView);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.player.attachment.AttachmentVideoFragment");
        return onCreateView;
    }

    /**
     * Scans the clarity list in order and returns the first URL typed "SD", or an empty string
     * when there is no address or no match. videoItem must be non-null or this throws.
     */
    public final String getSdUrl() {
        List<ClarityItem> claritys;
        VideoAddress address = videoItem.getAddress();
        if (address == null) {
            return "";
        }
        claritys = address.getCarityList();
        for (ClarityItem item : claritys) {
            if (StringUtils3.isEqual("SD", item.getType())) {
                return item.getUrl();
            }
        }

        return "";
    }

    /**
     * Same scan for the "HD" entry. For items made by buildVideoItem the HD entry always exists
     * and holds the URL passed to playVideo.
     */
    public final String getHdUrl() {
        List<ClarityItem> claritys;
        VideoAddress address = videoItem.getAddress();
        if (address == null) {
            return "";
        }
        claritys = address.getCarityList();
        for (ClarityItem item : claritys) {
            if (StringUtils3.isEqual("HD", item.getType())) {
                return item.getUrl();
            }
        }

        return "";
    }

    // 视频是否正在播放
    public boolean isPlaying() {
        return player.isPlaying();
    }

    /**
     * Picks the first non-empty URL in the order HD, SD, MD. For example, with HD "" and SD
     * starting "http", the SD URL is tested and the result depends only on the cast manager's
     * status.
     */
    public final boolean isCastAvailable(String hdUrl, String sdUrl, String mdUrl) {
        // All three URLs empty leaves "", which fails the prefix test below, so a source without
        // cloud metadata is never cast.
        if (StringUtils3.isEmpty(hdUrl)) {
            if (!StringUtils3.isEmpty(sdUrl)) {
                hdUrl = sdUrl;
            } else {
                if (!StringUtils3.isEmpty(mdUrl)) {
                    hdUrl = mdUrl;
                } else
                    hdUrl = "";
            }
        }
        // Every "https" URL also starts with "http", so both pass; local paths and the empty
        // fallback return false.
        if (!hdUrl.startsWith("http") && !hdUrl.startsWith("https")) {
            return false;
        }
        // Casting is offered only while the shared cast manager reports status 1.
        return ClassCastScreenManager.getInstance().getStatus() == 1;
    }

    /**
     * Hands all clarity URLs and a title to the cast manager, then finishes the hosting activity,
     * so nothing is played locally afterwards.
     */
    public final void castToScreen(String path, String hdUrl, String sdUrl, String mdUrl) {
        // The title follows the same payload precedence as playVideo, and stays empty when none of
        // the three payloads is present.
        String title = "";
        if (attachment.getAtt_video() != null) {
            title = attachment.getAtt_video().getFileTitle();
        } else if (attachment.getAtt_dalnetia() != null) {
            title = attachment.getAtt_dalnetia().getName();
        } else if (attachment.getAtt_noteVideo() != null) {
            title = attachment.getAtt_noteVideo().getFileTitle();
        }

        ClassCastScreenManager.getInstance().openWebCast(getContext(), path, hdUrl, sdUrl, mdUrl, title);
        getActivity().finish();
    }

    /**
     * The grant result arrives asynchronously in onGallerySavePermission.
     */
    public final void requestGalleryPermission() {

        new PermissionRequester(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(this::onGallerySavePermission);
    }

    /**
     * Cloud-save path after the permission prompt. A remote HD URL pauses playback and goes
     * through playOrDownload with code 1, so the file is uploaded once it is local; any other
     * non-empty value is treated as a local path and uploaded directly.
     */
    private void onCloudSavePermission(Boolean granted) throws Exception {

        if (!granted) {
            CxToast.makeText(getContext(),
                    getResources().getString(R.string.public_permission_external_storage_failed)).show();
            return;
        }

        if (videoItem != null) {
            String hdUrl = getHdUrl();
            if (!StringUtils3.isEmpty(hdUrl)) {
                if (hdUrl.startsWith("http") || hdUrl.startsWith("https")) {
                    player.onPauseVideo();
                    playOrDownload(hdUrl, 1);
                } else {
                    uploadToDalneTia(hdUrl);
                }
            } else {
                // With no HD URL the user sees the same permission-failed message as on denial.
                CxToast.makeText(getContext(),
                        getResources().getString(R.string.public_permission_external_storage_failed)).show();
            }
        }

    }

    /**
     * Gallery counterpart of onCloudSavePermission: code 2 makes playOrDownload save to the media
     * store, and a local HD path is saved directly.
     */
    private void onGallerySavePermission(Boolean granted) throws Exception {

        if (!granted) {
            CxToast.makeText(getContext(),
                    getResources().getString(R.string.public_permission_external_storage_failed)).show();
            return;
        }
        if (videoItem != null) {
            String hdUrl = getHdUrl();
            if (!StringUtils3.isEmpty(hdUrl)) {
                if (hdUrl.startsWith("http") || hdUrl.startsWith("https")) {
                    player.onPauseVideo();
                    playOrDownload(hdUrl, 2);
                } else {
                    saveToGallery(hdUrl);
                }
            } else {
                CxToast.makeText(getContext(),
                        getResources().getString(R.string.public_permission_external_storage_failed)).show();
            }
        }

    }

    /**
     * With a plain video payload, the attachment itself is saved into a folder the user picks.
     * Cloud-disk and note-video payloads do nothing here.
     */
    public final void saveToDalneTia() {

        if (attachment != null) {
            if (attachment.getAtt_video() != null) {
                DalneTiaFolderPicker.pickFolder(getContext(), new DalneTiaFolderPicker.FolderPickListener() {
                    @Override
                    public void onFolderPicked(DalneTiaFile1 targetFolder, DalneTiaFile1 rootFolder) {
                        DalneTiaSaver.getInstance(getContext()).saveAttachmentFile(getContext(),
                                attachment, targetFolder, rootFolder,
                                new DalneTiaSaver.SaveCallback() {
                                    @Override
                                    public void onResult(int resultCode, String msg) {
                                        // Whatever the result code, the saver's message is shown
                                        // as a toast.
                                        CxToast.makeText(getContext(), msg).show();
                                    }
                                });
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        } else {

            // Reached only when attachment is null; onCloudSavePermission then works from
            // videoItem and does nothing if videoItem is also null.
            new PermissionRequester(this)
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(this::onCloudSavePermission);
        }
    }

    /**
     * The cache path is derived from the URL, so saving the same video twice reuses the first
     * download. Code 2 means save to the gallery; any other code uploads to the cloud disk.
     */
    public final void playOrDownload(String shotUrl, int code) {
        String cacheFile = CacheFileUtil.getVideoCachePath(shotUrl);
        localFile = new File(cacheFile);
        // A missing cache file starts an asynchronous download; the save or upload then happens in
        // its completion callback instead of here.
        if (!localFile.exists()) {
            downloadVideo(shotUrl, code);
        } else {
            if (code == 2) {
                saveToGallery(localFile.getAbsolutePath());
            } else {
                uploadToDalneTia(localFile.getAbsolutePath());
            }
        }
    }

    /**
     * Builds a one- or two-entry clarity list: HD with httpUrl always comes first, and an SD entry
     * is added only when sd is non-empty. The hd argument is not read.
     */
    public final VideoItem buildVideoItem(String httpUrl, String name, String hd, String sd) {
        VideoItem videoItem = new VideoItem();

        VideoAddress address = new VideoAddress();
        List<ClarityItem> clarityItems = new ArrayList<>();
        ClarityItem mainShot = new ClarityItem();
        mainShot.setType("HD");
        mainShot.setUrl(httpUrl);
        // The label shown in the player's clarity switcher comes from the video player module's
        // resources.
        mainShot.setClarityString(getString(com.elnoren.videoplayer.R.string.clarity_HD));

        clarityItems.add(mainShot);

        if (!StringUtils3.isEmpty(sd)) {
            ClarityItem sdItem = new ClarityItem();
            sdItem.setType("SD");
            sdItem.setUrl(sd);
            sdItem.setClarityString(getString(com.elnoren.videoplayer.R.string.clarity_SD));

            clarityItems.add(sdItem);
        }
        address.setCarityList(clarityItems);
        videoItem.setAddress(address);
        videoItem.setName(name);

        return videoItem;
    }

    /**
     * Plays the resolved URL under the attachment's title, taken from the payloads in order video,
     * cloud-disk, note video, or an empty string.
     */
    public final void playVideo(String httpUrl, String hd, String sd) {
        String name = attachment.getAtt_video() != null ? attachment.getAtt_video().getFileTitle()
                : attachment.getAtt_dalnetia() != null ? attachment.getAtt_dalnetia().getName()
                : attachment.getAtt_noteVideo() != null ? attachment.getAtt_noteVideo().getFileTitle() : "";
        videoItem = buildVideoItem(httpUrl, name, hd, sd);
        // The new item replaces the field before the player is given it, so the getters and error
        // retry refer to the video that is playing now.
        player.setVideoItem(videoItem, true, videoItem.getName());
        if (!StringUtils3.isEmpty(videoItem.getSubtitleUrl())) {
            player.loadSubtitle(videoItem.getSubtitleUrl());//字幕内容
        }
        player.setDismissControlTime(4 * 1000);//4 秒后隐藏控制栏
        player.getTitleTextView().setVisibility(View.VISIBLE);//显示标题
        player.getBackButton().setVisibility(View.VISIBLE);//显示返回键
        player.getSpeedButton().setVisibility(View.VISIBLE);
        player.setFullscreenButtonVisibility(View.VISIBLE);//显示全屏
        // Called last, so the control timeout and visible buttons are in place before playback
        // starts.
        player.startPlay();
    }

    /**
     * Shows the cover at once, then resolves the playable URL in the background; URL resolution
     * waits for the storage-permission result.
     */
    public final void loadAttachment() {
        showThumbnail();
        if (attachment.getAtt_video() != null || attachment.getAtt_dalnetia() != null || attachment.getAtt_noteVideo() != null) {
            player.getLoadingView().setVisibility(View.VISIBLE);
            // The listener is registered before the permission request, so a URL delivered by
            // attachmentLoader.play always finds it in place.
            attachmentLoader.setListener(new AttachmentVideoPlayer2.VideoUrlListener() {
                @Override
                public void onUrlReady(String httpUrl, CloudObject cloudFile) {
                    // Kept for getNoteVideoAttachment, which builds its note attachment from this
                    // metadata.
                    AttachmentVideoFragment.this.cloudFile = cloudFile;
                    player.getLoadingView().setVisibility(View.GONE);
                    String hd = "";
                    String md = "";
                    String sd = "";
                    // Without cloud metadata all three clarities stay empty, so casting is skipped
                    // and no SD entry is added.
                    if (cloudFile != null) {
                        hd = cloudFile.getHttphd();
                        md = cloudFile.getHttpmd();
                        sd = cloudFile.getHttp();
                    }
                    // isCastAvailable is true only when one of these URLs is non-empty, which
                    // requires cloudFile to be non-null, so the cloudFile getters below are
                    // reached only with metadata present.
                    if (isCastAvailable(hd, sd, md)) {
                        castToScreen(httpUrl, cloudFile.getHttphd(), cloudFile.getHttp(), cloudFile.getHttpmd());
                        return;
                    }
                    // File and media-store URIs are not played here; they are passed to the
                    // dedicated activity, which finishes this one shortly afterwards.
                    if (!CommonUtils2.isBlank(httpUrl)) {
                        Uri uri = Uri.parse(httpUrl);
                        if (UriFile.isFileUri(uri) || UriFile.isMediaUri(uri)) {
                            openVideoActivity();
                            return;
                        }
                    }
                    // showThumbnail hides the cover layout first and shows it only when a bitmap
                    // loads, so a hidden layout gets another load attempt here.
                    if (player.getThumbImageViewLayout().getVisibility() == View.GONE) {
                        showThumbnail();
                    }
                    playVideo(httpUrl, hd, sd);
                }

                @Override
                public void onError() {
                    // On failure the spinner is cleared and nothing else happens; the cover stays
                    // visible if it loaded.
                    player.getLoadingView().setVisibility(View.GONE);
                }
            });

            //授权处理完成再请求云盘地址
            new PermissionRequester(this)
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(this::onDalneTiaPermission);

            // Runs right after the permission request is issued, so the chat room loads even if
            // permission is later denied.
            updateChatRoom();
        }
    }

    /**
     * Only a grant starts URL resolution; a denial leaves the spinner showing and shows a toast.
     */
    private void onDalneTiaPermission(Boolean granted) throws Exception {
        if (granted) {
            attachmentLoader.play(getActivity(), attachment);
        } else {
            CxToast.makeText(getContext(),
                    getResources().getString(R.string.public_permission_external_storage_failed)).show();
        }
    }

    /**
     * Loads the danmaku room for the payload's resource id and object id. The cloud-disk payload
     * supplies its file id as the object id, and both stay empty when no payload is present.
     */
    public final void updateChatRoom() {
        String objectId = "";
        String resid = "";
        if (attachment.getAtt_video() != null) {
            objectId = attachment.getAtt_video().getObjectId2();
            resid = attachment.getAtt_video().getResid();
        } else if (attachment.getAtt_dalnetia() != null) {
            objectId = attachment.getAtt_dalnetia().getFileId();
            resid = attachment.getAtt_dalnetia().getResid();
        } else if (attachment.getAtt_noteVideo() != null) {
            objectId = attachment.getAtt_noteVideo().getObjectId2();
            resid = attachment.getAtt_noteVideo().getResid();
        }
        if (chatRoomHelper != null) {
            chatRoomHelper.loadRoom(resid, objectId, false);
        }
    }

    /**
     * Forwards the same attachment to AttachmentVideoActivity and finishes the current activity
     * 1200 ms later, if the fragment is still attached then.
     */
    public final void openVideoActivity() {
        Intent intent = new Intent(getContext(), AttachmentVideoActivity.class);
        intent.putExtra("videoAttachment", attachment);
        getContext().startActivity(intent);
        new Handler().postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                // getActivity() is null once the fragment has been detached during the delay, and
                // finish is skipped in that case.
                if (getActivity() != null) {
                    getActivity().finish();
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 1200);
    }

    /**
     * Wires every player control and callback; it runs inside onCreateView, so this wiring is in
     * place before onViewCreated starts loading.
     */
    public final void initView(View root) {
        player = root.findViewById(R.id.videoPlayer);
        player.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Stops playback or cancels a pending download before leaving.
                stopPlayback();
                getActivity().finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        player.setShowFullAnimation(false);
        player.setRotateViewAuto(false);
        player.setAutoFullWithSize(true);

        //调整横竖屏切换
        orientationHelper = new PlayerController(getActivity(), player);
        // Starts disabled; only the lock listener below turns it on, when the player is unlocked.
        orientationHelper.setEnabled(false);
        player.setFullscreenButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Hides the soft keyboard, left over from danmaku input, before rotating into
                // fullscreen.
                hideKeyboard();
                orientationHelper.toggleOrientation();
                player.startWindowFullscreen(getContext(), true, true);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        player.setVideoAllCallBack(new PlayerActionAdapter() {

            // On prepare, the danmaku stream is moved to the current position so that comments
            // line up with the video, and the listener is told that playback started.
            @Override
            public void onPrepared(String url, Object... objects) {
                if (chatRoomHelper != null && chatRoomHelper.isDanmuOpen()) {
                    chatRoomHelper.seekTo(player.getCurrentPositionWhenPlaying());
                }
                // Screenshots are disabled for attachment videos, so the button is hidden again
                // every time a video is prepared.
                player.getShotScreenButton().setVisibility(View.GONE);
                if (playingListener != null) {
                    playingListener.onStartPlaying();
                }
            }

            @Override
            public void onClickStop(String url, Object... objects) {
                if (chatRoomHelper != null) {
                    chatRoomHelper.dismissInputDialog();
                }
            }

            @Override
            public void onClickResume(String url, Object... objects) {
                if (chatRoomHelper != null) {
                    chatRoomHelper.dismissInputDialog();
                }
            }

            // Clears the cover views once preparation begins, so the thumbnail does not cover the
            // video surface.
            @Override
            public void onStartPrepared(String url, Object... objects) {

                player.getThumbImageViewLayout().removeAllViews();
            }

            // Completion toggles orientation, turning a fullscreen view back as the video ends.
            @Override
            public void onComplete(String url, Object... objects) {
                orientationHelper.toggleOrientation();
            }

            @Override
            public void onLongPress(MotionEvent event) {
                showMoreMenu();
            }

            // Each error increments retryCount. Errors 1 and 2 replay the same item with SD as the
            // default clarity; from the 3rd error on, only a toast is shown.
            @Override
            public void onPlayError(String url, Object... objects) {

                retryCount++;
                if (retryCount < 3) {
                    player.setDefaultClarity("SD");
                    player.setVideoItem(videoItem, true, videoItem.getName());
                    player.startPlay();
                } else {
                    CxToast.makeText(getContext(), "视频播放线路存在错误").show();
                }

            }
        });

        // Locking the screen stops orientation changes, and unlocking turns them back on.
        player.setLockClickListener(new LockClickListener() {
            @Override
            public void onLockClick(View view, boolean lock) {
                orientationHelper.setEnabled(!lock);
            }
        });

        player.setShotscreenEnable(false);
        // 截屏
        player.setShotScreenButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // The captured frame is saved through BitmapSaver, which checks the permission
                // first; a null frame is ignored.
                player.takeScreenshot(new ScreenshotCallback() {
                    @Override
                    public void onScreenshot(Bitmap bitmap) {
                        if (bitmap != null) {
                            BitmapSaver.checkPermissionAndSave(getActivity(), bitmap);
                        }
                    }
                });
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        player.setShowCenterPlayButton(true);
        player.setIsTouchWiget(true);
        //分享按钮
        ImageView shareView = player.getShareButton();
        if (shareView != null) {
            shareView.setVisibility(View.VISIBLE);
            player.setShareButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    // 分享
                    forwardVideo();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        // Declining playback in the player's Wi-Fi dialog closes the screen; confirming needs no
        // extra step here.
        player.setWifiDialogClickListener(new OverlayCallback() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {
                getActivity().finish();
            }
        });
        // 切换弹幕
        player.setDanmuListener(new ResultListener() {
            // Called when the danmaku switch flips; the ids come from the same payload precedence
            // as updateChatRoom, so the switch state is stored for the same room.
            @Override
            public void onResult(boolean isOpen) {
                String objectId = "";
                String resId = "";
                if (attachment.getAtt_video() != null) {
                    objectId = attachment.getAtt_video().getObjectId2();
                    resId = attachment.getAtt_video().getResid();
                } else if (attachment.getAtt_dalnetia() != null) {
                    objectId = attachment.getAtt_dalnetia().getFileId();
                    resId = attachment.getAtt_dalnetia().getResid();
                } else if (attachment.getAtt_noteVideo() != null) {
                    objectId = attachment.getAtt_noteVideo().getObjectId2();
                    resId = attachment.getAtt_noteVideo().getResid();
                }
                if (chatRoomHelper != null) {
                    chatRoomHelper.setDanmuSwitch(getContext(), objectId, resId, isOpen);
                }
            }

            // onCancel is used here to open the danmaku input dialog.
            @Override
            public void onCancel() {
                // 开启弹幕输入
                if (chatRoomHelper != null) {
                    chatRoomHelper.showInputDialog(getContext());
                }
            }
        });
        // Forwards progress ticks to playingListener through the inner class below.
        player.setVideoProgressListener(new VideoProgressListener());
        ImageView moreView = player.getMoreButton();
        if (moreView != null) {
            moreView.setVisibility(View.VISIBLE);
        }
        // Runs last so that player is already assigned; setupDanmu returns early otherwise.
        setupDanmu(player.getDanmuManager());

    }

    /**
     * Binds the player's danmaku view to the shared chat-room helper and registers callbacks that
     * let the helper read and control playback.
     */
    public final void setupDanmu(DanmakuManager danmuManager) {
        if (player == null) {
            return;
        }
        chatRoomHelper = ChatRoomHelper.getInstance(getContext());
        // Danmaku display mode is set on the player before the helper marks danmaku as open,
        // keeping both sides in agreement at startup.
        player.setDanmuModes(false, true);
        chatRoomHelper.setDanmuOpen(true);
        // The filter accepts only comments whose tag at key 1 is a DanmakuTagModel with the
        // current account's uid as sender, so the drawer can pick out the user's own comments.
        chatRoomHelper.bindDanmuManager(getContext(), danmuManager, new RoundBackgroundDrawer.DanmakuFilter() {
            @Override
            public boolean accept(BaseDanmaku danmaku) {
                String uid = AccountManager.getInstance().getAccount().getUid();
                Object object = danmaku.getTag(1);
                return (null != object && object instanceof DanmakuTagModel && StringUtils3.
                        isEqual(uid, ((DanmakuTagModel) object).getSendUid()));

            }
        });
        chatRoomHelper.setRoomCallBack(new ChatRoomHelper.RoomCallback() {
            @Override
            public void onDanmuStateChanged(boolean isOpen) {
                player.toggleDanmu();
            }

            // Returns the playback position in the playing state and -1 otherwise.
            @Override
            public long getPlaybackTime() {
                if (player.isInPlayingState()) {
                    return player.getCurrentPositionWhenPlaying();
                }
                return -1;
            }

            // Playback pauses while the danmaku or report dialog is open and resumes when it
            // closes, in each case only if the player is in a playing state.
            @Override
            public void onDialogDismissed() {
                if (player != null && player.isInPlayingState()) {
                    player.onResumeVideo();
                }
            }

            @Override
            public void onDialogShown() {
                if (player != null && player.isInPlayingState()) {
                    player.onPauseVideo();
                }
            }

            // Replaces whatever the player's upper overlay held with the report view and makes the
            // overlay visible.
            @Override
            public void showReport(VideoReportView reportView) {
                if (reportView != null || player.getUpperView() != null) {
                    player.getUpperView().removeAllViews();
                    player.getUpperView().addView(reportView);
                    player.getUpperView().setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean isPlaying() {
                return player.isPlaying();
            }
        });
    }

    /**
     * Takes the window token from the currently focused view; with nothing focused, the keyboard
     * is left alone.
     */
    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Titles are matched against localized resource strings, so each entry returned by
     * getMoreMenuItems must use the same resource as its branch here.
     */
    public final void showMoreMenu() {
        BottomOptionsWindow menu = new BottomOptionsWindow();
        menu.show(getContext(), getMoreMenuItems());
        menu.showAtBottom(player);
        menu.setOptionsClickListener(new BottomOptionsWindow.BottomOptionsClickListener() {
            @Override
            public void onTitleClick(String title) {
                if (StringUtils3.isEqual(title, getResources().getString(R.string.save_cloud))) {
                    saveToDalneTia();
                } else if (StringUtils3.isEqual(title, getResources().getString(R.string.save_image_to_gallery))) {
                    requestGalleryPermission();
                } else if (StringUtils3.isEqual(title, getResources().getString(R.string.grouplist_forward))) {
                    forwardVideo();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Downloads the URL into localFile, with the app's User-Agent and Accept-Language headers.
     * localFile and videoItem must both already be set.
     */
    public final void downloadVideo(String url, int code) {

        Map<String, List<String>> headers = new HashMap<>();
        List<String> useragents = new ArrayList<>();
        useragents.add(HttpUtil2.USER_AGENT);
        List<String> languageList = new ArrayList<>();
        languageList.add(NetworkManager.getDefaultAcceptLanguage());
        headers.put("User-Agent", useragents);
        headers.put("Accept-Language", languageList);
        // Progress is reported at most every 30 ms, and with setPassIfAlreadyCompleted(false) a
        // task that already finished is downloaded again rather than skipped.
        downloadTask = new DownloadTask.Builder(url, localFile)
                .setFilename(videoItem.getFileName())
                .setMinIntervalMillisCallbackProcess(30)
                .setPassIfAlreadyCompleted(false)
                .setHeaderMapFields(headers)
                .build();
        // enqueue returns at once; only taskEnd does any work, so a slow download gives no visible
        // progress.
        downloadTask.enqueue(new DownloadListener() {
            @Override
            public void taskStart(@NonNull DownloadTask task) {
            }

            @Override
            public void connectTrialStart(@NonNull DownloadTask task, @NonNull Map<String, List<String>> requestHeaderFields) {
            }

            @Override
            public void connectTrialEnd(@NonNull DownloadTask task, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
            }

            @Override
            public void downloadFromBeginning(@NonNull DownloadTask task, @NonNull com.liulishuo.okdownload.core.breakpoint.BreakpointInfo info, @NonNull ResumeFailedCause cause) {
            }

            @Override
            public void downloadFromBreakpoint(@NonNull DownloadTask task, @NonNull com.liulishuo.okdownload.core.breakpoint.BreakpointInfo info) {
            }

            @Override
            public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {
            }

            @Override
            public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
            }

            @Override
            public void fetchStart(@NonNull DownloadTask task, int blockIndex, long contentLength) {
            }

            @Override
            public void fetchProgress(@NonNull DownloadTask task, int blockIndex, long increaseBytes) {
            }

            @Override
            public void fetchEnd(@NonNull DownloadTask task, int blockIndex, long contentLength) {
            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause) {
                // Only a COMPLETED end triggers the save or upload, and only if the file now
                // exists. A cancelled or failed download removes its partial file, and other
                // end causes finish silently.
                switch (cause) {
                    case COMPLETED:
                        if (localFile != null && localFile.exists()) {
                            // The code passed by playOrDownload is captured here, so the finished
                            // file goes to the same destination the user chose.
                            if (code == 2) {
                                saveToGallery(localFile.getAbsolutePath());
                            } else {
                                uploadToDalneTia(localFile.getAbsolutePath());
                            }
                        }
                        break;
                    case CANCELED:
                    case ERROR:
                        File partFile = task.getFile();
                        if (partFile != null && partFile.exists()) {
                            partFile.delete();
                        }
                        break;
                }
            }
        });

    }


    /**
     * Only these two entries are offered; forwarding is reached through the share button.
     */
    public final List<String> getMoreMenuItems() {
        List<String> items = new ArrayList<>();
        items.add(getResources().getString(R.string.save_cloud));
        items.add(getResources().getString(R.string.save_image_to_gallery));
        return items;
    }

    /**
     * Uploads an existing local file to a folder the user picks. A missing file ends silently,
     * with no message.
     */
    public final void uploadToDalneTia(String localPath) {
        final File file = new File(localPath);
        if (file.exists()) {
            Uri videoUri = Uri.fromFile(file);
            DalneTiaFolderPicker.pickFolder(getContext(), new DalneTiaFolderPicker.FolderPickListener() {
                @Override
                public void onFolderPicked(DalneTiaFile1 targetFolder, DalneTiaFile1 rootFolder) {
                    DalneTiaSaver.getInstance(getContext()).resolveUriAndSave(getContext(), videoUri, targetFolder, rootFolder,
                            new DalneTiaSaver.SaveCallback() {
                                @Override
                                public void onResult(int resultCode, String msg) {
                                    CxToast.makeText(getContext(), msg).show();
                                }
                            });
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    public final void saveToGallery(String localPath) {
        if (CommonUtils2.isEmpty(localPath)) return;
        if (localPath.startsWith("file://"))
            localPath = localPath.replace("file://", "");
        final File file = new File(localPath);
        if (file.exists()) {
            saveVideoToMediaStoreAsync(file);
        }
    }

    private void saveVideoToMediaStoreAsync(File video) {
        // The application context is captured before going to the background, so the worker does
        // not depend on the fragment still being attached.
        final Context appContext = getContext().getApplicationContext();
        JobFactory.createRetryJob()
                .submit(new BackgroundWork<Uri>() {
                    @Override
                    public Uri doInBackground() {
                        return MediaStoreUtils.saveVideoFile(appContext, video, null);
                    }
                })
                .enqueueWithLifecycle(this, new TaskCallback<Uri>() {
                    @Override
                    public void onComplete(Uri result) {

                        if (result != null) {
                            CxToast.makeText(getContext(), "视频已保存到相册").show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * With screen type 0, playback is stopped normally; otherwise any download is cancelled and
     * all player callbacks are detached, so no later event reaches this fragment.
     */
    public final void stopPlayback() {
        if (orientationHelper != null && orientationHelper.getScreenType() == 0) {
            player.onStopVideo();
        } else {
            if (downloadTask != null) {
                downloadTask.cancel();
            }
            player.setVideoAllCallBack(null);
        }
    }

    /**
     * Stops and detaches before releasing the player, then releases the orientation and chat-room
     * helpers if they were created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPlayback();
        player.release();
        if (orientationHelper != null) {
            orientationHelper.release();
        }
        if (chatRoomHelper != null) {
            chatRoomHelper.release();
        }
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
        // The video pauses and resumes with the fragment; super is called first in both cases.
        player.onPauseVideo();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.player.attachment.AttachmentVideoFragment");
        super.onResume();
        player.onResumeVideo();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.player.attachment.AttachmentVideoFragment");
    }

    /**
     * Forwards the video through ForwardAttachmentFactory, picking the HD URL or else the SD URL
     * as the local path. It needs a built videoItem with a clarity list, or it shows a toast.
     */
    public final void forwardVideo() {
        if (videoItem == null || videoItem.getAddress() == null || videoItem.getAddress().getCarityList() == null) {
            CxToast.makeText(getContext(), "视频不存在!").show();
            return;
        }
        if (videoItem != null) {
            String localPath = getHdUrl();
            if (StringUtils3.isEmpty(localPath)) {
                localPath = getSdUrl();
            }
            if (!StringUtils3.isEmpty(localPath)) {
                ArrayList<Attachment> attachments = new ArrayList<>();
                Attachment forwardAtt = attachment;
                if (attachment != null) {
                    // A note-video payload stores its source attachment as JSON, written by
                    // getNoteVideoAttachment, so the source is rebuilt from that JSON and
                    // forwarded instead of the note.
                    if (attachment.getAtt_noteVideo() != null) {
                        String content = attachment.getAtt_noteVideo().getSubObjectJsonString();
                        if (!StringUtils3.isBlank(content)) {
                            forwardAtt = GsonHolder.gson().fromJson(content, new com.google.gson.reflect.TypeToken<Attachment>() {
                            }.getType());
                        }
                    }
                    // Deserialization can yield null, for example from the JSON literal null;
                    // forwarding then stops.
                    if (forwardAtt == null) return;
                    if (forwardAtt.getAtt_video() != null) {
                        attachments.add(forwardAtt);
                        List<ForwardVideoInfo> videoInfos = new ArrayList<>();
                        ForwardVideoInfo videoInfo = new ForwardVideoInfo();
                        videoInfo.setLocalPath(localPath);
                        videoInfo.setImgUrl(forwardAtt.getAtt_video().getCoverUrl());
                        videoInfo.setThumbnailUrl(forwardAtt.getAtt_video().getCoverUrl());
                        videoInfos.add(videoInfo);
                        SourceData sourceData = new SourceData();
                        sourceData.setVideoInfoList(videoInfos);
                        // 转发类型：3 为视频，1 为文件
                        ForwardAttachmentFactory.startForwardWithCode(getActivity(), 3, sourceData, attachments, 0);
                    } else if (forwardAtt.getAtt_dalnetia() != null) {
                        SourceData sourceData = new SourceData();
                        // Cloud-disk payloads are forwarded as files with source type 18 and no
                        // video info.
                        sourceData.setSourceType(18);
                        attachments.add(forwardAtt);
                        ForwardAttachmentFactory.startForwardWithCode(getActivity(), 1, sourceData, attachments, 0);
                    }
                }

            }
        }
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.player.attachment.AttachmentVideoFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.player.attachment.AttachmentVideoFragment");
    }

    /**
     * A missing arguments bundle or attachment finishes the activity. An attachment with none of
     * the three payloads leaves an empty player open.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        // Created before loadAttachment, which registers its URL listener on this object.
        attachmentLoader = new AttachmentVideoPlayer2(getActivity());
        if (arguments != null) {
            attachment = arguments.getParcelable("videoAttachment");
            if (attachment != null) {
                if (attachment.getAtt_video() != null || attachment.getAtt_dalnetia() != null
                        || attachment.getAtt_noteVideo() != null) {
                    loadAttachment();
                }
            } else {
                getActivity().finish();
            }
        } else {
            getActivity().finish();
        }
    }

    /**
     * Counts playback errors for the retry in onPlayError. This class only increments it, so the
     * limit counts over the fragment's whole life, not per video.
     */
    public int retryCount = 0;

    public Handler handler = new Handler();

    /**
     * Loads a cover image with Glide and passes it to setThumbnail. The payload precedence is
     * video, cloud-disk, note video, and payloads with a blank cover are skipped.
     */
    public final void showThumbnail() {
        if (attachment == null) {
            return;
        }
        AttVideo attVideo = attachment.getAtt_video();
        AttDalneTiaFile attDiskFile = attachment.getAtt_dalnetia();
        AttNoteVideo attNoteVideo = attachment.getAtt_noteVideo();

        if (attVideo == null && attDiskFile == null && attNoteVideo == null) {
            return;
        }
        // Hidden first; it becomes visible again only when a bitmap arrives in setThumbnail.
        player.getThumbImageViewLayout().setVisibility(View.GONE);
        String coverUrl = "";
        String coverPath = "";
        if (attVideo != null && !StringUtils3.isBlank(attVideo.getCoverUrl())) {
            coverUrl = attVideo.getCoverUrl();
            coverPath = CacheFileUtil.getImagePath(attVideo.getCoverUrl());
        } else if (attDiskFile != null && !StringUtils3.isBlank(attDiskFile.getThumbnail())) {
            coverUrl = attDiskFile.getThumbnail();
            coverPath = CacheFileUtil.getImagePath(attDiskFile.getThumbnail());
        } else if (attNoteVideo != null && !StringUtils3.isBlank(attNoteVideo.getCoverUrl())) {
            coverUrl = attNoteVideo.getCoverUrl();
            coverPath = CacheFileUtil.getImagePath(attNoteVideo.getCoverUrl());
        }
        // When no cache path can be derived, the method stops here, so the remote cover URL is not
        // tried either.
        if (StringUtils3.isEmpty(coverPath)) {
            return;
        }
        File imgFile = new File(coverPath);
        // A cached image file is preferred; otherwise the remote URL is loaded. Both use RESOURCE
        // disk caching, centre crop, and the same placeholder and error drawables.
        if (!StringUtils3.isEmpty(coverPath) && imgFile.isFile()) {
            RequestOptions opt = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.dynamic_place_holder).error(R.drawable.ic_default_chat_image)
                    .centerCrop();

            Glide.with(AttachmentVideoFragment.this).applyDefaultRequestOptions(opt)
                    .asBitmap().load(imgFile)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // Glide delivers the bitmap asynchronously; if the activity has been
                            // destroyed by then, the result is dropped and no views are created.
                            if (ImageLoader2.isActivityDestroyed(getActivity())) {
                                return;
                            }
                            if (resource != null && !resource.isRecycled()) {
                                setThumbnail(resource);
                            }
                        }
                    });
        } else {
            if (StringUtils3.isEmpty(coverUrl)) {
                return;
            }
            RequestOptions opt = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.dynamic_place_holder).error(R.drawable.ic_default_chat_image)
                    .centerCrop();
            Glide.with(AttachmentVideoFragment.this).applyDefaultRequestOptions(opt)
                    .asBitmap().load(coverUrl)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            if (ImageLoader2.isActivityDestroyed(getActivity())) {
                                return;
                            }
                            if (resource != null && !resource.isRecycled()) {
                                setThumbnail(resource);
                            }
                        }
                    });
        }
    }

    /**
     * Scales the cover to fit the screen along its longer side. For example, a 1280x720 landscape
     * cover on a screen 1080 wide gets scale 0.84375 and becomes about 1080x608.
     */
    public final void setThumbnail(Bitmap bitmap) {
        if (bitmap == null) return;


        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float scale = 1f;
        if (bitmapWidth > bitmapHeight) {
            scale = ScreenUtil.getScreenSize(requireActivity()).getWidth() / (float) bitmapWidth;
        } else {
            // Portrait or square covers fit the screen height: 720x1280 on a screen 2340 high
            // gives scale 1.828125, about 1316x2340, which can be wider than the screen.
            scale = ScreenUtil.getScreenSize(requireActivity()).getHeight() / (float) bitmapHeight;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);

        // The filter flag smooths the resampling; the bitmap is created at the scaled size, so the
        // ImageView below is sized from it.
        Bitmap newBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);


        // The image is centred in a RelativeLayout that becomes the player's thumbnail view,
        // replacing any earlier cover.
        RelativeLayout container = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(newBmp.getWidth(), newBmp.getHeight());
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageView coverImg = new ImageView(getContext());
        coverImg.setImageBitmap(newBmp);
        coverImg.setLayoutParams(params);
        container.addView(coverImg);

        player.setThumbImageView(container);

        player.getThumbImageViewLayout().setVisibility(View.VISIBLE);
    }

    /**
     * Returns 0 when there is no player.
     */
    public long getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPositionWhenPlaying();
        }

        return 0;
    }

    // 附件类型 51 为笔记视频
    public Attachment getNoteVideoAttachment() {
        // Returns the attachment itself when it is already type 51. Otherwise it builds a type-51
        // note wrapper from cloudFile and the player's current duration and size, and returns null
        // until cloudFile has been set.
        if (attachment.getAttachmentType() == 51) {
            return attachment;
        }
        if (cloudFile != null) {
            Attachment noteAttachment = new Attachment();
            noteAttachment.setAttachmentType(51);
            AttNoteVideo noteVideo = new AttNoteVideo();
            String fileTitle;
            // A blank cloud filename falls back to the video title, then the cloud-disk name, then
            // an empty string.
            if (StringUtils3.isBlank(cloudFile.getFilename())) {
                if (attachment.getAtt_video() != null) {
                    fileTitle = attachment.getAtt_video().getFileTitle();
                } else if (attachment.getAtt_dalnetia() != null) {
                    fileTitle = attachment.getAtt_dalnetia().getName();
                } else {
                    fileTitle = "";
                }
            } else {
                fileTitle = cloudFile.getFilename();
            }
            noteVideo.setFileTitle(fileTitle);
            if (!StringUtils3.isBlank(fileTitle)) {
                // The text after the last dot is used as the type: "clip.mp4" gives "mp4". A title
                // with no dot gives an index of -1 + 1 = 0, so the whole title is used.
                noteVideo.setType(fileTitle.substring(fileTitle.lastIndexOf(".") + 1));
            }
            noteVideo.setCoverUrl(cloudFile.getScreenshot());
            if (player != null) {
                noteVideo.setVideoLength(player.getDuration());
                noteVideo.setVideoWidth(player.getCurrentVideoWidth());
                noteVideo.setVideoHeight(player.getCurrentVideoHeight());
            }
            noteVideo.setFileLength(cloudFile.getLength());
            String resid = "";
            String objectId = "";
            if (attachment.getAtt_video() != null) {
                resid = attachment.getAtt_video().getResid();
                objectId = attachment.getAtt_video().getObjectId2();
            } else if (attachment.getAtt_dalnetia() != null) {
                resid = attachment.getAtt_dalnetia().getResid();
                objectId = attachment.getAtt_dalnetia().getFileId();
            }
            noteVideo.setResid(resid);
            noteVideo.setObjectId2(objectId);
            // Stores the source attachment as JSON; forwardVideo parses it back so that forwarding
            // a note sends the original video.
            noteVideo.setSubObjectJsonString(GsonHolder.gson().toJson(attachment));
            noteAttachment.setAtt_noteVideo(noteVideo);
            return noteAttachment;
        }
        return null;
    }

    /**
     * If the player is not yet in a playing state, the position is stored and playback started so
     * that it begins there; otherwise it seeks directly.
     */
    public void seekTo(long position) {
        if (player != null) {
            if (!player.isInPlayingState()) {
                player.setSeekOnStart(position);
                player.startPlay();
            } else {
                player.seekTo(position);
            }
        }
    }

    public void setVideoStartListener(VideoStartPlayingListener videoStartPlayingListener) {
        this.playingListener = videoStartPlayingListener;
    }

    /**
     * Observer for the host: onStartPlaying fires on each prepare, including retries, and
     * onProgress fires on each progress tick.
     */
    public interface VideoStartPlayingListener {
        void onStartPlaying();

        void onProgress(long progress, long duration);
    }

    public class VideoProgressListener extends VideoProgressCallback {

        public VideoProgressListener() {
        }

        @Override
        public void onProgress(int percentProgress, int currentPosition, int duration) {
            if (playingListener != null) {
                playingListener.onProgress(currentPosition, duration);
            }
        }
    }

    /**
     * Captures a frame straight away and delivers it to the given callback; the callback is not
     * stored for later use.
     */
    public void setScreenshotListener(ScreenshotCallback screenshotListener) {
        player.takeScreenshot(screenshotListener);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reports visibility changes to the monitoring session before the default handling.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
