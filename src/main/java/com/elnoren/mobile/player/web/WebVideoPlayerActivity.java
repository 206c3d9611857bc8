/*
 * Hosts a full-screen list video player that is fed an episode list passed as a string in the
 * launching intent's extras. onCreate sets the layout, then initView wires the player, its
 * controller, the options, the subtitle observer and the episode-pick listener, and only then
 * loadVideoList parses the extras and starts playback; the load callback uses videoPlayer and
 * viewModel, so this order is needed. seriesList keeps the parsed episodes so that an index from
 * the player maps back to its subtitle URL. The WebViewModel loads that URL and posts the result
 * through LiveData into the player. Lifecycle callbacks pass resume, pause and release on to the
 * player and controller, with instrumentation hooks around them.
 */
package com.elnoren.mobile.player.web;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.helper.StatusBarUtils;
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
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import callback.LockClickListener;
import app.videoplayer.VideoItemListener;
import player.config.PlayerOptionsBuilder;
import app.util4.NightModeHelper.OverlayCallback;
import im.PlayerController;

import java.util.ArrayList;
import java.util.List;

/**
 * Web 视频播放页面
 */
@NBSInstrumented
public class WebVideoPlayerActivity extends BaseActivity {
    
    /**视频播放列表*/
    public ListVideoPlayer videoPlayer;// 播放控件
    public PlayerController controller;// 播放器控制器
    public NBSTraceUnit _nbs_trace; // 代码插桩Trace
    /**
     * Kept in the same order as the player's list, so a player position indexes straight into it
     * to find the subtitle URL.
     */
    public List<VideoSeriesItem> seriesList = new ArrayList<>();// 存储视频数据模型
    public VideoSeriesLoader videoListParser;
    public WebViewModel viewModel;
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The touch is reported to the instrumentation first, then dispatched normally so the
        // player still receives the gesture.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation is measured, and
        // activityCreateEndIns closes it at the end.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // 设置状态栏颜色
        StatusBarUtils.applyStatusBarStyle(getWindow(), Color.BLACK, false);

