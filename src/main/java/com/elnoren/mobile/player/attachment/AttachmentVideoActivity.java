/*
 * Plays a video attachment in a player activity and offers bullet comments (danmu), screenshots,
 * forwarding, and saving to the DalneTia folder or the gallery. onCreate reads the attachment from
 * the intent extras. initPlayer wires the player callbacks and binds the ChatRoomHelper. loadVideo
 * asks for storage permission, lets VideoUrlResolver produce up to four URLs, and then either
 * hands them to the screen-cast manager or builds a VideoItem and starts playback. Both save
 * actions share one path: a remote URL is looked up in the video cache and downloaded with
 * OkDownload if absent, and the file then goes to MediaStore or the DalneTia folder picker, chosen
 * by a task id. The fields attachment, videoItem, localFile and downloadTask carry state between
 * these callbacks, and videoItem is only usable after setUpPlayer has run.
 */
package com.elnoren.mobile.player.attachment;

import callback.LockClickListener;
import callback.ScreenshotCallback;
import callback.PlayerActionAdapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.helper.StatusBarUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttNoteVideo;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.dalnetia.DalneTiaFolderPicker;
import com.elnoren.mobile.dalnetia.DalneTiaSaver;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.IllegalParams;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.ForwardVideoInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.live.voicelive.DanmakuTagModel;
import com.elnoren.mobile.note.util.NoteLauncher;
import com.elnoren.mobile.player.danmu.ChatRoomHelper;
import com.elnoren.mobile.player.danmu.view.VideoReportView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.videoplayer.danmu.DanmakuManager;
import com.elnoren.videoplayer.danmu.RoundBackgroundDrawer;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.player.ExtendVideoPlayer;
import com.gartetor.util.HttpUtil2;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.net2.NetworkManager;
import app.content.GsonHolder;
import app.util4.CommonUtils2;
import app.media.MediaStoreUtils;
import app.callback.ResultListener;
import app.solvitor.IllegalParamsUploader;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import app.util4.NightModeHelper.OverlayCallback;

import im.PlayerController;

import permission.PermissionRequester;

import resource.cache.CacheFileUtil;

import com.bumptech.glide.request.target.SimpleTarget;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

import ui.bottomoptions.BottomOptionsWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频播放器界面。
 * 负责视频播放、弹幕管理、保存/分享/截图等操作。
 */
@NBSInstrumented
public class AttachmentVideoActivity extends BaseActivity {

    // ==================== 权限请求结果回调 ====================

    /**
     * 播放权限申请结果处理。
     */
    private void onPlayPermission(Boolean granted) throws Exception {
        // Runs as the PermissionRequester subscriber from loadVideo. Only a grant starts the
        // resolver, whose result goes to the URL listener that loadVideo installed beforehand.
        if (granted) {
            urlResolver.playAttachment(this, attachment);
        } else {
            CxToast.makeText(this, getResources().getString(R.string.public_permission_external_storage_failed)).show();
        }
    }

    /**
     * 保存到云盘权限申请结果处理。
     */
    private void onCloudSavePermission(Boolean granted) throws Exception {
        // Reached from saveToCloud only when no attachment is held. A grant with a null videoItem
        // does nothing, because getDefaultClarityUrl would dereference it.
        if (granted) {
            if (videoItem != null) {
                String defaultUrl = getDefaultClarityUrl();
                if (!StringUtils3.isEmpty(defaultUrl)) {
                    // Any value with an http prefix counts as remote, which also covers https.
                    // Anything else is treated as a local file path and goes straight to the
                    // DalneTia upload. Playback is paused before the cache lookup or download
                    // begins.
                    if (defaultUrl.startsWith("http") || defaultUrl.startsWith("https")) {
                        player.onPauseVideo();
                        playOrDownload(defaultUrl, TASK_ID_CLOUD);
                    } else {
                        saveToDalneTia(defaultUrl);
                    }
                } else {
                    CxToast.makeText(this, getResources().getString(R.string.public_permission_external_storage_failed)).show();
                }
            }
        } else {
            CxToast.makeText(this, getResources().getString(R.string.public_permission_external_storage_failed)).show();
        }
    }

    /**
     * 相册存储权限申请结果处理。
     */
    private void onGallerySavePermission(Boolean granted) throws Exception {
        // Follows the same flow as the cloud path but ends in MediaStore. If the default clarity
        // yields nothing, it tries getFallbackClarityUrl before giving up with the gallery-failure
        // toast.
        if (granted) {
            if (videoItem != null) {
                String defaultUrl = getDefaultClarityUrl();
                if (StringUtils3.isEmpty(defaultUrl)) {
                    defaultUrl = getFallbackClarityUrl();
                }
                if (!StringUtils3.isEmpty(defaultUrl)) {
                    if (defaultUrl.startsWith("http") || defaultUrl.startsWith("https")) {
                        player.onPauseVideo();
                        playOrDownload(defaultUrl, TASK_ID_IMAGE);
                    } else {
                        saveToGallery(defaultUrl);
                    }
                } else {
                    CxToast.makeText(this, getResources().getString(R.string.save_gallery_failed)).show();
                }
            }
        } else {
            CxToast.makeText(this, getResources().getString(R.string.public_permission_external_storage_failed)).show();
        }
    }

    // ==================== 常量与成员变量 ====================

    private static final int TASK_ID_CLOUD = 1;
    private static final int TASK_ID_IMAGE = 2;

