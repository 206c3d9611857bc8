/*
 * Extends the standard video player for course videos with a no-skip-ahead rule, a speed lock, a
 * danmaku layer and a settings dialog for speed, clarity, line and collection. The shared state is
 * lastPlayedProgressMax, the furthest point reached in milliseconds. setProgressAndTime and
 * showSeekOverlay raise it. While canTraceAfter is false, the fast-forward button, seek bar and
 * surface drag clamp forward seeks to it, and while canSpeed is false speed is forced back to
 * normal once playback reaches it. Player events (state change, pause, completion, seek, prepare,
 * resume) are forwarded to the shared DanmakuManager so comments follow the video, and seeks and
 * touches are reported to the PlaybackListener. The settings dialog is built once from the video's
 * lines, grouped by buildLineMap, and its callbacks change speed, switch clarity URLs or lines,
 * and save the chosen line's network type per account.
 */
package com.elnoren.mobile.player.course;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.callback.ResultListener;
import app.util4.CommonUtils2;
import storage.PreferenceStore;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.aphone.ui.video.VideoLineBean;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.player.course.model.CourseVideo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.base.ABSBaseVideoPlayer;
import com.elnoren.videoplayer.danmu.DanmakuManager;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.SpeedItem;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.player.StandardVideoPlayer;
import com.elnoren.videoplayer.view.CXSpeedView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import app.player2.LogUtils;
import util.TimeFormatUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * 课程视频播放器
 */
public class CourseVideoPlayer extends StandardVideoPlayer {
    /**
     * Bound to the main looper in init; touchSurfaceUp clears its pending work and then posts the
     * delayed onComplete call on it.
     */
    public Handler handler;
    /**
     * Gets the danmaku toggle state through onResult and a tap on the write entry through
     * onCancel; see DanmuClickListener.
     */
    public ResultListener danmuListener;
    /**
     * Panel that showMoreView places in the right container; nothing is shown while it is null.
     */
    public View moreView;

    public DanmakuView danmuView;
    public ImageView ivDanmu;
    public TextView landDanmuWrite;
    public ImageView ivMore;
    public LinearLayout llTopRight;
    public PlaybackListener playbackListener;


    //默认可回拖
    public boolean canTraceAfter = true;
    //拖拽开始进度
    public int touchStartProgress = 0;
    //允许倍速
    public boolean canSpeed = true;

    /**
     * Comes from DanmakuManager.getInstance() in init, so all player instances share one manager,
     * and each init sets its own danmaku view on it.
     */
    public DanmakuManager danmuManager;

    //竖屏是否展示弹幕
    public boolean verticalShow = false;

    //全屏是否展示弹幕
    public boolean fullShow = true;

    /**
     * Whether danmaku is switched on. toggleDanmu flips it and updateDanmuOpen sets it; both then
     * refresh the icon and write entry through updateDanmuIcon.
     */
    public boolean danmuOpen = false;

    public String defaultSubTitlesUrl;
    public OnLineSyncListener onLineSyncListener;
    /**
     * Created on the first showSettingDialog call and reused afterwards; setProgressAndTime also
     * keeps its selected speed in step when it exists.
     */
    public PlayerSettingDialog settingDialog;
    /**
     * Furthest position reached, in milliseconds, the same unit as seek bar progress and
     * getCurrentPosition. Inside this class it only grows, except through
     * setLastPlayedProgressMax. It is the limit for forward seeks while canTraceAfter is false.
     */
    public int lastPlayedProgressMax;
    /** The frame's width to height (setVideoRatio); 0 while none is set. */
    public int ratioWidth;
    /**
     * Height part of the ratio; onMeasure applies the ratio only when both parts are positive.
     */
    public int ratioHeight;


    public CourseVideoPlayer(Context context) {
        this(context,null);
    }

    public CourseVideoPlayer(Context context, AttributeSet attrs) {
        // The speed list is filled right after the base constructor, so videoSource must already
        // exist by then.
        super(context, attrs);
        initSpeedList();
    }

    /**
     * Layouts for the top bar, controls and bottom bars come from the course module, and init
     * looks up its views inside them.
     */
    @Override
    public int getTopViewId() {
        return com.elnoren.mobile.R.layout.view_video_course_top;
    }

    @Override
    public int getControlContainerId() {
        return com.elnoren.mobile.R.layout.view_course_video_control;
    }

    @Override
    public int getBottomPortViewId() {
        return com.elnoren.mobile.R.layout.view_video_course_port_bottom;
    }

    @Override
    public int getBottomLandViewId() {
        return com.elnoren.mobile.R.layout.view_course_video_land_extend_bottom;
    }