        setContentView(com.elnoren.mobile.R.layout.layout_web_video_player);
        initView();
        loadVideoList();
        NBSAppInstrumentation.activityCreateEndIns();
    }
    
    /**
     * 将 List<VideoSeriesItem> 转换成 List<VideoItem>
     */
    public final List<VideoItem> convertToVideoItems(List<VideoSeriesItem> videoItems) {
        // Null or empty input gives null rather than an empty list, and the caller checks for
        // both.
        if (videoItems == null || videoItems.isEmpty()) {
            return null;
        }

        List<VideoItem> videoList = new ArrayList<>();
        for (VideoSeriesItem vi : videoItems) {
            VideoItem item = new VideoItem();
            item.setName(vi.getVideoName());
            // 部分数据没有视频清晰度列表, 这里做处理
            VideoAddress address = new VideoAddress();
            List<ClarityItem> clarityItems = vi.getClarityList();
            // A null list is replaced with a new one so the isEmpty check and the add below have a
            // list to work on.
            if (clarityItems == null) {
                clarityItems = new ArrayList<>();
            }
            // An item without a clarity list gets one HD entry. Its URL is videoUrl, else m3u8Url,
            // else an empty string; for example, no videoUrl and an m3u8Url of "a.m3u8" gives one
            // HD entry pointing at "a.m3u8".
            if (clarityItems.isEmpty()) {
                String videoUrl;
                if (!StringUtils3.isEmpty(vi.getVideoUrl())) {
                    videoUrl = vi.getVideoUrl();
                } else if (!StringUtils3.isEmpty(vi.getM3u8Url())){
                    videoUrl = vi.getM3u8Url();
                } else {
                    videoUrl = "";
                }
                ClarityItem clarityItem = new ClarityItem();
                clarityItem.setType("HD");
                clarityItem.setUrl(videoUrl);
                clarityItem.setClarityString(getString(R.string.clarity_HD));
                clarityItems.add(clarityItem);
            }
            address.setCarityList(clarityItems);
            item.setAddress(address);
            videoList.add(item);
        }
        return videoList;
    }

    public final void loadVideoList() {
        videoListParser = new VideoSeriesLoader();
        Bundle args = getIntent().getExtras();
        // Without extras nothing is loaded and the player stays empty.
        if (args == null) {
            return;
        }
        String videoData = args.getString("videoListString");
        // The loader reports the selected series and its items; the selection's play position is
        // the episode to start on.
        videoListParser.loadSeries(videoData, new VideoSeriesLoader.OnSeriesLoadedListener() {
            @Override
            public void onSeriesLoaded(VideoSeriesInfo selectSeries, List<VideoSeriesItem> seriesItems) {
                if (seriesItems == null) {
                    return;
                }
                seriesList.clear();
                seriesList.addAll(seriesItems);// List<VideoSeriesItem> -> List<VideoItem>
                List<VideoItem> videoItems = convertToVideoItems(seriesList);
                if (videoItems == null || videoItems.isEmpty()) {
                    return;
                }
                // With exactly one episode, the episode-picker button is hidden.
                if (videoItems.size() == 1) {
                    videoPlayer.setCollectionButtonVisibility(false);// 视频只有一个时不显示选集按钮
                }
                videoPlayer.setVideoList(videoItems, false);
                // playPosition must lie within seriesList, because it indexes seriesList.get below
                // as well as the player's list.
                int selectIndex = selectSeries.getPlayPosition();
                videoPlayer.setPlayingPosition(selectIndex);
                // 加载字幕文件
                String currentSubtitle = seriesList.get(selectIndex).getSubtitleUrl();
                // Subtitles are requested only when a URL exists, and they arrive later through
                // the LiveData observer set up in initView.
                if (!StringUtils3.isEmpty(currentSubtitle)) {
                    viewModel.loadSubtitle(getApplicationContext(), currentSubtitle);
                }
                videoPlayer.startPlay();
            }
        });
    }

    public final void initView() {
        videoPlayer = findViewById(com.elnoren.mobile.R.id.lvPlayer);
        // The ViewModel is scoped to this activity, so it and its LiveData survive configuration
        // changes such as rotation.
        viewModel = new ViewModelProvider(this).get(WebViewModel.class);
        viewModel.getSubtitleData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String data) {
                // 加载字幕文件
                if (StringUtils3.isEmpty(data)) {
                    return;
                }
                // Only non-empty content replaces the player's subtitles; empty data leaves
                // whatever subtitles were already set.
                videoPlayer.setSubtitleContent(data);
            }
        });
        controller = new PlayerController(this, videoPlayer);
        PlayerOptionsBuilder optionsBuilder = new PlayerOptionsBuilder();
        // Controls hide after 4000 ms; none of these options take effect until applyList at the
        // end of the chain applies them to the player.
        optionsBuilder.withDismissControlTime(4000)
                .setAutoHideControls(true)
                .withBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        onBackPressed();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                })
                .withTopbarVisibility(true)// 顶部标题栏显示
                .withShowClarity(true)// 视频清晰度按钮
                .withShowTranslate(false)// 字幕按钮
                .withNeedLoadFull(false)// 锁定屏幕
                .withLockClickListener(new LockClickListener() {
                    @Override
                    public void onLockClick(View lockView, boolean lock) {
                        // The controller is disabled while the screen is locked and enabled again
                        // on unlock.
                        controller.setEnabled(!lock);
                    }
                })
                .setVerticalGesture(true)// 竖向手势(左侧调整亮度、右侧调整声音)
                .setHorizontalGesture(true)// 横向手势完成快进快退功能
                .setDoubleTapEnabled(true)// 双击暂停/播放
                // 选项按钮回调
                .withFullButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        // The full-screen button switches orientation through the controller, not
                        // the player.
                        controller.toggleOrientation();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                }).applyList(videoPlayer);
        videoPlayer.setRightTabListener(new VideoItemListener() {
            @Override
            public void onVideoSelected(VideoItem item, int position) {
                // 加载字幕文件
                String currentSubtitle = seriesList.get(position).getSubtitleUrl();
                // position is the player's index and is reused on seriesList, which is valid
                // because both lists were built in the same order.
                if (!StringUtils3.isEmpty(currentSubtitle)) {
                    viewModel.loadSubtitle(getApplicationContext(), currentSubtitle);
                }
            }
        });
        videoPlayer.setWifiDialogClickListener(new OverlayCallback() {
            @Override
            public void onCancel() {
                // Declining the Wi-Fi prompt closes the page, and confirming does nothing here.
                finish();
            }

            @Override
            public void onConfirm() {
            }
        });
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        // Playback resumes here and pauses in onPause, following the activity's visibility.
        videoPlayer.onResumeVideo();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onPause() {
        super.onPause();
        videoPlayer.onPauseVideo();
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
    public void onDestroy() {
        super.onDestroy();
        // The player is released first, then the controller if one was created.
        videoPlayer.release();
        if (controller != null) {
            controller.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (controller != null) {
            // When the controller reports screen type 0, the player view is clicked before
            // leaving.
            if (controller.getScreenType() == 0) {
                videoPlayer.performClick();
            }
        }
        // Clearing the player's callbacks stops player events from reaching this page while it
        // closes.
        videoPlayer.setVideoAllCallBack(null);
        super.onBackPressed();
    }
}
