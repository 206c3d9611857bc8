/*
 * Plays back a recorded live session in a RelativeLayout, using the shared PlaybackPlayer
 * singleton, and lays controls, danmaku, chat input, a report popup and volume, brightness and
 * seek feedback over the video. loadLive is the entry point: it stores the params, applies the
 * funconfig flags, then fetches details, which lead to restoreStartPosition choosing
 * resumePosition and prepareAndPlay loading the m3u8 URL. ReplayPlayerListener.onPrepared then
 * starts the player and seeks to resumePosition. Four Handlers drive timed work: progressHandler
 * refreshes the progress bar each second, heartbeatHandler and reportHandler resend the
 * online-count and watch-progress requests 30 s after each response, and mainHandler hides
 * controls and schedules reloads. EventBus events from the chat side add danmaku, update praise
 * counts and mute state, and release unbinds the danmaku service, clears the handlers and detaches
 * from the player.
 */
package com.elnoren.mobile.live;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.libhtmleditor.manager.AttachmentSelectionManager;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.live.voicelive.DanmakuTagModel;
import com.elnoren.mobile.login.ui.PersonActivityLauncher;
import com.elnoren.mobile.note.util.NoteLauncher;
import com.elnoren.mobile.redpaper.RedPaperListActivity;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;

import live.LiveService2;
import chat.ChatForbidden;
import chat.ChatMute;
import chat.ChatPlaceholder;
import chat.ClosePanelEvent;
import chat.CountHolder;
import chat.DanmakuMessage;
import chat.InputEnabledEvent;
import chat.MessageHolder;
import chat.PraiseEvent;
import chat.Verifiable;
import app.config.DomainConfig;
import app.content.GsonHolder;
import app.course.LiveParamsHolder;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import permission.FloatWindowPermission;
import config.AppConfig;
import resource.cache.CacheFileUtil;
import app.util7.HexUtils;
import app.util4.CommonUtils2;
import app.util4.HashUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveReplay extends RelativeLayout implements LiveCXIMFragment.DanMuTimeListener, NoteLauncher.NoteLaunchListener {

    /**
     * NORMAL is the inline layout at defaultVideoHeight and LARGE fills the screen. Controls,
     * danmaku display, chat sending, danmaku clicks and size changes all branch on this value, and
     * it is written only by applyNormalLayout and applyLargeLayout.
     */
    public WindowStyle windowStyle = WindowStyle.NORMAL;//窗口样式
    /**
     * The 640 is only a starting value. computeScreenSize replaces it with a 16:9 height for the
     * screen width; for example, a 1080 px wide screen gives 1080 * 9 / 16 = 607. The result is
     * the container height in the normal layout and also sizes the settings popup.
     */
    public int defaultVideoHeight = 640;

    /**
     * Null until loadLive stores it. Several methods return early when it is null, but
     * shareLiveCard, openRedPaperList, saveProgressAndStop, applyFunconfig and sendRewardRequest
     * read it directly, so they rely on loadLive having run first.
     */
    public volatile LiveParams liveParams;
    public String subTitle;

    /**
     * Created in bindViews and used by two readers: the danmaku proxy is initialised with it, and
     * the danmaku service loads its messages into it once the service connects.
     */
    public BaseDanmakuParser danmakuContext;

    public AudioManager audioManager;

    public boolean isOwner;

    //软键盘监听
    public KeyboardLayout keyboardLayout;

    //播放视频控件区域
    public View playerContent;

    public TextureView textureView;
    public Surface surface;

    /**
     * Position in milliseconds. The seek bar writes it only for changes the user makes, and
     * onStopTrackingTouch seeks to it.
     */
    public int videoProgress = 0;//视频播放的进度值(指定到哪个位置开始播放)
    public int statusBarHeight;//状态栏高度
    public LiveStatusView statusView;
    public LiveReplayOperationLayout operationLayout;
    public LiveChatView chatView;
    public LiveReportView reportView;
    public LiveBrightnessView brightnessView;
    public LiveVolumeView volumeView;
    public LiveProgressView progressView;

    /**
     * Becomes true only when pausePlayback actually pauses a prepared player. resumePlayback and
     * resetLiveState clear it, togglePlayback chooses between pause and resume by it, and
     * reloadTask and showStatusTemporarily skip work while it is set.
     */
    public boolean paused;
    public boolean chatForbidden = false;
    /**
     * Set just before a large-screen message is posted, so that the next DanmakuMessage event is
     * shown as this user's own danmaku and then clears the flag.
     */
    public boolean sendingDanmaku = false;
    public boolean forwardEnabled;
    public boolean rewardEnabled = false;

    /**
     * Milliseconds, taken from the details response's watchMoment in seconds. restoreStartPosition
     * uses it as a fallback start point for job replays.
     */
    public long watchMoment;
    /**
     * When false, pausePlayback leaves the player running and only updates the UI. It is set to
     * false whenever playback is handed to the host while overlay permission exists, so the video
     * can keep playing elsewhere.
     */
    public boolean pauseOnBack = true;//页面退出时是否需要暂停播放
    /**
     * Holds the last argument given to toggleControls; a single tap shows or hides the controls by
     * inverting it.
     */
    public boolean controlsVisible = true;

    public LivePopup settingsPopup;

    /**
     * Parsed from funconfig "isjob". It turns on watch-progress reports, the job branches in
     * restoreStartPosition and reportJobFinished, and, when notDragMode is -1, it forbids seeking.
     */
    public boolean isJob;
    /**
     * Becomes true after loadLive binds the danmaku service, so release unbinds only a service
     * that was actually bound.
     */
    public boolean serviceBound;
    public LiveDanmakuService.DanmakuBinder danmakuBinder;

    public int screenWidth;
    public int screenHeight;
    public LiveEventListener pullListener;
    public NoteLauncher shareHelper;
    /**
     * Registered with the player singleton in initPlayerManager and removed in release, so
     * callbacks stop reaching this view after release.
     */
    public final LivePlayerListener playerListener = new ReplayPlayerListener();
    /**
     * Runs hideControlsTask, the 200 ms deferred fitWindowStyle and reloadTask.
     * showLiveDeletedDialog and release clear everything on it.
     */
    public final Handler mainHandler = new Handler();

    /**
     * Each of these handlers carries one repeating chain, so removeCallbacksAndMessages(null) on
     * one of them stops only that chain.
     */
    public final Handler progressHandler = new Handler();
    public final Handler heartbeatHandler = new Handler();
    public final Handler reportHandler = new Handler();
    /**
     * Remembers whether the danmaku report popup was dismissed, so that applyLargeLayout can
     * restore its visibility after a layout change.
     */
    public boolean reportHidden = true;

    /**
     * Set when a seek or a completion reaches the end. The next play in togglePlayback then seeks
     * to 0 instead of resuming at the end.
     */
    public boolean replayEnded = false;
    /**
     * Fraction of the duration at which setVideoProgress calls reportJobFinished. With 0.9 and a
     * 600000 ms replay, the threshold is 540000 ms. applyFunconfig replaces it with "rt" only when
     * its check value matches.
     */
    public double jobFinishRatio = 0.9;
    /**
     * Read by isSeekAllowed: 1 forbids seeking, -1 (the default when isNotDrag is absent) allows
     * it only for non-job replays, and any other value allows it. applyFunconfig forces it to 1
     * when liveDragEnc does not match.
     */
    public int notDragMode = -1;

    /**
     * The binder is cast to LiveDanmakuService.DanmakuBinder and asked to load messages for the
     * liveParams current at connect time into danmakuContext.
     */
    public final ServiceConnection danmakuConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            danmakuBinder = (LiveDanmakuService.DanmakuBinder) service;
            danmakuBinder.loadMessages(danmakuContext, liveParams);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            danmakuBinder = null;
        }
    };

    /**
     * Creates one Surface per SurfaceTexture and gives it to the player if the player exists. On
     * destroy it detaches and releases the Surface, so the next available texture gets a fresh
     * one.
     */
    public final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            // The null check keeps an existing Surface in place if the callback arrives again
            // before a destroy.
            if (surface == null) {
                surface = new Surface(surfaceTexture);
                if (PlaybackPlayer.getInstance().isPlayerCreated()) {
                    PlaybackPlayer.getInstance().getMediaPlayer().setSurface(surface);
                    PlaybackPlayer.getInstance().getMediaPlayer().setVideoScalingMode(1);
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            if (PlaybackPlayer.getInstance().isPlayerCreated()) {
                // The scaling mode is reapplied only while the video is actually playing.
                if (PlaybackPlayer.getInstance().getMediaPlayer().isPlaying()) {
                    PlaybackPlayer.getInstance().getMediaPlayer().setVideoScalingMode(1);
                }
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            if (PlaybackPlayer.getInstance().isPlayerCreated()) {
                // The player is detached before the Surface is released so that it no longer holds
                // a released Surface.
                PlaybackPlayer.getInstance().getMediaPlayer().setSurface(null);
            }
            if (surface != null) {
                surface.release();
                surface = null;
            }
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    };

    public final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only drags by the user are recorded; progress set from code, such as the one-second
            // refresh, would otherwise overwrite the drag target.
            if (fromUser) {
                videoProgress = progress;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The seek happens only when the thumb is released, and only when seeking is allowed
            // and the player is marked as pulling, which onPrepared sets.
            if (!isSeekAllowed()) return;
            if (!PlaybackPlayer.getInstance().isPulling()) return;
            if (PlaybackPlayer.getInstance().isPlayerCreated()) {
                PlaybackPlayer.getInstance().getMediaPlayer().seekTo(videoProgress, true);
            }
            // The bar, the time labels and the danmaku timeline are moved to the same target so
            // they stay aligned with the video.
            setVideoProgress(videoProgress);
            operationLayout.getDanmakuProxy().seekTo(videoProgress);
            // Releasing the thumb at or past the duration ends the replay: it is force-paused, and
            // the next play starts from 0. Any earlier position clears the ended state.
            if (PlaybackPlayer.getInstance().isPlayerCreated() && videoProgress >= PlaybackPlayer.getInstance().getMediaPlayer().getDuration()) {
                replayEnded = true;
                PlaybackPlayer.getInstance().setForcePaused(true);
                pausePlayback();
            } else {
                replayEnded = false;
            }
        }
    };

    /**
     * Scheduled by setVideoProgress one second ahead while the position is before the end, so the
     * bar refreshes once a second during playback.
     */
    public final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            syncVideoProgress();
        }
    };

    /**
     * Posted by toggleControls 10 s after the controls are shown; each new toggleControls call
     * cancels the pending one first.
     */
    public final Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            toggleControls(false);
        }
    };

    /**
     * Posted by sendHeartbeat's observer 30 s after each success or error response.
     */
    public final Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            sendHeartbeat();
        }
    };

    public LiveReplay(Context context) {
        super(context);
        initLiveReplay();
    }

    public LiveReplay(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLiveReplay();
    }

    public LiveReplay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLiveReplay();
    }

    /**
     * The order matters: initManagers provides statusBarHeight and the audio service,
     * computeScreenSize sets the sizes the layouts use, the views must be inflated before
     * bindListeners wires them, and the player listener is added last because its callbacks touch
     * those views.
     */
    public final void initLiveReplay() {
        initManagers();
        computeScreenSize();
        registerEventBus();
        bindViews();
        bindListeners();
        initPlayerManager();
    }

    public final void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    public final void initManagers() {
        // Volume gestures read and write the music stream through this manager.
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        statusBarHeight = ScreenUtil.getStatusBarHeight(getContext());
        shareHelper = new NoteLauncher(getContext());
    }

    public final void computeScreenSize() {
        // Reset first so the value is recomputed from the current display metrics each time.
        defaultVideoHeight = 640;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // Without a WindowManager the metrics stay zero, which gives zero screen sizes and a zero
        // default height.
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        defaultVideoHeight = (int) (screenWidth * 9.0f / 16);
    }

    public final void bindViews() {
        // Inflates the layout into this view itself; all later findViewById lookups depend on the
        // ids in that layout.
        View.inflate(getContext(), R.layout.view_replay_window, this);
        keyboardLayout = (KeyboardLayout) findViewById(R.id.keyboard_layout);
        playerContent = findViewById(R.id.player_content);
        textureView = (TextureView) findViewById(R.id.sv_player);
        statusView = (LiveStatusView) findViewById(R.id.view_status);
        // The status, chat, report and gesture feedback views start hidden and are shown only by
        // the flows that need them.
        statusView.setVisibility(GONE);
        operationLayout = (LiveReplayOperationLayout) findViewById(R.id.replay_operation);

        // The parser is created before initWithParser, which needs it.
        danmakuContext = new LiveDanmakuParser(getContext());

        operationLayout.getDanmakuProxy().initWithParser(5, danmakuContext);

        chatView = (LiveChatView) findViewById(R.id.live_chat_view);
        chatView.setBackgroundColor(getResources().getColor(R.color.bg_note_linker));
        chatView.setVisibility(GONE);

        reportView = (LiveReportView) findViewById(R.id.view_report);
        reportView.setVisibility(GONE);

        brightnessView = (LiveBrightnessView) findViewById(R.id.brightness);
        brightnessView.setVisibility(GONE);

        volumeView = (LiveVolumeView) findViewById(R.id.volume);
        volumeView.setVisibility(GONE);

        progressView = (LiveProgressView) findViewById(R.id.progress_view);
        progressView.setVisibility(GONE);
    }

    public final void bindListeners() {
        // A tap on the background closes the report popup, the chat panel and any open panel
        // elsewhere.
        keyboardLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOverlays();
            }
        });

        operationLayout.setOnSeekBarTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, which keeps the seek bar from being dragged
                // while seeking is not allowed.
                return !isSeekAllowed();
            }
        });

        operationLayout.setOnSeekBarChangeListener(seekListener);

        // Danmaku clicks open a report popup in the large layout; a click on empty space closes
        // overlays like a background tap.
        operationLayout.getDanmakuProxy().setClickListener(new master.flame.danmaku.controller.IDanmakuView.OnDanmakuClickListener() {

            @Override
            public boolean onDanmakuLongClick(IDanmakus danmakus) {
                return false;
            }

            @Override
            public boolean onViewClick(master.flame.danmaku.controller.IDanmakuView view) {
                hideOverlays();
                return false;
            }

            @Override
            public boolean onDanmakuClick(IDanmakus danmakus) {
                // Only the large layout reacts. The last danmaku of the clicked set is used, and
                // tag key 1 holds the DanmakuTagModel attached in onAddDanmakuEvent.
                if (windowStyle == WindowStyle.LARGE) {
                    BaseDanmaku danmaku = danmakus.last();
                    if (danmaku != null) {
                        Object object = danmaku.getTag(1);
                        if (object instanceof DanmakuTagModel) {
                            DanmakuTagModel model = (DanmakuTagModel) object;
                            // A click on the user's own danmaku does nothing, because the sender
                            // uid matches the account uid as a string.
                            if (AccountManager.getInstance().getAccount().getUid().equals(String.valueOf(model.getSendUid()))) {
                                return true;
                            }

                            reportView.setContent(danmaku.text.toString());
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            // Places the popup 50 dp below the clicked danmaku's top, centered
                            // horizontally.
                            params.setMargins(0, (int) ((int) danmaku.getTop() + DimensionUtils.dpToPx(getContext(), 50.0F)), 0, 0);
                            reportView.setLayoutParams(params);
                            reportView.setVisibility(VISIBLE);
                            // The popup grows from its center, from zero to full size, over 500
                            // ms.
                            Animation animation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            animation.setDuration(500);
                            reportView.setAnimation(animation);
                            reportView.startAnimation(animation);
                            reportHidden = false;
                            reportView.setOnReportListener(new LiveReportView.ReportListener() {
                                @Override
                                public void onReport() {
                                    // Reporting hides the popup and opens the report page for this
                                    // danmaku, with the live flag false.
                                    reportHidden = true;
                                    openReportPage(false, danmaku);
                                    reportView.setVisibility(GONE);
                                }
                            });
                        }
                    }
                }
                // True is returned for every click, including in the normal layout, so the click
                // is consumed.
                return true;
            }
        });

        operationLayout.setOnLiveOperationListener(new LiveOperationListenerAdapter() {
            // Gesture state for volume. onGestureStart fills these from the music stream, and each
            // onVolumeChanged builds on currentVolume, so volume changes depend on a gesture
            // having started.
            float startVolume = 0;
            float currentVolume = 0;
            float maxVolume = 0;

            @Override
            public void onZoom() {
                super.onZoom();
                toggleWindowStyle();
            }

            @Override
            public void onEdit() {
                super.onEdit();
                showChatPanel();
            }

            @Override
            public void onGestureEnd() {
                super.onGestureEnd();
                // One fade-out animation is shared by all three feedback views. Its end callback
                // hides all of them at once, even those that were not fading.
                Animation animation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
                animation.setDuration(300);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        brightnessView.setVisibility(GONE);
                        volumeView.setVisibility(GONE);
                        progressView.setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                if (brightnessView.getVisibility() == VISIBLE) {
                    brightnessView.startAnimation(animation);
                }

                if (volumeView.getVisibility() == VISIBLE) {
                    volumeView.startAnimation(animation);
                }

                if (progressView.getVisibility() == VISIBLE) {
                    progressView.startAnimation(animation);
                }
            }

            @Override
            public void onSingleTap() {
                super.onSingleTap();
                // Passing the inverted flag means visible controls get hidden and hidden ones get
                // shown.
                toggleControls(!controlsVisible);
                EventBus.getDefault().post(new ClosePanelEvent());
            }

            @Override
            public void onVolumeChanged(float detal) {
                super.onVolumeChanged(detal);
                // The drag delta is scaled by 1.7 times the maximum volume. For example, with a
                // maximum of 15 and a delta of 0.1, the volume rises by 2.55; the result is then
                // clamped to 0..maxVolume.
                currentVolume += detal * maxVolume * 1.7f;
                if (currentVolume > maxVolume) {
                    currentVolume = maxVolume;
                }

                if (currentVolume < 0) {
                    currentVolume = 0;
                }

                // The stream receives the truncated integer level, while currentVolume keeps the
                // fraction so small drags add up over a gesture.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) currentVolume, 0);
                // The indicator shows a percentage; for example, 7.5 of 15 shows 50, and at 0 the
                // mute icon is used.
                volumeView.setVolume((int) (currentVolume / maxVolume * 100));
                volumeView.setVolumeImage(currentVolume <= 0 ? com.elnoren.videoplayer.R.drawable.video_volume_icon_mute : com.elnoren.videoplayer.R.drawable.video_volume_icon);
                if (volumeView.getVisibility() != VISIBLE) {
                    volumeView.setVisibility(VISIBLE);

                    Animation animation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
                    animation.setDuration(300);
                    volumeView.startAnimation(animation);
                }
            }

            @Override
            public void onBrightnessChanged(float detal) {
                super.onBrightnessChanged(detal);

                // The context must be an Activity, because the window's brightness is read and
                // written.
                float mBrightness = ((Activity) getContext()).getWindow().getAttributes().screenBrightness;
                // A negative window brightness, the system default, is treated as 0.5 so the drag
                // starts from the middle. A positive value below 0.01 is raised to 0.01.
                if (mBrightness <= 0) {
                    mBrightness = 0.5f;
                } else if (mBrightness < 0.01f) {
                    mBrightness = 0.01f;
                }

                WindowManager.LayoutParams attributes = ((Activity) getContext()).getWindow().getAttributes();
                // The new value is the start plus the delta, clamped to 0.01..1. For example, 0.5
                // + 0.2 gives 0.7 and the indicator shows 70.
                attributes.screenBrightness = mBrightness + detal;
                if (attributes.screenBrightness > 1.0f) {
                    attributes.screenBrightness = 1.0f;
                } else if (attributes.screenBrightness < 0.01f) {
                    attributes.screenBrightness = 0.01f;
                }

                brightnessView.setBrightness((int) (attributes.screenBrightness * 100));
                if (brightnessView.getVisibility() != VISIBLE) {
                    brightnessView.setVisibility(VISIBLE);

                    Animation animation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
                    animation.setDuration(300);
                    brightnessView.startAnimation(animation);
                }

                ((Activity) getContext()).getWindow().setAttributes(attributes);
            }

            @Override
            public void onScreenShot() {
                // Taps within one second of a previous throttled click are ignored, so one tap
                // opens only one share flow.
                if (CommonUtils2.isClickThrottledFor(1000)) return;
                super.onScreenShot();
                shareWithScreenshotDialog();
            }

            // Each call turns the video view a further 90 degrees, wrapping at 360, and scales it
            // so the turned view fits its parent.
            @Override
            public void onRotate() {
                final View view = textureView;
                float textureWidth = view.getWidth();
                float textureHeight = view.getHeight();

                // Nothing happens before the view has been measured, which avoids dividing by
                // zero.
                if (textureWidth == 0 || textureHeight == 0) {
                    return;
                }

                View parent = (View) view.getParent();
                float containerWidth = parent.getWidth();
                float containerHeight = parent.getHeight();

                float rotation = (view.getRotation() + 90) % 360;
                view.setRotation(rotation);

                // Fit the rotated view inside its parent
                float scale;
                // At 90 or 270 degrees the width and height swap roles. For example, a 1080x607
                // view in a 1080x607 parent at 90 degrees gets min(1080/607, 607/1080) = 0.562.
                if (rotation == 90 || rotation == 270) {
                    scale = Math.min(containerWidth / textureHeight, containerHeight / textureWidth);
                } else {
                    scale = Math.min(containerWidth / textureWidth, containerHeight / textureHeight);
                }

                view.setScaleX(scale);
                view.setScaleY(scale);
            }

            @Override
            public void onGestureStart() {
                super.onGestureStart();

                // Records the current and maximum music volume, the state onVolumeChanged builds
                // on.
                startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                currentVolume = startVolume;
                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            }

            @Override
            public void onForward() {
                super.onForward();
                forwardReplay();
            }

            @Override
            public void onRightClick() {
                super.onRightClick();
                showSettingsPopup();
            }

            @Override
            public void onDoubleTap() {
                super.onDoubleTap();
                togglePlayback();
            }

            @Override
            public void onRewardCountClick() {
                super.onRewardCountClick();
                openRedPaperList();
            }

            @Override
            public void onReward() {
                super.onReward();
                prepareReward();
            }

            @Override
            public void onPraise() {
                super.onPraise();
                showRewardAnimation();
            }

            @Override
            public void onShare() {
                if (CommonUtils2.isClickThrottledFor(1000)) return;
                super.onShare();
                shareLive();
            }

            @Override
            public void onBack() {
                super.onBack();
                handleBackPress();
            }

            @Override
            public void onPlay() {
                super.onPlay();
                togglePlayback();
            }

            @Override
            public void onProgress(float distant) {
                super.onProgress(distant);
                // Like the seek bar, this only works when seeking is allowed and once the player
                // has been prepared.
                if (!isSeekAllowed()) return;
                if (!PlaybackPlayer.getInstance().isPulling()) return;

                if (PlaybackPlayer.getInstance().isPlayerCreated()) {
                    long current = PlaybackPlayer.getInstance().getMediaPlayer().getCurrentPosition();
                    long duration = PlaybackPlayer.getInstance().getMediaPlayer().getDuration();
                    // One unit of drag moves one seventh of the duration. For example, with a
                    // 700000 ms replay, a drag of 0.1 moves 10000 ms; the result is clamped to
                    // 0..duration.
                    long newPosition = current + (long) (distant * (double) duration / 7);
                    if (newPosition > duration) {
                        newPosition = duration;
                    }

                    if (newPosition < 0) {
                        newPosition = 0;
                    }

                    // The player, the progress bar and the danmaku timeline are moved together,
                    // then the feedback view shows the target over the total time.
                    PlaybackPlayer.getInstance().getMediaPlayer().seekTo(newPosition, true);
                    setVideoProgress((int) newPosition);
                    operationLayout.getDanmakuProxy().seekTo(newPosition);
                    String newPositionStr = DurationFormatter.formatDuration(newPosition);
                    String durationStr = DurationFormatter.formatDuration(duration);

                    progressView.setCurrentTime(newPositionStr);
                    progressView.setTotalTime(" / " + durationStr);

                    // The icon shows the direction: a positive drag means forward.
                    progressView.setProgressImage(distant > 0 ? com.elnoren.videoplayer.R.drawable.video_forward_icon :
                            com.elnoren.videoplayer.R.drawable.video_backward_icon);
                    if (progressView.getVisibility() != VISIBLE) {
                        progressView.setVisibility(VISIBLE);

                        Animation animation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
                        animation.setDuration(300);
                        progressView.startAnimation(animation);
                    }
                }
            }
        });
        // Chat header events pick the owner's or the viewer's header state for each action.
        chatView.setOnLiveChatHeaderListener(new LiveChatBaseHeader.DefaultLiveChatHeaderListener() {
            @Override
            public void onKeyboardClick() {
                super.onKeyboardClick();
                // Controls are hidden before the keyboard header is shown so they don't overlap
                // the input.
                toggleControls(false);
                if (isOwner) {
                    chatView.applyHeaderStatus(LiveChatView.HeaderStatus.REPLAY_PUSH_LARGE_SCREEN_KEYBOARD_HEADER_STATUS);
                } else {
                    chatView.applyHeaderStatus(LiveChatView.HeaderStatus.REPLAY_PULL_LARGE_SCREEN_KEYBOARD_HEADER_STATUS);
                }
                chatView.showKeyboardAfterHidingPanel();
            }

            @Override
            public void onSendClick(CharSequence content) {
                super.onSendClick(content);
                // Sending is handled only in the large layout. The flag makes the next
                // DanmakuMessage event count as this user's message.
                if (WindowStyle.LARGE.equals(windowStyle)) {
                    sendingDanmaku = true;

                    // A big emoji keeps the text and keyboard as they are; any other message
                    // clears the input, hides the keyboard and resets the header.
                    boolean isBigEmoji = BigEmojis.isBigEmoji(content == null ? "" : content.toString());
                    if (!isBigEmoji) {
                        chatView.getEditText().setText("");
                        chatView.hideSoftKeyboard();
                        if (isOwner) {
                            chatView.applyHeaderStatus(LiveChatView.HeaderStatus.REPLAY_PUSH_LARGE_SCREEN_DEFAULT_HEADER_STATUS);
                        } else {
                            chatView.applyHeaderStatus(LiveChatView.HeaderStatus.REPLAY_PULL_LARGE_SCREEN_DEFAULT_HEADER_STATUS);
                        }
                    }

                    // The message goes out through EventBus as a MessageHolder; it reaches the
                    // screen only when a DanmakuMessage event comes back.
                    EventBus.getDefault().post(new MessageHolder(content));
                }
            }

            @Override
            public void onEmojiClick() {
                super.onEmojiClick();
                if (isOwner) {
                    chatView.applyHeaderStatus(LiveChatView.HeaderStatus.REPLAY_PUSH_LARGE_SCREEN_EMOJI_HEADER_STATUS);
                } else {
                    chatView.applyHeaderStatus(LiveChatView.HeaderStatus.REPLAY_PULL_LARGE_SCREEN_EMOJI_HEADER_STATUS);
                }
                chatView.showEmojiPanel();
            }

            @Override
            public void onTextChanged(CharSequence oldContent) {
                super.onTextChanged(oldContent);
                if (isOwner) {
                    chatView.applyHeaderStatus(LiveChatView.HeaderStatus.REPLAY_PUSH_LARGE_SCREEN_EDIT_HEADER_STATUS);
                } else {
                    chatView.applyHeaderStatus(LiveChatView.HeaderStatus.REPLAY_PULL_LARGE_SCREEN_EDIT_HEADER_STATUS);
                }
            }

            @Override
            public void onChatForbiddenClick() {
                super.onChatForbiddenClick();
                // Each click flips the local muted state and broadcasts it. A ChatMute event can
                // later set it directly.
                chatForbidden = !chatForbidden;
                EventBus.getDefault().post(new ChatForbidden(chatForbidden));
            }
        });

        textureView.setSurfaceTextureListener(surfaceListener);

        statusView.setOnLiveStatusListener(new LiveStatusView.LiveStatusListener() {
            @Override
            public void onFinish() {
                // Finishing from the status view saves the position, then stops and hands off to
                // the host.
                saveProgressAndStop();
            }
        });
        // NoteLauncher holds a static listener; release clears it again.
        NoteLauncher.setListener(this);
    }

    public final void initPlayerManager() {
        // The player singleton is initialised with this view's context, and this view's listener
        // is added to it.
        PlaybackPlayer.getInstance().initPlayer(getContext());
        PlaybackPlayer.getInstance().addListener(playerListener);
    }

    public final void toggleWindowStyle() {
        switchWindowStyle();
    }

    public final void switchWindowStyle() {
        // Alternates the window style; switching to LARGE is deferred through setWindowStyle.
        if (windowStyle.equals(WindowStyle.NORMAL)) {
            setWindowStyle(WindowStyle.LARGE);
        } else {
            setWindowStyle(WindowStyle.NORMAL);
        }
    }

    /**
     * Switches to the inline layout: the container is full width at defaultVideoHeight, and
     * danmaku, chat and the report popup are hidden before the controls are shown again.
     */
    public final void applyNormalLayout() {
        windowStyle = WindowStyle.NORMAL;

        if (PlaybackPlayer.getInstance().getVideoWidth() > 0 && PlaybackPlayer.getInstance().getVideoHeight() > 0) {
            // The local named height holds the on-screen width: defaultVideoHeight times the video
            // aspect. For example, 607 * 1280 / 720 gives 1079, which fits a 1080 px screen; if it
            // exceeded the screen width, both values would shrink by the same factor.
            int width = defaultVideoHeight;
            int height = (int) (width * ((float) PlaybackPlayer.getInstance().getVideoWidth() / PlaybackPlayer.getInstance().getVideoHeight()));
            if (height > screenWidth) {
                float scale = (float) screenWidth / height;
                width = (int) (width * scale);
                height = screenWidth;
            }

            ViewGroup.LayoutParams playerLayoutParams = playerContent.getLayoutParams();
            playerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            playerLayoutParams.height = defaultVideoHeight;
            playerContent.setLayoutParams(playerLayoutParams);
            playerContent.invalidate();

            ViewGroup.LayoutParams textureLayoutParams = textureView.getLayoutParams();
            // The texture gets the computed width in the width slot and the default height in the
            // height slot.
            textureLayoutParams.width = height;
            textureLayoutParams.height = width;
            textureView.setLayoutParams(textureLayoutParams);
            textureView.setVisibility(VISIBLE);
        } else {
            ViewGroup.LayoutParams playerLayoutParams = playerContent.getLayoutParams();
            playerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            playerLayoutParams.height = defaultVideoHeight;
            playerContent.setLayoutParams(playerLayoutParams);

            ViewGroup.LayoutParams textureLayoutParams = textureView.getLayoutParams();
            // Without a known video size the texture takes the screen's aspect ratio at the
            // default height.
            textureLayoutParams.width = (int) ((float) defaultVideoHeight * screenWidth / (screenHeight - statusBarHeight));
            textureLayoutParams.height = defaultVideoHeight;
            textureView.setLayoutParams(textureLayoutParams);
            textureView.setVisibility(VISIBLE);
            playerContent.invalidate();
        }

        // In the inline layout danmaku are always hidden, whatever the danmaku setting.
        operationLayout.getDanmakuProxy().hide();

        chatView.setVisibility(GONE);

        // Entering the inline layout also marks the report popup as dismissed, so the large layout
        // won't restore it later.
        reportHidden = true;
        reportView.setVisibility(GONE);
        toggleControls(true);

        if (pullListener != null) {
            // The host is told the new style with the container's current width and the default
            // height.
            pullListener.onWindowChanged(liveParams, windowStyle, playerContent.getWidth(), defaultVideoHeight);
        }
    }

    public final void applyLargeLayout() {
        // Fills the screen below the status bar. The video is fitted inside that area, keeping its
        // aspect when its size is known.
        windowStyle = WindowStyle.LARGE;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        }

        int width = metrics.widthPixels;
        int height = metrics.heightPixels - statusBarHeight;

        ViewGroup.LayoutParams playerLayoutParams = playerContent.getLayoutParams();
        playerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        playerLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        playerContent.setLayoutParams(playerLayoutParams);
        playerContent.invalidate();

        ViewGroup.LayoutParams textureLayoutParams = textureView.getLayoutParams();
        float fullHeight = height;
        // Large layout: the video is fitted inside the screen below the status bar. For example,
        // 1280x720 video on a 1080x2340 screen with a 60 px status bar gives scaledWidth 4053, so
        // the width stays 1080 and the height becomes 607. Before the video size is known the
        // texture fills the area.
        int scaledWidth = PlaybackPlayer.getInstance().getVideoWidth() > 0 && PlaybackPlayer.getInstance().getVideoHeight() > 0
                ? (int) ((float) PlaybackPlayer.getInstance().getVideoWidth() / PlaybackPlayer.getInstance().getVideoHeight() * fullHeight) : width;
        // A result wider than the screen keeps the screen width and shrinks the height; a narrower
        // one keeps the full height and uses that width.
        if (scaledWidth > width) {
            height = (int) (fullHeight * ((float) width / scaledWidth));
        } else {
            width = scaledWidth;
        }
        textureLayoutParams.width = width;
        textureLayoutParams.height = height;
        textureView.setLayoutParams(textureLayoutParams);

        // In this layout danmaku follow the user's setting stored on the player.
        if (PlaybackPlayer.getInstance().isDanmakuing()) {
            operationLayout.getDanmakuProxy().show();
        } else {
            operationLayout.getDanmakuProxy().hide();
        }
        // A report popup that was open before a layout change comes back.
        reportView.setVisibility(reportHidden ? GONE : VISIBLE);
        getRewardCount();
        toggleControls(true);
    }

    /**
     * Unlike setWindowStyle(LARGE), this applies the large layout at once, without the 200 ms
     * delay or the orientation check, and reports the container size to the host.
     */
    public void enterLargeScreen() {
        if (settingsPopup != null) {
            settingsPopup.dismiss();
        }
        applyLargeLayout();
        if (pullListener != null) {
            pullListener.onWindowChanged(liveParams, windowStyle, playerContent.getWidth(), playerContent.getHeight());
        }
    }

    /**
     * Closes the settings popup so it is not left sized for the other style, then returns to the
     * inline layout.
     */
    public void exitLargeScreenDismiss() {
        if (settingsPopup != null) {
            settingsPopup.dismiss();
        }
        applyNormalLayout();
    }

    public final void showSettingsPopup() {
        // The popup config carries the live type, orientation, window style, speed, danmaku state
        // and job flag, so the popup can adapt its options.
        LiveConfig config = new LiveConfig();

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        int width = metrics.widthPixels;
        // Landscape here means the display is wider than it is tall.
        boolean landscape = width > metrics.heightPixels;
        config.setLandscape(landscape);
        config.setWindowStyle(windowStyle);
        config.setLiveType(LiveType.REPLAY);
        config.setSpeed(PlaybackPlayer.getInstance().getSpeed());
        config.setDanmakuing(PlaybackPlayer.getInstance().isDanmakuing());
        // Landscape gives half the screen width plus 35 dp at full height; for example, 2340 px
        // wide gives 1170 px plus 35 dp. Portrait uses full width at the video height, with 25 dp
        // added in the large layout.
        config.setContentSize(landscape ? new int[]{ (int) (width / 2+ DimensionUtils.dpToPx(getContext(), 35.0F)), ViewGroup.LayoutParams.MATCH_PARENT} :
                WindowStyle.NORMAL == windowStyle ? new int[]{ViewGroup.LayoutParams.MATCH_PARENT, defaultVideoHeight} :
                        new int[]{ViewGroup.LayoutParams.MATCH_PARENT, (int) (defaultVideoHeight + DimensionUtils.dpToPx(getContext(), 25.0F))});
        config.setJobActive(isJob);
        settingsPopup = new LivePopup(getContext(), config, new NoOpLiveChatListener() {
            @Override
            public void onStart() {
                super.onStart();
                if (settingsPopup != null) {
                    settingsPopup.dismiss();
                }
                // This popup callback opens the report page for the live itself, passing the live
                // id as a String.
                openReportPage(true, liveParams.getLiveId());
            }

            @Override
            public void onSpeedChanged(String speed) {
                super.onSpeedChanged(speed);
                if (PlaybackPlayer.getInstance().isPlayerCreated()) {
                    // The speed arrives as text such as "1.5". It is stored on the player so the
                    // next popup shows it, then parsed and applied.
                    PlaybackPlayer.getInstance().setSpeed(speed);
                    PlaybackPlayer.getInstance().getMediaPlayer().setSpeed(Float.parseFloat(speed));
                }
            }

            @Override
            public void onCheckedChanged(boolean isChecked) {
                super.onCheckedChanged(isChecked);
                // The choice is kept on the player singleton, so applyLargeLayout and later popups
                // follow it.
                PlaybackPlayer.getInstance().setDanmakuing(isChecked);
                if (isChecked) {
                    operationLayout.getDanmakuProxy().show();
                } else {
                    operationLayout.getDanmakuProxy().hide();
                }
            }

            @Override
            public void onClose() {
                super.onClose();
                if (settingsPopup != null) {
                    settingsPopup.dismiss();
                }
            }
        });
        settingsPopup.show();

        // Controls are hidden while the popup is open.
        toggleControls(false);
    }

    public final void hideOverlays() {
        reportView.setVisibility(GONE);
        chatView.setVisibility(GONE);
        EventBus.getDefault().post(new ClosePanelEvent());
    }

    public final void forwardReplay() {
        // Guests cannot forward. With overlay permission the replay is forwarded and playback
        // moves to the host. Without permission, if the float view setting is off, it is forwarded
        // only. Otherwise the user is asked to grant the permission.
        if (!AccountManager.getInstance().isGuest()) {
            if (FloatWindowPermission.hasPermission(getContext())) {
                forwardLive();
                pullLiveIfPlaying();
            } else if (!LiveLauncher.isFloatViewOpen(getContext())) {
                forwardLive();
            } else {
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.alert_title_float_window_permission)
                        .setMessage(R.string.alert_message_float_window_permission)
                        .setPositiveButton(R.string.alert_ok_float_window_permission, (dialog, which) -> openOverlaySettingsFromForward(dialog, which))
                        .setNegativeButton(R.string.alert_cancel_float_window_permission, (dialog, which) -> cancelOverlayPromptForward(dialog, which))
                        .setCancelable(false)
                        .show();
            }
        }
    }

    private void openOverlaySettingsFromForward(DialogInterface dialog, int which) {
        Intent intent = FloatWindowPermission.getSettingsIntent(getContext());
        getContext().startActivity(intent);
    }

    /**
     * Choosing cancel turns the float view setting off, so later actions go straight to the path
     * without a prompt.
     */
    private void cancelOverlayPromptForward(DialogInterface dialog, int which) {
        LiveLauncher.setFloatViewOpen(getContext(), false);
    }

    public final void showChatPanel() {
        // Opening the chat panel hides the bars and large-screen buttons so the input area is
        // free.
        operationLayout.setTopBarVisibility(GONE)
                .setBottomBarVisibility(GONE)
                .setRewardCountVisibility(GONE)
                .setPraiseVisibility(GONE)
                .setEditVisibility(GONE);
        if (isOwner) {
            chatView.applyHeaderStatus(LiveChatView.HeaderStatus.REPLAY_PUSH_LARGE_SCREEN_DEFAULT_HEADER_STATUS);
        } else {
            chatView.applyHeaderStatus(LiveChatView.HeaderStatus.REPLAY_PULL_LARGE_SCREEN_DEFAULT_HEADER_STATUS);
        }

        // The panel is made visible after the keyboard request.
        chatView.showKeyboardAfterHidingPanel();
        chatView.setVisibility(VISIBLE);
    }

    public final void togglePlayback() {
        // An unprepared player is prepared again from its current data source, which restarts
        // loading.
        if (!PlaybackPlayer.getInstance().isPrepared()) {
            if (PlaybackPlayer.getInstance().isPlayerCreated()) {
                prepareAndPlay(PlaybackPlayer.getInstance().getMediaPlayer().getDataSource());
            }
        } else {
            if (paused) {
                // The force-pause flag must be cleared first, because resumePlayback returns at
                // once while it is set.
                PlaybackPlayer.getInstance().setForcePaused(false);
                // After the end, playback restarts from 0. Otherwise the bar is refreshed from the
                // current position before resuming.
                if (replayEnded) {
                    replayEnded = false;
                    if (PlaybackPlayer.getInstance().isPlayerCreated()) {
                        PlaybackPlayer.getInstance().getMediaPlayer().seekTo(0L, true);
                    }
                    setVideoProgress(0);
                } else {
                    syncVideoProgress();
                }

                resumePlayback();
            } else {
                // A user pause is marked as forced, so other callers of resumePlayback cannot
                // restart playback until the user plays again.
                PlaybackPlayer.getInstance().setForcePaused(true);
                pausePlayback();
            }
        }
    }

    /**
     * Despite the name, the argument means "show". true shows the bars for the current window
     * style and hides them again after 10 s. false hides them. controlsVisible records which of
     * the two was applied.
     */
    public final void toggleControls(boolean forcePause) {
        // Any pending auto-hide is cancelled first, so each call starts a fresh 10 s period.
        mainHandler.removeCallbacks(hideControlsTask);
        controlsVisible = forcePause;

        if (forcePause) {
            // The inline layout shows the basic playback controls and hides the reward, praise,
            // edit and note actions. Screenshot follows AppConfig.toolsEnabled.
            if (WindowStyle.NORMAL.equals(windowStyle)) {
                operationLayout
                        .setTopBarVisibility(VISIBLE)
                        .setBottomBarVisibility(VISIBLE)
                        .setRewardVisibility(GONE)
                        .setPlayVisibility(VISIBLE)
                        .setForwardVisibility(forwardEnabled ? VISIBLE : GONE)
                        .setProgressVisibility(VISIBLE)
                        .setCurrentTimeVisibility(VISIBLE)
                        .setTimerVisibility(VISIBLE)
                        .setLargeScreenActionVisibility(GONE)
                        .setZoomVisibility(VISIBLE)
                        .setRewardCountVisibility(GONE)
                        .setPraiseVisibility(GONE)
                        .setEditVisibility(GONE)
                        .setScreenShotVisibility(!AppConfig.toolsEnabled ? GONE : VISIBLE)
                        .setWriteNoteVisibility(GONE);
            } else if (WindowStyle.LARGE.equals(windowStyle)) {
                // The large layout adds reward, praise, edit and note actions. For the owner the
                // reward and praise buttons are grey and disabled, and reward follows
                // rewardEnabled from the details.
                operationLayout.setTopBarVisibility(VISIBLE)
                        .setBottomBarVisibility(VISIBLE)
                        .setRewardVisibility(rewardEnabled ? VISIBLE : GONE)
                        .setRewardBackground(isOwner ? R.drawable.live_gray_reward : R.drawable.live_reward)
                        .setForwardVisibility(forwardEnabled ? VISIBLE : GONE)
                        .setRewardEnabled(!isOwner)
                        .setPlayVisibility(VISIBLE)
                        .setProgressVisibility(VISIBLE)
                        .setCurrentTimeVisibility(VISIBLE)
                        .setTimerVisibility(VISIBLE)
                        .setLargeScreenActionVisibility(VISIBLE)
                        .setPraiseBackground(isOwner ? R.drawable.live_chat_gray_praise : R.drawable.live_chat_praise)
                        .setPraiseEnabled(!isOwner)
                        .setZoomVisibility(GONE)
                        .setRewardCountVisibility(rewardEnabled ? VISIBLE : GONE)
                        .setPraiseVisibility(VISIBLE)
                        .setEditVisibility(VISIBLE)
                        .setScreenShotVisibility(!AppConfig.toolsEnabled ? GONE : VISIBLE)
                        .setWriteNoteVisibility(!AppConfig.toolsEnabled ? GONE : VISIBLE);
            }
            mainHandler.postDelayed(hideControlsTask, 10000);
        } else {
            // Hiding affects only the bars and the large-screen extras; the play button and
            // progress bar follow the bar containers.
            operationLayout.setTopBarVisibility(GONE)
                    .setBottomBarVisibility(GONE)
                    .setRewardCountVisibility(GONE)
                    .setPraiseVisibility(GONE)
                    .setEditVisibility(GONE)
                    .setScreenShotVisibility(GONE)
                    .setWriteNoteVisibility(GONE);
        }
    }

    public void loadLive(LiveParams liveParams, String subTitle, boolean isStartFromFloatView) throws LiveException {
        // Null params show a toast and leave the view unchanged.
        if (liveParams == null) {
            CxToast.makeText(getContext(), R.string.live_params_empty).show();
            return;
        }

        this.liveParams = liveParams;
        this.subTitle = subTitle;

        // The funconfig flags must be set before ownership, reports and job checks below, which
        // read isJob and notDragMode.
        applyFunconfig();

        isOwner = isOwnerOf(this.liveParams);
        if (pullListener != null) {
            pullListener.onControlsChanged(true, false, false, false);
        }
        // The style is set to NORMAL on both sides of resetLiveState.
        setWindowStyle(WindowStyle.NORMAL);
        resetLiveState();
        bindAnchorInfo(formatPuid(this.liveParams), this.liveParams.getIconUrl(), this.liveParams.getUserName());
        setWindowStyle(WindowStyle.NORMAL);
        // A fresh player shows the loading status. A player that is already prepared, for example
        // one coming back from the float window, instead restores its play icon and paused state
        // from the force-pause flag.
        if (!PlaybackPlayer.getInstance().isPrepared()) {
            statusView.setStatusBackgroundColor(R.color.transparent).setProgressVisibility(0).setStatusTextVisibility(View.GONE).setOperateVisibility(View.GONE).setVisibility(View.VISIBLE);
        }

        if (PlaybackPlayer.getInstance().isPrepared()) {
            if (PlaybackPlayer.getInstance().isForcePaused()) {
                operationLayout.setPlayIcon(R.drawable.live_replay_start);
                paused = true;
            } else {
                operationLayout.setPlayIcon(R.drawable.live_replay_pause);
                paused = false;
            }
            syncVideoProgress();
        }

        // The details request starts the chain that ends in playback: details, then start
        // position, then prepareAndPlay.
        getLiveDetail();

        // Starts the watch-progress report chain; it does nothing for non-job replays.
        reportProgressNow();

        // These two requests are skipped when the replay is reopened from the float window.
        reportLiveEntry(isStartFromFloatView);

        checkJobStatus(isStartFromFloatView);

        Intent intent = new Intent(getContext(), LiveDanmakuService.class);
        // The danmaku service is bound with BIND_AUTO_CREATE and the bind is recorded so release
        // can undo it.
        getContext().bindService(intent, danmakuConnection, Context.BIND_AUTO_CREATE);
        serviceBound = true;
    }

    public final void handleBackPress() {
        // In the large layout, landscape video only tells the host to change controls, while
        // portrait video also returns to the inline layout.
        if (WindowStyle.LARGE.equals(windowStyle)) {
            if (PlaybackPlayer.getInstance().getVideoWidth() > PlaybackPlayer.getInstance().getVideoHeight()) {
                if (pullListener != null) {
                    pullListener.onControlsChanged(true, false, false, false);
                }
            } else {
                if (pullListener != null) {
                    pullListener.onControlsChanged(true, false, false, false);
                }
                setWindowStyle(WindowStyle.NORMAL);
            }
        } else {
            // In the inline layout, a playing, prepared replay is handed to the host instead of
            // stopped. pauseOnBack is false when overlay permission exists so playback can
            // continue. Otherwise the position is saved and playback stops.
            if (PlaybackPlayer.getInstance().isPlaying() && PlaybackPlayer.getInstance().isPrepared()) {
                if (pullListener != null) {
                    pauseOnBack = !FloatWindowPermission.hasPermission(getContext());
                    pullListener.onPlayUrlChanged(liveParams, subTitle);
                }
            } else {
                saveProgressAndStop();
            }
        }
    }

    public final void reportJobFinished() {
        // Runs only for job replays that are not yet marked complete and have a funconfig with a
        // jobFinishedUrl. Once a response marks completion, later calls from setVideoProgress stop
        // here.
        if (!isJob) return;
        if (PlaybackPlayer.getInstance().isLiveComplete()) return;
        if (liveParams == null) return;

        String funconfig = liveParams.getFunconfig();
        if (StringUtils3.isEmpty(funconfig)) return;

        try {
            JSONObject json = new JSONObject(funconfig);
            String url = json.optString("jobFinishedUrl");
            if (StringUtils3.isEmpty(url)) return;

            RetrofitProvider.createRetrofit(DomainConfig.MOOC1_API_URL).create(LiveService2.class).getRawByUrl(url)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // A failed request clears the completion flag so a later progress tick
                            // can try again.
                            PlaybackPlayer.getInstance().setLiveComplete(false);
                        }

                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // Only a successful HTTP response marks the job complete and posts the
                            // params on EventBus.
                            PlaybackPlayer.getInstance().setLiveComplete(response.isSuccessful());
                            if (response.isSuccessful()) {
                                EventBus.getDefault().post(new LiveParamsHolder(liveParams));
                            }
                        }
                    });
        } catch (JSONException e) {
            // Malformed funconfig also leaves the replay not complete.
            e.printStackTrace();
            PlaybackPlayer.getInstance().setLiveComplete(false);
        }
    }

    private void getReplayStartJumpTime() {
        // The start position is fetched only for an unprepared player, so a player that is already
        // running keeps its position.
        if (!PlaybackPlayer.getInstance().isPrepared()) {
            restoreStartPosition();
        }
    }

    private String getReplayUrl() {
        // Returns the m3u8 address, or null when there are no params or no download URL, in which
        // case prepareAndPlay does nothing.
        if (liveParams != null && liveParams.getDownUrl() != null) {
            return liveParams.getDownUrl().getM3u8Url();
        }
        return null;
    }

    private void getLiveDetail() {
        // The context must be a LifecycleOwner, because the result is observed as LiveData. A null
        // or error response still goes on to the start position, so playback does not depend on
        // the details.
        RetrofitProvider
                .createRetrofit("https://live.example/")
                .create(LiveService2.class)
                .getLiveDetail(liveParams.getStreamName(), liveParams.getVdoid())
                .observe((LifecycleOwner) getContext(), new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> stringApiResponse) {
                        if (stringApiResponse == null) {
                            getReplayStartJumpTime();
                            return;
                        }

                        if (stringApiResponse.isSuccess()) {
                            try {
                                // Empty data is parsed as "", which throws JSONException. The
                                // catch below then goes straight to getReplayStartJumpTime.
                                JSONObject json = new JSONObject(StringUtils3.isEmpty(stringApiResponse.data) ? "" : stringApiResponse.data);
                                // The body's "data" field is itself a JSON string. Its
                                // "description" is in turn parsed as LiveParams with Gson.
                                JSONObject data = new JSONObject(json.getString("data"));
                                String description = data.optString("description");

                                Gson gson = GsonHolder.gson();
                                LiveParams params = gson.fromJson(description, LiveParams.class);
                                if (params == null) {
                                    getReplayStartJumpTime();
                                    return;
                                }
                                // Reward and forward are enabled only when the value is exactly 1.
                                rewardEnabled = params.getReward() == 1;
                                forwardEnabled = params.getForward() == 1;
                                // Seconds to milliseconds; for example, 125 becomes 125000.
                                watchMoment = params.getWatchMoment() * 1000L;

                                // Controls are shown again so the reward and forward buttons pick
                                // up the new flags.
                                if (rewardEnabled || forwardEnabled) {
                                    toggleControls(true);
                                }

                                // A non-zero delete marker stops here with the deleted dialog, so
                                // no start position is fetched and nothing plays.
                                if (params.getDeleteInfo() != 0) {
                                    showLiveDeletedDialog();
                                } else {
                                    getReplayStartJumpTime();//获取跳转时间
                                }
                            } catch (JSONException | JsonParseException e) {
                                e.printStackTrace();
                                getReplayStartJumpTime();
                            }
                        } else if (stringApiResponse.isError()) {
                            getReplayStartJumpTime();//获取跳转时间
                        }
                    }
                });
    }

    public final void restoreStartPosition() {
        // The request has a 3 s connect timeout. Each outcome sets resumePosition and then calls
        // playReplayUrlNow, so playback starts whichever way the request ends.
        if (liveParams == null) return;

        RetrofitProvider.createRetrofitBuilder().setConnectTimeoutMillis(3000L)
                .build("https://live.example/")
                .create(LiveService2.class)
                .selectReplayTime(liveParams.getStreamName())
                .observe((LifecycleOwner) getContext(), new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> stringApiResponse) {
                        if (stringApiResponse == null) {
                            // For a null response to a job replay: an expired local record uses
                            // watchMoment, otherwise the saved jump time is used unless it is 0 or
                            // less. Non-job replays keep the current resumePosition.
                            if (isJob) {
                                long jumpTime = ReplayTimeStore.getJumpTime(getContext(), liveParams.getLiveId());
                                if (ReplayTimeStore.isReplayInsertExpired(getContext(), liveParams.getLiveId())) {
                                    resumePosition.set(watchMoment);
                                } else {
                                    resumePosition.set(jumpTime <= 0 ? watchMoment : jumpTime);
                                }
                            }
                            playReplayUrlNow();
                            return;
                        }

                        if (stringApiResponse.isSuccess()) {
                            long startTime = 0L;
                            try {
                                JSONObject jsonObject = new JSONObject(StringUtils3.isEmpty(stringApiResponse.data) ? "" : stringApiResponse.data);
                                int time = (int) jsonObject.get("videoStartTime");
                                // The server gives seconds; 90 becomes 90000 ms. A parse error
                                // leaves 0.
                                startTime = time * 1000L;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                // Runs for a parsed start time, a parse error and any other failure alike
                                if (isJob) {
                                    long jumpTime = ReplayTimeStore.getJumpTime(getContext(), liveParams.getLiveId());
                                    if (ReplayTimeStore.isReplayInsertExpired(getContext(), liveParams.getLiveId())) {
                                        resumePosition.set(watchMoment > 0 ? watchMoment : startTime);
                                    } else if (jumpTime > 0) {
                                        resumePosition.set(jumpTime);
                                    } else if (watchMoment > 0) {
                                        resumePosition.set(watchMoment);
                                    } else {
                                        resumePosition.set(startTime);
                                    }
                                } else {
                                    resumePosition.set(startTime);
                                }

                                playReplayUrlNow();
                            }
                        } else if (stringApiResponse.isError()) {
                            // Same job rules as the null case. Non-job replays keep the current
                            // resumePosition.
                            if (isJob) {
                                long jumpTime = ReplayTimeStore.getJumpTime(getContext(), liveParams.getLiveId());
                                if (ReplayTimeStore.isReplayInsertExpired(getContext(), liveParams.getLiveId())) {
                                    resumePosition.set(watchMoment);
                                } else {
                                    resumePosition.set(jumpTime <= 0 ? watchMoment : jumpTime);
                                }

                            }
                            playReplayUrlNow();
                        }
                    }
                });
    }

    public final void playReplayUrlNow() {
        // Starts playback of the replay's m3u8 URL; resumePosition is applied later in onPrepared.
        String url = getReplayUrl();
        prepareAndPlay(url);
    }

    public void stopPlaybackAndSave() {
        // Saves the position, then stops and hands off to the host.
        saveProgressAndStop();
    }

    public final void reportLiveEntry(boolean isStartFromFloatView) {
        // 悬浮窗不发送此请求
        if (isStartFromFloatView) return;

        if (liveParams == null) return;
        // Only records the visit; the response is ignored.
        RetrofitProvider.createRetrofit("https://zhibo.example/").create(LiveService2.class)
                .updateWatchStatus(liveParams.getLiveId())
                .observe((LifecycleOwner) getContext(), new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> stringApiResponse) {

                    }
                });
    }

    public final void checkJobStatus(boolean isStartFromFloatView) {
        // Skipped for the float window and when funconfig is missing, and the request is sent only
        // when isjob is true.
        if (isStartFromFloatView) return;

        if (liveParams == null) return;
        String funconfig = liveParams.getFunconfig();
        if (StringUtils3.isEmpty(funconfig)) return;
        try {
            JSONObject json = new JSONObject(funconfig);
            String userId = json.optString("userId");
            String courseId = json.optString("courseId");
            String knowledgeId = json.optString("knowledgeId");
            String jobId = json.optString("jobId");
            String classId = json.optString("classId");
            if (!Boolean.parseBoolean(json.optString("isjob", "false"))) return;
            // Long.parseLong on userId, courseId and classId throws for missing ("" from
            // optString) or non-numeric values; the catch below then skips the request.
            RetrofitProvider.createRetrofit("https://zhibo.example/").create(LiveService2.class)
                    .saveKnowledgeLiveJob(Long.parseLong(courseId), knowledgeId, jobId,
                            liveParams.getLiveId(), Long.parseLong(userId), Long.parseLong(classId))
                    .observe((LifecycleOwner) getContext(), response -> ignoreApiResponse(response));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Observer target that ignores the response.
     */
    public static void ignoreApiResponse(Resource2 response) {
    }

    private void onReportResponse(boolean isReplayEnd, Resource2 response) {
        // Any final state, including a null response, clears queued reports. The next report is
        // then scheduled 30 s later, except after the end report, which ends the chain.
        if (response == null || response.isSuccess() || response.isError()) {
            reportHandler.removeCallbacksAndMessages(null);
            if (!isReplayEnd) {
                reportHandler.postDelayed(() -> reportProgressNow(), 30000L);
            }
        }
    }

    public final void resetLiveState() {
        // A pending reload from an earlier error is cancelled so it cannot restart the previous
        // source.
        mainHandler.removeCallbacks(reloadTask);

        paused = false;

        // The anchor is cleared before bindAnchorInfo sets the new one.
        operationLayout.setAnchor("", null, "", null);

        if (isOwner) {
            chatView.applyHeaderStatus(LiveChatView.HeaderStatus.REPLAY_PUSH_LARGE_SCREEN_DEFAULT_HEADER_STATUS);
        } else {
            chatView.applyHeaderStatus(LiveChatView.HeaderStatus.REPLAY_PULL_LARGE_SCREEN_DEFAULT_HEADER_STATUS);
            // Viewers start with emoji and keyboard disabled; an InputEnabledEvent turns them back
            // on.
            chatView.getHeader().edit().setEmojiEnabled(false).setKeyboardEnabled(false).setInputBackground(R.drawable.bg_live_chat_input2);
        }
        // Any loading or error status from the previous source is hidden.
        statusView.setVisibility(GONE);
    }

    public final void bindAnchorInfo(final String puid, String avatarUrl, String name) {
        // Both the avatar and the name open the anchor's user space.
        operationLayout.setAnchor(avatarUrl, new OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserSpace(puid);
            }
        }, name, new OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserSpace(puid);
            }
        });
    }

    private void setWindowStyle(WindowStyle style) {
        // LARGE closes open panels, then waits 200 ms before fitWindowStyle applies the layout.
        // NORMAL applies at once.
        if (WindowStyle.LARGE.equals(style)) {
            EventBus.getDefault().post(new ClosePanelEvent());
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fitWindowStyle();
                }
            }, 200);
        } else {
            applyNormalLayout();
        }
    }

    public final void fitWindowStyle() {
        // For landscape video the host is only asked to change its controls. Portrait video gets
        // the large layout here, and the host is told the new size.
        if (PlaybackPlayer.getInstance().getVideoWidth() > PlaybackPlayer.getInstance().getVideoHeight()) {
            if (pullListener != null) {
                pullListener.onControlsChanged(false, false, true, false);
            }
        } else {
            if (pullListener != null) {
                pullListener.onControlsChanged(true, false, false, false);
            }

            applyLargeLayout();

            if (pullListener != null) {
                pullListener.onWindowChanged(liveParams, windowStyle, playerContent.getWidth(), playerContent.getHeight());
            }
        }
    }

    public final void openUserSpace(String puid) {
        // Guests cannot open user pages. The permission handling matches forwardReplay: with
        // permission the page opens and playback moves to the host, without the float view setting
        // it just opens, otherwise the user is prompted.
        if (!AccountManager.getInstance().isGuest()) {
            if (FloatWindowPermission.hasPermission(getContext())) {
                PersonActivityLauncher.startPersonDetail(getContext(), null, puid);
                pullLiveIfPlaying();
            } else if (!LiveLauncher.isFloatViewOpen(getContext())) {
                PersonActivityLauncher.startPersonDetail(getContext(), null, puid);
            } else {
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.alert_title_float_window_permission)
                        .setMessage(R.string.alert_message_float_window_permission)
                        .setPositiveButton(R.string.alert_ok_float_window_permission, (dialog, which) -> openOverlaySettingsFromUser(dialog, which))
                        .setNegativeButton(R.string.alert_cancel_float_window_permission, (dialog, which) -> cancelOverlayPromptUser(dialog, which))
                        .setCancelable(false)
                        .show();
            }
        }
    }

    private void openOverlaySettingsFromUser(DialogInterface dialog, int which) {
        Intent intent = FloatWindowPermission.getSettingsIntent(getContext());
        getContext().startActivity(intent);
    }

    private void cancelOverlayPromptUser(DialogInterface dialog, int which) {
        LiveLauncher.setFloatViewOpen(getContext(), false);
    }

    public final void prepareAndPlay(String url) {
        try {
            // A null or blank URL leaves the player untouched.
            if (url == null || url.trim().length() == 0) {
                return;
            }
            if (PlaybackPlayer.getInstance().isPlayerCreated()) {
                // The source is loaded, the PCM listener attached and preparation started
                // asynchronously; onPrepared continues the flow. The play icon shows pause before
                // preparation completes.
                PlaybackPlayer.getInstance().loadSource(url);
                PlaybackPlayer.getInstance().getMediaPlayer().setOnAudioPCMAvailableListener(audioPcmListener);
                PlaybackPlayer.getInstance().getMediaPlayer().prepareAsync();
                PlaybackPlayer.getInstance().setPlaying(true);
                operationLayout.setPlayIcon(R.drawable.live_replay_pause);
            }
        } catch (Exception e) {
            // Any exception from loading or preparing is logged and playback stays stopped.
            LogFacade.createWriter().e("live_tag", null, e);
        }
    }

    public final KSYMediaPlayer.OnAudioPCMListener audioPcmListener = new KSYMediaPlayer.OnAudioPCMListener() {
        @Override
        public void onAudioPCMAvailable(IMediaPlayer kSYMediaPlayer, ByteBuffer byteBuffer, long pts, int channel, int sampleRate, int sampleFormat) {
            // Only logs each PCM buffer's timestamp and format; the audio data itself is not used.
            LogFacade.createWriter().d("LiveReplay", "onAudioPCMAvailable timestamp " + pts + " channels: " + channel + " samplerate: " + sampleRate + " fmt: " + sampleFormat);
        }
    };

    public void pausePlayback() {
        // The player is paused only when pauseOnBack is set and the player is prepared. The icon,
        // the heartbeat stop and the danmaku pause apply in every case.
        if (pauseOnBack && PlaybackPlayer.getInstance().isPlayerCreated() && PlaybackPlayer.getInstance().isPrepared()) {
            PlaybackPlayer.getInstance().getMediaPlayer().pause();
            paused = true;
        }
        operationLayout.setPlayIcon(R.drawable.live_replay_start);
        heartbeatHandler.removeCallbacksAndMessages(null);
        operationLayout.getDanmakuProxy().pause();
    }

    public final void syncVideoProgress() {
        // -1 tells setVideoProgress to read the player's current position.
        setVideoProgress(-1);
    }

    public final void reportProgressNow() {
        // false means a mid-playback report: the current second is sent and the chain continues.
        reportWatchProgress(false);
    }

    public final Runnable reloadTask = new Runnable() {
        @Override
        public void run() {
            // Posted by showStatusTemporarily 3 s after an error or failed completion. A prepared,
            // unpaused replay reloads its source if marked playing, or prepares it again;
            // otherwise the status view is simply hidden.
            if (PlaybackPlayer.getInstance().isPrepared() && !paused) {
                try {
                    if (PlaybackPlayer.getInstance().isPlayerCreated()) {
                        if (PlaybackPlayer.getInstance().isPlaying()) {
                            PlaybackPlayer.getInstance().getMediaPlayer().reload(PlaybackPlayer.getInstance().getMediaPlayer().getDataSource(), false);
                        } else {
                            prepareAndPlay(PlaybackPlayer.getInstance().getMediaPlayer().getDataSource());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                statusView.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Start position in milliseconds. restoreStartPosition sets it before calling
     * playReplayUrlNow, and onPrepared seeks to it only when it lies strictly between 0 and the
     * duration.
     */
    public final AtomicLong resumePosition = new AtomicLong();

    public void resumePlayback() {
        // A force-paused replay stays paused; togglePlayback clears the flag before calling this.
        if (PlaybackPlayer.getInstance().isForcePaused()) return;
        if (PlaybackPlayer.getInstance().isPlayerCreated() && PlaybackPlayer.getInstance().isPrepared()) {
            PlaybackPlayer.getInstance().getMediaPlayer().start();
            paused = false;
        }
        operationLayout.setPlayIcon(R.drawable.live_replay_pause);
        operationLayout.getDanmakuProxy().resume();
        // Restarts the heartbeat chain that pausePlayback cleared.
        sendHeartbeat();
    }

    private void setVideoProgress(int progress) {
        if (PlaybackPlayer.getInstance().isPlayerCreated()) {
            long duration = PlaybackPlayer.getInstance().getMediaPlayer().getDuration();
            // A negative value means the current position should be used; otherwise the given
            // position is shown before the player has finished seeking.
            long currentPosition = progress >= 0 ? progress : PlaybackPlayer.getInstance().getMediaPlayer().getCurrentPosition();

            String totalDuration = DurationFormatter.formatDuration(duration);
            String position = DurationFormatter.formatDuration(currentPosition);
            operationLayout.setProgressMax((int) duration).setProgress((int) currentPosition).setCurrentTime(position).setTimerText(totalDuration);

            // At or past the end, the one-second refresh stops and the end report is sent. Before
            // the end, the refresh is rescheduled and any earlier post is removed first, so only
            // one is ever queued.
            if (currentPosition >= duration) {
                progressHandler.removeCallbacks(progressUpdater);
                reportWatchProgress(true);
            } else {
                progressHandler.removeCallbacks(progressUpdater);
                progressHandler.postDelayed(progressUpdater, 1000);
            }

            // A zero position or unknown duration never counts toward completion.
            if (currentPosition <= 0L || duration <= 0L) return;
            // For example, with ratio 0.9 and a 600000 ms replay, every refresh from 540000 ms on
            // calls reportJobFinished.
            if (currentPosition >= duration * jobFinishRatio) {
                reportJobFinished();
            }
        }
    }

    public final void reportWatchProgress(final boolean isReplayEnd) {
        // Only job replays with a created player report progress.
        if (liveParams == null) return;
        if (!isJob) return;
        if (!PlaybackPlayer.getInstance().isPlayerCreated()) return;

        // Whole seconds, rounded down; 125800 ms becomes 125. The end report sends 0.
        long time = !isReplayEnd ? (long) Math.floor(PlaybackPlayer.getInstance().getMediaPlayer().getCurrentPosition() / 1000.0) : 0;
        // Positions under one second send nothing and try again in 30 s.
        if (!isReplayEnd && time == 0) {
            reportHandler.removeCallbacksAndMessages(null);
            reportHandler.postDelayed(() -> reportProgressNow(), 30000);
            return;
        }

        if (PlaybackPlayer.getInstance().isPlayerCreated()) {
            // Saves the position locally in milliseconds, or 0 after the end; restoreStartPosition
            // reads it back as the jump time.
            ReplayTimeStore.saveReplayTimes(getContext(), liveParams.getLiveId(), !isReplayEnd ? PlaybackPlayer.getInstance().getMediaPlayer().getCurrentPosition() : 0L);
        }

        RetrofitProvider.createRetrofit("https://zhibo.example/")
                .create(LiveService2.class)
                .putWatchMoment(liveParams.getLiveId(), liveParams.getStreamName(),
                        liveParams.getVdoid(), time, isJob ? 1 : 0)
                .observe((LifecycleOwner) getContext(), response -> onReportResponse(isReplayEnd, response));
    }

    public final void saveProgressAndStop() {
        // The position is saved only when the player is prepared; a replay that never loaded keeps
        // its earlier saved position.
        if (PlaybackPlayer.getInstance().isPlayerCreated() && PlaybackPlayer.getInstance().isPrepared()) {
            ReplayTimeStore.saveReplayTimes(getContext(), liveParams.getLiveId(), PlaybackPlayer.getInstance().getMediaPlayer().getCurrentPosition());
        }
        stopReplayAndReset();
    }

    public final void sendHeartbeat() {
        if (liveParams == null) return;
        // Guests send no heartbeat, and the chain is not started for them.
        if (AccountManager.getInstance().isGuest()) return;


        RetrofitProvider.createRetrofit("https://live.example/")
                .create(LiveService2.class)
                .updateOnlineCount(liveParams.getStreamName(), liveParams.getVdoid(), AccountManager.getInstance().getAccount().getPuid(), StringUtils3.isBlank(AccountManager.getInstance().getAccount().getPic()) ? "" : AccountManager.getInstance().getAccount().getPic(),
                        StringUtils3.isBlank(AccountManager.getInstance().getAccount().getName()) ? "" : AccountManager.getInstance().getAccount().getName(), PlaybackPlayer.getInstance().isControlsVisible() ? "0" : "1",
                        StringUtils3.isBlank(liveParams.getCourseId()) ? "" : liveParams.getCourseId(),
                        !StringUtils3.isBlank(liveParams.getFunconfig()) ? liveParams.getFunconfig() : "").observe((LifecycleOwner) getContext(), new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> stringApiResponse) {
                // A null response ends the chain, because nothing reposts the task.
                if (stringApiResponse == null) return;

                if (stringApiResponse.isSuccess()) {
                    PlaybackPlayer.getInstance().setControlsVisible(false);
                    heartbeatHandler.removeCallbacksAndMessages(null);
                    // Success and error both repost the heartbeat 30 s later, after clearing any
                    // queued one.
                    heartbeatHandler.postDelayed(heartbeatTask, 30 * 1000);
                } else if (stringApiResponse.isError()) {
                    heartbeatHandler.removeCallbacksAndMessages(null);
                    heartbeatHandler.postDelayed(heartbeatTask, 30 * 1000);
                }
            }
        });
    }

    /**
     * Receives the player singleton's events for this view. It updates the status view, layout and
     * progress, and handles end of playback.
     */
    public class ReplayPlayerListener implements LivePlayerListener {
        @Override
        public void onReload() {
            if (PlaybackPlayer.getInstance().isPlayerCreated()) {
                // Shows the loading status, then reloads the current source in accurate mode.
                statusView.setStatusBackgroundColor(R.color.transparent).setProgressVisibility(0).setStatusTextVisibility(View.GONE).setOperateVisibility(View.GONE).setVisibility(View.VISIBLE);
                PlaybackPlayer.getInstance().getMediaPlayer()
                        .reload(PlaybackPlayer.getInstance().getMediaPlayer().getDataSource(), false,
                                KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
            }
        }

        @Override
        public void onBufferingStart() {
            // The loading status is shown during buffering and hidden when buffering ends or a
            // reload succeeds.
            statusView.setStatusBackgroundColor(R.color.transparent).setProgressVisibility(0).setStatusTextVisibility(View.GONE).setOperateVisibility(View.GONE).setVisibility(View.VISIBLE);
        }

        @Override
        public void onReloadSucceeded() {
            statusView.setVisibility(GONE);
        }

        @Override
        public void onBufferingEnd() {
            statusView.setVisibility(GONE);
        }

        @Override
        public void onCompletion() {
            // A completion while the player is not marked playing resets the player UI, marks it
            // playing again and shows the status, which schedules a reload 3 s later.
            if (!PlaybackPlayer.getInstance().isPlaying()) {
                resetPlayerUi();
                PlaybackPlayer.getInstance().setPlaying(true);
                showStatusTemporarily();
                return;
            }

            // A normal end is handled once: the replay is force-paused, the bar is moved to the
            // duration, which also sends the end report, and playback is paused.
            if (!replayEnded) {
                replayEnded = true;
                PlaybackPlayer.getInstance().setForcePaused(true);
                if (PlaybackPlayer.getInstance().isPlayerCreated()) {
                    setVideoProgress((int) PlaybackPlayer.getInstance().getMediaPlayer().getDuration());
                }
                pausePlayback();
            }
        }

        @Override
        public void onPrepared() {
            // The pulling flag set here is what lets seek gestures and the seek bar act.
            PlaybackPlayer.getInstance().setPulling(true);
            PlaybackPlayer.getInstance().setPrepared(true);

            statusView.setVisibility(GONE);

            if (PlaybackPlayer.getInstance().isPlayerCreated()) {
                PlaybackPlayer.getInstance().setVideoWidth(PlaybackPlayer.getInstance().getMediaPlayer().getVideoWidth());
                PlaybackPlayer.getInstance().setVideoHeight(PlaybackPlayer.getInstance().getMediaPlayer().getVideoHeight());

                // The layout is applied again once the real video size is known, keeping the
                // current style.
                if (PlaybackPlayer.getInstance().getVideoWidth() > 0 && PlaybackPlayer.getInstance().getVideoHeight() > 0) {
                    setWindowStyle(windowStyle);
                }

                LogFacade.createWriter().e("live_tag", "Video Width : " + PlaybackPlayer.getInstance().getVideoWidth() + " Height : " + PlaybackPlayer.getInstance().getVideoHeight());
                PlaybackPlayer.getInstance().getMediaPlayer().setVideoScalingMode(1);
                // Playback starts first and the seek to resumePosition follows. For example,
                // 125000 within a 3600000 ms replay seeks there; 0 or a value at or past the end
                // starts from 0.
                PlaybackPlayer.getInstance().getMediaPlayer().start();
                long duration = PlaybackPlayer.getInstance().getMediaPlayer().getDuration();
                if (resumePosition.get() > 0 && resumePosition.get() < duration) {
                    setVideoProgress((int) resumePosition.get());
                    PlaybackPlayer.getInstance().getMediaPlayer().seekTo(resumePosition.get(), true);
                } else {
                    setVideoProgress(0);
                }
            }
        }

        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
            if (width > 0 && height > 0) {
                // An unchanged size is ignored so the layout is not rebuilt on every report.
                if (width == PlaybackPlayer.getInstance().getVideoWidth() && height == PlaybackPlayer.getInstance().getVideoHeight()) {
                    return;
                }
                PlaybackPlayer.getInstance().setVideoWidth(mp.getVideoWidth());
                PlaybackPlayer.getInstance().setVideoHeight(mp.getVideoHeight());

                if (PlaybackPlayer.getInstance().getVideoWidth() > 0 && PlaybackPlayer.getInstance().getVideoHeight() > 0) {
                    // In the large layout, landscape video gets the large layout and the host is
                    // told the size and asked to change controls. Portrait video first closes open
                    // panels. In the inline layout, the inline sizing is applied again.
                    if (WindowStyle.LARGE.equals(windowStyle)) {
                        if (PlaybackPlayer.getInstance().getVideoWidth() > PlaybackPlayer.getInstance().getVideoHeight()) {
                            applyLargeLayout();

                            if (pullListener != null) {
                                pullListener.onWindowChanged(liveParams, windowStyle, playerContent.getWidth(), playerContent.getHeight());
                            }

                            if (pullListener != null) {
                                pullListener.onControlsChanged(false, false, true, false);
                            }
                        } else {
                            EventBus.getDefault().post(new ClosePanelEvent());
                            applyLargeLayout();

                            if (pullListener != null) {
                                pullListener.onWindowChanged(liveParams, windowStyle, playerContent.getWidth(), playerContent.getHeight());
                            }
                        }
                    } else {
                        applyNormalLayout();
                    }
                }
                if (PlaybackPlayer.getInstance().isPlayerCreated()) {
                    PlaybackPlayer.getInstance().getMediaPlayer().setVideoScalingMode(1);
                }
            }
        }

        @Override
        public void onError(int what, int extra) {
            // Errors show the loading status and schedule a reload 3 s later, provided the replay
            // is prepared and not paused.
            showStatusTemporarily();
        }
    }

    public final void pullLiveIfPlaying() {
        // Hands off only when both the flag and the media player say the replay is playing and a
        // host listener exists. pauseOnBack becomes false when overlay permission exists so the
        // video keeps running.
        if (PlaybackPlayer.getInstance().isPlaying() && PlaybackPlayer.getInstance().isPlayerCreated()
                && PlaybackPlayer.getInstance().getMediaPlayer().isPlaying() && pullListener != null) {
            pauseOnBack = !FloatWindowPermission.hasPermission(getContext());
            pullListener.onPlayUrlChanged(liveParams, subTitle);
        }
    }

    public final void resetPlayerUi() {
        // Clears the playing and prepared flags and stops the media player. togglePlayback then
        // prepares the source again instead of resuming.
        PlaybackPlayer.getInstance().setPlaying(false);
        PlaybackPlayer.getInstance().setPrepared(false);
        if (PlaybackPlayer.getInstance().isPlayerCreated()) {
            PlaybackPlayer.getInstance().getMediaPlayer().stop();
        }
        setKeepScreenOn(false);
        operationLayout.setPlayIcon(R.drawable.live_replay_start);
    }

    public final boolean isOwnerOf(LiveParams params) {
        // Ownership is a string match between the formatted puid and the account puid. A null
        // params value is never owned.
        return params != null && StringUtils3.isEqual(formatPuid(params), AccountManager.getInstance().getAccount().getPuid());
    }

    public final String formatPuid(LiveParams liveParams) {
        // A puid of 0 becomes "".
        return liveParams.getPuid() != 0 ? liveParams.getPuid() + "" : "";
    }

    public final void updateChatForbiddenState() {
        // The header state follows the muted flag and the owner role. Muted viewers also lose the
        // soft keyboard.
        if (chatForbidden) {
            if (isOwner) {
                chatView.applyHeaderStatus(LiveChatView.HeaderStatus.PUSH_CHAT_FORBIDDEN);
            } else {
                chatView.applyHeaderStatus(LiveChatView.HeaderStatus.PULL_CHAT_FORBIDDEN);
                chatView.hideSoftKeyboard();
            }
        } else {
            if (isOwner) {
                chatView.applyHeaderStatus(LiveChatView.HeaderStatus.PUSH_CHAT_NOT_FORBIDDEN);
            } else {
                chatView.applyHeaderStatus(LiveChatView.HeaderStatus.PULL_CHAT_NOT_FORBIDDEN);
            }
        }
    }

    public final void shareLive() {
        // Same permission handling as forwardReplay, but sharing is not limited to signed-in
        // users.
        if (FloatWindowPermission.hasPermission(getContext())) {
            shareLiveCard(false);
        } else if (!LiveLauncher.isFloatViewOpen(getContext())) {
            shareLiveCard(false);
        } else {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.alert_title_float_window_permission)
                    .setMessage(R.string.alert_message_float_window_permission)
                    .setPositiveButton(R.string.alert_ok_float_window_permission, (dialog, which) -> openOverlaySettingsFromShare(dialog, which))
                    .setNegativeButton(R.string.alert_cancel_float_window_permission, (dialog, which) -> cancelOverlayPromptShare(dialog, which))
                    .setCancelable(false)
                    .show();
        }
    }

    private void openOverlaySettingsFromShare(DialogInterface dialog, int which) {
        Intent intent = FloatWindowPermission.getSettingsIntent(getContext());
        getContext().startActivity(intent);
    }

    private void cancelOverlayPromptShare(DialogInterface dialog, int which) {
        LiveLauncher.setFloatViewOpen(getContext(), false);
    }

    public final void shareWithScreenshotDialog() {
        // Same as shareLive, except that the share includes a screenshot of the current frame.
        if (FloatWindowPermission.hasPermission(getContext())) {
            shareLiveCard(true);
        } else if (!LiveLauncher.isFloatViewOpen(getContext())) {
            shareLiveCard(true);
        } else {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.alert_title_float_window_permission)
                    .setMessage(R.string.alert_message_float_window_permission)
                    .setPositiveButton(R.string.alert_ok_float_window_permission, (dialog, which) -> openOverlaySettingsFromScreenshot(dialog, which))
                    .setNegativeButton(R.string.alert_cancel_float_window_permission, (dialog, which) -> cancelOverlayPromptScreenshot(dialog, which))
                    .setCancelable(false)
                    .show();
        }
    }

    private void openOverlaySettingsFromScreenshot(DialogInterface dialog, int which) {
        Intent intent = FloatWindowPermission.getSettingsIntent(getContext());
        getContext().startActivity(intent);
    }

    private void cancelOverlayPromptScreenshot(DialogInterface dialog, int which) {
        LiveLauncher.setFloatViewOpen(getContext(), false);
    }

    public final void shareLiveCard(boolean screenshot) {
        // The source id joins the stream name and vdoid with "_". The attachment is built from the
        // params serialised to JSON, along with the live title.
        String sid = liveParams.getStreamName() + "_" + liveParams.getVdoid();
        ArrayList<Attachment> attachments = new ArrayList<>(1);
        attachments.add(ForwardAttachmentFactory.createLiveAttachmentFromJson(new Gson().toJson(liveParams), liveParams.getLiveTitle()));
        ArrayList<ForwardPictureInfo> images = new ArrayList<>();
        if (screenshot) {
            ForwardPictureInfo info = new ForwardPictureInfo();
            if (PlaybackPlayer.getInstance().isPlayerCreated()) {
                // The frame is saved to a cache file named by elapsedRealtime, so each screenshot
                // gets a new path; without a player no picture is added.
                Bitmap bitmap = PlaybackPlayer.getInstance().getMediaPlayer().getScreenShot();
                String path = CacheFileUtil.getFilePath("live_screenshot_" + SystemClock.elapsedRealtime());
                ImageLoader2.saveBitmap(bitmap, path);
                info.setLocalPath(path);
                images.add(info);
            }
        }

        // If an attachment-selection listener is registered, the pictures and attachment go to it
        // and playback is handed off. Otherwise the note editor opens through sharing.
        if (AttachmentSelectionManager.getInstance().getListener() != null) {
            AttachmentSelectionManager.getInstance().getListener().onAttachmentsSelected(images, attachments);
            pullLiveIfPlaying();
        } else {
            sharing(sid, attachments, images);
        }
    }

    private void sharing(String sid, ArrayList<Attachment> attachments, ArrayList<ForwardPictureInfo> images) {
        // Opens the note editor with the live attachment, the pictures and the live-share source.
        shareHelper.launchNoteFromContextWithFrom(11, sid, attachments, false, true, true, false, true, images,
                CommonConstants.LIVE_SHARE_FROM);
    }

    public final void showLiveDeletedDialog() {
        // Everything stops before the dialog: the player UI and live state are reset and the main,
        // heartbeat and progress handlers are cleared. The dialog cannot be cancelled, so the host
        // is told only after the user confirms.
        resetPlayerUi();
        resetLiveState();
        mainHandler.removeCallbacksAndMessages(null);
        heartbeatHandler.removeCallbacksAndMessages(null);
        progressHandler.removeCallbacksAndMessages(null);

        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.setTitleText(R.string.live_tip);
        dialog.addMessage(R.string.live_deleted);
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (pullListener != null) {
                    PlaybackPlayer.getInstance().setReleased(true);
                    pullListener.onLiveStopped(liveParams);
                }
            }
        });
        dialog.show();
    }

    public void stopReplayAndReset() {
        // Only the heartbeat task is removed here; the progress and report chains are left as they
        // are. The player is marked released before the host is told.
        resetPlayerUi();
        resetLiveState();
        heartbeatHandler.removeCallbacks(heartbeatTask);
        if (pullListener != null) {
            PlaybackPlayer.getInstance().setReleased(true);
            pullListener.onLiveStopped(liveParams);
        }
    }

    public boolean onBackKeyPressed() {
        // Always returns true, so the back key counts as handled.
        handleBackPress();
        return true;
    }

    public void setOnPullListener(LiveEventListener onPullListener) {
        this.pullListener = onPullListener;
    }

    public final void prepareReward() {
        // Guests and missing params get nothing. When the live id is blank it is read from the
        // details description first; otherwise it is used directly, for example 42 becomes
        // "live42".
        if (AccountManager.getInstance().isGuest()) return;
        if (liveParams == null) return;
        if (StringUtils3.isBlank(liveParams.getLiveId())) {
            RetrofitProvider
                    .createRetrofit("https://live.example/")
                    .create(LiveService2.class)
                    .getLiveDetail(liveParams.getStreamName(), liveParams.getVdoid())
                    .observe((LifecycleOwner) getContext(), new Observer<Resource2<String>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<String> stringApiResponse) {
                            if (stringApiResponse == null) return;
                            if (stringApiResponse.isSuccess()) {
                                try {
                                    // The description here is parsed as JSON with org.json rather
                                    // than Gson, and only its liveId is used.
                                    JSONObject data = new JSONObject(new JSONObject(stringApiResponse.data).getString("data"));
                                    JSONObject description = new JSONObject(data.optString("description"));
                                    int liveId = description.getInt("liveId");
                                    sendRewardRequest("live" + liveId);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        } else {
            sendRewardRequest("live" + liveParams.getLiveId());
        }
    }

    public final void sendRewardRequest(String sourceId) {
        try {
            // The red-paper parameters describe this live and are serialised with Gson into the
            // "res" post field.
            RedPaperParam param = new RedPaperParam();
            param.setAppid("1");
            param.setName(liveParams.getViewerName());
            param.setDiscription(getContext().getString(R.string.live_reward));
            param.setStype("8");
            param.setSid(liveParams.getStreamName());
            param.setLiveInfo(liveParams);
            Intent intent = new Intent(getContext(), WebAppCommonViewer.class);

            WebViewerParams webViewerParams = new WebViewerParams();
            webViewerParams.setTitle(getContext().getString(R.string.common_reward));
            webViewerParams.setUrl(ApiUrls.getRewardUrl());
            webViewerParams.setUseClientTool(2);

            // A LinkedHashMap keeps the post fields in insertion order.
            HashMap<String, String> postFields = new LinkedHashMap<>();
            postFields.put("category", "12");
            postFields.put("puid", formatPuid(liveParams));
            postFields.put("sid", sourceId);
            postFields.put("res", GsonHolder.gson().toJson(param));
            webViewerParams.setPostFields(postFields);
            intent.putExtra("webViewerParams", webViewerParams);
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void forwardLive() {
        // Forwards the replay as a single chat attachment with source type 9.
        Attachment attachment = ForwardAttachmentFactory.createLiveAttachment(liveParams, subTitle);
        SourceData data = new SourceData();
        data.setSourceType(9);
        data.setChatAttachment(attachment);
        ForwardAttachmentFactory.startForwardSingle(getContext(), data);
    }

    public final void openRedPaperList() {
        Intent intent = new Intent(getContext(), RedPaperListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("byUid", null);
        bundle.putString("byPuid", AccountManager.getInstance().getAccount().getPuid());
        bundle.putInt("category", 12);
        bundle.putString("sid", liveParams.getStreamName());
        // The last character of the reward count text is dropped before parsing. For example, a
        // text of "12" followed by one character gives 12.
        bundle.putInt("redPaperCount",
                Integer.parseInt(operationLayout.getRewardCount().subSequence(0, operationLayout.getRewardCount().length() - 1).toString()));
        intent.putExtras(bundle);
        getContext().startActivity(intent);
    }

    public final void showRewardAnimation() {
        // Enlarges the praise button by 10% from its center over 300 ms and posts a PraiseEvent.
        Animation animation = new ScaleAnimation(1f, 1.1f, 1f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        operationLayout.startPraiseAnimation(animation);
        EventBus.getDefault().post(new PraiseEvent());
    }

    public final boolean isSeekAllowed() {
        // notDragMode 1 always blocks seeking and -1 blocks it only for jobs. For example, a job
        // with isNotDrag 0 may seek.
        boolean allow = true;
        if (notDragMode == 1) {
            allow = false;
        } else if (notDragMode == -1) {
            allow = !isJob;
        }
        return allow;
    }

    private void getRewardCount() {
    }

    public final void showStatusTemporarily() {
        // An earlier reload is always cancelled. A new one is scheduled 3 s later only for a
        // prepared, unpaused replay, with the loading status shown meanwhile.
        mainHandler.removeCallbacks(reloadTask);
        if (PlaybackPlayer.getInstance().isPrepared() && !paused) {
            statusView.setStatusBackgroundColor(R.color.transparent).setProgressVisibility(0).setStatusTextVisibility(View.GONE).setOperateVisibility(View.GONE).setVisibility(View.VISIBLE);
            mainHandler.postDelayed(reloadTask, 3000);
        }
    }

    @Override
    public String getDanMuTime() {
        // Danmaku are timed by the current position, converted to seconds text; "0" is returned
        // when there is no player.
        if (PlaybackPlayer.getInstance().isPlayerCreated()) {
            return DurationFormatter.toSecondsString(PlaybackPlayer.getInstance().getMediaPlayer().getCurrentPosition());
        } else {
            return "0";
        }
    }

    @Subscribe
    public void initChatForbidden(InputEnabledEvent event) {
        // Undoes the input lock that resetLiveState puts on viewers; owners are never locked.
        if (!isOwner) {
            chatView.getHeader().edit().setEmojiEnabled(true).setKeyboardEnabled(true).setSendEnabled(true).refresh().setInputBackground(R.drawable.bg_live_chat_input);
        }
    }

    @Subscribe
    public void onAddDanmakuEvent(DanmakuMessage message) {
        CharSequence content = message.getMessage();
        String sendUid = message.getSendUid();
        String messageId = message.getMessageId();

        // The first message after this user's send is taken as their own and shown in the large
        // layout even when the view is hidden; then the flag is cleared. Other messages show only
        // when the view is shown and in the large layout.
        if (sendingDanmaku) {
            if (WindowStyle.LARGE.equals(windowStyle)) {
                final BaseDanmaku danmaku = operationLayout.getDanmakuProxy().createDanmaku(content);
                final DanmakuTagModel tag = new DanmakuTagModel();
                tag.setMessageId(messageId);
                tag.setMessage(content);
                tag.setSendUid(sendUid);
                // Tag key 1 carries the sender and message id that danmaku clicks and reports read
                // back.
                danmaku.setTag(1, tag);
                operationLayout.getDanmakuProxy().addDanmaku(danmaku);
            }
            sendingDanmaku = false;
        } else {
            if (isShown() && WindowStyle.LARGE.equals(windowStyle)) {
                final BaseDanmaku danmaku = operationLayout.getDanmakuProxy().createDanmaku(message.getMessage());
                final DanmakuTagModel tag = new DanmakuTagModel();
                tag.setMessageId(messageId);
                tag.setMessage(content);
                tag.setSendUid(sendUid);
                danmaku.setTag(1, tag);
                operationLayout.getDanmakuProxy().addDanmaku(danmaku);
            }
        }
    }

    /**
     * A String is reported as a live, using its id. A BaseDanmaku is reported through its tag's
     * message id. Any other content sends only the user and type.
     */
    public final <T> void openReportPage(boolean isLiveType, T content) {
        Intent intent = new Intent(getContext(), GroupReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", AccountManager.getInstance().getAccount().getUid());
        bundle.putString("puid", AccountManager.getInstance().getAccount().getPuid());
        bundle.putString("type", isLiveType ? "live" : "danmaku");
        // The live's params are added as JSON under "liveParams"; serialisation errors only drop
        // sourceContent.
        if (content instanceof String) {
            bundle.putString("sourceIdstr", String.valueOf(content));
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.putOpt("liveParams", new JSONObject(GsonHolder.gson().toJson(this.liveParams, LiveParams.class)));
                bundle.putString("sourceContent", jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (content instanceof BaseDanmaku) {
            // A danmaku without a DanmakuTagModel tag is reported without a source id or content.
            Object object = ((BaseDanmaku) content).getTag(1);
            if (object instanceof DanmakuTagModel) {
                DanmakuTagModel model = (DanmakuTagModel) object;
                bundle.putString("sourceIdstr", model.getMessageId());
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.putOpt("liveParams", new JSONObject(GsonHolder.gson().toJson(this.liveParams, LiveParams.class)));
                    jsonObject.putOpt("message", buildDanmakuPayload(model));
                    bundle.putString("sourceContent", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        intent.putExtra("args", bundle);
        getContext().startActivity(intent);
    }

    /**
     * Builds the message JSON with the sender uid and message id.
     */
    public final JSONObject buildDanmakuPayload(DanmakuTagModel model) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("sendUid", model.getSendUid());
            jsonObject.put("messageId", model.getMessageId());
            if (model.getMessage() != null) {
                String message = model.getMessage().toString();
                // The text is split on the full-width colon. For example, a text like "name：hello"
                // gives "hello". Text that does not split into exactly two parts writes no message
                // key, and a null message writes "".
                String[] split = message.split("：");
                if (split.length == 2) {
                    message = split[1];
                    jsonObject.put("message", message);
                }
            } else {
                jsonObject.put("message", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // EventBus throws when registering the same subscriber twice, and the constructor already
        // registered this view, so it registers again only after a detach.
        if (!EventBus.getDefault().isRegistered(this)) {
            registerEventBus();
        }
    }

    /**
     * Unregisters from EventBus when detached. onAttachedToWindow registers it again when the
     * same view is re-attached.
     */
    @Override
    public void onDetachedFromWindow() {
        unregisterEventBus();
        super.onDetachedFromWindow();
    }

    public final void unregisterEventBus() {
        // Called from onDetachedFromWindow; release does not unregister.
        EventBus.getDefault().unregister(this);
    }

    public void release() {
        // Undoes what loadLive and the constructor set up: the danmaku service, the danmaku view,
        // all four handler chains and the player listener. The player itself is reset only when it
        // reports it should be released.
        if (serviceBound) {
            getContext().unbindService(danmakuConnection);
            serviceBound = false;
        }
        operationLayout.getDanmakuProxy().release();
        mainHandler.removeCallbacksAndMessages(null);
        heartbeatHandler.removeCallbacksAndMessages(null);
        progressHandler.removeCallbacksAndMessages(null);
        reportHandler.removeCallbacksAndMessages(null);
        PlaybackPlayer.getInstance().removeListener(playerListener);
        if (PlaybackPlayer.getInstance().shouldRelease()) {
            PlaybackPlayer.getInstance().reset();
        }
        NoteLauncher.clearListener();
    }

    public final void applyFunconfig() {
        // Requires liveParams set. Missing funconfig leaves all flags as they were.
        String funconfig = liveParams.getFunconfig();
        if (StringUtils3.isEmpty(funconfig)) return;
        try {
            JSONObject json = new JSONObject(funconfig);
            String userId = json.optString("userId");
            String classId = json.optString("classId");
            String courseId = json.optString("courseId");
            String rt = json.optString("rt");
            String jobId = json.optString("jobId");
            String liveSetEnc = json.optString("livesetenc");

            // rt is accepted only when livesetenc equals HashUtil.hash of userId, classId,
            // courseId, rt and jobId joined by "_" with a fixed suffix.
            String sb = userId + "_" +
                    classId + "_" +
                    courseId + "_" +
                    rt + "_" +
                    jobId + "_" +
                    "LIVESET_SALT_PLACEHOLDER";
            if (StringUtils3.isEqual(liveSetEnc, HashUtil.hash(sb))) {
                if (!StringUtils3.isEmpty(rt)) {
                    // A non-numeric rt throws NumberFormatException; the catch then also skips the
                    // isjob and isNotDrag lines below.
                    jobFinishRatio = Double.parseDouble(rt);
                }
            }

            isJob = Boolean.parseBoolean(json.optString("isjob", "false"));
            // A missing isNotDrag gives -1, which allows seeking only for non-jobs.
            notDragMode = json.optInt("isNotDrag", -1);

            String dragEnc = json.optString("liveDragEnc");
            boolean isEnc = !HexUtils.isBlank(dragEnc);
            // When liveDragEnc is present, it must equal the hash of livesetenc, notDragMode and a
            // fixed suffix, compared in lower case; any mismatch forces notDragMode to 1 so
            // seeking is blocked.
            if (isEnc) {
                String encSb = liveSetEnc + notDragMode + "DRAG_SALT_PLACEHOLDER";
                String encRaw = HashUtil.hash(encSb);
                String enc = encRaw.toLowerCase();
                String dragEncLower = dragEnc.toLowerCase();
                boolean crack = !Objects.equals(enc, dragEncLower);
                if (crack) {
                    notDragMode = 1;
                }
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNoteLaunched() {
        // After the note editor opens, playback moves to the host only when overlay permission
        // exists.
        if (FloatWindowPermission.hasPermission(getContext())) {
            pullLiveIfPlaying();
        }
    }

    @Subscribe
    public void closeLive(ChatPlaceholder event) {
        // A ChatPlaceholder event hands playback to the host if the replay is playing.
        pullLiveIfPlaying();
    }

    @Subscribe
    public void updatePraiseCount(CountHolder event) {
        // The praise count comes from the chat side through EventBus.
        operationLayout.setPraiseCount(event.getCount());
    }

    @Subscribe
    public void updateVerifiableStatus(Verifiable verifiable) {
        // Verifiable events switch the chat header between its verifiable and not-verifiable
        // states.
        chatView.applyHeaderStatus(verifiable.isVerifiable() ? LiveChatView.HeaderStatus.CHAT_VERIFIABLE : LiveChatView.HeaderStatus.CHAT_NOT_VERIFIABLE);
    }

    @Subscribe
    public void updateChatForbidden(ChatMute chatMute) {
        // A mute event sets the flag directly, unlike the header toggle, then refreshes the
        // header.
        chatForbidden = chatMute.isMuted();
        updateChatForbiddenState();
    }
}