    @Override
    public void showPlayingUi() {
        super.showPlayingUi();
        // Runs after the base call so this rule overrides whatever visibility the base UI set:
        // both skip buttons show only while seeking ahead is allowed.
        setViewShowState(getRewindNextButton(), canTraceAfter ? VISIBLE : GONE);
        setViewShowState(getRewindPreButton(), !canTraceAfter ? GONE : VISIBLE);

    }

    @Override
    public void showPauseUi() {
        super.showPauseUi();
        setViewShowState(getRewindNextButton(), canTraceAfter ? VISIBLE : GONE);
        setViewShowState(getRewindPreButton(), !canTraceAfter ? GONE : VISIBLE);

    }

    @Override
    public void init(Context context) {
        super.init(context);
        // A main-looper handler makes the delayed callback from touchSurfaceUp run on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());
        if (extraControlView != null) {
            extraControlView.setVisibility(View.VISIBLE);
        }
        if (hiddenControlView != null) {
            hiddenControlView.setVisibility(View.GONE);
        }
        // These lookups depend on the course control layout; ivMore is dereferenced directly
        // below, so that layout must contain it.
        danmuView = findViewById(com.elnoren.mobile.R.id.danmu);
        ivDanmu = findViewById(com.elnoren.mobile.R.id.ivDanmu);
        landDanmuWrite = findViewById(com.elnoren.mobile.R.id.land_danmu_write);
        llTopRight = findViewById(com.elnoren.mobile.R.id.llTopRight);
        ivMore = findViewById(com.elnoren.mobile.R.id.ivMore);
        ivMore.setImageResource(com.elnoren.mobile.R.drawable.ic_player_right_more);
        ivMore.setPadding(8,8,8,8);
        // Listeners are bound only after the views are found, because bindDanmuClicks skips any
        // view that is still null.
        bindDanmuClicks();
        danmuManager = DanmakuManager.getInstance();
        danmuManager.setDanmakuView(danmuView);
    }

    /** The layer over the picture for the viewer's mark (name and login name). */
    public ViewGroup getMarkView() {
        return findViewById(com.elnoren.mobile.R.id.mark_container);
    }

    /** The layer that covers the picture while the server holds playback back. */
    public View getLoadingContainer() {
        return findViewById(com.elnoren.mobile.R.id.rlLoading);
    }

    /** Shows or hides the entry for writing a danmaku. */
    public void setDanmuToolVisible(boolean visible) {
        setViewShowState(landDanmuWrite, visible ? VISIBLE : GONE);
    }

    /** Shows the subtitle file at url; the file's name does not matter, its content tells the format. */
    public void downloadSubtitle(String url, String fileName) {
        loadSubtitle(url);
    }

    public LinearLayout getLlTopRight() {
        return llTopRight;
    }

    public ImageView getIvMore() {
        return ivMore;
    }
    @Override
    public void onFastForwardClick() {
        //点击右方按钮
        if (getVideoManager() != null) {
            // Seeks start from the player's real position in milliseconds, not from the seek bar.
            seekPosition = getVideoManager().getCurrentPosition();
            try {
                //当前播放超度大于最大值 && 不可快进，则快进至最大值
                if (seekPosition > lastPlayedProgressMax
                        && !canTraceAfter) {
                    // Past the furthest point with skipping ahead barred, the button pulls
                    // playback back to lastPlayedProgressMax. seekPosition still holds the current
                    // position here, and that is the value onSeek receives.
                    getVideoManager().seekTo(lastPlayedProgressMax);
                } else {
                    //可快进
                    seekPosition = seekPosition + 15 * 1000;
                    // The jump is 15 s, capped at the duration: at 100000 ms of 110000 ms, the sum
                    // 115000 becomes 110000.
                    if (seekPosition >= getVideoManager().getDuration()) {
                        seekPosition = getVideoManager().getDuration();
                    }
                    getVideoManager().seekTo(seekPosition);
                }
                if (playbackListener != null) {
                    playbackListener.onSeek(seekPosition);
                }
                // Restarts the auto-hide timer so the controls stay up for a while after each tap.
                startDismissControlViewTimer();
            } catch (Exception e) {
                LogUtils.log(e.toString());
            }

        }
    }

