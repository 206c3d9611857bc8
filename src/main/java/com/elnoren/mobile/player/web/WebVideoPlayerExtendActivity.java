/*
 * Plays a list of videos described by a JSON string from the launching intent and reports playback
 * state through DotViewModel. onCreate runs initView to wire the player, the ViewModels and the
 * player options, then runs loadVideoList. The loader callback converts the items for the player,
 * picks the start position, requests subtitles and starts playback. Player events and lifecycle
 * callbacks start and stop a Handler loop that sends a playing report every five seconds, framed
 * by start and stop reports. seriesItems and videoId are shared by the loader callback, the
 * playlist selection listener and the reporting methods.
 */
package com.elnoren.mobile.player.web;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.helper.StatusBarUtils;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.note.util.NoteLauncher;
import com.elnoren.mobile.player.dot.DotViewModel;
import com.elnoren.mobile.player.dot.SubjectDotType;
import com.elnoren.mobile.player.web.model.VideoSeriesExtendInfo;
import com.elnoren.mobile.player.web.model.VideoSeriesInfo;
import com.elnoren.mobile.player.web.model.VideoSeriesItem;
import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.player.ListVideoPlayer;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import callback.LockClickListener;
import callback.PlayerActionAdapter;
import im.PlayerController;
import player.config.PlayerOptionsBuilder;
import app.videoplayer.VideoItemListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 网页视频播放页，播放过程中定时上报播放状态
 */
@NBSInstrumented
public class WebVideoPlayerExtendActivity extends BaseActivity {

    public ListVideoPlayer player;
    public PlayerController playerController;
    public VideoSeriesLoader seriesLoader;
    public WebViewModel webViewModel;
    public DotViewModel dotViewModel;
    /**
     * Stays null until the loader callback assigns it, and is sent with every report.
     */
    public VideoSeriesExtendInfo seriesInfo;
    public NBSTraceUnit traceUnit;
    /**
     * Interval in milliseconds between playing reports and before the first one.
     */
    public final int reportDelayMillis = 5000;
    /**
     * Kept in the same order as the player's list, so a player position indexes this list
     * directly.
     */
    public List<VideoSeriesItem> seriesItems = new ArrayList<>();
    /**
     * Id sent with each report; set when the list loads and whenever the user picks another video.
     */
    public String videoId = "";
    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, which is
     * the main thread.
     */
    public Handler handler = new Handler();