    /**
     * Holds the target file of the current save flow. playOrDownload sets it from the cache path,
     * and the download's taskEnd callback reads it again when the task finishes. A second save
     * started before the first download ends replaces it.
     */
    public File localFile;
    /**
     * Stays null until setUpPlayer builds it from the resolved URLs. The clarity helpers, the
     * play-error retry and downloadVideo all dereference it, so any path reaching them must run
     * after playback setup.
     */
    public VideoItem videoItem;
    public ExtendVideoPlayer player;
    public PlayerController playerController;
    public Attachment attachment;
    /**
     * Counts onPlayError calls for the whole activity lifetime and is never reset. Three retries
     * are therefore allowed in total, not three per URL.
     */
    public int retryCount = 0;
    public VideoUrlResolver urlResolver;
    public Handler handler = new Handler();
    /**
     * Held so that onBackPressed can cancel a running download. It stays assigned after the task
     * ends.
     */
    public DownloadTask downloadTask;
    /**
     * Obtained through ChatRoomHelper.getInstance in setupDanmu and released in onDestroy.
     */
    public ChatRoomHelper chatRoomHelper;
    public NBSTraceUnit traceUnit;

    // ==================== Activity 生命周期 ====================

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends with activityCreateEndIns as the last
        // step, so the whole setup, including early finish paths, is measured.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        StatusBarUtils.applyStatusBarStyle(getWindow(), Color.BLACK, false);
        setNavigationBarBlack(this);
        // The layout must be set before initPlayer, which looks up the player view by id.
        setContentView(R.layout.activity_normal_video);
        Bundle bundle = getIntent().getExtras();
        // The resolver is created before loadVideo can run, because loadVideo installs its URL
        // listener on it.
        urlResolver = new VideoUrlResolver(this);
        // initPlayer runs before the extras are read. As a result, player, playerController and
        // chatRoomHelper exist even when the activity then finishes for a missing attachment, and
        // onDestroy and onPause use player without a null check.
        initPlayer();
        if (bundle != null) {
            attachment = bundle.getParcelable("videoAttachment");
            if (attachment != null) {
                // An attachment with none of the three video kinds leaves the activity open with
                // an idle player. Only a missing bundle or a missing attachment calls finish.
                if (attachment.getAtt_video() != null || attachment.getAtt_dalnetia() != null || attachment.getAtt_noteVideo() != null) {
                    loadVideo();
                }
            } else {
                finish();
            }
        } else {
            finish();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback pauses whenever the activity leaves the foreground, and onResume resumes it.
        player.onPauseVideo();
    }

    @Override
    public void onRestart() {
        // The restart, resume and start hooks wrap their super calls with the tracing agent's
        // begin and end markers.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        // Resumes the playback that onPause paused.
        player.onResumeVideo();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Player is assigned unconditionally by initPlayer in onCreate, so only the two helpers
        // are null-checked before release.
        super.onDestroy();
        player.release();
        if (playerController != null) {
            playerController.release();
        }
        if (chatRoomHelper != null) {
            chatRoomHelper.release();
        }
    }

