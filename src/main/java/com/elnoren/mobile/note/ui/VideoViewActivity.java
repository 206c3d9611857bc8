/*
 * Plays one video full screen with an IjkMediaPlayer drawing onto a TextureRenderView, with a
 * control bar, a seek bar and a long-press options window for forwarding, saving to a cloud folder
 * or saving to the gallery. onCreate picks a path from the intent or the attachment, or asks
 * NoteVideoPlayer to resolve one, and then calls prepareVideoSource. That method either hands the
 * video to screen casting or calls attachRenderView, which registers renderCallback; the surface
 * callback then calls openVideo, which prepares the player asynchronously. mediaPlayer,
 * playerState, targetState and the volatile playing flag are shared between the player listeners,
 * the click handlers and a background progress thread. Saving a video that is not a local file
 * first downloads it, and the download listener calls the gallery save again once the file exists.
 */
package com.elnoren.mobile.note.ui;

import android.Manifest;
import androidx.loader.app.LoaderManager;
import android.content.Context;
import androidx.loader.content.Loader;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.download.DownloadListener;
import com.elnoren.download.DownloadManager;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.dalnetia.DalneTiaFolderPicker;
import com.elnoren.mobile.dalnetia.DalneTiaSaver;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.ForwardVideoInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.note.manager.NoteVideoPlayer;
import com.elnoren.mobile.widget.SectorProgressView;
import com.elnoren.mobile.widget.media.TextureRenderView;
import com.elnoren.mobile.widget.media.render.RenderCallback;
import com.elnoren.mobile.widget.media.render.RenderHolder;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.loader.Result;
import com.gartetor.util.HttpUtil2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import permission.PermissionRequester;
import permission.PermissionResult;

import app.media.MediaStoreUtils;
import app.net2.NetworkManager;
import app.sso.HttpHelper;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import resource.cache.CacheFileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 本地播放视频，支持分享，在线播放
 */