    /**
     * Re-posts itself after every report, so once started it ticks every five seconds until
     * removed; with a start at 0 s, playing reports go out at 5 s, 10 s, 15 s and so on.
     */
    public Runnable progressReporter = new Runnable() {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        @Override
        public void run() {
            NBSRunnableInstrumentation.preRunMethod(this);
            reportPlaying();
            handler.postDelayed(progressReporter, reportDelayMillis);
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    };


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touch events go to the gesture instrumentation first, then through normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 转换VideoSeriesItem集合为VideoItem集合
     *
     * @param clgplayerInfos VideoSeriesItem集合
     * @return VideoItem集合，传入为空时返回null
     */
    public final List<VideoItem> convertToVideoItems(List<VideoSeriesItem> clgplayerInfos) {
        // Null or empty input gives null rather than an empty list, so callers check both cases.
        if (clgplayerInfos == null || clgplayerInfos.isEmpty()) {
            return null;
        }
        List<VideoItem> playerItems = new ArrayList<>();

        for (VideoSeriesItem info : clgplayerInfos) {
            VideoItem videoItem = new VideoItem();
            videoItem.setName(info.getVideoName());
            VideoAddress address = new VideoAddress();
            // May be null because parseVideoItems sets a clarity list only when the JSON had
            // entries.
            List<ClarityItem> clarityList = info.getClarityList();
            if (clarityList == null) {
                clarityList = new ArrayList<>();
            }
            // An item with no clarity options but an mp4 URL gets one synthesized HD entry; an
            // item with neither still gets added with an empty list. The m3u8 URL is not used
            // here.
            if (clarityList.isEmpty() && !StringUtils3.isEmpty(info.getVideoUrl())) {
                ClarityItem highClarityMediaInfo = new ClarityItem();
                highClarityMediaInfo.setType("HD");
                highClarityMediaInfo.setUrl(info.getVideoUrl());
                highClarityMediaInfo.setClarityString(getString(R.string.clarity_HD));
                clarityList.add(highClarityMediaInfo);
            }
            address.setCarityList(clarityList);
            videoItem.setAddress(address);
            playerItems.add(videoItem);
        }
        return playerItems;
    }

    public final void reportDot(int type) {
        // Uses the total duration, not the current position; integer division truncates, so 125999
        // ms reports 125.
        int timeSeconds = player.getDuration() / 1000;
        dotViewModel.sendPlayLog(seriesInfo, videoId, timeSeconds, type);
    }

    public final void loadVideoList() {
        seriesLoader = new VideoSeriesLoader();
        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is loaded and the player stays empty.
        if (bundle == null) {
            return;
        }
        // A missing key gives null, which is passed to the loader as is.
        String videoListString = bundle.getString("videoListString");

        seriesLoader.loadSeriesWithExtra(videoListString, new VideoSeriesLoader.OnSeriesLoadedListener() {
            @Override
            public void onSeriesLoaded(VideoSeriesInfo info, List<VideoSeriesItem> items) {
                if (items == null) {
                    return;
                }
                // The cast holds because loadSeriesWithExtra only ever passes a
                // VideoSeriesExtendInfo.
                VideoSeriesExtendInfo extendInfo = (VideoSeriesExtendInfo) info;
                WebVideoPlayerExtendActivity.this.seriesInfo = extendInfo;
                // The list is replaced, not appended to, so positions stay aligned with the new
                // player list.
                seriesItems.clear();
                seriesItems.addAll(items);
                List<VideoItem> videoItemList = convertToVideoItems(seriesItems);
                if (videoItemList == null || videoItemList.isEmpty()) {
                    return;
                }
                // With a single video, the collection button is hidden.
                if (videoItemList.size() == 1) {
                    player.setCollectionButtonVisibility(false);
                }
                player.setVideoList(videoItemList, false);
                // Must be a valid index into seriesItems: with three items, only 0 to 2 work, and
                // get throws otherwise. An absent value arrives as 0.
                int defaultVideoPosition = extendInfo.getPlayPosition();
                videoId = seriesItems.get(defaultVideoPosition).getVideoId();
                player.setPlayingPosition(defaultVideoPosition);
                String subtitleUrl = seriesItems.get(defaultVideoPosition).getSubtitleUrl();
                if (!StringUtils3.isEmpty(subtitleUrl)) {
                    // The subtitle arrives asynchronously and reaches the player through the
                    // observer set up in initView.
                    webViewModel.loadSubtitle(getApplicationContext(), subtitleUrl);
                }
                // Reporting is not started here; it begins when the player calls
                // PlayerEventListener.onPrepared.
                player.startPlayVideo();
            }
        });
    }

    /**
     * Must run before loadVideoList, whose callback uses player and webViewModel; onCreate keeps
     * that order.
     */
    public final void initView() {

        player = findViewById(com.elnoren.mobile.R.id.lvPlayer);

        // Both ViewModels are scoped to this activity.
        webViewModel = new ViewModelProvider(this).get(WebViewModel.class);
        dotViewModel = new ViewModelProvider(this).get(DotViewModel.class);

        // Bound to the activity lifecycle; null or empty text is ignored, so the player keeps its
        // current subtitle content.
        webViewModel.getSubtitleData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String subtitleXML) {
                if (StringUtils3.isEmpty(subtitleXML)) {
                    return;
                }
                player.setSubtitleContent(subtitleXML);
            }
        });

        playerController = new PlayerController(this, player);

        // applyList pushes these options onto the list player; the registered PlayerEventListener
        // is what drives the reporting loop.
        new PlayerOptionsBuilder()
                .withDismissControlTime(4000)//4秒后自动隐藏
                .withShowFullButton(true)//打开全屏按钮
                .withBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        //单击处理逻辑
                        onBackPressed();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                })
                .withNeedLoadFull(true)//打开锁屏
                .setBrightnessEnabled(true)//打开亮度控制
                .setShowEndListInPortrait(false)//竖屏时右边是否展示结束列表
                .setPrepareImmediately(false)//是否立即准备播放
                .withLockClickListener(new LockClickListener() {
                    @Override
                    public void onLockClick(View v, boolean isLocked) {
                        //单击处理逻辑
                        playerController.setEnabled(!isLocked);
                    }
                })
                .withTouchWigetEnable(true)//打开手势操作
                .setShowLockOnLeft(true)//左边是否展示锁屏按钮
                .withFullButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        //单击处理逻辑
                        playerController.toggleOrientation();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                })
                .withVideoAllCallBack(new PlayerEventListener())
                .setShowLoading(true)//是否需要菊花等待动画
                .applyList(player);
        player.setRightTabListener(new VideoItemListener() {
            @Override
            public void onVideoSelected(VideoItem video, int position) {
                // position indexes seriesItems, relying on it matching the player list order.
                String subtitleUrl = seriesItems.get(position).getSubtitleUrl();
                if (!StringUtils3.isEmpty(subtitleUrl)) {
                    webViewModel.loadSubtitle(getApplicationContext(), subtitleUrl);
                }
                // Updating videoId here makes the following reports carry the newly selected
                // video.
                videoId = seriesItems.get(position).getVideoId();
            }
        });
    }

    /**
     * Starts reporting on prepare and resume; stops it on entering or leaving fullscreen, on a
     * stop click and on completion.
     */
    public class PlayerEventListener extends PlayerActionAdapter {
        @Override
        public void onPrepared(String url, Object... obj) {
            super.onPrepared(url, obj);
            startReporting();
        }

        @Override
        public void onEnterFullscreen(String url, Object... obj) {
            super.onEnterFullscreen(url, obj); //切换全屏才关闭
            stopReporting();
        }

        @Override
        public void onClickStop(String url, Object... obj) {
            super.onClickStop(url, obj);
            stopReporting();
        }

        @Override
        public void onClickResume(String url, Object... obj) {
            super.onClickResume(url, obj); //播放下一个
            startReporting();
        }

        @Override
        public void onQuitFullscreen(String url, Object... obj) {
            super.onQuitFullscreen(url, obj); //退出全屏
            stopReporting();
        }

        @Override
        public void onAutoComplete(String url, Object... obj) {
            super.onAutoComplete(url, obj);
            stopReporting();
        }
    }


    /**
     * Sent by progressReporter on each tick.
     */
    public final void reportPlaying() {
        reportDot(SubjectDotType.TYPE_PLAYING.ordinal());
    }

    /**
     * The start report goes out immediately and the first playing report five seconds later.
     */
    public final void startReporting() {
        reportDot(SubjectDotType.TYPE_START.ordinal());
        // Any reporter already posted is removed first, so only one loop runs at a time.
        handler.removeCallbacks(progressReporter);
        handler.postDelayed(progressReporter, reportDelayMillis);
    }

    /**
     * A stop report is sent on every call, whether or not the loop was running.
     */
    public final void stopReporting() {
        reportDot(SubjectDotType.TYPE_STOP.ordinal());
        // Passing null clears every callback and message on this handler, not only
        // progressReporter.
        handler.removeCallbacksAndMessages(null);
    }

    public final void openNote(String course) {
        // Passes the course tag to NoteLauncher along with fixed arguments as they stand.
        NoteLauncher.launchNoteWithCourseTag(this, null, 11, course, null, false, true, true, true, false,
                null, false, -1, "", null, null, "", "", "", CommonConstants.NOTE_TYPE);
    }

    @Override
    public void onBackPressed() {
        // When the controller reports screen type 0, the player view is clicked before leaving.
        if (playerController != null && playerController.getScreenType() == 0) {
            player.performClick();
        }
        // Detaching the callback stops PlayerEventListener from receiving events, and so from
        // sending reports, while the activity closes.
        player.setVideoAllCallBack(null);
        super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        StatusBarUtils.applyStatusBarStyle(getWindow(), Color.BLACK, false);
        // The layout must be set before initView looks up the player view.
        setContentView(com.elnoren.mobile.R.layout.layout_web_video_player);
        initView();
        loadVideoList();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the reporting loop so it cannot run after the player is released.
        handler.removeCallbacks(progressReporter);
        player.release();
        if (playerController != null) {
            playerController.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // isPlaying is checked before pauseVideo, so a stop report is sent when playback was
        // running.
        if (player.isPlaying()) {
            stopReporting();
        }
        player.onPauseVideo();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        // Resuming first lets isPlaying reflect the resumed state before deciding to restart
        // reporting.
        player.onResumeVideo();
        if (player.isPlaying()) {
            startReporting();
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