    @Override
    public void onBackPressed() {
        // Cancelling ends the download with a cause other than COMPLETED or ERROR, and taskEnd
        // does nothing for such causes. No save therefore follows after leaving the page.
        if (downloadTask != null) {
            downloadTask.cancel();
        }
        // Clearing the callbacks first keeps player events during teardown from reaching this
        // activity's retry, danmu and long-press handlers.
        player.setVideoAllCallBack(null);
        super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is passed to the gesture tracer before normal dispatch, and the framework's
        // result is returned unchanged.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    // ==================== 播放器初始化 ====================

    /**
     * 初始化视频播放器，配置回调和控制按钮。
     */
    public final void initPlayer() {
        // The cast assumes the layout's videoPlayer view is an ExtendVideoPlayer; any other view
        // type throws ClassCastException here.
        player = (ExtendVideoPlayer) findViewById(R.id.videoPlayer);
        player.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player's own back button takes the same path as the hardware back key.
                NBSActionInstrumentation.onClickEventEnter(v);
                handleBack();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The controller starts disabled, and only the lock listener below enables it, when the
        // player reports it is unlocked.
        playerController = new PlayerController(this, player);
        playerController.setEnabled(false);
        player.setFullscreenButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // The full-screen button delegates to the controller. handleBack later reads the
                // controller's screen type to choose between leaving full screen and leaving the
                // page.
                playerController.toggleOrientation();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        player.setVideoAllCallBack(new PlayerActionAdapter() {
            @Override
            public void onLongPress(MotionEvent e) {
                // A long press on the player opens the bottom options sheet with the save actions.
                showMoreOptions();
            }

            @Override
            public void onPlayError(String url, Object... objects) {
                // Retries with the default clarity cleared and the same VideoItem and title.
                // Traced: errors arriving with retryCount 0, 1 and 2 restart playback. The fourth
                // error sees 3 and only shows the toast, and the counter keeps rising afterwards.
                if (retryCount < 3) {
                    player.setDefaultClarity("");
                    player.setVideoItem(videoItem, true, videoItem.getName());
                    player.startPlay();
                } else {
                    CxToast.makeText(AttachmentVideoActivity.this, "").show();
                }
                retryCount++;
            }

            @Override
            public void onSeekComplete(String url, Object... objects) {
                // Both danmu calls use the position read after the seek, so the comment stream
                // follows the new playback point. They are skipped while danmu is closed or the
                // helper is missing.
                if (chatRoomHelper != null && chatRoomHelper.isDanmuOpen()) {
                    chatRoomHelper.seekTo(player.getCurrentPositionWhenPlaying());
                }
                // The screenshot button is made visible after every completed seek.
                player.getShotScreenButton().setVisibility(View.VISIBLE);
                if (chatRoomHelper != null && chatRoomHelper.isDanmuOpen()) {
                    chatRoomHelper.resumeAt(player.getCurrentPositionWhenPlaying());
                }
            }

            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                // An open danmu input dialog is closed on both full-screen transitions, entering
                // and quitting.
                if (chatRoomHelper != null) {
                    chatRoomHelper.dismissInputDialog();
                }
            }

            @Override
            public void onEnterFullscreen(String url, Object... objects) {
                if (chatRoomHelper != null) {
                    chatRoomHelper.dismissInputDialog();
                }
            }

            @Override
            public void onPrepared(String url, Object... objects) {
                // Removing the cover views once the stream is prepared clears the thumbnail that
                // showThumbnail placed over the player.
                player.getThumbImageViewLayout().removeAllViews();
            }
        });
        player.setLockClickListener(new LockClickListener() {
            @Override
            public void onLockClick(View view, boolean lock) {
                // Locking disables the controller and unlocking enables it, so rotation through
                // the controller only works while unlocked.
                playerController.setEnabled(!lock);
            }
        });
        player.setShotscreenEnable(true);
        player.getShotScreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // The screenshot arrives asynchronously, and a null bitmap is dropped without any
                // toast.
                player.takeScreenshot(new ScreenshotCallback() {
                    @Override
                    public void onScreenshot(Bitmap bitmap) {
                        if (bitmap != null) {
                            saveScreenshot(bitmap);
                        }
                    }
                });
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        player.setShowCenterPlayButton(true);
        player.setIsTouchWiget(true);
        // The share button may be absent from the player layout, so it is only shown and wired
        // when present.
        if (player.getShareButton() != null) {
            player.getShareButton().setVisibility(View.VISIBLE);
            player.getShareButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    shareAttachment();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        player.setWifiDialogClickListener(new OverlayCallback() {
            @Override
            public void onCancel() {
                // Cancelling the dialog set through setWifiDialogClickListener closes the
                // activity; confirming does nothing here.
                finish();
            }

            @Override
            public void onConfirm() {
            }
        });
        player.setDanmuListener(new ResultListener() {
            @Override
            public void onResult(boolean enabled) {
                // Picks the id pair in the same order as initDanmuRoom: video, then the DalneTia
                // file id, then note video. With none present, both stay empty and are still
                // passed on.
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
                    // The helper receives the application context rather than the activity,
                    // together with the ids and the new switch state.
                    chatRoomHelper.setDanmuSwitch(getApplicationContext(), objectId, resid, enabled);
                }
            }

            @Override
            public void onCancel() {
                // The listener's cancel callback opens the danmu input dialog on this activity.
                if (chatRoomHelper != null) {
                    chatRoomHelper.showInputDialog(AttachmentVideoActivity.this);
                }
            }
        });
        // setupDanmu must run after player is assigned, because it returns early on a null player.
        setupDanmu(player.getDanmuManager());
    }

    /**
     * 监听返回键事件。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed through handleBack. onBackPressed is therefore
        // reached only when the controller is missing or its screen type is not 0.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 处理系统返回逻辑：优先退出全屏，再退出页面。
     */
    public final void handleBack() {
        // Screen type 0 from the controller triggers exitFullScreen. Any other value, or a missing
        // controller, falls through to onBackPressed, which cancels a running download before
        // closing.
        if (playerController != null && playerController.getScreenType() == 0) {
            player.exitFullScreen();
        } else {
            onBackPressed();
        }
    }

    // ==================== 视频播放逻辑 ====================

    /**
     * 加载视频：先取封面，再获取播放地址。
     */
    public final void loadVideo() {
        // The cover loads first so a thumbnail can show while URLs resolve; onPrepared later
        // clears it.
        loadCover();
        if (attachment.getAtt_video() != null || attachment.getAtt_dalnetia() != null || attachment.getAtt_noteVideo() != null) {
            player.getLoadingView().setVisibility(View.VISIBLE);
            // The listener is installed before the permission request, so it is in place when
            // onPlayPermission starts the resolver.
            urlResolver.setUrlListener(new VideoUrlResolver.VideoUrlListener() {
                @Override
                public void onUrlReady(String highClarityUrl, String lowClarityUrl, String clarityUrl, String defaultUrl) {
                    player.getLoadingView().setVisibility(View.GONE);
                    // Casting replaces local playback entirely, because castToScreen finishes this
                    // activity.
                    if (isCastable(highClarityUrl, lowClarityUrl, clarityUrl, defaultUrl)) {
                        castToScreen(highClarityUrl, lowClarityUrl, clarityUrl, defaultUrl);
                    } else {
                        setUpPlayer(highClarityUrl, lowClarityUrl, clarityUrl);
                    }
                }

                @Override
                public void onError() {
                    // On failure only the loading view is hidden; no retry or message follows.
                    player.getLoadingView().setVisibility(View.GONE);
                }
            });
            new PermissionRequester(this)
                    .request("android.permission.WRITE_EXTERNAL_STORAGE")
                    .subscribe(granted -> onPlayPermission(granted));
            // The danmu room is loaded right away, whether or not the permission is later granted.
            initDanmuRoom();
        }
    }