@Deprecated
@NBSInstrumented
public class VideoViewActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Task key for DownloadManager; every download listener callback compares its key against it,
     * and onBackPressed cancels the running task by this key.
     */
    public static final String VIDEO_FILE_KEY = "videofile";

    // All the stuff we need for playing and showing a video
    public IjkMediaPlayer mediaPlayer;
    public TextureRenderView renderView;
    public FrameLayout videoContainer;
    /**
     * Set in onSurfaceCreated and cleared in onSurfaceDestroyed; openVideo returns early while it
     * is null, so no player is built before a surface exists.
     */
    public RenderHolder renderHolder;
    /**
     * Video size reported by the player, kept so attachRenderView can apply it again to the render
     * view and so onPrepared and onSurfaceChanged can compare it with the surface size.
     */
    public int videoWidth;
    public int videoHeight;
    /**
     * Last surface size from onSurfaceChanged, compared with the video size in onPrepared to
     * decide whether a start can happen at once.
     */
    public int surfaceWidth;
    public int surfaceHeight;
    /**
     * Sample aspect ratio numerator and denominator; attachRenderView applies them only when both
     * are positive.
     */
    public int videoSarNum;
    public int videoSarDen;
    /**
     * Rotation in degrees from the player's rotation-changed info event, applied again in
     * attachRenderView.
     */
    public int videoRotation;

    /**
     * Transparent view covering the video: a click toggles the control bar and a long press opens
     * the options window.
     */
    public View clickView;
    public View loadingView;
    public SeekBar progressSeekBar;
    public ImageButton playPauseButton;
    public TextView currentTimeView;
    public TextView totalTimeView;

    /**
     * Path or URL handed to the player, the download and the gallery and cloud saves. The intent
     * extra may be null, which TextUtils.isEmpty treats like "". After a finished download it
     * points at the local cached file.
     */
    public String videoPath = "";
    public String sourceUrl;
    public String sourcePath;
    public Attachment attachment;
    /**
     * Built once on the first long press by createOptionsWindow and reused after that.
     */
    public PopupWindow optionsWindow;

    /**
     * Loader id that VideoLoadingListener and VideoLoaderCallbacks check before acting.
     */
    public static final int LOADER_ID = 152;

    public View controlView;
    /**
     * Shown by loadCoverImage while the video has not started and hidden by the progress thread
     * once the position passes zero.
     */
    public ImageView coverImage;

    public int playbackPosition = 0;
    /**
     * Volatile because the progress thread reads it in its loop while the main thread clears it on
     * pause, completion or release; a false value ends the loop within one 500 ms sleep.
     */
    public volatile boolean playing;
    /**
     * The progress thread that is current; an older thread sees that it has been replaced and
     * leaves its loop.
     */
    private volatile Thread progressUpdaterThread;
    /**
     * Tells a play tap after a user pause, which resumes in place, apart from a first tap or a tap
     * after completion, which seeks to 0 and sets up the seek bar.
     */
    public boolean pausedByUser = false;

    // Whether the forward option is offered in the options window
    public boolean transferEnabled;

    // 断点播放的位置
    public int seekPosition;

    // 视频类型
    public int videoType;

    /**
     * Intent extra key; when it is false the long-press listener does not open the options window.
     */
    public static final String SHOW_BOTTOM_PANEL_EXTRA = "show_bottom_panel";
    public static final int VIDEO_TYPE_LOCAL = 0;
    public static final int VIDEO_TYPE_NETWORK = 1;

    /**
     * Upload status panel; it is hidden in onCreate and its close button hides it again.
     */
    public View uploadView;
    public ProgressBar uploadProgressBar;
    public TextView uploadCloseButton;
    public TextView uploadProgressText;
    public View uploadingLayout;
    public View uploadSuccessLayout;
    public View uploadFailLayout;
    public TextView reloadButton;

    /**
     * Overlay with a sector progress view, shown while VideoDownloadListener reports progress.
     */
    public View downloadView;
    public SectorProgressView downloadProgressView;

    // 下载工具
    public DownloadManager downloader;

    /**
     * Resolves a note's video attachment into a playable file path and reports through the
     * listener installed by loadVideoFromNote.
     */
    public NoteVideoPlayer noteManager;
    /**
     * Number of conversion-pending callbacks seen. Each retry waits 2000 ms, so about 20 retries,
     * roughly 40 seconds, are made before the failure toast.
     */
    public int prepareRetryCount = 0;

    public boolean showBottomPanel;

    // All possible internal states
    public static final int STATE_ERROR = -1;
    /**
     * isPlayerPrepared accepts PREPARED, PLAYING, PAUSED and COMPLETED, so start and seek work in
     * those four states and are skipped in ERROR, IDLE and PREPARING.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_COMPLETED = 5;

    // playerState is the player's current state.
    // targetState is the state that a method caller intends to reach.
    public int playerState = STATE_IDLE;
    /**
     * targetState becomes PLAYING only through startPlayback; completion and errors set both
     * fields, and resetPlayer(true) returns it to IDLE.
     */
    public int targetState = STATE_IDLE;

    /**
     * Wall-clock milliseconds recorded at prepareAsync, onPrepared, seek start and seek
     * completion; preparedTime minus prepareStartTime gives the prepare time in milliseconds.
     */
    public long prepareStartTime = 0;
    public long preparedTime = 0;
    public long seekStartTime = 0;
    public long seekCompleteTime = 0;

    /**
     * Built at field initialisation on the thread creating the activity, so its messages and the
     * runnables the progress thread posts to it run on that thread's looper.
     */
    public ControlHandler controlHandler = new ControlHandler();

    /**
     * Message codes handled by ControlHandler; SHOW also schedules the 3 second auto-hide.
     */
    public static final int MSG_HIDE_CONTROLS = 1;
    public static final int MSG_SHOW_CONTROLS = 2;

    public int screenWidth;
    public int screenHeight;
    public Display display;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle icicle) {
        // Starts the tracing session that activityCreateEndIns closes at the end of this method.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(icicle);
        // Intent extras are read before any view is set up; videoPath may be null here.
        videoPath = getIntent().getStringExtra("attVideo_path");
        attachment = getIntent().getParcelableExtra("videoAttachment");
        videoType = getIntent().getIntExtra("video_type", VIDEO_TYPE_LOCAL);
        transferEnabled = getIntent().getBooleanExtra("transfer", true);
        showBottomPanel = getIntent().getBooleanExtra(SHOW_BOTTOM_PANEL_EXTRA, true);
        // videoType ends as VIDEO_TYPE_NETWORK whatever the "video_type" extra held.
        videoType = VIDEO_TYPE_NETWORK;
        noteManager = new NoteVideoPlayer(this);

        // Keeps the screen on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.view_attachment_video_play);
        renderView = (TextureRenderView) findViewById(R.id.sv);
        videoContainer = (FrameLayout) findViewById(R.id.video_container);
        clickView = findViewById(R.id.clickView);
        // Clicks go through onClick, whose clickView branch toggles the controls.
        clickView.setOnClickListener(this::onClick);

        controlView = findViewById(R.id.view_video_ctrl);
        coverImage = (ImageView) findViewById(R.id.iv_cover);
        loadingView = findViewById(R.id.pbLoading);

        playPauseButton = (ImageButton) findViewById(R.id.video_ib_play_pause);
        currentTimeView = (TextView) findViewById(R.id.video_tv_current_time);
        totalTimeView = (TextView) findViewById(R.id.video_tv_total_time);
        progressSeekBar = (SeekBar) findViewById(R.id.video_sb_process_play);
        findViewById(R.id.ivBack).setOnClickListener(this);
        progressSeekBar.setOnSeekBarChangeListener(this);
        playPauseButton.setOnClickListener(this);
        // Stays disabled until refreshProgress enables it once the player is prepared.
        playPauseButton.setEnabled(false);

        uploadView = findViewById(R.id.upload_view);
        uploadView.setVisibility(View.GONE);
        uploadProgressBar = (ProgressBar) uploadView.findViewById(R.id.progress_bar);
        uploadCloseButton = (TextView) uploadView.findViewById(R.id.btn_close);
        uploadCloseButton.setOnClickListener(this);
        uploadProgressText = (TextView) uploadView.findViewById(R.id.tv_progress);
        uploadingLayout = uploadView.findViewById(R.id.rl_upload);
        uploadSuccessLayout = uploadView.findViewById(R.id.rl_upload_success);
        uploadFailLayout = uploadView.findViewById(R.id.rl_upload_fail);
        reloadButton = (TextView) uploadView.findViewById(R.id.tv_fail_reload);
        // The fail row's label is set in code rather than from the layout.
        reloadButton.setText("上传失败");

        downloadView = findViewById(R.id.downloadView);
        // Hidden until VideoDownloadListener.onStart shows it.
        downloadView.setVisibility(View.GONE);
        downloadProgressView = (SectorProgressView) findViewById(R.id.sector_progress);

        // An explicit path wins; otherwise the attachment's own file path is used; otherwise
        // NoteVideoPlayer resolves the video; with no attachment or no video in it a toast is
        // shown and nothing plays. For example a note video with an empty file path goes through
        // loadVideoFromNote.
        if (TextUtils.isEmpty(videoPath)) {
            // 封面载入
            if (attachment != null) {
                AttVideo oldVideo = attachment.getAtt_video();
                if (oldVideo != null) {
                    if (!TextUtils.isEmpty(oldVideo.getFile_path())) {
                        videoPath = oldVideo.getFile_path();
                        prepareVideoSource();
                    } else {
                        // The listener is installed before observeAttachmentPlayback so the
                        // resolved path reaches interceptPlay, and the cached cover fills the
                        // screen while the lookup runs.
                        loadVideoFromNote(oldVideo);
                        loadCoverImage();
                        noteManager.observeAttachmentPlayback(oldVideo);
                    }
                } else {
                    CxToast.makeText(this, "播放路径为空").setDuration(1).show();
                }
            } else {
                CxToast.makeText(this, "播放路径为空").setDuration(1).show();
            }
        } else {
            prepareVideoSource();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Called from onCreate, from interceptPlay after a path is resolved and from restartPlayback.
     * When the screen-cast manager reports status 1, an http path goes to the web cast and the
     * activity finishes. A non-http path whose attachment has a non-empty object id goes to
     * resolveOnlineVideo.
     */
    public void prepareVideoSource() {
        ClassCastScreenManager screenManager = ClassCastScreenManager.getInstance();
        if (screenManager.getStatus() == 1) {
            // 播放课堂投屏
            if (videoPath.startsWith("http") || videoPath.startsWith("https")) {
                // 使用网页接口投屏
                screenManager.openWebCast(this, videoPath, "", "", "", "");
                finish();
            } else if (attachment != null && attachment.getAtt_video() != null) {
                AttVideo oldVideo = attachment.getAtt_video();
                if (!TextUtils.isEmpty(oldVideo.getObjectId2())) {
                    resolveOnlineVideo(oldVideo);
                }
            }
        }
        // Only registers the render callback; the player itself is created later, once the surface
        // is created.
        attachRenderView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            resetPlayer(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // If media is currently playing, pause it for now.
            if (mediaPlayer != null) {
                playerState = STATE_PAUSED;
                playing = false;
                mediaPlayer.pause();
                playPauseButton.setImageResource(com.gartetor.R.drawable.video_view_play);
            }
        }
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        if (playerState == STATE_PAUSED && mediaPlayer != null) {
            // Resume the playback that was paused in onPause.
            playing = true;
            // A fresh progress thread replaces any earlier one, and startPlayback starts the
            // player because PAUSED counts as prepared.
            startProgressUpdater();
            startPlayback();
            playPauseButton.setImageResource(com.gartetor.R.drawable.video_view_pause);
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // Lifecycle tracing hooks bracket the super calls in onStart, onStop and onRestart; they
        // hold no playback logic.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The gesture tracing hook sees every touch before normal dispatch, and the super result
        // is returned unchanged.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Resets the UI to the start: the seek bar is zeroed and disabled until the next play tap, and
     * the controls are shown, which also schedules their auto-hide. pausedByUser is false after a
     * normal run, so the next tap seeks to 0 and starts a new progress thread.
     */
    public void onPlaybackCompleted() {
        playbackPosition = 0;
        progressSeekBar.setProgress(0);
        progressSeekBar.setEnabled(false);
        playPauseButton.setImageResource(com.gartetor.R.drawable.video_view_play);
        playPauseButton.setEnabled(true);
        currentTimeView.setText("00:00");
        setLoadingViewVisible(false);
        controlHandler.sendEmptyMessage(MSG_SHOW_CONTROLS);
    }

    public final void setLoadingViewVisible(boolean show) {
        if (show) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Needs both a path and a surface, so it is a no-op until onSurfaceCreated calls it with
     * renderHolder set. resetPlayer(false) releases an earlier player while keeping targetState,
     * so a play request made earlier still applies once the new player is prepared.
     */
    public void openVideo() {
        if (TextUtils.isEmpty(videoPath) || renderHolder == null) {
            // not ready for playback just yet, will try again later
            return;
        }
        // Release any previous player before creating a new one
        resetPlayer(false);
        AudioManager audioManager = (AudioManager) getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested with no change listener and is abandoned in resetPlayer or on the
        // back button.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        try {
            mediaPlayer = new IjkMediaPlayer();
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
            // Buffering progress starts again at 0 for each new player instance.
            bufferPercent = 0;
            String scheme = videoPath;
            // The user agent and accept-language headers go with the data source, so the player's
            // HTTP requests carry them when the path is a URL.
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent", HttpUtil2.USER_AGENT);
            headers.put("Accept-Language", NetworkManager.getDefaultAcceptLanguage());
            mediaPlayer.setDataSource(scheme, headers);

            // The player is bound to the current surface before preparing, so the first frames
            // have somewhere to draw.
            bindPlayerToHolder(mediaPlayer, renderHolder);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            prepareStartTime = System.currentTimeMillis();
            // prepareAsync returns at once and preparedListener runs later; until then playerState
            // is PREPARING and isPlayerPrepared is false.
            mediaPlayer.prepareAsync();
            playerState = STATE_PREPARING;
        } catch (IOException ex) {
            playerState = STATE_ERROR;
            targetState = STATE_ERROR;
            // mediaPlayer may be a half-configured instance here. The listener records
            // STATE_ERROR and shows a message to the user.
            errorListener.onError(mediaPlayer, IjkMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (IllegalArgumentException ex) {
            // An invalid argument from the player setup is handled the same way as an I/O failure.
            playerState = STATE_ERROR;
            targetState = STATE_ERROR;
            errorListener.onError(mediaPlayer, IjkMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * A null player does nothing, and a null holder detaches the player from any surface instead
     * of binding it.
     */
    public final void bindPlayerToHolder(IMediaPlayer mp, RenderHolder holder) {
        if (mp == null) {
            return;
        }
        if (holder == null) {
            mp.setDisplay(null);
            return;
        }
        holder.bindToMediaPlayer(mp);
    }

    /**
     * Sizes are read back from the player rather than taken from the callback arguments; a zero
     * width or height leaves the render view unchanged.
     */
    public IMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            videoSarNum = mp.getVideoSarNum();
            videoSarDen = mp.getVideoSarDen();
            if (videoWidth != 0 && videoHeight != 0) {
                if (renderView != null) {
                    renderView.setVideoSize(videoWidth, videoHeight);
                    renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
                }
                renderView.requestLayout();
            }
        }
    };

    /**
     * Moves the state to PREPARED and sets up the UI. Playback starts here only when targetState
     * is PLAYING; otherwise the play icon is shown and the user's tap starts it.
     */
    public IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            preparedTime = System.currentTimeMillis();
            playerState = STATE_PREPARED;
            // Sets the seek bar's maximum to the duration, enables the controls and shows "00:00"
            // next to the total time.
            refreshProgress(0);
            // Start a new thread that will set the SeekBar's progress
            // appropriately as the video plays
            startProgressUpdater();
            // The control bar is hidden 3 seconds after preparation unless toggleControls clears
            // the pending hide first.
            scheduleAutoHideControls();
            playPauseButton.setImageResource(com.gartetor.R.drawable.video_view_play);
            setLoadingViewVisible(false);
            // 获取视频的宽和高
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            // 设置断点播放
            int pos = seekPosition;
            if (pos != 0) {
                seekToPosition(pos);
            }
            if (videoWidth != 0 && videoHeight != 0) {
                if (renderView != null) {
                    renderView.setVideoSize(videoWidth, videoHeight);
                    renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
                    if (!renderView.isLayoutReady() || (surfaceWidth == videoWidth && surfaceHeight == videoHeight)) {
                        // We didn't actually change the size (it was already at the size
                        // we need), so we won't get a "surface changed" callback, so
                        // start the video here instead of in the callback.
                        if (targetState == STATE_PLAYING) {
                            startPlayback();
                        }  else if (!isVideoPlaying() && (pos == 0)) {
                            getCurrentPosition3();
                        }
                    }
                }
            } else {
                // We don't know the video size yet, but should start anyway.
                // The video size might be reported to us later.
                if (targetState == STATE_PLAYING) {
                    startPlayback();
                }
            }
        }
    };

    /**
     * Gives 0 unless the player is in a prepared state, and casts the long position to int
     * milliseconds.
     */
    public int getCurrentPosition3() {
        if (isPlayerPrepared()) {
            return (int) mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * playing is cleared so the progress thread exits; COMPLETED still counts as prepared, so a
     * later start call is accepted.
     */
    public IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            playerState = STATE_COMPLETED;
            targetState = STATE_COMPLETED;
            playing = false;
            onPlaybackCompleted();
        }
    };

    /**
     * Only rotation changes are acted on, with the degrees carried in extra; every info event
     * returns true.
     */
    public IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            if (what == IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED) {
                videoRotation = extra;
                if (renderView != null) {
                    renderView.setVideoRotation(extra);
                }
            }
            return true;
        }
    };

    public IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
            // The error is recorded, the loading indicator hidden and a message shown. The player
            // is not reset, and isPlayerPrepared now returns false, so start and seek become no-ops.
            playerState = STATE_ERROR;
            targetState = STATE_ERROR;
            setLoadingViewVisible(false);
            CxToast.makeText(VideoViewActivity.this, R.string.video_load_fail).show();
            return true;
        }
    };

    public int bufferPercent;
    /**
     * Stores the latest buffered percentage reported by the player, 0 to 100.
     */
    public IMediaPlayer.OnBufferingUpdateListener bufferingListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            bufferPercent = percent;
        }
    };

    /**
     * Records when the last seek finished; with seekStartTime it gives the seek time in
     * milliseconds.
     */
    public IMediaPlayer.OnSeekCompleteListener seekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            seekCompleteTime = System.currentTimeMillis();
        }
    };

    /**
     * Seeks at once when prepared and clears the pending value; otherwise it stores msec so
     * preparation applies it. For example seekToPosition(30000) during PREPARING stores 30000, and
     * onPrepared later issues seekTo(30000).
     */
    public void seekToPosition(int msec) {
        if (isPlayerPrepared()) {
            seekStartTime = System.currentTimeMillis();
            mediaPlayer.seekTo(msec);
            seekPosition = 0;
        } else {
            // MediaPlayer is not prepared
            // We set the target state and resume when it becomes prepared
            seekPosition = msec;
        }
    }

    // Whether the player is in a state that allows start and seek
    public final boolean isPlayerPrepared() {
        // Usable states are PREPARED, PLAYING, PAUSED and COMPLETED, with a player present.
        return (mediaPlayer != null && playerState != STATE_ERROR
                && playerState != STATE_IDLE
                && playerState != STATE_PREPARING);
    }

    /**
     * Asks the player only when it is prepared, so an error or a preparing player reads as not
     * playing.
     */
    public boolean isVideoPlaying() {
        return isPlayerPrepared() && mediaPlayer.isPlaying();
    }

    /**
     * Each callback first checks that the holder belongs to the current render view, so events
     * from a replaced view are ignored.
     */
    public RenderCallback renderCallback = new RenderCallback() {
        @Override
        public void onSurfaceChanged(@NonNull RenderHolder holder, int format, int w, int h) {
            if (holder.getRenderView() != renderView) {
                return;
            }

            surfaceWidth = w;
            surfaceHeight = h;
            // Starts only when playback was requested and either the layout is not ready yet or
            // the surface already matches the video. For example a 1280x720 video on a 1280x720
            // surface starts; on a 1080x608 surface with the layout ready it waits for another
            // size change.
            boolean isPlaying = targetState == STATE_PLAYING;
            boolean hasValidSize = !renderView.isLayoutReady() || (videoWidth == w && videoHeight == h);
            if (mediaPlayer != null && isPlaying && hasValidSize) {
                if (seekPosition != 0) {
                    seekToPosition(seekPosition);
                }
                startPlayback();
            }
        }

        @Override
        public void onSurfaceCreated(@NonNull RenderHolder holder, int width, int height) {
            if (holder.getRenderView() != renderView) {
                return;
            }

            // The holder is kept for openVideo; an existing player is rebound to the new surface
            // instead of being rebuilt.
            renderHolder = holder;
            if (mediaPlayer != null) {
                bindPlayerToHolder(mediaPlayer, holder);
            } else {
                openVideo();
            }
        }

        @Override
        public void onSurfaceDestroyed(@NonNull RenderHolder holder) {
            if (holder.getRenderView() != renderView) {
                return;
            }

            // after we return from this we can't use the surface any more
            renderHolder = null;
            // The player stays alive but is detached from the surface that is going away.
            clearDisplay();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (downloader != null && DownloadManager.isTaskRunning(VIDEO_FILE_KEY)) {
            DownloadManager.cancelTask(VIDEO_FILE_KEY);
        }
        super.onBackPressed();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mediaPlayer != null) {
            if (progress > mediaPlayer.getDuration()) {
                progress = (int) mediaPlayer.getDuration();
                progressSeekBar.setProgress(progress);
            }
            refreshProgress(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The seek happens only when the drag ends. For example with a 60000 ms duration a release
        // at 61000 seeks to 60000.
        int id = seekBar.getId();
        int progress = seekBar.getProgress();
        if (mediaPlayer != null) {
            if (progress < mediaPlayer.getDuration()) {
                mediaPlayer.seekTo(progress);
            } else {
                mediaPlayer.seekTo(mediaPlayer.getDuration());
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.video_ib_play_pause) {
            // The "play" drawable is shown after pausing and the "pause" drawable after resuming,
            // matching onPause and onResume.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                playPauseButton.setImageResource(com.gartetor.R.drawable.video_view_play);
                mediaPlayer.pause();
                // The flag makes the next tap resume from the current position instead of
                // restarting.
                pausedByUser = true;
            } else {
                playPauseButton.setImageResource(com.gartetor.R.drawable.video_view_pause);
                if (mediaPlayer != null) {
                    playing = true;
                    mediaPlayer.start();
                    // After a first start or completion, playback restarts from 0 and the seek bar
                    // and progress thread are set up again; after a user pause, playing stayed
                    // true, so the existing progress thread is still running.
                    if (!pausedByUser) {
                        mediaPlayer.seekTo(0);
                        progressSeekBar.setMax((int) mediaPlayer.getDuration());
                        progressSeekBar.setEnabled(true);
                        startProgressUpdater();
                    }
                }
                pausedByUser = false;
                // The controls hide again 3 seconds after playback starts.
                scheduleAutoHideControls();
            }
        } else if (id == R.id.ivBack) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    // The player is released directly rather than through resetPlayer, so audio
                    // focus is abandoned below on this path.
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
                playing = false;
                AudioManager am = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                am.abandonAudioFocus(null);
            }
            // The activity closes even when there was no player to release.
            finish();
        } else if (id == R.id.btn_close) {
            // Only hides the upload panel; no other state changes.
            uploadView.setVisibility(View.GONE);
        } else if (id == R.id.clickView) {
            // A click on the video area shows or hides the control bar.
            toggleControls();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Builds one ForwardVideoInfo that uses videoPath as both local path and image URL with an
     * empty thumbnail. The attachment list is empty when no attachment was passed.
     */
    public final void forwardVideo() {
        if (TextUtils.isEmpty(videoPath)) {
            CxToast.makeText(this, "视频不存在!").show();
            return;
        }
        ArrayList<Attachment> att = new ArrayList<>();
        if (attachment != null) {
            att.add(attachment);
        }
        //处理分享的视频
        List<ForwardVideoInfo> videoInfoList = new ArrayList<>();
        ForwardVideoInfo info = new ForwardVideoInfo();
        info.setLocalPath(videoPath);
        info.setImgUrl(videoPath);
        info.setThumbnailUrl("");
        videoInfoList.add(info);
        SourceData sourceData = new SourceData();
        sourceData.setVideoInfoList(videoInfoList);
        ForwardAttachmentFactory.startForwardWithCode(this, 3, sourceData, att, 0);
    }

    /**
     * Installs the callbacks through which NoteVideoPlayer reports on the attachment; a resolved
     * path is played through prepareVideoSource.
     */
    public final void loadVideoFromNote(AttVideo oldVideo) {
        noteManager.setVideoListener(new NoteVideoPlayer.VideoPlayListener() {

            @Override
            public boolean interceptPlay(String filepath, AttVideo attVideo) {
                // The resolved path replaces videoPath before preparation, which needs a non-empty
                // path.
                videoPath = filepath;
                prepareVideoSource();
                return true;
            }

            @Override
            public boolean onVideoUnavailable(AttVideo attVideo) {
                return false;
            }

            @Override
            public boolean onConvertPending(final AttVideo attVideo) {
                // Once the activity is destroyed, no further retry is scheduled.
                if (ImageLoader2.isActivityDestroyed(VideoViewActivity.this)) {
                    return false;
                }
                // 视频转换任务进行中，给出重试操作
                prepareRetryCount++;
                // The 21st pending report shows the failure toast and stops retrying.
                if (prepareRetryCount > 20) {
                    // 视频加载失败
                    CxToast.makeText(VideoViewActivity.this, R.string.video_load_fail).show();
                    return false;
                }
                // The retry is posted on a new main-looper handler, and its runnable checks again
                // whether the activity was destroyed during the 2000 ms wait before polling.
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        if (ImageLoader2.isActivityDestroyed(VideoViewActivity.this)) {
                            NBSRunnableInstrumentation.sufRunMethod(this);
                            return;
                        }
                        noteManager.observeAttachmentPlayback(attVideo);
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 2000);
                return true;
            }
        });
    }

    /**
     * Status 1 means the loader produced a play URL in data, which is opened by the web cast
     * before the activity finishes; any other status does nothing.
     */
    public final void castResolvedVideo(Result data) {
        if (data.getStatus() == 1) {
            // 视频已经转换完成
            String imageUrl = (String) data.getData();
            ClassCastScreenManager.getInstance().openWebCast(this, imageUrl, "", "", "", "");
            finish();
        }
    }

    /**
     * Runs on the loader's background thread and makes two blocking HTTP calls: a user check that
     * yields a token, then a media info request using the account id, resource id, object id and
     * token. A blank resid gives status 0 and a retry message. A failed user check leaves result
     * unchanged, and an exception is only printed.
     */
    public final void fetchPlayUrl(Result result, AttVideo attVideo) {
        if (attVideo == null) {
            return;
        }
        try {
            String resid = attVideo.getResid();
            if (!StringUtils3.isBlank(resid)) {
                String userValidUrl = ApiUrls.userValidUrl();
                String content = HttpHelper.getText(userValidUrl);
                JSONObject userValidObject = new JSONObject(content);
                if (userValidObject.optBoolean("result")) {
                    String token = userValidObject.optString("_token");
                    String playUrlUrl = ApiUrls.getMediaInfoUrl(AccountManager.getInstance().getAccount().getPuid(), resid, attVideo.getObjectId2(), token);
                    String playContent = HttpHelper.getText(playUrlUrl);
                    parsePlayUrlResponse(result, playContent);
                }
            } else {
                result.setStatus(0);
                result.setMessage("暂时无法播放，请稍后再试….");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The hd URL is preferred and sd is the fallback. For example data {"hd":"","sd":"u"} gives
     * status 1 with "u"; both blank gives status 0. A false "result" copies "msg" into the message
     * and leaves the status as it was.
     */
    public final void parsePlayUrlResponse(Result result, String content) throws JSONException {
        JSONObject contentObject = new JSONObject(content);
        if (contentObject.optBoolean("result")) {
            JSONObject data = contentObject.optJSONObject("data");
            String hd = data.optString("hd");
            if (!StringUtils3.isBlank(hd)) {
                result.setStatus(1);
                result.setData(hd);
            } else {
                String sd = data.optString("sd");
                if (!StringUtils3.isBlank(sd)) {
                    result.setStatus(1);
                    result.setData(sd);
                } else {
                    result.setStatus(0);
                }
            }
        } else {
            result.setMessage(contentObject.optString("msg"));
        }
    }

    /**
     * Converts milliseconds to mm:ss without an hours field. For example 125000 gives 2 minutes
     * and 5 seconds, "02:05", and 3725000 gives "62:05".
     */
    public final String formatTime(int intlen) {
        int minuteTemp = intlen / (1000 * 60);
        int secondTemp = (intlen % (1000 * 60)) / 1000;
        String sminuteTemp = String.format("%02d", minuteTemp);
        String ssecondTemp = String.format("%02d", secondTemp);
        return sminuteTemp + ":" + ssecondTemp;
    }

    /**
     * The argument becomes the seek bar position, while both labels come from the player's current
     * position and duration; this also enables the play button and seek bar.
     */
    public void refreshProgress(int _secProgress) {
        int currentTime = 0;
        int totalTime = 0;
        progressSeekBar.setMax((int) mediaPlayer.getDuration());
        playPauseButton.setEnabled(true);
        progressSeekBar.setEnabled(true);
        currentTime = mediaPlayer == null ? 0 : (int) mediaPlayer.getCurrentPosition();
        totalTime = mediaPlayer == null ? 0 : (int) mediaPlayer.getDuration();
        updateProgressDisplay(_secProgress, formatTime(currentTime), formatTime(totalTime));
    }

    /**
     * Writes both time labels and moves the seek bar, enabling it as well.
     */
    public void updateProgressDisplay(int _secProgress, String time_1, String time_2) {
        currentTimeView.setText(time_1);
        totalTimeView.setText(time_2);
        progressSeekBar.setEnabled(true);
        progressSeekBar.setProgress(_secProgress);
    }

    /**
     * Leaves the player alive with no display attached.
     */
    public void clearDisplay() {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    /**
     * When a player already exists, its display and the render callback are detached first, then
     * the render view is set up and the callback registered again. Sizes, aspect ratio and
     * rotation known from an earlier player are applied again, and the view is centred at its own
     * size in the container.
     */
    public void attachRenderView() {
        if (renderView != null) {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
                renderView.removeRenderCallback(renderCallback);
                videoContainer.removeView(renderView);
            }
        }
        if (renderView == null) {
            return;
        }

        renderView.setAspectRatio(0);
        if (videoWidth > 0 && videoHeight > 0) {
            renderView.setVideoSize(videoWidth, videoHeight);
        }
        if (videoSarNum > 0 && videoSarDen > 0) {
            renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        renderView.setLayoutParams(lp);
        videoContainer.requestLayout();
        renderView.addRenderCallback(renderCallback);
        renderView.setVideoRotation(videoRotation);
        clickView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                NBSActionInstrumentation.onLongClickEventEnter(v, this);
                if (showBottomPanel) {
                    showOptionsWindow();
                }
                NBSActionInstrumentation.onLongClickEventExit();
                return true;
            }
        });
    }

    /**
     * The cache path is derived from the video URL, and the listener keeps that file so it can
     * switch videoPath to it or delete it. All downloads use the same task key.
     */
    public final void downloadVideo() {
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        String path = CacheFileUtil.getVideoCachePath(videoPath);
        File videoFile = new File(path);
        downloader = new DownloadManager(getApplicationContext());
        downloader.download(VIDEO_FILE_KEY, videoPath, path, null, null, new VideoDownloadListener(videoFile));
    }


    /**
     * While a download runs, the play button and seek bar are locked and the sector view shows
     * progress; completion or an error unlocks them again.
     */
    public class VideoDownloadListener implements DownloadListener {

        public File targetFile;

        public VideoDownloadListener(File targetFile) {
            this.targetFile = targetFile;
        }

        @Override
        public void onStart(String key) {
            // Only the video task locks the controls.
            if (key.equals(VIDEO_FILE_KEY)) {
                downloadView.setVisibility(View.VISIBLE);
                downloadProgressView.setVisibility(View.VISIBLE);
                playPauseButton.setEnabled(false);
                playPauseButton.setClickable(false);
                playPauseButton.setActivated(false);
                progressSeekBar.setActivated(false);
                progressSeekBar.setEnabled(false);
                progressSeekBar.setClickable(false);
            }
        }

        @Override
        public void onPrepare(String key) {
        }

        @Override
        public void onStopped(String key) {

        }

        @Override
        public void onRestart(String key) {

        }

        @Override
        public void onProgress(String key, long existLength, long totalLength, long speed) {
            downloadView.setVisibility(View.VISIBLE);
            downloadProgressView.setVisibility(View.VISIBLE);
            downloadProgressView.setProgress(existLength, totalLength);
        }

        @Override
        public boolean confirmDownload(String key, Context context, long existSize, long totalSize) {
            return false;
        }

        @Override
        public void onCompleted(String key) {
            if (isFinishing()) {
                return;
            }
            downloadView.setVisibility(View.GONE);
            downloadProgressView.setVisibility(View.GONE);
            playPauseButton.setEnabled(true);
            playPauseButton.setClickable(true);
            playPauseButton.setActivated(true);
            progressSeekBar.setActivated(true);
            progressSeekBar.setEnabled(true);
            progressSeekBar.setClickable(true);
            if (key.equals(VIDEO_FILE_KEY)) {
                videoPath = targetFile.getPath();
                saveVideoToGallery();
            }
        }

        @Override
        public void onError(String key, Throwable tr) {
            downloadView.setVisibility(View.GONE);
            downloadProgressView.setVisibility(View.GONE);
            playPauseButton.setEnabled(true);
            playPauseButton.setActivated(true);
            playPauseButton.setClickable(true);
            progressSeekBar.setActivated(true);
            progressSeekBar.setEnabled(true);
            progressSeekBar.setClickable(true);
            if (key.equals(VIDEO_FILE_KEY)) {
                if (targetFile.exists()) {
                    targetFile.delete();
                }
                CxToast.makeText(VideoViewActivity.this, "下载视频失败").show();
            }
        }

        @Override
        public void onCancel(String key) {
            if (key.equals(VIDEO_FILE_KEY) && targetFile.exists()) {
                targetFile.delete();
            }
        }
    }

    /**
     * Rewinds a playing video in place; otherwise runs prepareVideoSource again to set up
     * playback.
     */
    public void restartPlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(0);
        } else {
            playing = false;
            prepareVideoSource();
        }
    }

    /**
     * Every call starts a new polling thread, and an earlier thread stops once it has been
     * replaced. playing is set on the calling thread, and each thread stops when playing is false.
     */
    public void startProgressUpdater() {
        playing = true;
        // Create a thread to update the progress bar while the video plays
        Thread progressThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Loop until playing is cleared by pause, completion or release, or a newer
                    // thread replaces this one
                    while (playing && progressUpdaterThread == this) {
                        // The field is read once into a local, so the null check and the calls use
                        // the same reference even if the field is cleared meanwhile.
                        IjkMediaPlayer mp = mediaPlayer;
                        if (mp == null) {
                            break;
                        }
                        // Get the current position in the video
                        int now = (int) mp.getCurrentPosition();
                        // Hide the cover once playback has actually started
                        if (now > 0) {
                            // Since we are accessing a UI element from another thread
                            // we need to place that code inside a Runnable object and
                            // post it to the UI thread.
                            controlHandler.post(new Runnable() {
                                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                @Override
                                public void run() {
                                    NBSRunnableInstrumentation.preRunMethod(this);
                                    coverImage.setVisibility(View.GONE);
                                    NBSRunnableInstrumentation.sufRunMethod(this);
                                }
                            });
                        }
                        // This calls setProgress from a background thread. If mediaPlayer is
                        // nulled while the loop is running, the next check ends the thread.
                        progressSeekBar.setProgress(now);
                        // Wait one half second before checking the progress again.
                        Thread.sleep(500);
                    }
                } catch (Exception e) {
                    // An interrupt or a player exception ends this thread after printing the stack
                    // trace.
                    e.printStackTrace();
                }
            }
        };
        // The field is set before start so the new thread's first check passes; older threads fail
        // their check and exit within one sleep.
        progressUpdaterThread = progressThread;
        progressThread.start();
    }

    /**
     * Acts only while the player is playing; a paused or prepared player is left as it is.
     */
    public void stopAndRelease() {
        // Make sure mp is not null and currently playing the video
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            playing = false;
        }
    }

    /**
     * Used before a download starts; playing and playerState are unchanged, so the progress thread
     * keeps polling.
     */
    public void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        playPauseButton.setImageResource(com.gartetor.R.drawable.video_view_pause);
    }

    /**
     * The intent to play is recorded even before preparation; preparedListener and
     * onSurfaceChanged start the player later when targetState is PLAYING.
     */
    public void startPlayback() {
        if (isPlayerPrepared()) {
            mediaPlayer.start();
            playerState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
    }

    /**
     * Reset, release and null in that order, then the state returns to IDLE and audio focus is
     * abandoned. Passing false keeps targetState so openVideo can rebuild the player and still
     * honour a pending play.
     */
    public void resetPlayer(boolean cleartargetstate) {
        if (mediaPlayer != null) {
            playing = false;
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            playerState = STATE_IDLE;
            if (cleartargetstate) {
                targetState = STATE_IDLE;
            }
            AudioManager am = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
        }
    }

    /**
     * Built on first use and shown centred over the render view.
     */
    public void showOptionsWindow() {
        if (optionsWindow == null) {
            createOptionsWindow();
        }
        optionsWindow.showAtLocation(renderView, Gravity.CENTER, 0, 0);
    }

    public void dismissOptionsWindow() {
        if (optionsWindow != null && optionsWindow.isShowing()) {
            optionsWindow.dismiss();
        }
    }

    /**
     * Builds a full-screen focusable popup with a transparent background and registers it with
     * PopupManager. A tap on the backdrop or on Cancel dismisses it, and every action dismisses it
     * before it runs. The forward entry's visibility follows transferEnabled.
     */
    public final void createOptionsWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.pw_play_video_options, null);
        optionsWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        optionsWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        optionsWindow.setOutsideTouchable(false);
        optionsWindow.setAnimationStyle(com.gartetor.R.style.popup_window);
        PopupManager.getInstance().addPopup(optionsWindow);
        view.findViewById(R.id.parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                dismissOptionsWindow();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        TextView forwardTextView = (TextView) view.findViewById(R.id.tv_video_forward);
        if (transferEnabled) {
            forwardTextView.setVisibility(View.VISIBLE);
        } else {
            forwardTextView.setVisibility(View.GONE);
        }
        forwardTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                dismissOptionsWindow();
                forwardVideo();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        ((TextView) view.findViewById(R.id.tv_video_save_cloud)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                dismissOptionsWindow();
                saveVideoToCloud();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        ((TextView) view.findViewById(R.id.tv_video_savetogallery)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                dismissOptionsWindow();
                PermissionRequester permissionRequester = new PermissionRequester(VideoViewActivity.this);
                // Storage permission is requested before saving; both denial branches show the
                // same toast.
                permissionRequester.requestCombined(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(permissionResult -> {
                            if (permissionResult.granted) {
                                saveVideoToGallery();
                            } else if (permissionResult.shouldShowRationale) {
                                CxToast.makeText(VideoViewActivity.this, R.string.public_permission_external_storage_failed).show();
                            } else {
                                CxToast.makeText(VideoViewActivity.this, R.string.public_permission_external_storage_failed).show();
                            }
                        });
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        ((TextView) view.findViewById(R.id.tvViewCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                dismissOptionsWindow();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Folder first, then permission, then the save; an empty videoPath after a folder is picked
     * ends the flow silently, and cancelling the picker does nothing.
     */
    public final void saveVideoToCloud() {
        DalneTiaFolderPicker.pickFolder(this, new DalneTiaFolderPicker.FolderPickListener() {
            @Override
            public void onFolderPicked(DalneTiaFile1 chooseFolder, DalneTiaFile1 rootFolder) {
                if (TextUtils.isEmpty(videoPath)) {
                    return;
                }
                PermissionRequester permissionRequester = new PermissionRequester(VideoViewActivity.this);
                permissionRequester.requestCombined(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(permissionResult -> onPermissionResult(chooseFolder, rootFolder, permissionResult));
            }

            // Only a granted permission saves; a denial shows the storage-permission toast.
            private void onPermissionResult(DalneTiaFile1 chooseFolder, DalneTiaFile1 rootFolder, PermissionResult permissionResult) throws Exception {
                if (permissionResult.granted) {
                    saveVideoToCloudFolder(chooseFolder, rootFolder);
                } else if (permissionResult.shouldShowRationale) {
                    CxToast.makeText(VideoViewActivity.this, R.string.public_permission_external_storage_failed).show();
                } else {
                    CxToast.makeText(VideoViewActivity.this, R.string.public_permission_external_storage_failed).show();
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Works only on a local file that exists, so a URL path saves nothing here; the saver's
     * description is shown as a toast.
     */
    public final void saveVideoToCloudFolder(DalneTiaFile1 chooseFolder, DalneTiaFile1 rootFolder) {
        File videoFile = new File(videoPath);
        if (videoFile.exists()) {
            DalneTiaSaver.getInstance(this).resolveUriAndSave(this, Uri.fromFile(videoFile),
                    chooseFolder, rootFolder, new DalneTiaSaver.SaveCallback() {
                        @Override
                        public void onResult(int code, String desc) {
                            CxToast.makeText(VideoViewActivity.this, desc).show();
                        }
                    });
        }
    }

    public final void saveVideoToGallery() {
        // A path that is not an existing file, such as a URL, triggers pause and download; the
        // download's onCompleted calls back here with the local file.
        File videoFile = new File(videoPath);
        if (!videoFile.exists()) {
            pausePlayback();
            downloadVideo();
            return;
        }
        Context context = getApplicationContext();
        // The MediaStore insert runs off the main thread through a retry job tied to this
        // activity's lifecycle.
        BackgroundWork<Uri> work = new BackgroundWork<Uri>() {

            @Override
            public Uri doInBackground() {
                Uri uri = MediaStoreUtils.saveVideoFile(context, videoFile, null);
                return uri;
            }
        };
        // A null Uri gives no feedback.
        JobFactory.createRetryJob().submit(work).enqueueWithLifecycle(this, new TaskCallback<Uri>() {

            @Override
            public void onComplete(Uri uri) {
                if (uri != null) {
                    CxToast.makeText(VideoViewActivity.this, "视频已保存到相册").show();
                }
            }

            @Override
            public void onError(Throwable e) {
                CxToast.makeText(VideoViewActivity.this, "保存视频失败").show();
            }
        });
    }

    /**
     * Shows only a cover already in the image cache; nothing is fetched from the network here.
     */
    public final void loadCoverImage() {
        if (attachment == null) {
            return;
        }
        AttVideo oldAttVideo = attachment.getAtt_video();
        if (oldAttVideo == null) {
            return;
        }
        String cachePath = CacheFileUtil.getImagePath(oldAttVideo.getCoverUrl());
        if (TextUtils.isEmpty(cachePath)) {
            return;
        }
        File file = new File(cachePath);
        if (TextUtils.isEmpty(cachePath) || !file.isFile()) {
            return;
        }
        RequestOptions requestOptions = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE)
                .placeholder(R.drawable.dynamic_place_holder)
                .error(R.drawable.ic_default_chat_image)
                .centerCrop();
        Glide.with(this)
                .applyDefaultRequestOptions(requestOptions).asBitmap().load(file).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> gttransition) {
                if (ImageLoader2.isActivityDestroyed(VideoViewActivity.this)) {
                    return;
                }
                // A cover that arrives after playback started is dropped so it does not hide the
                // video.
                if (resource == null || resource.isRecycled() || mediaPlayer != null && mediaPlayer.isPlaying()) {
                    return;
                }
                coverImage.setImageBitmap(resource);
                coverImage.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Pending hides are cleared before toggling, so an earlier 3 second timer cannot hide controls
     * that were just shown.
     */
    public final void toggleControls() {
        if (controlView.getVisibility() == View.VISIBLE) {
            // The conversion polling runnable from onConvertPending is posted on a separate
            // handler, so retries continue.
            controlHandler.removeCallbacksAndMessages(null);
            controlHandler.sendEmptyMessage(MSG_HIDE_CONTROLS);
        } else {
            controlHandler.removeCallbacksAndMessages(null);
            controlHandler.sendEmptyMessage(MSG_SHOW_CONTROLS);
        }
    }

    /**
     * Both messages act only while a player exists; showing the bar also schedules its auto-hide.
     */
    @NBSInstrumented
    public class ControlHandler extends Handler {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        private ControlHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            NBSRunnableInstrumentation.preRunMethod(this);
            switch (msg.what) {
                case MSG_HIDE_CONTROLS:
                    if (mediaPlayer != null) {
                        controlView.setVisibility(View.GONE);
                    }
                    break;
                case MSG_SHOW_CONTROLS:
                    if (mediaPlayer != null) {
                        controlView.setVisibility(View.VISIBLE);
                        scheduleAutoHideControls();
                    }
                    break;
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    }

    /**
     * Each call queues its own hide 3000 ms later; toggleControls clears the queued hides by
     * removing every callback on the handler.
     */
    public final void scheduleAutoHideControls() {
        controlHandler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                controlHandler.sendEmptyMessage(MSG_HIDE_CONTROLS);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 3000);
    }

    public final void resolveOnlineVideo(AttVideo attVideo) {
    }

    /**
     * For loader LOADER_ID, fills the result in the background through fetchPlayUrl for the stored
     * video.
     */
    public class VideoLoadingListener implements DataLoader.OnLoadingListener {

        public AttVideo attVideo;

        public VideoLoadingListener(AttVideo attVideo) {
            this.attVideo = attVideo;
        }

        @Override
        public void onLoadingInBackground(DataLoader loader, Result result) {
            if (loader.getId() == LOADER_ID) {
                fetchPlayUrl(result, attVideo);
            }
        }
    }

    /**
     * Creates a DataLoader from the bundle args with the play-URL listener attached. When loading
     * finishes, the loader is destroyed so a later start runs fresh, and the result goes to
     * castResolvedVideo.
     */
    public class VideoLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        public AttVideo attVideo;

        public VideoLoaderCallbacks(AttVideo attVideo) {
            this.attVideo = attVideo;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(VideoViewActivity.this, args);
            loader.setOnLoadingListener(new VideoLoadingListener(attVideo));
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            LoaderManager.getInstance(VideoViewActivity.this).destroyLoader(loader.getId());
            int id = loader.getId();
            if (id == LOADER_ID) {
                castResolvedVideo(data);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }
}