    public final void attachVideoApplication() {
        if (getVideoManager() != null) {
            // Clears the player cache with the application context. switchClarity,
            // switchClarityUrl and the collection callback call this before loading with caching
            // on.
            getVideoManager().clearCache(AppLifecycleManager.getInstance().getApplication(), null, null);
        }
    }
    @Override
    public void onRewindClick() {
        if (getVideoManager() != null) {
            // Steps back 15 s, and negative results clamp to 0: 10000 - 15000 = -5000 becomes 0.
            // canTraceAfter never limits rewinding.
            long position = getVideoManager().getCurrentPosition() - 15 * 1000;
            try {
                seekPosition = position;
                if (position <= 0)
                    seekPosition = 0;
                getVideoManager().seekTo(seekPosition);
                if (playbackListener != null) {
                    playbackListener.onSeek(seekPosition);
                }
                startDismissControlViewTimer();
            } catch (Exception e) {
                LogUtils.log(e.toString());
            }
        }
    }

    @Override
    public void onStateChanged() {
        super.onStateChanged();
        // Only two state codes drive the danmaku: 2 resumes it and 5 pauses it; other states leave
        // it as it is.
        if (currentState == 2) {
            danmuManager.resume();
        } else if (currentState == 5) {
            danmuManager.pause();
        }
    }

    public void updateDanmuOpen(boolean danmuOpen){
        // When danmaku is allowed in neither portrait nor full screen, the request is dropped and
        // danmuOpen keeps its old value.
        if(!verticalShow && !fullShow) return;
        this.danmuOpen = danmuOpen;
        updateDanmuIcon();
    }

    public final void updateDanmuIcon() {
        //判断是横屏还是竖屏
        if (danmuOpen) {
            // When open, verticalShow is checked first, so the write entry is hidden whenever
            // portrait display is enabled and shown only when fullShow alone is set; the manager
            // is then told to show comments.
            ivDanmu.setImageResource(R.drawable.video_danmu_open);
            if (verticalShow) {
                setViewShowState(landDanmuWrite, GONE);
            } else if (fullShow){
                setViewShowState(landDanmuWrite, VISIBLE);
            }
            danmuManager.show();
        } else {
            // When closed, the icon, the write entry and the comments themselves all go off.
            if (ivDanmu != null) {
                ivDanmu.setImageResource(R.drawable.video_danmu_close);
            }
            setViewShowState(landDanmuWrite, GONE);
            danmuManager.hide();
        }
    }

    @Override
    public void hideControls() {
        super.hideControls();
        if (playbackListener != null) {
            // Each time the controls hide, the listener gets onComplete; touchSurfaceUp also sends
            // it 4 s after a drag.
            playbackListener.onComplete();
        }
    }

    @Override
    public ABSBaseVideoPlayer startWindowFullscreen(Context context, boolean isActivity, boolean isFullscreen) {
        return (CourseVideoPlayer) super.startWindowFullscreen(context, isActivity, isFullscreen);
    }

    @Override
    public void setProgressAndTime(int progress, int currentTime, int totalTime) {
        LogFacade.createWriter().d("testplayer", "setProgressAndTime **");

        // Once playback has reached the furthest point and speed changes are barred, speed is
        // forced to 1.0, the speed panel is detached, the button is dimmed, and a tap only shows a
        // tip. Below that point, or when canSpeed is true, the button opens the panel again.
        if (currentTime >= lastPlayedProgressMax && !canSpeed) {
            LogFacade.createWriter().d("testplayer", "setProgressAndTime  &&");
            setSpeed(1.0f, true);
            SpeedItem speedItem = new SpeedItem("\u6b63\u5e38", 1.0f);
            // The stored speed on the source is updated too, so getLastSpeedPosition and the
            // dialog see normal speed.
            videoSource.setSpeed(speedItem);
            speedButton.setEnabled(true);
            speedButton.setTextColor(Color.parseColor("#66FFFFFF"));
            // The panel is taken out of its parent so an open panel cannot be used to change
            // speed.
            ViewParent parent = speedView == null ? null : speedView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(speedView);
            }
            speedButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    CxToast.makeText(getContext(), getContext().getString(com.elnoren.mobile.R.string.course_player_speed_tips)).show();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            speedButton.setEnabled(true);
            speedButton.setTextColor(getResources().getColor(com.elnoren.mobile.R.color.white));
            speedButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    toggleSpeedPanel();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        // Marks the panel entry whose speed equals the current one by exact float equality; 1.5f
        // matches an item of 1.5f. With no match nothing is reselected, and the dialog, if built,
        // gets the same index.
        if (speedView instanceof CXSpeedView) {
            if (videoSource.getSpeedItems() != null) {
                for (int i = 0; i < videoSource.getSpeedItems().size(); i++) {
                    if (getSpeed() == videoSource.getSpeedItems().get(i).getSpeed()) {
                        ((CXSpeedView) speedView).setSelectedPosition(i);
                        if(settingDialog != null){
                            settingDialog.selectSpeed(i);
                        }
                        break;
                    }
                }
            }

        }
        // The furthest point rises with each progress tick and never drops here.
        if (lastPlayedProgressMax < currentTime) {
            lastPlayedProgressMax = currentTime;
        }
        // While a finger is on the seek bar the base update is skipped, so ticks do not move the
        // thumb or the time text during the drag.
        if (!touchingProgressBar)
            super.setProgressAndTime(progress, currentTime, totalTime);
    }