    /**
     * 初始化弹幕房间：根据附件类型获取对应的 objectId 和 resid。
     */
    public final void initDanmuRoom() {
        // Picks the id pair in the fixed order video, DalneTia, note video. A DalneTia file
        // contributes its file id, not its object id.
        String objectId2 = "";
        String resid = "";
        if (attachment.getAtt_video() != null) {
            objectId2 = attachment.getAtt_video().getObjectId2();
            resid = attachment.getAtt_video().getResid();
        } else if (attachment.getAtt_dalnetia() != null) {
            objectId2 = attachment.getAtt_dalnetia().getFileId();
            resid = attachment.getAtt_dalnetia().getResid();
        } else if (attachment.getAtt_noteVideo() != null) {
            objectId2 = attachment.getAtt_noteVideo().getObjectId2();
            resid = attachment.getAtt_noteVideo().getResid();
        }
        // Without an object id there is no room to load, so both danmu mode flags are cleared and
        // loadRoom is skipped.
        if (CommonUtils2.isBlank(objectId2)) {
            if (player != null) {
                player.setDanmuModes(false, false);
            }
            return;
        }
        if (chatRoomHelper != null) {
            chatRoomHelper.loadRoom(resid, objectId2, false);
        }
    }

    /**
     * 判断是否应该投屏。
     */
    public final boolean isCastable(String highClarityUrl, String lowClarityUrl, String clarityUrl, String defaultUrl) {
        // The low-clarity URL decides the result; if it is empty, it falls back to clarityUrl and
        // then to defaultUrl. Example: low and clarity empty and default starting with https gives
        // an http-prefixed value, so the result is whether the cast manager reports status 1. A
        // local path such as /sdcard/v.mp4 always gives false.
        if (StringUtils3.isEmpty(lowClarityUrl)) {
            if (!StringUtils3.isEmpty(clarityUrl)) {
                lowClarityUrl = clarityUrl;
            } else if (!StringUtils3.isEmpty(defaultUrl)) {
                lowClarityUrl = defaultUrl;
            } else {
                lowClarityUrl = "";
            }
        }
        // Any https URL already passes the first prefix test.
        if (lowClarityUrl.startsWith("http") || lowClarityUrl.startsWith("https")) {
            return ClassCastScreenManager.getInstance().getStatus() == 1;
        }
        return false;
    }

    /**
     * 将视频投屏到外部屏幕。
     */
    public final void castToScreen(String highClarityUrl, String lowClarityUrl, String clarityUrl, String defaultUrl) {
        // The title comes from whichever attachment kind is present, checked in the order video,
        // DalneTia, note video, with an empty title if none matches.
        String videoName;
        if (attachment.getAtt_video() != null) {
            videoName = attachment.getAtt_video().getFileTitle();
        } else if (attachment.getAtt_dalnetia() != null) {
            videoName = attachment.getAtt_dalnetia().getName();
        } else if (attachment.getAtt_noteVideo() != null) {
            videoName = attachment.getAtt_noteVideo().getFileTitle();
        } else {
            videoName = "";
        }
        // All four URLs and the title go to the cast manager, and the activity finishes, so no
        // local player is started.
        ClassCastScreenManager.getInstance().openWebCast(this, highClarityUrl, lowClarityUrl, clarityUrl, defaultUrl, videoName);
        finish();
    }

    /**
     * 配置播放器：设置视频、字幕和控件显示，然后开始播放。
     */
    public final void setUpPlayer(String highClarityUrl, String lowClarityUrl, String clarityUrl) {
        String videoName;
        if (attachment.getAtt_video() != null) {
            videoName = attachment.getAtt_video().getFileTitle();
        } else if (attachment.getAtt_dalnetia() != null) {
            videoName = attachment.getAtt_dalnetia().getName();
        } else if (attachment.getAtt_noteVideo() != null) {
            videoName = attachment.getAtt_noteVideo().getFileTitle();
        } else {
            videoName = "";
        }
        // The built item replaces videoItem, which the retry, save, share and download paths read
        // later.
        videoItem = buildVideoItem(highClarityUrl, videoName, lowClarityUrl, clarityUrl);
        player.setVideoItem(videoItem, true, videoItem.getName());
        if (!StringUtils3.isEmpty(videoItem.getSubtitleUrl())) {
            player.loadSubtitle(videoItem.getSubtitleUrl());
        }
        // The controls' dismiss delay is set to 4000. The title, back, speed and full-screen
        // controls are made visible before playback starts.
        player.setDismissControlTime(4000);
        player.getTitleTextView().setVisibility(View.VISIBLE);
        player.getBackButton().setVisibility(View.VISIBLE);
        player.getSpeedButton().setVisibility(View.VISIBLE);
        player.setFullscreenButtonVisibility(View.VISIBLE);
        player.startPlay();
    }

