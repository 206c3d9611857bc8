package com.elnoren.videoplayer.base;

import am.PlayerListener;
import callback.PlayerActionAdapter;
import callback.VideoProgressCallback;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.elnoren.videoplayer.playermanager.PlayerManager;
import com.elnoren.videoplayer.playermanager.PlayerManagerBase;

import app.player2.ActivityLifecycleListener;
import app.videoplayer.SurfaceCallback;
import player.view.RenderViewHolder;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * The video view under every player of the library: it holds the source (url, title, cache,
 * headers, speed, looping), the playback state, the render surface and the shared player manager,
 * and moves the playing video between the inline view and a fullscreen copy of itself.
 * States: 0 normal, 1 preparing, 2 playing, 3 buffering, 5 paused, 6 complete, 7 error.
 */
public abstract class ABSBaseVideoPlayer extends FrameLayout implements PlayerListener, SurfaceCallback,
        ActivityLifecycleListener.VideoParamsListener {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_PAUSE = 5;
    public static final int STATE_COMPLETE = 6;
    public static final int STATE_ERROR = 7;

    public Context playerContext;
    public int currentState = STATE_NORMAL;
    public String url;
    public String originUrl;
    public String title;
    public boolean cacheWithPlay;
    public File cachePath;
    public Map<String, String> mapHeadData = new HashMap<>();
    public boolean looping;
    /** At the end the player completes (state COMPLETE, onAutoComplete, surface let go); else it stays paused on the last frame. */
    public boolean autoComplete = true;
    public float speed = 1;
    public boolean soundTouch;
    public long seekOnStart = -1;
    public boolean hadPlay;
    public boolean hadPrepared;
    public boolean pauseBeforePrepared;
    public boolean autoPlay = true;
    public boolean releaseWhenLossAudio = true;
    public String playTag = "";
    public int playPosition = -22;
    /** The network type seen when playback started; a fullscreen copy keeps the inline view's. */
    public String netUtils = "";
    public boolean ifCurrentIsFullscreen;
    public boolean fullHideActionBar;
    public boolean fullHideStatusBar;
    public boolean showFullAnimation = true;
    public boolean rotateViewAuto = true;
    public boolean lockLand;
    public boolean autoFullWithSize;
    public boolean rotateWithSystem = true;
    public int systemUiVisibility;
    public PlayerActionAdapter videoCallback;
    public VideoProgressCallback videoProgressListener;
    /** Holds the surface the video is drawn on; getRenderProxy hands it out. */
    public RenderViewHolder renderView;
    public Surface surface;
    /** The container the render view is added to. */
    public ViewGroup ViewInflater;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ABSBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        ifCurrentIsFullscreen = fullFlag != null && fullFlag;
        init(context);
    }

    public ABSBaseVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public ABSBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** Builds the view: subclasses inflate their layout and find their views in initViews. */
    public void init(Context context) {
        playerContext = getActivityContext() != null ? getActivityContext() : context;
        initViews(context);
    }

    public abstract void initViews(Context context);

    /** The state changed; the control layer shows it. */
    public abstract void setStateAndUi(int state);

    public PlayerManagerBase getVideoManager() {
        PlayerManagerBase manager = PlayerManager.instance();
        manager.initContext(getContext().getApplicationContext());
        return manager;
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        return setUp(url, cacheWithPlay, null, title);
    }

    public boolean setUpWithCachePath(String url, boolean cacheWithPlay, File cachePath, String title) {
        return setUp(url, cacheWithPlay, cachePath, title);
    }

    /**
     * Sets the source. Refused (false) while this same url is already playing here, so a repeated
     * call does not restart it.
     */
    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        if (isInPlayingState() && url != null && url.equals(this.url)
                && getVideoManager().getCurrentPlayer() == this) {
            return false;
        }
        this.cacheWithPlay = cacheWithPlay;
        this.cachePath = cachePath;
        this.originUrl = url;
        this.url = url;
        this.title = title;
        setStateAndUi(STATE_NORMAL);
        return true;
    }

    public void setMapHeadData(Map<String, String> mapHeadData) {
        if (mapHeadData != null) {
            this.mapHeadData = mapHeadData;
        }
    }

    /** Hands the shared manager to this view and has it open the source. */
    public void prepareVideo() {
        PlayerManagerBase manager = getVideoManager();
        if (manager.listener() instanceof ABSBaseVideoPlayer && manager.listener() != this) {
            ABSBaseVideoPlayer previous = (ABSBaseVideoPlayer) manager.listener();
            previous.setStateAndUi(STATE_NORMAL);
            previous.onCompletion();
        }
        manager.setListener(this);
        manager.setCurrentPlayer(this);
        manager.playTag = playTag;
        manager.playPosition = playPosition;
        hadPrepared = false;
        if (videoCallback != null) {
            videoCallback.onStartPrepared(originUrl, title, this);
        }
        initVideo();
        setStateAndUi(STATE_PREPARING);
        manager.prepare(url, mapHeadData, looping, speed, cacheWithPlay, cachePath, null);
    }

    /** Puts a fresh render view into the surface container and hands its surface to the manager. */
    public void initVideo() {
        if (ViewInflater == null) {
            return;
        }
        renderView = new RenderViewHolder();
        renderView.createRender(getContext(), ViewInflater, 0, this, this);
    }

    @Override
    public int getCurrentVideoWidth() {
        return getVideoManager().videoWidth;
    }

    @Override
    public int getCurrentVideoHeight() {
        return getVideoManager().videoHeight;
    }

    public RenderViewHolder getRenderProxy() {
        return renderView;
    }

    @Override
    public void onSurfaceCreated(Surface surface) {
        this.surface = surface;
        getVideoManager().setDisplay(surface);
    }

    @Override
    public void onSurfaceChanged(Surface surface, int width, int height) {
    }

    @Override
    public void onSurfaceReleased(Surface surface) {
    }

    @Override
    public boolean onSurfaceDestroyed(Surface surface) {
        getVideoManager().setDisplay(null);
        this.surface = null;
        return true;
    }

    @Override
    public void onPrepared() {
        if (currentState != STATE_PREPARING) {
            return;
        }
        hadPrepared = true;
        if (videoCallback != null && isCurrentMediaListener()) {
            videoCallback.onPrepared(originUrl, title, this);
        }
        if (!autoPlay) {
            setStateAndUi(STATE_PAUSE);
            return;
        }
        startAfterPrepared();
        // A pause asked for while preparing holds the player, which starts by itself once prepared.
        if (pauseBeforePrepared) {
            setStateAndUi(STATE_PAUSE);
            getVideoManager().pause();
        }
    }

    /** Starts the prepared media, from seekOnStart when one is set. */
    public void startAfterPrepared() {
        if (!hadPrepared) {
            prepareVideo();
            return;
        }
        getVideoManager().start();
        setStateAndUi(STATE_PLAYING);
        if (seekOnStart > 0) {
            getVideoManager().seekTo(seekOnStart);
            seekOnStart = 0;
        }
        hadPlay = true;
    }

    @Override
    public void onRestore() {
    }

    @Override
    public void onAutoCompletion() {
        if (!autoComplete) {
            setStateAndUi(STATE_PAUSE);
            return;
        }
        setStateAndUi(STATE_COMPLETE);
        if (videoCallback != null && isCurrentMediaListener()) {
            videoCallback.onAutoComplete(originUrl, title, this);
        }
        onCompletion();
    }

    /** The played media ended or was released: the view lets go of the surface. */
    public void onCompletion() {
        if (ViewInflater != null && ViewInflater.getChildCount() > 0) {
            ViewInflater.removeAllViews();
        }
        saveOnPause();
    }

    @Override
    public void onError(int what, int extra) {
        setStateAndUi(STATE_ERROR);
        if (videoCallback != null && isCurrentMediaListener()) {
            videoCallback.onPlayError(originUrl, title, this);
        }
    }

    @Override
    public void onSeekComplete() {
        if (videoCallback != null && isCurrentMediaListener()) {
            videoCallback.onSeekComplete(originUrl, title, this);
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
    }

    @Override
    public void onVideoSizeChanged() {
        PlayerManagerBase manager = getVideoManager();
        if (renderView != null && renderView.getRenderView() != null
                && manager.videoWidth > 0 && manager.videoHeight > 0) {
            renderView.requestLayoutRender();
        }
    }

    public boolean isCurrentMediaListener() {
        return getVideoManager().listener() == this;
    }

    /** Saves what the view keeps across a pause (the play record in the standard player). */
    public void saveOnPause() {
    }

    public boolean isInPlayingState() {
        return currentState > STATE_NORMAL && currentState != STATE_COMPLETE && currentState != STATE_ERROR;
    }

    public boolean isPlaying() {
        return currentState == STATE_PLAYING || currentState == STATE_BUFFERING;
    }

    public boolean isPaused() {
        return currentState == STATE_PAUSE;
    }

    public int getCurrentState() {
        return currentState;
    }

    public int getCurrentPositionWhenPlaying() {
        if (currentState == STATE_PLAYING || currentState == STATE_PAUSE || currentState == STATE_BUFFERING) {
            return (int) getVideoManager().getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {
        return (int) getVideoManager().getDuration();
    }

    public float getSpeed() {
        return speed;
    }

    /** Plays at this speed from now on; soundTouch keeps the pitch. */
    public void setSpeed(float speed, boolean soundTouch) {
        this.speed = speed;
        this.soundTouch = soundTouch;
        if (isCurrentMediaListener()) {
            getVideoManager().setSpeed(speed);
        }
    }

    public void setPlaySpeed(float speed, boolean soundTouch) {
        setSpeed(speed, soundTouch);
    }

    public void onPauseVideo() {
        if (currentState == STATE_PREPARING) {
            pauseBeforePrepared = true;
        }
        if (getVideoManager().isPlaying() || currentState == STATE_PLAYING || currentState == STATE_BUFFERING) {
            setStateAndUi(STATE_PAUSE);
            getVideoManager().pause();
            saveOnPause();
            if (videoCallback != null) {
                if (ifCurrentIsFullscreen) {
                    videoCallback.onClickStopFullscreen(originUrl, title, this);
                } else {
                    videoCallback.onClickStop(originUrl, title, this);
                }
                videoCallback.onPaused(originUrl, title, this);
            }
        }
    }

    public void onResumeVideo() {
        onResumeVideo(true);
    }

    /** Resumes a paused video; seek says whether to return to the paused position first. */
    public void onResumeVideo(boolean seek) {
        pauseBeforePrepared = false;
        if (currentState == STATE_PAUSE) {
            getVideoManager().start();
            setStateAndUi(STATE_PLAYING);
            if (videoCallback != null) {
                if (ifCurrentIsFullscreen) {
                    videoCallback.onClickResumeFullscreen(originUrl, title, this);
                } else {
                    videoCallback.onClickResume(originUrl, title, this);
                }
            }
        }
    }

    /** Stops playback of this view and lets go of the manager. */
    public void onStopVideo() {
        onPlayerStop();
        setStateAndUi(STATE_NORMAL);
    }

    /** Playback is stopping; the standard player saves its record here. */
    public void onPlayerStop() {
        if (isCurrentMediaListener()) {
            getVideoManager().releaseMediaPlayer();
            getVideoManager().setListener(null);
        }
    }

    public void release() {
        if (isCurrentMediaListener()) {
            getVideoManager().releaseMediaPlayer();
            getVideoManager().setListener(null);
        }
        hadPlay = false;
        currentState = STATE_NORMAL;
    }

    public void seekTo(long position) {
        if (isInPlayingState()) {
            getVideoManager().seekTo(position);
        } else {
            seekOnStart = position;
        }
    }

    public void setSeekOnStart(long seekOnStart) {
        this.seekOnStart = seekOnStart;
    }

    public long getSeekOnStart() {
        return seekOnStart;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setPlayTag(String playTag) {
        this.playTag = playTag;
    }

    public void setPlayPositionTag(int playPosition) {
        this.playPosition = playPosition;
    }

    public void setVideoAllCallBack(PlayerActionAdapter videoCallback) {
        this.videoCallback = videoCallback;
    }

    public void setVideoProgressListener(VideoProgressCallback videoProgressListener) {
        this.videoProgressListener = videoProgressListener;
    }

    public void setStartAfterPrepared(boolean startAfterPrepared) {
        this.autoPlay = startAfterPrepared;
    }

    public void setReleaseWhenLossAudio(boolean releaseWhenLossAudio) {
        this.releaseWhenLossAudio = releaseWhenLossAudio;
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
        this.showFullAnimation = showFullAnimation;
    }

    public void setRotateViewAuto(boolean rotateViewAuto) {
        this.rotateViewAuto = rotateViewAuto;
    }

    public void setLockLand(boolean lockLand) {
        this.lockLand = lockLand;
    }

    public void setAutoFullWithSize(boolean autoFullWithSize) {
        this.autoFullWithSize = autoFullWithSize;
    }

    public void setRotateWithSystem(boolean rotateWithSystem) {
        this.rotateWithSystem = rotateWithSystem;
    }

    public void setFullHideActionBar(boolean fullHideActionBar) {
        this.fullHideActionBar = fullHideActionBar;
    }

    public void setFullHideStatusBar(boolean fullHideStatusBar) {
        this.fullHideStatusBar = fullHideStatusBar;
    }

    public boolean isFullscreen() {
        return ifCurrentIsFullscreen;
    }

    public void setIfCurrentIsFullscreen(boolean ifCurrentIsFullscreen) {
        this.ifCurrentIsFullscreen = ifCurrentIsFullscreen;
    }

    /** The video is taller than wide (by the manager's video size). */
    public boolean isVerticalVideo() {
        PlayerManagerBase manager = getVideoManager();
        return manager.videoHeight > manager.videoWidth;
    }

    public Context getActivityContext() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** The player showing the video now: the fullscreen copy while there is one, else this. */
    public ABSVideoPlayer getCurrentPlayer() {
        ABSVideoPlayer full = getFullscreenPlayer();
        return full != null ? full : (ABSVideoPlayer) this;
    }

    public ViewGroup getContentView() {
        Context context = getActivityContext();
        return context == null ? null : ((Activity) context).findViewById(android.R.id.content);
    }

    public int getFullId() {
        return com.elnoren.videoplayer.R.id.full_id;
    }

    public ABSVideoPlayer getFullscreenPlayer() {
        ViewGroup content = getContentView();
        View full = content == null ? null : content.findViewById(getFullId());
        return full instanceof ABSVideoPlayer ? (ABSVideoPlayer) full : null;
    }

    /** Hides the action bar and status bar of the activity when the options say so. */
    public void hideActionBarAndStatusBar() {
        Context context = getActivityContext();
        if (context == null) {
            return;
        }
        Activity activity = (Activity) context;
        if (fullHideActionBar && activity.getActionBar() != null) {
            activity.getActionBar().hide();
        }
        if (fullHideStatusBar) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void showActionBarAndStatusBar() {
        Context context = getActivityContext();
        if (context == null) {
            return;
        }
        Activity activity = (Activity) context;
        if (fullHideActionBar && activity.getActionBar() != null) {
            activity.getActionBar().show();
        }
        if (fullHideStatusBar) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Removes a fullscreen copy left from before. */
    public void prepareFullscreen() {
        ViewGroup content = getContentView();
        View old = content == null ? null : content.findViewById(getFullId());
        if (old != null) {
            content.removeView(old);
        }
    }

    /**
     * Opens a fullscreen copy of this player (same class) over the activity's content, hands it the
     * source, state and manager, and returns it; null when the view is in no activity.
     */
    public ABSBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        ViewGroup content = getContentView();
        if (content == null) {
            return null;
        }
        fullHideActionBar = actionBar;
        fullHideStatusBar = statusBar;
        hideActionBarAndStatusBar();
        prepareFullscreen();
        if (ViewInflater != null && ViewInflater.getChildCount() > 0) {
            ViewInflater.removeAllViews();
        }
        ABSBaseVideoPlayer full;
        try {
            Constructor<? extends ABSBaseVideoPlayer> constructor = getClass().getConstructor(Context.class, Boolean.class);
            full = constructor.newInstance(context, true);
        } catch (ReflectiveOperationException e) {
            return null;
        }
        full.setId(getFullId());
        content.addView(full, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        cloneParams(this, full);
        full.initVideo();
        PlayerManagerBase manager = getVideoManager();
        manager.setLastListener(this);
        manager.setListener(full);
        manager.setLastPlayer(this);
        manager.setCurrentPlayer(full);
        full.setStateAndUi(currentState);
        if (videoCallback != null) {
            videoCallback.onEnterFullscreen(originUrl, title, full);
        }
        return full;
    }

    /**
     * Closes the fullscreen copy and plays on in the inline view (this one, or, called on the copy,
     * the one it was opened from).
     */
    public void exitFullScreen() {
        ViewGroup content = getContentView();
        ABSVideoPlayer full = getFullscreenPlayer();
        Object last = getVideoManager().getLastPlayer();
        ABSBaseVideoPlayer inline = ifCurrentIsFullscreen && last instanceof ABSBaseVideoPlayer
                ? (ABSBaseVideoPlayer) last : this;
        if (content == null || full == null) {
            return;
        }
        showActionBarAndStatusBar();
        content.removeView(full);
        inline.onSwitchView(full, content, full);
        if (videoCallback != null) {
            videoCallback.onQuitFullscreen(originUrl, title, inline);
        }
    }

    /** The fullscreen copy oldF was taken out of vp: this view takes the video back from player. */
    public void onSwitchView(View oldF, ViewGroup vp, ABSVideoPlayer player) {
        PlayerManagerBase manager = getVideoManager();
        manager.setListener(this);
        manager.setLastListener(null);
        manager.setCurrentPlayer(this);
        manager.setLastPlayer(null);
        if (player != null) {
            cloneParams(player, this);
            player.ifCurrentIsFullscreen = false;
        }
        ifCurrentIsFullscreen = false;
        initVideo();
        setStateAndUi(currentState);
    }

    /** Copies source, state and settings from one player to another (inline to fullscreen and back). */
    public void cloneParams(ABSBaseVideoPlayer from, ABSBaseVideoPlayer to) {
        to.url = from.url;
        to.originUrl = from.originUrl;
        to.title = from.title;
        to.cacheWithPlay = from.cacheWithPlay;
        to.cachePath = from.cachePath;
        to.mapHeadData = from.mapHeadData;
        to.looping = from.looping;
        to.autoComplete = from.autoComplete;
        to.speed = from.speed;
        to.soundTouch = from.soundTouch;
        to.hadPlay = from.hadPlay;
        to.hadPrepared = from.hadPrepared;
        to.autoPlay = from.autoPlay;
        to.playTag = from.playTag;
        to.playPosition = from.playPosition;
        to.netUtils = from.netUtils;
        to.videoCallback = from.videoCallback;
        to.videoProgressListener = from.videoProgressListener;
        to.currentState = from.currentState;
        to.rotateViewAuto = from.rotateViewAuto;
        to.lockLand = from.lockLand;
        to.fullHideActionBar = from.fullHideActionBar;
        to.fullHideStatusBar = from.fullHideStatusBar;
    }
}
