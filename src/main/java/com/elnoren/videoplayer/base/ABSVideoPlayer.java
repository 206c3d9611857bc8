/*
 * Builds and drives the on-screen controls of a video player on top of ABSBaseVideoPlayer.
 * initViews inflates a main layout plus optional sub layouts, finds the controls and sends clicks,
 * seek-bar drags and surface touches back to this object. setStateAndUi is the single entry for
 * state changes: it stores currentState, starts or stops the one-second progress task and the
 * auto-hide task on mainHandler, then calls an empty show*Ui hook that subclasses fill. Touches on
 * the surface container go through onTouch, which feeds a GestureDetector and then down, move and
 * up steps that choose a seek, volume or brightness drag and report it through empty overlay
 * hooks. Going fullscreen copies settings into the new player, and switching back stops that
 * player's timers.
 */
package com.elnoren.videoplayer.base;

import callback.LockClickListener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.videoplayer.R;

import java.util.Locale;

/**
 * The control layer of the library's players: it inflates the player layout with the top bar, the
 * portrait and landscape bottom bars and the control container the subclass names, finds the
 * controls, shows each state (show*Ui), runs the progress and auto-hide timers and turns touches on
 * the picture into seeking (horizontal drag), volume (right half) and brightness (left half).
 */
public abstract class ABSVideoPlayer extends ABSBaseVideoPlayer implements View.OnClickListener,
        View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Views found by id in initViews; each stays null when the inflated layouts have no view with
     * that id.
     */
    public ViewGroup topContainer;
    public ViewGroup bottomContainer;
    public ViewGroup portBottomContainer;
    public ViewGroup landBottomContainer;
    public ViewGroup thumbLayout;
    public ViewGroup panelContainer;
    public ViewGroup rightOverlayLayout;
    public ViewGroup leftOverlayLayout;
    public ViewGroup upperContainer;
    public ViewGroup landOnlyLayout;
    public View landOnlyView;
    public View startButton;
    public View bottomStartButton;
    public View landStartButton;
    public View rewindBackButton;
    public View rewindForwardButton;
    public View loadingView;
    public View sideControlView;
    public View panelMask;
    public View extraView;
    public View extraControlView;
    public View hiddenControlView;
    public View topControlView;
    public View bottomControlView;
    public View centerButton;
    public View videoTimeView;
    public View landProgressLayout;
    public View thumbImageView;
    public SeekBar progressBar;
    public SeekBar landProgressBar;
    public ProgressBar bottomProgressBar;
    public TextView currentTimeText;
    public TextView totalTimeText;
    public TextView landCurrentTimeText;
    public TextView landTotalTimeText;
    public TextView titleTextView;
    public TextView speedButton;
    public TextView clarityButton;
    public ImageView backButton;
    public ImageView fullscreenButton;
    public ImageView lockScreenButton;
    public ImageView shotScreenButton;

    /**
     * topContainerVisible and bottomContainerVisible record the last value given to
     * setTopbarVisibility and setBottombarVisibility.
     */
    public boolean topContainerVisible = true;
    public boolean bottomContainerVisible = true;
    public boolean sideControlVisible = true;
    public boolean playButtonsVisible = true;
    public boolean speedEnabled = true;
    /**
     * With needLockFull on, a fullscreen player whose lockCurScreen is true ignores every click
     * except the lock button and all surface gestures.
     */
    public boolean needLockFull;
    public boolean lockCurScreen;
    public boolean thumbPlay;
    public boolean hideKey = true;
    /**
     * Whether onTouch handles surface gestures inline (touchWidget) or in fullscreen
     * (touchWidgetFull).
     */
    public boolean touchWidget = true;
    public boolean touchWidgetFull = true;
    public boolean needShowWifiTip = true;
    public boolean shotScreenEnable;
    public boolean showPauseCover = true;
    public boolean showCenterPlayButton;
    /** Drags on the picture: horizontal ones seek, vertical ones set brightness (left) or volume (right). */
    public boolean horizontalGesture = true;
    public boolean verticalGesture = true;
    public boolean brightnessEnabled = true;
    public boolean volumeEnabled = true;
    /** A double tap on the picture starts or pauses. */
    public boolean doubleTapEnabled;
    /** A double tap on the picture zooms it to fill the view, and a second one back to fit (before doubleTapEnabled). */
    public boolean doubleTapZoomEnabled;
    public boolean zoomed;
    /** A tap on the mask beside an open panel closes the panel. */
    public boolean closeEnabled = true;
    /** A long press on the picture plays at double speed until the finger lifts. */
    public boolean longPressDoubleSpeed;
    /**
     * -1 means no speed is saved; onLongPress stores the speed before doubling it, and
     * touchSurfaceUp restores it when this is above zero.
     */
    public float speedBeforeLongPress = -1;
    public boolean autoHideControls = true;
    public boolean showLoading = true;
    /**
     * Milliseconds before dismissControlTask hides the controls; copied into the fullscreen
     * player.
     */
    public int dismissControlTime = 2500;
    /**
     * Divides the distance a horizontal drag seeks; setSeekRatio accepts only values above zero.
     */
    public float seekRatio = 1;
    public int enlargeImageRes = R.drawable.video_enlarge;
    public int shrinkImageRes = R.drawable.video_shrink;
    public LockClickListener lockClickListener;
    public OnClickListener shotScreenButtonListener;
    public OnClickListener fullscreenButtonListener;

    /**
     * True while a seek-bar thumb is held, so setProgressAndTime leaves the thumb where the finger
     * is.
     */
    public boolean touchingProgressBar;
    public boolean touchingSurface;
    public boolean changePosition;
    public boolean changeVolume;
    public boolean changeBrightness;
    /**
     * True from ACTION_DOWN until a drag passes threshold on one axis; the gesture mode is chosen
     * once, at that moment.
     */
    public boolean firstTouch;
    public float downX;
    public float downY;
    /**
     * Playback position at ACTION_DOWN; a seek drag is measured from here, not from the live
     * position.
     */
    public int downPosition;
    public int seekTimePosition;
    public long seekPosition = -1;
    /**
     * Pixels a finger must travel on one axis before a drag counts as a gesture.
     */
    public int threshold = 80;

    /**
     * Self-reposting tick on mainHandler that refreshes the bars and time texts once a second
     * while the video plays.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // PAUSE still refreshes once so the bars show the paused position, but PAUSE does not
            // repost below, so the chain ends there.
            if (currentState == STATE_PLAYING || currentState == STATE_PAUSE) {
                int duration = getDuration();
                int position = getCurrentPositionWhenPlaying();
                setProgressAndTime(position, position, duration);
                onProgressUpdate();
            }
            // BUFFERING keeps the chain alive without touching the bars, so the ticks update again
            // once playback resumes.
            if (currentState == STATE_PLAYING || currentState == STATE_BUFFERING) {
                mainHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Posted by startDismissControlViewTimer; hides the bars and the lock button after
     * dismissControlTime.
     */
    private final Runnable dismissControlTask = new Runnable() {
        @Override
        public void run() {
            // In the normal, error and complete states the task does nothing, so those screens
            // keep their controls.
            if (currentState != STATE_NORMAL && currentState != STATE_ERROR && currentState != STATE_COMPLETE) {
                hideControls();
                setViewShowState(lockScreenButton, GONE);
            }
        }
    };

    public ABSVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public ABSVideoPlayer(Context context) {
        super(context);
    }

    public ABSVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Main layout inflated first by initViews; subclasses return their own layout to replace it.
     */
    public int getLayoutId() {
        return R.layout.video_layout_standard;
    }

    /**
     * Returning 0 skips the container: inflateInto adds nothing for id 0, so the container keeps
     * what the main layout already holds.
     */
    public int getControlContainerId() {
        return 0;
    }

    public int getTopViewId() {
        return 0;
    }

    public int getBottomPortViewId() {
        return 0;
    }

    public int getBottomLandViewId() {
        return 0;
    }

    /**
     * Inflates layoutId as children of the container with containerId; nothing happens when the
     * container is missing or the id is 0.
     */
    private void inflateInto(int containerId, int layoutId) {
        ViewGroup container = findViewById(containerId);
        if (container != null && layoutId != 0) {
            LayoutInflater.from(getContext()).inflate(layoutId, container, true);
        }
    }

    @Override
    public void initViews(Context context) {
        // The main layout must come first because inflateInto looks its containers up inside it,
        // and every inflate must come before the lookups so that controls from the sub layouts are
        // found too.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        inflateInto(R.id.layout_top, getTopViewId());
        inflateInto(R.id.bottom_port, getBottomPortViewId());
        inflateInto(R.id.bottom_land, getBottomLandViewId());
        inflateInto(R.id.rlControl, getControlContainerId());
        ViewInflater = findViewById(R.id.surface_container);
        topContainer = findViewById(R.id.layout_top);
        bottomContainer = findViewById(R.id.layout_bottom);
        portBottomContainer = findViewById(R.id.bottom_port);
        landBottomContainer = findViewById(R.id.bottom_land);
        thumbLayout = findViewById(R.id.thumb);
        panelContainer = findViewById(R.id.layout_right);
        // Aliases: these fields share one view, so code may reach the same view under either name.
        rightOverlayLayout = panelContainer;
        leftOverlayLayout = findViewById(R.id.layout_left);
        upperContainer = findViewById(R.id.rlSelf);
        panelMask = findViewById(R.id.rlMark);
        startButton = findViewById(R.id.start);
        bottomStartButton = findViewById(R.id.bottom_start);
        landStartButton = findViewById(R.id.land_start);
        rewindBackButton = findViewById(R.id.rewind_pre);
        rewindForwardButton = findViewById(R.id.rewind_next);
        loadingView = findViewById(R.id.loading);
        progressBar = findViewById(R.id.progress);
        landProgressBar = findViewById(R.id.land_progress);
        landProgressLayout = landProgressBar;
        currentTimeText = findViewById(R.id.current);
        totalTimeText = findViewById(R.id.total);
        landCurrentTimeText = findViewById(R.id.land_current_time);
        landTotalTimeText = findViewById(R.id.land_total_time);
        titleTextView = findViewById(R.id.title);
        speedButton = findViewById(R.id.speed);
        clarityButton = findViewById(R.id.clarity);
        backButton = findViewById(R.id.back);
        fullscreenButton = findViewById(R.id.fullScreen);
        lockScreenButton = findViewById(R.id.lock_screen);
        shotScreenButton = findViewById(R.id.shot_screen);
        topControlView = topContainer;
        bottomControlView = bottomContainer;
        centerButton = startButton;
        extraView = findViewById(R.id.rlButtons);

        // Every control goes to this object's onClick, which branches on the view id.
        setClick(startButton);
        setClick(bottomStartButton);
        setClick(landStartButton);
        setClick(rewindBackButton);
        setClick(rewindForwardButton);
        setClick(speedButton);
        setClick(clarityButton);
        setClick(fullscreenButton);
        setClick(lockScreenButton);
        setClick(panelMask);
        if (progressBar != null) {
            progressBar.setOnSeekBarChangeListener(this);
        }
        if (landProgressBar != null) {
            landProgressBar.setOnSeekBarChangeListener(this);
        }
        // The surface container gets both listeners; onTouch returns false, so a tap still arrives
        // as a click.
        if (ViewInflater != null) {
            ViewInflater.setOnClickListener(this);
            ViewInflater.setOnTouchListener(this);
        }
        // Only one bottom bar shows at a time: the landscape one in fullscreen, the portrait one
        // inline.
        if (portBottomContainer != null && landBottomContainer != null) {
            portBottomContainer.setVisibility(ifCurrentIsFullscreen ? GONE : VISIBLE);
            landBottomContainer.setVisibility(ifCurrentIsFullscreen ? VISIBLE : GONE);
        }
        if (titleTextView != null && title != null) {
            titleTextView.setText(title);
        }
    }

    private void setClick(View view) {
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id rather than by field, so aliased fields and subclass views with
        // the same ids land in the same branch.
        int id = v.getId();
        // With the screen locked in fullscreen and needLockFull on, every click except the lock
        // button is swallowed.
        if (ifCurrentIsFullscreen && lockCurScreen && needLockFull && id != R.id.lock_screen) {
            return;
        }
        if (id == R.id.start || id == R.id.bottom_start || id == R.id.land_start) {
            onStartButton();
        } else if (id == R.id.rewind_pre) {
            onRewindClick();
        } else if (id == R.id.rewind_next) {
            onFastForwardClick();
        } else if (id == R.id.speed) {
            toggleSpeedPanel();
        } else if (id == R.id.clarity) {
            toggleClarityPanel();
        } else if (id == R.id.fullScreen) {
            // A listener set through setFullscreenButtonListener replaces the built-in enter and
            // exit toggle entirely.
            if (fullscreenButtonListener != null) {
                fullscreenButtonListener.onClick(v);
            } else if (ifCurrentIsFullscreen) {
                exitFullScreen();
            } else {
                startWindowFullscreen(getContext(), fullHideActionBar, fullHideStatusBar);
            }
        } else if (id == R.id.lock_screen) {
            // Locking hides the controls at once; unlocking calls toggleControls, which reshows
            // them because hideControls left the bottom bar invisible.
            lockCurScreen = !lockCurScreen;
            lockScreenButton.setSelected(lockCurScreen);
            if (lockClickListener != null) {
                lockClickListener.onLockClick(v, lockCurScreen);
            }
            if (lockCurScreen) {
                hideControls();
            } else {
                toggleControls();
            }
        } else if (id == R.id.rlMark && closeEnabled) {
            setViewShowState(panelContainer, GONE);
            setViewShowState(panelMask, GONE);
        } else if (id == R.id.surface_container) {
            // Tapping the picture after an error retries playback instead of toggling the
            // controls.
            if (currentState == STATE_ERROR) {
                handleStartClick();
            } else {
                toggleControls();
                // Restarts the auto-hide delay even when the tap has just hidden the controls.
                startDismissControlViewTimer();
                if (videoCallback != null) {
                    if (ifCurrentIsFullscreen) {
                        videoCallback.onClickBlankFullscreen(originUrl, title, this);
                    } else {
                        videoCallback.onClickBlank(originUrl, title, this);
                    }
                }
            }
        }
    }

    /** The start button (and a double tap): a playing video pauses, a paused one resumes, else handleStartClick starts it. */
    public void onStartButton() {
        if (currentState == STATE_PLAYING) {
            onPauseVideo();
        } else if (currentState == STATE_PAUSE) {
            onResumeVideo(false);
        } else {
            // Any other state goes to handleStartClick, which does nothing without a url.
            handleStartClick();
        }
    }

    /** The start button: start, pause, resume or replay by state. */
    public void handleStartClick() {
        // Without a url nothing can be prepared, so the click is dropped in every state.
        if (url == null || url.isEmpty()) {
            return;
        }
        // Error and complete restart through prepareVideo, the same as a first start; preparing
        // and buffering match no branch and the click is ignored.
        if (currentState == STATE_NORMAL || currentState == STATE_ERROR || currentState == STATE_COMPLETE) {
            startPlayback();
        } else if (currentState == STATE_PLAYING) {
            onPauseVideo();
        } else if (currentState == STATE_PAUSE) {
            onResumeVideo(false);
        }
    }

    /** Starts playing from the start button. */
    public void startPlayback() {
        // Schedules auto-hide right after asking the base player to prepare.
        prepareVideo();
        startDismissControlViewTimer();
    }

    public void startPlay() {
        startPlayback();
    }

    public void onRewindClick() {
        seekBy(-15000);
    }

    public void onFastForwardClick() {
        seekBy(15000);
    }

    /**
     * Shared by the rewind and fast-forward buttons; it does nothing unless the player is in a
     * playing state.
     */
    private void seekBy(int delta) {
        if (!isInPlayingState()) {
            return;
        }
        // Clamps to [0, duration]: at 10 000 ms a rewind of 15 000 lands on 0, and at 50 000 ms of
        // a 60 000 ms video a forward skip lands on 60 000.
        long position = Math.max(0, Math.min(getDuration(), getCurrentPositionWhenPlaying() + delta));
        getVideoManager().seekTo(position);
        startDismissControlViewTimer();
    }

    /** Opens or closes the speed choice; the standard player fills it. */
    public void toggleSpeedPanel() {
    }

    /** Opens or closes the clarity choice; the standard player fills it. */
    public void toggleClarityPanel() {
    }

    @Override
    public void setStateAndUi(int state) {
        // Stored before the show*Ui hooks run, so they and onStateChanged read the new state.
        currentState = state;
        if (state == STATE_NORMAL) {
            cancelProgressTimer();
            cancelDismissControlViewTimer();
            showNormalUi();
        } else if (state == STATE_PREPARING) {
            // Preparing clears the bars and times left from the previous video.
            resetProgressAndTime();
            showPreparingUi();
            startDismissControlViewTimer();
        } else if (state == STATE_PLAYING) {
            startProgressTimer();
            showPlayingUi();
        } else if (state == STATE_BUFFERING) {
            // Buffering leaves both timers as they are; the progress chain keeps reposting in this
            // state.
            showBufferingUi();
        } else if (state == STATE_PAUSE) {
            cancelProgressTimer();
            showPauseUi();
        } else if (state == STATE_COMPLETE) {
            cancelProgressTimer();
            cancelDismissControlViewTimer();
            // Complete moves the main bar to its end and copies the total-time text into the
            // current-time text, so the display reads full even when the last one-second tick
            // landed before the end.
            if (progressBar != null) {
                progressBar.setProgress(progressBar.getMax());
            }
            if (currentTimeText != null && totalTimeText != null) {
                currentTimeText.setText(totalTimeText.getText());
            }
            showCompleteUi();
        } else if (state == STATE_ERROR) {
            cancelProgressTimer();
            showErrorUi();
        }
        onStateChanged();
    }

    /** After each state change; subclasses follow it (comments, play record). */
    public void onStateChanged() {
    }

    /**
     * Empty hooks, one per state, called by setStateAndUi; subclasses decide which controls each
     * state shows.
     */
    public void showNormalUi() {
    }

    public void showPreparingUi() {
    }

    public void showPlayingUi() {
    }

    public void showBufferingUi() {
    }

    public void showPauseUi() {
    }

    public void showCompleteUi() {
    }

    public void showErrorUi() {
    }

    /** Hides the bars and buttons that float over the picture. */
    public void hideControls() {
        // INVISIBLE rather than GONE, so the layout around the bars keeps its size while they are
        // hidden.
        setViewShowState(topContainer, INVISIBLE);
        setViewShowState(bottomContainer, INVISIBLE);
        setViewShowState(startButton, INVISIBLE);
    }

    /** Shows the controls when hidden and hides them when shown. */
    public void toggleControls() {
        // The bottom bar's visibility stands for all the controls: if it is shown everything
        // hides, otherwise the current state's UI is replayed.
        if (bottomContainer == null) {
            return;
        }
        if (bottomContainer.getVisibility() == VISIBLE) {
            hideControls();
        } else {
            // Replaying the state also reruns its timer steps: in PLAYING the progress task
            // restarts, and in PREPARING the bars are reset.
            setStateAndUi(currentState);
        }
    }

    /** Shows the pause cover; without a captured frame the last picture stays. */
    public void updatePauseCover() {
        // Only asks the render view to redraw, and only with showPauseCover on and a render view
        // present.
        if (showPauseCover && renderView != null) {
            renderView.invalidateRender();
        }
    }

    /**
     * Swaps the bottom bars, with isPort true showing the portrait one; if either bar is missing,
     * neither changes.
     */
    public void onOrientationChanged(boolean isPort) {
        if (portBottomContainer != null && landBottomContainer != null) {
            portBottomContainer.setVisibility(isPort ? VISIBLE : GONE);
            landBottomContainer.setVisibility(isPort ? GONE : VISIBLE);
        }
    }

    @Override
    public ABSBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // The base class creates the fullscreen player; this method then copies the settings that
        // would otherwise keep their defaults in that new instance.
        ABSBaseVideoPlayer full = super.startWindowFullscreen(context, actionBar, statusBar);
        if (full instanceof ABSVideoPlayer) {
            ABSVideoPlayer player = (ABSVideoPlayer) full;
            player.onOrientationChanged(false);
            player.setFullscreenButtonImage(shrinkImageRes);
            player.dismissControlTime = dismissControlTime;
            player.needLockFull = needLockFull;
            player.lockClickListener = lockClickListener;
            player.seekRatio = seekRatio;
            // Starts the ticks on the new player so its bars move without waiting for a state
            // change.
            player.startProgressTimer();
        }
        return full;
    }

    @Override
    public void onSwitchView(View oldF, ViewGroup vp, ABSVideoPlayer player) {
        // The outgoing fullscreen player's timers are stopped first, so its runnables stop ticking
        // once it is switched out.
        if (player != null) {
            player.cancelProgressTimer();
            player.cancelDismissControlViewTimer();
        }
        super.onSwitchView(oldF, vp, player);
        // This inline player then returns to the portrait bar and the enlarge icon.
        onOrientationChanged(true);
        setFullscreenButtonImage(enlargeImageRes);
    }

    /** Takes the controls' state over from another player of the same layout. */
    public void copyViewsFrom(ABSVideoPlayer from) {
        // Max is copied before progress because a ProgressBar clamps progress to its current max.
        if (from.progressBar != null && progressBar != null) {
            progressBar.setMax(from.progressBar.getMax());
            progressBar.setProgress(from.progressBar.getProgress());
        }
        if (from.titleTextView != null && titleTextView != null) {
            titleTextView.setText(from.titleTextView.getText());
        }
        // Only the lock state and the hide delay are copied; the other flags keep this player's
        // values.
        lockCurScreen = from.lockCurScreen;
        needLockFull = from.needLockFull;
        dismissControlTime = from.dismissControlTime;
    }

    /** Puts this player's controls into the fullscreen look. */
    public void applyFullscreenState() {
        // The flag is set first, then the bars and icon, then the state is replayed so the show*Ui
        // hook draws for fullscreen.
        ifCurrentIsFullscreen = true;
        onOrientationChanged(false);
        setFullscreenButtonImage(shrinkImageRes);
        setStateAndUi(currentState);
    }

    /** Keeps this (inline) view's state the same as the one it handed the video to. */
    public void syncFullscreenState() {
        // Hands the current state to the video manager, then stops this view's own timers while
        // the other player drives the video.
        getVideoManager().setLastState(currentState);
        cancelProgressTimer();
        cancelDismissControlViewTimer();
    }

    public void resetProgressAndTime() {
        if (progressBar != null) {
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(0);
        }
        if (landProgressBar != null) {
            landProgressBar.setProgress(0);
        }
        if (bottomProgressBar != null) {
            bottomProgressBar.setProgress(0);
        }
        setTimeText(0, 0);
    }

    /** Shows a position: the bars run in milliseconds over the duration. */
    public void setProgressAndTime(int progress, int currentTime, int totalTime) {
        // A duration of zero or less leaves the bars unchanged because it gives no usable max; the
        // time texts and the listener still update.
        if (totalTime > 0) {
            for (ProgressBar bar : new ProgressBar[]{progressBar, landProgressBar, bottomProgressBar}) {
                if (bar != null) {
                    bar.setMax(totalTime);
                    if (!touchingProgressBar) {
                        bar.setProgress(progress);
                    }
                    // Buffered part: totalTime / 100 is integer division, so 90 500 ms at 40
                    // percent gives 905 × 40 = 36 200.
                    bar.setSecondaryProgress(totalTime / 100 * getVideoManager().getBufferedPercentage());
                }
            }
        }
        setTimeText(currentTime, totalTime);
        if (videoProgressListener != null) {
            // Widened to long before multiplying, so currentTime × 100 cannot overflow int on long
            // videos; 30 000 of 120 000 ms gives 25.
            int percent = totalTime > 0 ? (int) (currentTime * 100L / totalTime) : 0;
            videoProgressListener.onProgress(percent, currentTime, totalTime);
        }
    }

    /**
     * Writes both the portrait and the landscape texts, whichever of them exist.
     */
    private void setTimeText(int currentTime, int totalTime) {
        if (currentTimeText != null) {
            currentTimeText.setText(formatTime(currentTime));
        }
        if (totalTimeText != null) {
            totalTimeText.setText(formatTime(totalTime));
        }
        if (landCurrentTimeText != null) {
            landCurrentTimeText.setText(formatTime(currentTime));
        }
        if (landTotalTimeText != null) {
            landTotalTimeText.setText(formatTime(totalTime));
        }
    }

    /** mm:ss, or h:mm:ss from an hour on. */
    public static String formatTime(long ms) {
        // Negative input shows as 00:00. For example, 3 725 000 ms is 3725 s, giving h 1, m 2 and
        // s 5, so "1:02:05"; 65 000 ms gives "01:05". Locale.US keeps ASCII digits whatever the
        // device locale.
        long seconds = Math.max(0, ms) / 1000;
        long h = seconds / 3600;
        long m = seconds / 60 % 60;
        long s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** Each progress tick, after the bars were updated. */
    public void onProgressUpdate() {
    }

    /**
     * Cancelling first keeps a single chain, since two chains would tick twice a second; the first
     * tick runs at once, not after a second.
     */
    public void startProgressTimer() {
        cancelProgressTimer();
        mainHandler.post(progressTask);
    }

    public void cancelProgressTimer() {
        mainHandler.removeCallbacks(progressTask);
    }

    /**
     * Cancelling first restarts the full delay on each call; with autoHideControls off the call
     * only cancels, so the controls stay up.
     */
    public void startDismissControlViewTimer() {
        cancelDismissControlViewTimer();
        if (!autoHideControls) {
            return;
        }
        mainHandler.postDelayed(dismissControlTask, dismissControlTime);
    }

    public void cancelDismissControlViewTimer() {
        mainHandler.removeCallbacks(dismissControlTask);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Sets the flag and stops both timers, so ticks do not pull the thumb away and the bars do
        // not hide during the drag.
        touchingProgressBar = true;
        cancelProgressTimer();
        cancelDismissControlViewTimer();
        if (videoCallback != null) {
            videoCallback.onSeekStart(originUrl, seekBar.getProgress());
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the time texts here; ticks already set them through
        // setProgressAndTime.
        if (fromUser) {
            setTimeText(progress, getDuration());
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        touchingProgressBar = false;
        // Seeks only when playing and hadPlay is set; otherwise the dropped thumb position is not
        // applied to playback.
        if (isInPlayingState() && hadPlay) {
            getVideoManager().seekTo(seekBar.getProgress());
        }
        // Both timers restart whether or not a seek happened, undoing what onStartTrackingTouch
        // stopped.
        startProgressTimer();
        startDismissControlViewTimer();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Ignored when the view is not the surface, when gestures are off for the current mode, or
        // when the fullscreen lock applies.
        if (v.getId() != R.id.surface_container || (ifCurrentIsFullscreen ? !touchWidgetFull : !touchWidget)
                || (ifCurrentIsFullscreen && lockCurScreen && needLockFull)) {
            return false;
        }
        if (videoCallback != null) {
            videoCallback.onTouch(event);
        }
        // The detector sees every event before the drag steps, so long press and double tap work
        // alongside them.
        longPressDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchSurfaceDown(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Move deltas are measured from the ACTION_DOWN point, not from the previous move.
                touchSurfaceMove(event.getX() - downX, event.getY() - downY, event.getY());
                break;
            case MotionEvent.ACTION_UP:
                touchSurfaceUp();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel clears changePosition first, so touchSurfaceUp skips the seek while
                // still closing the overlays.
                changePosition = false;
                touchSurfaceUp();
                break;
            default:
                break;
        }
        // False lets the view go on to its click listener, so a tap without a drag still reaches
        // onClick.
        return false;
    }

    /**
     * Reports a long press on the picture to the callback, and plays at double speed while it lasts
     * when longPressDoubleSpeed is on; a double tap starts or pauses when doubleTapEnabled is on.
     */
    public final android.view.GestureDetector longPressDetector = new android.view.GestureDetector(getContext(),
            new android.view.GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {
                    if (videoCallback != null) {
                        videoCallback.onLongPress(e);
                    }
                    // The speed is doubled only while playing and not already seeking; the old
                    // speed is saved for touchSurfaceUp.
                    if (longPressDoubleSpeed && currentState == STATE_PLAYING && !changePosition) {
                        speedBeforeLongPress = getSpeed();
                        setSpeed(2f, soundTouch);
                    }
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // Zoom takes the double tap before start and pause; with zoom on,
                    // doubleTapEnabled is never checked.
                    if (doubleTapZoomEnabled) {
                        toggleZoom();
                        return true;
                    }
                    if (!doubleTapEnabled) {
                        // Returning false leaves the double tap unhandled.
                        return false;
                    }
                    onStartButton();
                    return true;
                }
            });

    /** The picture goes from fitting the view to filling it (the video's own proportions kept) and back. */
    public void toggleZoom() {
        if (ViewInflater == null) {
            return;
        }
        // Scale 1 resets; it stays 1 when already zoomed or when any size is still zero, so a
        // second tap or unknown sizes unzoom.
        float scale = 1f;
        int videoWidth = getCurrentVideoWidth();
        int videoHeight = getCurrentVideoHeight();
        int width = ViewInflater.getWidth();
        int height = ViewInflater.getHeight();
        if (!zoomed && videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
            float scaleX = (float) width / videoWidth;
            float scaleY = (float) height / videoHeight;
            // Ratio of the two fit scales: a 1920×1080 view and a 1440×1080 video give 1.333 and
            // 1, so the container grows by 1.333 and the 1440-wide fitted picture reaches 1920,
            // cropping top and bottom.
            scale = Math.max(scaleX, scaleY) / Math.min(scaleX, scaleY);
        }
        // zoomed follows the applied scale, so a video with the view's exact shape gives 1 and
        // leaves it false.
        zoomed = scale != 1f;
        ViewInflater.setScaleX(scale);
        ViewInflater.setScaleY(scale);
    }

    public void touchSurfaceDown(float x, float y) {
        // Resets all three gesture flags so nothing from the last drag carries over.
        touchingSurface = true;
        downX = x;
        downY = y;
        changePosition = false;
        changeVolume = false;
        changeBrightness = false;
        firstTouch = true;
        downPosition = getCurrentPositionWhenPlaying();
    }

    /** A drag by (deltaX, deltaY): the first clear direction picks seeking, volume or brightness. */
    public void touchSurfaceMove(float deltaX, float deltaY, float y) {
        if (firstTouch) {
            // Horizontal is tested first, so a move past threshold on both axes becomes a seek. If
            // seeking is refused, firstTouch is still cleared and this drag does nothing.
            if (Math.abs(deltaX) >= threshold) {
                changePosition = horizontalGesture && isInPlayingState() && currentState != STATE_BUFFERING;
                firstTouch = false;
            } else if (Math.abs(deltaY) >= threshold) {
                // The side is decided by the down point: the left half sets brightness, the right
                // half volume.
                if (downX < getWidth() * 0.5f) {
                    changeBrightness = verticalGesture && brightnessEnabled;
                } else {
                    changeVolume = verticalGesture && volumeEnabled;
                }
                firstTouch = false;
            }
        }
        // At least 1, so a view not yet laid out cannot cause a division by zero.
        int width = Math.max(1, getWidth());
        int height = Math.max(1, getHeight());
        if (changePosition) {
            int duration = getDuration();
            // The full view width spans the duration divided by seekRatio: from 30 000 ms, a 270
            // px drag on a 1080 px view of a 600 000 ms video adds 150 000, giving 180 000; with
            // seekRatio 2 it adds 75 000.
            seekTimePosition = (int) (downPosition + deltaX * duration / width / seekRatio);
            // Clamped to [0, duration], so a long drag stops at either end.
            seekTimePosition = Math.max(0, Math.min(duration, seekTimePosition));
            showSeekOverlay(deltaX, formatTime(seekTimePosition), seekTimePosition, formatTime(duration), duration);
        } else if (changeVolume) {
            // deltaY is negated so that dragging up is positive: -540 px on a 1080 px view gives
            // 50 percent.
            showVolumeOverlay(-deltaY, (int) (-deltaY * 100 / height));
        } else if (changeBrightness) {
            // A fraction of the view height: -540 over 1080 gives 0.5.
            showBrightnessOverlay(-deltaY / height);
        }
    }

    public void touchSurfaceUp() {
        touchingSurface = false;
        // Restores the speed saved by a long press; -1 marks that nothing was saved.
        if (speedBeforeLongPress > 0) {
            setSpeed(speedBeforeLongPress, soundTouch);
            speedBeforeLongPress = -1;
        }
        dismissSeekDialog();
        dismissVolumeDialog();
        dismissBrightnessDialog();
        // Seeks only if the drag was a seek and the state is still playing or paused; the bars are
        // set at once so the thumb does not jump back before the next tick.
        if (changePosition && (currentState == STATE_PLAYING || currentState == STATE_PAUSE)) {
            getVideoManager().seekTo(seekTimePosition);
            int duration = getDuration();
            setProgressAndTime(seekTimePosition, seekTimePosition, duration);
        }
        changePosition = false;
        // Restarting the progress timer also resumes ticks that were stopped; in PAUSE the task
        // updates once and stops.
        startProgressTimer();
    }

    /**
     * Empty overlay hooks: touchSurfaceMove calls the show ones with computed values, and
     * touchSurfaceUp calls the dismiss ones.
     */
    public void showSeekOverlay(float deltaX, String seekTime, int seekTimePosition, String totalTime, int totalTimeDuration) {
    }

    public void showVolumeOverlay(float deltaY, int volumePercent) {
    }

    public void showBrightnessOverlay(float percent) {
    }

    public void dismissSeekDialog() {
    }

    public void dismissVolumeDialog() {
    }

    public void dismissBrightnessDialog() {
    }

    public void setViewShowState(View view, int visibility) {
        // With showLoading off, the loading view is never made visible through here, though it can
        // still be hidden.
        if (view == loadingView && visibility == VISIBLE && !showLoading) {
            return;
        }
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /** Puts the lock button on the left side of the picture, or on the right. */
    public void setLockOnLeft(boolean left) {
        if (lockScreenButton != null && lockScreenButton.getLayoutParams() instanceof android.widget.RelativeLayout.LayoutParams) {
            android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) lockScreenButton.getLayoutParams();
            // Only RelativeLayout params are changed; the opposite rule is removed before adding,
            // so the button never holds both alignments.
            params.removeRule(left ? android.widget.RelativeLayout.ALIGN_PARENT_END : android.widget.RelativeLayout.ALIGN_PARENT_START);
            params.addRule(left ? android.widget.RelativeLayout.ALIGN_PARENT_START : android.widget.RelativeLayout.ALIGN_PARENT_END);
            // Setting the params back requests a new layout pass.
            lockScreenButton.setLayoutParams(params);
        }
    }

    public void setViewEnabled(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    public void setTopbarVisibility(boolean visible) {
        topContainerVisible = visible;
        // GONE rather than INVISIBLE, so the freed space goes to the rest of the layout.
        setViewShowState(topContainer, visible ? VISIBLE : GONE);
    }

    public void setBottombarVisibility(boolean visible) {
        bottomContainerVisible = visible;
        setViewShowState(bottomContainer, visible ? VISIBLE : GONE);
    }

    public void setShowCenterPlayButton(boolean show) {
        showCenterPlayButton = show;
        // Both flags take the same value.
        playButtonsVisible = show;
        setViewShowState(startButton, show ? VISIBLE : GONE);
    }

    public void setFullscreenButtonVisibility(int visibility) {
        setViewShowState(fullscreenButton, visibility);
    }

    public void setFullscreenButtonListener(OnClickListener listener) {
        this.fullscreenButtonListener = listener;
    }

    public void setFullscreenButtonImage(int res) {
        // Zero (no resource) leaves the current icon.
        if (fullscreenButton != null && res > 0) {
            fullscreenButton.setImageResource(res);
        }
    }

    public void setThumbImageView(View view) {
        if (thumbLayout != null) {
            thumbImageView = view;
            // Replaces any earlier thumb; without a thumb layout nothing changes, thumbImageView
            // included.
            thumbLayout.removeAllViews();
            thumbLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public ViewGroup getThumbImageViewLayout() {
        return thumbLayout;
    }

    public void setThumbPlay(boolean thumbPlay) {
        this.thumbPlay = thumbPlay;
    }

    public void setNeedLockFull(boolean needLockFull) {
        this.needLockFull = needLockFull;
    }

    public boolean isNeedLockFull() {
        return needLockFull;
    }

    public void setLockClickListener(LockClickListener lockClickListener) {
        this.lockClickListener = lockClickListener;
    }

    public void setDismissControlTime(int dismissControlTime) {
        this.dismissControlTime = dismissControlTime;
    }

    public void setHideKey(boolean hideKey) {
        this.hideKey = hideKey;
    }

    public void setIsTouchWiget(boolean touchWidget) {
        this.touchWidget = touchWidget;
    }

    public void setIsTouchWigetFull(boolean touchWidgetFull) {
        this.touchWidgetFull = touchWidgetFull;
    }

    public void setNeedShowWifiTip(boolean needShowWifiTip) {
        this.needShowWifiTip = needShowWifiTip;
    }

    public void setShotscreenEnable(boolean shotScreenEnable) {
        this.shotScreenEnable = shotScreenEnable;
        // Visibility follows the flag at once.
        setViewShowState(shotScreenButton, shotScreenEnable ? VISIBLE : GONE);
    }

    public void setShotScreenButtonListener(OnClickListener listener) {
        this.shotScreenButtonListener = listener;
        if (shotScreenButton != null) {
            // Attached directly: initViews does not wire the shot button, so only this listener
            // gets its clicks.
            shotScreenButton.setOnClickListener(listener);
        }
    }

    public void setEnlargeImageRes(int enlargeImageRes) {
        this.enlargeImageRes = enlargeImageRes;
    }

    public int getEnlargeImageRes() {
        return enlargeImageRes;
    }

    public void setShrinkImageRes(int shrinkImageRes) {
        this.shrinkImageRes = shrinkImageRes;
    }

    public int getShrinkImageRes() {
        return shrinkImageRes;
    }

    public void setShowPauseCover(boolean showPauseCover) {
        this.showPauseCover = showPauseCover;
    }

    /** How many screen widths a drag over the whole duration takes. */
    public void setSeekRatio(float seekRatio) {
        // Zero or negative values are ignored, which keeps the drag division in touchSurfaceMove
        // defined and in the drag's direction.
        if (seekRatio > 0) {
            this.seekRatio = seekRatio;
        }
    }

    public TextView getSpeedButton() {
        return speedButton;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public View getStartButton() {
        return startButton;
    }

    public ImageView getShotScreenButton() {
        return shotScreenButton;
    }

    public View getLoadingView() {
        return loadingView;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    public ViewGroup getRightContainer() {
        return rightOverlayLayout;
    }

    public View getRewindPreButton() {
        return rewindBackButton;
    }

    public View getRewindNextButton() {
        return rewindForwardButton;
    }

    @Override
    public void release() {
        // Timers stop before the base release, so no queued tick or hide runs against a released
        // player.
        cancelProgressTimer();
        cancelDismissControlViewTimer();
        super.release();
    }
}