    /**
     * 配置弹幕管理器：设置弹幕过滤和聊天室回调。
     */
    public final void setupDanmu(DanmakuManager danmakuManager) {
        // initPlayer calls this method after assigning player, so the guard only matters for other
        // callers.
        if (player == null) {
            return;
        }
        // The helper starts closed with danmu modes (true, false). initDanmuRoom may later clear
        // both flags when no object id exists.
        chatRoomHelper = ChatRoomHelper.getInstance(getApplicationContext());
        player.setDanmuModes(true, false);
        chatRoomHelper.setDanmuOpen(false);
        chatRoomHelper.bindDanmuManager(this, danmakuManager, new RoundBackgroundDrawer.DanmakuFilter() {
            @Override
            public boolean accept(BaseDanmaku danmaku) {
                // Returns true only for danmaku whose tag at key 1 is a DanmakuTagModel whose send
                // uid equals the signed-in account's uid. Untagged danmaku and other tag types
                // return false. The account lookup runs for every danmaku checked.
                String accountUid = AccountManager.getInstance().getAccount().getUid();
                Object tag = danmaku.getTag(1);
                return tag != null && tag instanceof DanmakuTagModel && StringUtils3.isEqual(accountUid, ((DanmakuTagModel) tag).getSendUid());
            }
        });
        chatRoomHelper.setRoomCallBack(new ChatRoomHelper.RoomCallback() {
            @Override
            public void onDanmuStateChanged(boolean enabled) {
                // The player's danmu state is toggled rather than set, so the enabled value passed
                // in is not read.
                player.toggleDanmu();
            }

            @Override
            public boolean isPlaying() {
                return player.isPlaying();
            }

            @Override
            public long getPlaybackTime() {
                return player.getCurrentPositionWhenPlaying();
            }

            @Override
            public void showReport(VideoReportView reportView) {
                // The report view replaces every child of the player's upper view, which is then
                // made visible.
                if (reportView != null || player.getUpperView() != null) {
                    player.getUpperView().removeAllViews();
                    player.getUpperView().addView(reportView);
                    player.getUpperView().setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onDialogShown() {
                // Dialogs pause playback only when the player is in a playing state, and
                // onDialogDismissed resumes under the same check.
                if (player != null && player.isInPlayingState()) {
                    player.onPauseVideo();
                }
            }

            @Override
            public void onDialogDismissed() {
                if (player != null && player.isInPlayingState()) {
                    player.onResumeVideo();
                }
            }
        });
    }

    /**
     * 根据播放地址构建 VideoItem 对象。
     */
    public final VideoItem buildVideoItem(String highClarityUrl, String videoName, String lowClarityUrl, String clarityUrl) {
        // Builds a list with the HD entry first, present even when highClarityUrl is empty, and
        // adds an SD entry from clarityUrl only when that is non-empty. Example: high A and
        // clarity B give [HD A, SD B]; an empty clarity gives [HD A]. getDefaultClarityUrl then
        // returns the first entry's URL.
        VideoItem videoItem = new VideoItem();
        VideoAddress videoAddress = new VideoAddress();
        List<ClarityItem> clarityList = new ArrayList<>();
        ClarityItem defaultClarity = new ClarityItem();
        defaultClarity.setType("");
        defaultClarity.setUrl(highClarityUrl);
        defaultClarity.setClarityString(getString(com.elnoren.videoplayer.R.string.clarity_HD));
        clarityList.add(defaultClarity);
        if (!StringUtils3.isEmpty(clarityUrl)) {
            ClarityItem lowClarity = new ClarityItem();
            lowClarity.setType("");
            lowClarity.setUrl(clarityUrl);
            lowClarity.setClarityString(getString(com.elnoren.videoplayer.R.string.clarity_SD));
            clarityList.add(lowClarity);
        }
        videoAddress.setCarityList(clarityList);
        videoItem.setAddress(videoAddress);
        videoItem.setName(videoName);
        return videoItem;
    }

    // ==================== 视频缩略图与封面 ====================

    /**
     * 加载视频封面图：优先使用本地缓存文件，其次使用远程 URL。
     */
    public final void loadCover() {
        // Nothing is loaded without an attachment or without any of its three video kinds.
        if (attachment == null) {
            return;
        }
        AttVideo av = attachment.getAtt_video();
        AttDalneTiaFile acdf = attachment.getAtt_dalnetia();
        AttNoteVideo anv = attachment.getAtt_noteVideo();
        if (av == null && acdf == null && anv == null) {
            return;
        }
        // The cover area stays hidden until a bitmap arrives and showThumbnail makes it visible.
        player.getThumbImageViewLayout().setVisibility(View.GONE);
        String coverUrl = "";
        String localPath = "";
        // Only the first kind with a non-blank cover supplies the URL, even if a later kind also
        // has one, and its cached image path is derived from that same URL.
        if (av != null && !StringUtils3.isBlank(av.getCoverUrl())) {
            coverUrl = av.getCoverUrl();
            localPath = CacheFileUtil.getImagePath(av.getCoverUrl());
        } else if (acdf != null && !StringUtils3.isBlank(acdf.getThumbnail())) {
            coverUrl = acdf.getThumbnail();
            localPath = CacheFileUtil.getImagePath(acdf.getThumbnail());
        } else if (anv != null && !StringUtils3.isBlank(anv.getCoverUrl())) {
            coverUrl = anv.getCoverUrl();
            localPath = CacheFileUtil.getImagePath(anv.getCoverUrl());
        }
        // An empty cache path ends the method here. The remote branch below therefore runs only
        // when a cache path exists but no file is at it.
        if (StringUtils3.isEmpty(localPath)) {
            return;
        }
        File file = new File(localPath);
        if (!StringUtils3.isEmpty(localPath) && file.isFile()) {
            // Both branches use the same options: resource disk caching, placeholder and error
            // drawables, and center crop. They differ only in loading the cached file or the
            // remote URL.
            RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.dynamic_place_holder)
                    .error(R.drawable.ic_default_chat_image).centerCrop();
            Glide.with(this).applyDefaultRequestOptions(options).asBitmap().load(file).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                    // The target can fire after the activity is destroyed, so a destroyed activity
                    // or a recycled bitmap is ignored.
                    if (ImageLoader2.isActivityDestroyed(AttachmentVideoActivity.this)) {
                        return;
                    }
                    if (resource != null && !resource.isRecycled()) {
                        showThumbnail(resource);
                    }
                }
            });
        } else if (!StringUtils3.isEmpty(coverUrl)) {
            RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.dynamic_place_holder)
                    .error(R.drawable.ic_default_chat_image).centerCrop();
            Glide.with(this).applyDefaultRequestOptions(options).asBitmap().load(coverUrl).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                    if (ImageLoader2.isActivityDestroyed(AttachmentVideoActivity.this)) {
                        return;
                    }
                    if (resource != null && !resource.isRecycled()) {
                        showThumbnail(resource);
                    }
                }
            });
        }
    }

    /**
     * 将缩略图显示到播放器封面区域，按屏幕尺寸等比缩放。
     */
    public final void showThumbnail(Bitmap coverBitmap) {
        if (coverBitmap == null) {
            return;
        }
        int originalWidth = coverBitmap.getWidth();
        int originalHeight = coverBitmap.getHeight();
        float destWidth;
        float scale;
        // Landscape bitmaps scale to the screen width; all others, including square ones, scale to
        // the screen height, keeping aspect ratio. Example: 1920×1080 on a 1080-wide screen gives
        // scale 0.5625 and about 1080×608. A 720×1280 bitmap on a 2340-high screen gives 1.828125
        // and about 1316×2340.
        if (originalWidth > originalHeight) {
            destWidth = ScreenUtil.getScreenSize(this).getWidth();
            scale = destWidth / originalWidth;
        } else {
            scale = (float) ScreenUtil.getScreenSize(this).getHeight() / originalHeight;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // A new filtered bitmap is created with the scale matrix; the original bitmap is not
        // recycled here.
        Bitmap scaledBitmap = Bitmap.createBitmap(coverBitmap, 0, 0, coverBitmap.getWidth(), coverBitmap.getHeight(), matrix, true);
        // The image is centered inside a wrapper layout sized to the scaled bitmap, and that
        // wrapper becomes the player's thumb view.
        RelativeLayout container = new RelativeLayout(getApplicationContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(scaledBitmap.getWidth(), scaledBitmap.getHeight());
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(scaledBitmap);
        imageView.setLayoutParams(params);
        container.addView(imageView);
        player.setThumbImageView(container);
        player.getThumbImageViewLayout().setVisibility(View.VISIBLE);
    }

    // ==================== 保存操作 ====================

    /**
     * 保存截图到相册。
     */
    public final void saveScreenshot(Bitmap bitmap) {
        // The toast follows the save call directly, without reading any result from it.
        MediaStoreUtils.saveBitmap(this, bitmap);
        CxToast.makeText(this, getString(R.string.preview_image_save)).show();
    }

    /**
     * 点击"保存到云盘"：有附件时直接保存附件，否则申请权限后保存当前视频。
     */
    public final void saveToCloud() {
        // With an attachment, only the video kind is saved, through the folder picker and
        // saveAttachmentFile; DalneTia and note-video attachments get no action. Without an
        // attachment, a granted storage permission leads to onCloudSavePermission, which uploads
        // the current video file.
        if (attachment != null) {
            if (attachment.getAtt_video() != null) {
                DalneTiaFolderPicker.pickFolder(this, new DalneTiaFolderPicker.FolderPickListener() {
                    @Override
                    public void onFolderPicked(DalneTiaFile1 chooseFolder, DalneTiaFile1 rootFolder) {
                        DalneTiaSaver.getInstance(AttachmentVideoActivity.this).saveAttachmentFile(AttachmentVideoActivity.this, attachment, chooseFolder, rootFolder, new DalneTiaSaver.SaveCallback() {
                            @Override
                            public void onResult(int resultCode, String msg) {
                                // The saver's message is toasted whatever the resultCode is.
                                CxToast.makeText(AttachmentVideoActivity.this, msg).show();
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        } else {
            new PermissionRequester(this).request("android.permission.WRITE_EXTERNAL_STORAGE").subscribe(granted -> onCloudSavePermission(granted));
        }
    }

    /**
     * 点击"保存到相册"：申请权限后执行。
     */
    public final void requestGallerySave() {
        // Gallery saves always take the permission and URL-based flow, even when an attachment is
        // present.
        new PermissionRequester(this).request("android.permission.WRITE_EXTERNAL_STORAGE").subscribe(granted -> onGallerySavePermission(granted));
    }

    /**
     * 保存视频到相册。
     */
    public final void saveToGallery(String localPath) {
        // An empty path does nothing.
        if (CommonUtils2.isEmpty(localPath)) {
            return;
        }
        if (localPath.startsWith("file://")) {
            localPath = localPath.replace("file://", "");
        }
        File file = new File(localPath);
        // A missing file ends the method silently.
        if (file.exists()) {
            // The background work captures only the application context and the file, not the
            // activity. The callback is tied to this activity's lifecycle through
            // enqueueWithLifecycle.
            final Context appContext = getApplicationContext();
            JobFactory.createBatchJob().submit(new BackgroundWork<Uri>() {
                @Override
                public Uri doInBackground() {
                    return MediaStoreUtils.saveVideoFile(appContext, file, null);
                }
            }).enqueueWithLifecycle(this, new TaskCallback<Uri>() {
                @Override
                public void onComplete(Uri uri) {
                    // A null Uri from saveVideoFile gives no toast at all, while a thrown error
                    // reaches onError.
                    if (uri != null) {
                        CxToast.makeText(AttachmentVideoActivity.this, "").show();
                    }
                }

                @Override
                public void onError(Throwable t) {
                    CxToast.makeText(AttachmentVideoActivity.this, "").show();
                }
            });
        }
    }

    /**
     * 保存到云盘：解析 URI 后上传。
     */
    public final void saveToDalneTia(String localPath) {
        // A file that does not exist leads to no picker and no message. Otherwise the folder
        // picker opens, and the file is passed as a file Uri to be saved into the chosen folder.
        final File file = new File(localPath);
        if (file.exists()) {
            DalneTiaFolderPicker.pickFolder(this, new DalneTiaFolderPicker.FolderPickListener() {
                @Override
                public void onFolderPicked(DalneTiaFile1 chooseFolder, DalneTiaFile1 rootFolder) {
                    DalneTiaSaver.getInstance(AttachmentVideoActivity.this).resolveUriAndSave(AttachmentVideoActivity.this, Uri.fromFile(file), chooseFolder, rootFolder, new DalneTiaSaver.SaveCallback() {
                        @Override
                        public void onResult(int resultCode, String msg) {
                            CxToast.makeText(AttachmentVideoActivity.this, msg).show();
                        }
                    });
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    // ==================== 下载与保存流程 ====================

    /**
     * 本地已有缓存时直接保存，否则先下载，再根据任务类型保存到云盘或相册。
     */
    public final void playOrDownload(String videoUrl, final int taskId) {
        // The cache path is derived from the video URL, so a file downloaded by one save is found
        // again by the next save of the same URL. localFile is set here and downloadVideo writes
        // to it, so this method must run before any download.
        String filePath = CacheFileUtil.getVideoCachePath(videoUrl);
        localFile = new File(filePath);
        if (localFile.exists()) {
            if (taskId == TASK_ID_IMAGE) {
                saveToGallery(localFile.getAbsolutePath());
            } else {
                saveToDalneTia(localFile.getAbsolutePath());
            }
        } else {
            downloadVideo(videoUrl, taskId);
        }
    }

    /**
     * 使用 OkDownload 下载视频到本地。
     */
    public final void downloadVideo(String videoUrl, final int taskId) {
        // Captured so the listener's save calls reach this activity instance.
        final AttachmentVideoActivity activity = this;
        // The request sends the app's user agent and default accept-language, each wrapped in a
        // one-element list, as the header map type requires.
        Map<String, List<String>> headers = new HashMap<>();
        List<String> userAgent = new ArrayList<>();
        userAgent.add(HttpUtil2.USER_AGENT);
        List<String> acceptLanguage = new ArrayList<>();
        acceptLanguage.add(NetworkManager.getDefaultAcceptLanguage());
        headers.put("User-Agent", userAgent);
        headers.put("Accept-Language", acceptLanguage);
        // Downloads to localFile using the videoItem file name, a single connection and progress
        // callbacks at most every 30 ms. setPassIfAlreadyCompleted(false) means a previously
        // completed task is fetched again rather than skipped. videoItem must already be built
        // here.
        downloadTask = new DownloadTask.Builder(videoUrl, localFile)
                .setFilename(videoItem.getFileName())
                .setMinIntervalMillisCallbackProcess(30)
                .setPassIfAlreadyCompleted(false)
                .setHeaderMapFields(headers)
                .setConnectionCount(1)
                .build();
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
                // Only a completed download whose file exists triggers the save chosen by taskId,
                // reading the localFile field at callback time. ERROR gives a toast, and every
                // other cause, such as the cancel from onBackPressed, ends silently.
                if (cause == EndCause.COMPLETED) {
                    if (localFile != null && localFile.exists()) {
                        if (taskId == TASK_ID_IMAGE) {
                            activity.saveToGallery(localFile.getAbsolutePath());
                        } else {
                            activity.saveToDalneTia(localFile.getAbsolutePath());
                        }
                    }
                } else if (cause == EndCause.ERROR) {
                    CxToast.makeText(AttachmentVideoActivity.this, "").show();
                }
            }
        });
    }

    // ==================== 分享功能 ====================

    /**
     * 转发/分享当前视频。区分视频附件和云盘附件分别构造转发数据。
     */
    public final void shareAttachment() {
        // Without a built item, address and clarity list there is nothing to share, so a toast is
        // shown and the method returns.
        if (videoItem == null || videoItem.getAddress() == null || videoItem.getAddress().getCarityList() == null) {
            CxToast.makeText(this, "").show();
            return;
        }
        if (videoItem != null) {
            String defaultUrl = getDefaultClarityUrl();
            // The URL is only checked for being non-empty; the video branch then places it in
            // ForwardVideoInfo as the local path.
            if (StringUtils3.isEmpty(defaultUrl)) {
                defaultUrl = getFallbackClarityUrl();
            }
            if (!StringUtils3.isEmpty(defaultUrl)) {
                ArrayList<Attachment> list = new ArrayList<>();
                Attachment current = attachment;
                if (current != null) {
                    if (current.getAtt_noteVideo() != null) {
                        // A note video with a non-blank JSON payload is replaced by the attachment
                        // decoded from that payload. Otherwise current stays the note attachment,
                        // and if it lacks a video or DalneTia part, nothing below is forwarded.
                        String mJsonStr = attachment.getAtt_noteVideo().getSubObjectJsonString();
                        if (!StringUtils3.isBlank(mJsonStr)) {
                            // 笔记视频内嵌的附件以 JSON 字符串保存
                            current = (Attachment) GsonHolder.gson().fromJson(mJsonStr, new com.google.gson.reflect.TypeToken<Attachment>() {
                            }.getType());
                        }
                    }
                    // Decoding can yield null, which ends the share without a message.
                    if (current == null) {
                        return;
                    }
                    String objectId = "";
                    String objectName = "";
                    // Video attachments forward with code 3 and a ForwardVideoInfo carrying the
                    // URL and cover. DalneTia files forward with code 1, source type 18 and no
                    // video info.
                    if (current.getAtt_video() != null) {
                        objectId = current.getAtt_video().getObjectId2();
                        objectName = current.getAtt_video().getFileTitle();
                        list.add(current);
                        List<ForwardVideoInfo> videos = new ArrayList<>();
                        ForwardVideoInfo info = new ForwardVideoInfo();
                        info.setLocalPath(defaultUrl);
                        info.setImgUrl(current.getAtt_video().getCoverUrl());
                        info.setThumbnailUrl(current.getAtt_video().getCoverUrl());
                        videos.add(info);
                        SourceData sourceData = new SourceData();
                        sourceData.setVideoInfoList(videos);
                        ForwardAttachmentFactory.startForwardWithCode(this, 3, sourceData, list, 0);
                    } else if (current.getAtt_dalnetia() != null) {
                        objectId = current.getAtt_dalnetia().getObjectId();
                        objectName = current.getAtt_dalnetia().getName();
                        SourceData sourceData = new SourceData();
                        sourceData.setSourceType(18);
                        list.add(current);
                        ForwardAttachmentFactory.startForwardWithCode(this, 1, sourceData, list, 0);
                    }
                    // The id and name chosen above are reported with the account's puid and fid,
                    // but only when the id is not blank. An attachment matching neither branch
                    // therefore sends nothing.
                    List<IllegalParams> list_ip = new ArrayList<>();
                    IllegalParams ip = new IllegalParams();
                    ip.setFileName(objectName);
                    ip.setObjectId(objectId);
                    list_ip.add(ip);
                    if (CommonUtils2.isNotBlank(objectId)) {
                        IllegalParamsUploader.getInstance().reportIllegalParams(AccountManager.getInstance().getAccount().getPuid(), AccountManager.getInstance().getAccount().getFid(), list_ip);
                    }
                }
            }
        }
    }

    // ==================== 更多操作面板 ====================

    /**
     * 构建底部弹窗的保存选项列表（云盘、相册）。
     */
    public final List<String> buildSaveOptions() {
        // The option texts also serve as keys, because showMoreOptions compares the clicked text
        // with the same string resources.
        List<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.save_cloud));
        list.add(getResources().getString(R.string.save_image_to_gallery));
        return list;
    }

    /**
     * 显示更多操作底部弹窗。
     */
    public final void showMoreOptions() {
        BottomOptionsWindow window = new BottomOptionsWindow();
        window.show(this, buildSaveOptions());
        window.showAtBottom(player);
        window.setOptionsClickListener(new BottomOptionsWindow.BottomOptionsClickListener() {
            @Override
            public void onTitleClick(String option) {
                // Dispatches by comparing the clicked title with resource strings. The forward
                // branch runs only for a title equal to the grouplist_forward string.
                if (StringUtils3.isEqual(option, getResources().getString(R.string.save_cloud))) {
                    saveToCloud();
                } else if (StringUtils3.isEqual(option, getResources().getString(R.string.save_image_to_gallery))) {
                    requestGallerySave();
                } else if (StringUtils3.isEqual(option, getResources().getString(R.string.grouplist_forward))) {
                    shareAttachment();
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    // ==================== 笔记相关 ====================

    public final void openNoteEditor(String objectId) {
        // Only objectId comes from the caller; every other argument to launchNoteWithTag is fixed.
        NoteLauncher.launchNoteWithTag(this, null, 11, objectId, null, false, true, true, true, true, null, false, -1, "", null, null, "");
    }

    // ==================== 清晰度工具 ====================

    /**
     * 获取默认清晰度的视频播放地址。
     */
    public final String getDefaultClarityUrl() {
        // Returns the URL of the first clarity entry whose type matches the type buildVideoItem
        // gives every entry, so for items built here it is the HD URL. With no address it returns
        // an empty string. videoItem must be non-null, which callers check first.
        String url = "";
        VideoAddress videoAddress = videoItem.getAddress();
        if (videoAddress == null) {
            return url;
        }
        for (ClarityItem item : videoAddress.getCarityList()) {
            if (StringUtils3.isEqual("", item.getType())) {
                url = item.getUrl();
                break;
            }
        }
        return url;
    }

    /**
     * 获取备用清晰度的视频播放地址。
     */
    public final String getFallbackClarityUrl() {
        // Scans the clarity list with the same type match as getDefaultClarityUrl and returns the
        // first matching entry's URL, or an empty string when there is no address.
        String url = "";
        VideoAddress videoAddress = videoItem.getAddress();
        if (videoAddress == null) {
            return url;
        }
        for (ClarityItem item : videoAddress.getCarityList()) {
            if (StringUtils3.isEqual("", item.getType())) {
                url = item.getUrl();
                break;
            }
        }
        return url;
    }

    /**
     * 设置导航栏为黑色。
     */
    public static void setNavigationBarBlack(Activity activity) {
        // The colour is applied only on API 23 and above; older devices keep their default
        // navigation bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().setNavigationBarColor(Color.BLACK);
        }
    }
}