    @Override
    public void onPauseVideo() {
        super.onPauseVideo();
        danmuManager.pause();
    }

    public long getCurrentPosition() {
        // Reads the manager directly, so callers may use it only once a video manager exists.
        return getVideoManager().getCurrentPosition();
    }


    @Override
    public void onCompletion() {
        super.onCompletion();
        danmuManager.pause();
    }

    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();
        danmuManager.pause();
    }

    @Override
    public void onSeekComplete() {
        super.onSeekComplete();
        // The danmaku moves to the seek bar's progress, on the same millisecond scale, and only
        // once playback has started.
        int progress = progressBar.getProgress();
        if (hadPlay) {
            danmuManager.seekTo(progress);
        }
    }

    @Override
    public void onResumeVideo(boolean isFullscreen) {
        super.onResumeVideo(isFullscreen);
        danmuManager.resume();
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        danmuManager.resume();
    }

    @Override
    public void touchSurfaceDown(float duration, float stampMs) {
        super.touchSurfaceDown(duration, stampMs);
        // A touch on the picture is passed on as the listener's onPrepared callback.
        if (playbackListener != null) {
            playbackListener.onPrepared();
        }
    }

    @Override
    public void touchSurfaceUp() {
        // Drops any pending delayed onComplete from an earlier drag, so only the latest release
        // reports after 4 s.
        handler.removeCallbacksAndMessages(null);
        // Only a drag that changed the position, in state 5 or 2 with a video manager present, is
        // subject to the seek limit; anything else goes straight to the base handling.
        if (changePosition && getVideoManager() != null && (currentState == 5 || currentState == 2)) {
            boolean isPlay = false;
            touchingSurface = false;
            // When seeking ahead is allowed, the base handler performs the seek unchanged.
            if (canTraceAfter) {
                super.touchSurfaceUp();
                isPlay = true;
            } else {
                int currentPosition = getCurrentPositionWhenPlaying();
                int seekTime = seekTimePosition;
                // With furthest point M: a target below M, or equal to M while playback is
                // elsewhere, seeks normally. A target equal to M with playback already at M just
                // closes the dialog. A target above M is cut to M with a tip. For example, with M
                // 60000, position 30000 and target 90000, the target becomes 60000 and 60 - 30 =
                // 30 s > 0, so it seeks. At position 59500 the whole-second gap is 59 - 59 = 0, so
                // the dialog closes instead.
                if (seekTime >= lastPlayedProgressMax
                        && (seekTime != lastPlayedProgressMax || currentPosition == seekTime)) {
                    if (seekTime <= lastPlayedProgressMax) {
                        dismissSeekDialog();
                    } else {
                        seekTimePosition = lastPlayedProgressMax;
                        showDragTips(lastPlayedProgressMax);
                        if (seekTimePosition / 1000 - currentPosition / 1000 <= 0) {
                            dismissSeekDialog();
                        } else {
                            super.touchSurfaceUp();
                            isPlay = true;
                        }
                    }
                } else {
                    super.touchSurfaceUp();
                    isPlay = true;
                }
            }
            // The listener hears isPlay, which is true only when the base handler ran the seek,
            // together with the possibly clamped target.
            if (playbackListener != null) {
                playbackListener.onPlayStateChanged(isPlay, seekTimePosition);
                playbackListener.onSeek(seekTimePosition);
            }

            // After 4 s the listener's onComplete fires, the same call that hideControls makes.
            handler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    if (playbackListener != null) {
                        playbackListener.onComplete();
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 4000);

        } else {
            super.touchSurfaceUp();
        }
    }

    @Override
    public void showSeekOverlay(float x, String seekTimeStr, int seekTime, String totalTimeStr, int totalTime) {
        // Before the overlay is shown, the furthest point is raised to the current position so the
        // check below compares against fresh data.
        int currentPosition = getCurrentPositionWhenPlaying();
        if (lastPlayedProgressMax < currentPosition) {
            lastPlayedProgressMax = currentPosition;
        }
        // While skipping ahead is barred, the overlay is not shown when playback is within 1 s of
        // the furthest point and x is positive; a max of 60000 and a position of 59400 differ by
        // 600 ms.
        if (Math.abs(currentPosition - lastPlayedProgressMax) < 1000
                && x > 0 && !canTraceAfter) {
            dismissSeekDialog();
        } else {
            super.showSeekOverlay(x, seekTimeStr, seekTime, totalTimeStr, totalTime);
        }
    }

    /**
     * Each view gets its own listener instance, and the listener tells views apart by identity, so
     * these fields must hold the views found in init.
     */
    public final void bindDanmuClicks() {
        if (ivMore != null) {
            ivMore.setOnClickListener(new DanmuClickListener());
        }
        if (ivDanmu != null) {
            ivDanmu.setOnClickListener(new DanmuClickListener());
        }
        if (landDanmuWrite != null) {
            landDanmuWrite.setOnClickListener(new DanmuClickListener());
        }
    }

    @NBSInstrumented
    public class DanmuClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            // The danmaku icon toggles and reports the new state, the write entry only reports
            // onCancel, and the more icon opens the side panel.
            if (v == ivDanmu) {
                //弹幕开关
                toggleDanmu();
                if (danmuListener != null) {
                    danmuListener.onResult(danmuOpen);
                }
            } else if (v == landDanmuWrite) {
                if (danmuListener != null) {
                    danmuListener.onCancel();
                }
            } else if (v == ivMore) {
                showMoreView();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * 滑动超过最大进度值
     */
    public final void showDragTips(int progress) {
        // The tip shows only when the progress equals the furthest point exactly, as it does for
        // clamped surface drags and for seek-bar releases that land on it.
        if (progress == lastPlayedProgressMax && !canTraceAfter) {
            CxToast.makeText(getContext(), getContext().getString(com.elnoren.mobile.R.string.course_player_drag_tips)).show();
        }
    }

    private int getLastSpeedPosition() {
        // Finds the index of the float-array entry whose text equals the current speed's Float
        // string form; 1.25f gives "1.25", and an entry written as "1" would not equal "1.0".
        // Falls back to 0 when nothing matches.
        String[] speeds = getContext().getResources().getStringArray(R.array.video_speed_float);
        Float lastIndex = videoSource.getSpeed().getSpeed();
        for (int i = 0; i < speeds.length; i++) {
            if (Objects.equals(lastIndex + "", speeds[i])) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        LogFacade.createWriter().d("testplayer", "onProgressChanged   " + progress);
        // Overrides the base without calling super. While skipping ahead is barred, progress
        // beyond the furthest point snaps the bar back, and the time text shows the furthest point
        // instead. When the furthest point is 0, the bar still snaps back but the text is left
        // unchanged.
        if (progress > lastPlayedProgressMax
                && !canTraceAfter) {
            syncSeekBar(lastPlayedProgressMax, seekBar);
            if (lastPlayedProgressMax > 0) {
                if (currentTimeText != null) {
                    currentTimeText.setText(TimeFormatUtils.stringForTime(lastPlayedProgressMax));
                }

                if (landProgressLayout != null) {
                    landCurrentTimeText.setText(TimeFormatUtils.stringForTime(lastPlayedProgressMax));
                }
            }
        }
    }

    public final void syncSeekBar(int progress, SeekBar seekBar) {
        if (seekBar != null) {
            seekBar.setProgress(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Set before the base call so setProgressAndTime stops updating the bar during the drag;
        // the start value later decides isHasChange.
        touchingProgressBar = true;
        touchStartProgress = seekBar.getProgress();
        super.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        boolean isHasChange = false;
        int progress = seekBar.getProgress();
        if (getVideoManager() != null && hadPlay) {
            try {
                // A release past the furthest point with skipping ahead barred seeks to that point
                // instead. Any other release seeks to the bar value and may show the tip when it
                // lands exactly on the point.
                if (progress > lastPlayedProgressMax && !canTraceAfter) {
                    //拖拽过度大于最大播放进度&&不可拖拽之后
                    getVideoManager().seekTo(lastPlayedProgressMax);
                    if (playbackListener != null) {
                        playbackListener.onSeek(lastPlayedProgressMax);
                    }
                } else {
                    showDragTips(progress);
                    getVideoManager().seekTo(progress);
                    if (playbackListener != null) {
                        playbackListener.onSeek(progress);
                    }
                }
                // isHasChange is true only when the release point differs from where the touch
                // began; an exception while seeking leaves it false.
                if (touchStartProgress != progress) {
                    isHasChange = true;
                }
            } catch (Exception e) {
                LogUtils.log(e.toString());
            }
        }
        // The callback receives the raw bar value even when playback was clamped.
        if (videoCallback != null && isInPlayingState()) {
            if (isFullscreen()) {
                LogUtils.log("onClickSeekbarFullscreen");
                videoCallback.onClickSeekbarFullscreen(originUrl, progress, isHasChange);
            } else {
                LogUtils.log("onClickSeekbar");
                videoCallback.onClickSeekbar(originUrl, progress, isHasChange);
            }
        }
        // Reset last, so progress ticks resume updating the bar only after the release is handled.
        touchingProgressBar = false;

    }

    /**
     * Shows or hides the icon, write entry and danmaku view together, without changing danmuOpen.
     */
    public void setShowDanmu(boolean showDanmu) {
        if (showDanmu) {
            setViewShowState(ivDanmu, VISIBLE);
            setViewShowState(landDanmuWrite, VISIBLE);
            setViewShowState(danmuView, VISIBLE);
        } else {
            setViewShowState(ivDanmu, GONE);
            setViewShowState(landDanmuWrite, GONE);
            setViewShowState(danmuView, GONE);
        }
    }

    public void toggleDanmu() {
        danmuOpen = !danmuOpen;
        //判断是横屏还是竖屏
        updateDanmuIcon();
    }

    public void setDanmuScreenMode(boolean vertical, boolean full) {
        this.verticalShow = vertical;
        this.fullShow = full;
        // Visibility is refreshed only once all three views exist; before that the flags are just
        // stored.
        if (danmuView != null && ivDanmu != null && landDanmuWrite != null) {
            updateDanmuVisibility();
        }
    }

    public void updateDanmuVisibility() {
        // The activity context is cast to Activity, so this works only when the player sits in an
        // Activity.
        boolean isFull = TimeFormatUtils.isLandscape((Activity) getActivityContext());
        if (verticalShow) {
            //竖屏要显示
            ivDanmu.setImageResource(R.drawable.video_danmu_close);
            setViewShowState(ivDanmu, VISIBLE);

        }
        // The landscape check runs last and decides the result: the icon ends up visible, reset to
        // the closed image, only in landscape with fullShow. Otherwise the icon, write entry and
        // danmaku view are hidden, overriding the portrait step above.
        if (fullShow && isFull) {
            ivDanmu.setImageResource(R.drawable.video_danmu_close);
            setViewShowState(ivDanmu, VISIBLE);
        } else {
            setViewShowState(ivDanmu, GONE);
            setViewShowState(landDanmuWrite, GONE);
            setViewShowState(danmuView, GONE);
        }
    }

    public void setOnTouchSurfaceListener(PlaybackListener listener) {
        playbackListener = listener;
    }

    public void setDanmuListener(ResultListener listener) {
        this.danmuListener = listener;
    }

    /**
     * Takes effect at the next touch, tick or button press; nothing is rechecked immediately.
     */
    public void setCanTraceAfter(boolean canTraceAfter) {
        this.canTraceAfter = canTraceAfter;
    }

    public void setCanSpeed(boolean canSpeed) {
        this.canSpeed = canSpeed;
    }

    public DanmakuManager getDanmuManager() {
        return danmuManager;
    }

    /**
     * Pairs the float array with the label array by index, so "1.5" and its label give a SpeedItem
     * of 1.5f. Arrays of different length leave the list unset, and a non-numeric entry makes
     * parseFloat throw.
     */
    public final void initSpeedList() {
        String[] speeds = getContext().getResources().getStringArray(R.array.video_speed_float);
        String[] speedsContent = getContext().getResources().getStringArray(R.array.video_speed_string);
        if (speeds != null && speedsContent != null && speeds.length == speedsContent.length) {
            List<SpeedItem> speedItems = new ArrayList<>();
            for (int i = 0; i < speeds.length; i++) {
                float speed = Float.parseFloat(speeds[i]);
                speedItems.add(new SpeedItem(speedsContent[i], speed));
            }
            videoSource.setSpeedItems(speedItems);
        }
    }

    public boolean switchClarity(ClarityItem clarityItem,
                                 boolean cache, File cacheDir, String cacheName) {
        // A null item returns false and changes nothing. Otherwise the clarity is stored on the
        // source before loading, and the result is whatever setUpWithCachePath returns.
        if (clarityItem == null) {
            return false;
        }
        videoSource.setClarity(clarityItem);
        String url = clarityItem.getUrl();
        if (cache) {
            attachVideoApplication();
        }
        return setUpWithCachePath(url, cache, cacheDir, cacheName);
    }

    /**
     * switch video quality
     */
    public boolean switchClarityUrl(ClarityItem clarityItem,
                                    boolean cache, String cacheName) {
        if (clarityItem == null) {
            return false;
        }
        videoSource.setClarity(clarityItem);
        String url = clarityItem.getUrl();
        if (cache) {
            attachVideoApplication();
        }
        // Works like switchClarity without a cache directory, loading through setUp.
        return setUp(url, cache, cacheName);
    }

    public void setMoreView(View moreView) {
        this.moreView = moreView;
    }

    public void showMoreView() {
        if (moreView != null) {
            // The controls are hidden first, which also sends the listener onComplete; then the
            // right container is emptied so only this panel sits in it.
            hideControls();
            getRightContainer().removeAllViews();
            // The panel is 264 dp wide and -1 (MATCH_PARENT) tall.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int) DimensionUtils.dpToPx(getContext(), 264), -1);
            getRightContainer().addView(moreView,layoutParams);
            getRightContainer().setVisibility(VISIBLE);
        }
    }

    public int getLastPlayedProgressMax() {
        return lastPlayedProgressMax;
    }

    public void setLastPlayedProgressMax(int lastPlayedProgressMax) {
        this.lastPlayedProgressMax = lastPlayedProgressMax;
    }

    public String getDefaultSubTitlesUrl() {
        return defaultSubTitlesUrl;
    }

    public void setDefaultSubTitles(String defaultSubTitlesUrl) {
        this.defaultSubTitlesUrl = defaultSubTitlesUrl;
    }

    /**
     * The player's frame keeps width : height (650 : 500 on the course pages) wherever its layout
     * leaves the height open (wrap_content); an exact height, as in full screen, stays as given.
     */
    public void setVideoRatio(int width, int height) {
        this.ratioWidth = width;
        this.ratioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Applies only when both ratio parts are positive and the parent does not fix the height.
        // The height becomes width × ratioHeight / ratioWidth, computed as a long to avoid
        // overflow: width 1080 at 650 : 500 gives 1080 × 500 / 650 = 830 after truncation.
        if (ratioWidth > 0 && ratioHeight > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) ((long) width * ratioHeight / ratioWidth), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOnLineSync(OnLineSyncListener onLineSyncListener) {
        this.onLineSyncListener = onLineSyncListener;
    }

    /**
     * 构造视频线路数据结构
     */
    public final Map<String, Map<String, VideoLineBean>> buildLineMap(List<VideoLineBean> lineBeans) {
        // Groups the beans by line and then by clarity (px), both in first-seen order. For
        // example, (A,720), (B,720), (A,1080) gives A → {720, 1080} and B → {720}; a repeated
        // line-and-px pair replaces the earlier bean but keeps its place. Null or empty input
        // gives an empty map.
        Map<String, Map<String, VideoLineBean>> lineMap = new LinkedHashMap<>();
        if (lineBeans == null || lineBeans.size() == 0) return lineMap;

        for (VideoLineBean lineBean : lineBeans) {
            Map<String, VideoLineBean> clarityMap = null;
            if (lineMap.containsKey(lineBean.getLine())) {
                clarityMap = lineMap.get(lineBean.getLine());
                clarityMap.put(lineBean.getPx(), lineBean);
            } else {
                clarityMap = new LinkedHashMap<>();
                clarityMap.put(lineBean.getPx(), lineBean);
                lineMap.put(lineBean.getLine(), clarityMap);
            }

        }
        return lineMap;
    }

    /**
     * Makes one item per line name, in the map's order; only the name is set.
     */
    public List<VideoItem> buildVideoItems(Map<String, Map<String, VideoLineBean>> map) {
        List<VideoItem> items = new ArrayList<>();
        for (String key : map.keySet()) {
            VideoItem item = new VideoItem();
            item.setName(key);
            items.add(item);
        }
        return items;
    }


    public void showSettingDialog(CourseVideo courseVideo) {
        // Does nothing without a video, or while the dialog is already showing.
        if (courseVideo == null) return;
        if (settingDialog != null && settingDialog.isShowing()) {
            return;
        }

        // The dialog and its lists are built only once. Later calls reuse them and only reselect
        // speed, clarity and line, so changes to courseVideo after the first call are not picked
        // up.
        if (settingDialog == null) {
            settingDialog = new PlayerSettingDialog(getContext(), R.style.settingDialog);
            List<ClarityItem> clarityItems = new ArrayList<>();
            Map<String, Map<String, VideoLineBean>> map = buildLineMap(courseVideo.getVideoLines());
            List<String> lines = new ArrayList<>(map.keySet());
            // Preferences are kept per account, in a file keyed by the account's puid.
            SharedPreferences sp = PreferenceStore.open(getContext(), "course_player_" + AccountManager.getInstance().getAccount().getPuid());
            //默认选中线路
            //1 本校  2 公网
            int default_line = sp.getInt("default_line", -1);
            // The default line is the first line, unless the stored preference is 1 or 2 and some
            // line name contains the matching marker; -1, returned when nothing is stored, keeps
            // the first line.
            String defaultSelectLine = lines.get(0);
            for (String line : lines) {
                if (default_line == 1 && CommonUtils2.isNotBlank(line) && line.contains("\u672c\u6821")) {
                    defaultSelectLine = line;
                    lines.indexOf(line);
                    break;
                } else if (default_line == 2 && CommonUtils2.isNotBlank(line) && line.contains("\u516c\u7f51")) {
                    defaultSelectLine = line;
                    lines.indexOf(line);
                    break;
                }
            }

            // Clarity choices come only from the default line: one item per px, each with that
            // bean's URL.
            Map<String, VideoLineBean> map1 = map.get(defaultSelectLine);
            Set<String> clarityStrings = map1.keySet();
            for (String string : clarityStrings) {
                ClarityItem clarityItem = new ClarityItem();
                clarityItem.setClarityString(string);
                clarityItem.setUrl(map1.get(string).getLineUrl());
                clarityItems.add(clarityItem);
            }
            settingDialog.setClarityItems(clarityItems, videoSource.getClarity());
            settingDialog.setCollectionItems(buildVideoItems(map));
            settingDialog.setLineItems(lines);
            settingDialog.setCallback(new PlayerSettingDialog.SettingCallback() {
                @Override
                public void onSpeedSelected(SpeedItem item) {
                    if (item == null) return;
                    // A speed change is refused with a tip once playback is at or past the
                    // furthest point while canSpeed is false.
                    if (!canSpeed && getCurrentPositionWhenPlaying() >= lastPlayedProgressMax) {
                        CxToast.makeText(getContext(), getContext().getString(com.elnoren.mobile.R.string.course_player_speed_tips)).show();
                    } else {
                        setSpeed(item.getSpeed(), true);
                        videoSource.setSpeed(item);
                    }
                    settingDialog.dismiss();
                }

                @Override
                public void onClaritySelected(ClarityItem item) {
                    if (item == null) return;
                    switchClarity(item);
                    settingDialog.dismiss();
                }

                @Override
                public void onLineSelected(String line) {
                    if (CommonUtils2.isNotBlank(line)) {
                        // Switching line keeps the current clarity. The bean for that clarity on
                        // the new line is chosen, that line's network type is saved as the new
                        // default, and its URL is loaded through switchClarity.
                        String clarityStr = videoSource.getClarity().getClarityString();
                        if (clarityStr != null) {
                            Map<String, VideoLineBean> clarityMap = map.get(line);
                            if (clarityMap != null) {
                                VideoLineBean lineBean = clarityMap.get(videoSource.getClarity().getClarityString());
                                videoSource.setLine(lineBean);
                                if (onLineSyncListener != null) {
                                    onLineSyncListener.onLineSync(lineBean);
                                }
                                PreferenceStore.open(getContext(), "course_player_" + AccountManager.getInstance().getAccount().getPuid())
                                        .edit().putInt("default_line", clarityMap.get(clarityStr).getNetworkType()).apply();

                                //update
                                ClarityItem clarityItem = new ClarityItem();
                                clarityItem.setUrl(lineBean.getLineUrl());
                                clarityItem.setClarityString(clarityStr);
                                switchClarity(clarityItem);
                            }
                        }

                    }
                    settingDialog.dismiss();
                }

                @Override
                public void onCollectionSelected(VideoItem item) {
                    if (item == null) return;
                    // When playing with caching, the cache is cleared first; the chosen item is
                    // then loaded with its name as the cache name.
                    if (cacheWithPlay) {
                        attachVideoApplication();
                    }
                    setVideoSource(item, cacheWithPlay, cachePath, item.getName());
                    settingDialog.dismiss();
                }
            });
        }
        // Runs on every call, so the dialog shows the current speed, clarity and, when the
        // source's line is a VideoLineBean, the current line.
        settingDialog.selectSpeed(getLastSpeedPosition());
        settingDialog.selectClarity(videoSource.getClarity());
        if (videoSource.getLine() instanceof VideoLineBean)
            settingDialog.selectLine((VideoLineBean) videoSource.getLine());
        settingDialog.show();
    }

    /**
     * Receives the new line bean whenever a line is chosen in the settings dialog.
     */
    public interface OnLineSyncListener {
        void onLineSync(VideoLineBean line);
    }
}
