/*
 * Plays a list of course videos, with a side list for choosing items, and saves progress as it
 * goes. onCreate builds the player and side tab first, then initData picks a list source from the
 * "from" extra. Every source ends in loadVideoList, which fills the tab, selects the start item
 * and calls startPlayback. startPlayback plays a local file when one exists, otherwise a network
 * item, and seeks to the saved time. The tab's selected position is the shared state that
 * playback, progress saving and next-item logic all read.
 */
package com.elnoren.mobile.player.resource;

import callback.LockClickListener;
import callback.PlayerActionAdapter;
import callback.VideoProgressCallback;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.net2.Resource2;
import app.util4.CommonUtils2;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.player.resource.model.PlayerViewModel;
import com.elnoren.mobile.player.resource.model.VideoData;
import com.elnoren.mobile.player.resource.view.CXVideoRightTab;
import com.elnoren.mobile.player.web.model.VideoSeriesInfo;
import com.elnoren.mobile.player.web.model.VideoSeriesItem;
import com.elnoren.videoplayer.model.VideoItem;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import player.config.PlayerOptionsBuilder;

import im.PlayerController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@NBSInstrumented
public class ResourcePlayerActivity extends BaseActivity {
    /**
     * Minimum change in playback position, in the units onProgress reports, between two progress
     * saves.
     */
    public static final int REPORT_INTERVAL_MS = 2000;
    /**
     * These values are compared with the intent's "from" extra in initData; any other value falls
     * through to the series LiveData source.
     */
    public static final String FROM_SUBSCRIPTION = "subscription";
    public static final String FROM_OPEN_COURSE = "opencource";
    public static final String FROM_TITTLE_VIDEO = "tittlevideo";
    public static final String FROM_WEBAPP = "webapp";

    public PlayerViewModel playerViewModel;
    public ResourceVideoPlayer player;
    public CXVideoRightTab rightTab;
    public VideoSeriesInfo seriesInfo;
    /**
     * Set by the local path lookup in startPlayback and passed to clearTempCache on completion and
     * on destroy.
     */
    public boolean encrypted;
    public PlayerController playerHelper;
    public NBSTraceUnit traceUnit;
    public Bundle extras = null;
    /**
     * Position at the last progress save, used by SeekProgressListener to space out saves.
     */
    public int lastPosition = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches go to the instrumentation agent before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Needs a series id and a non-blank videoListUrl extra; if either is missing, no list is
     * loaded.
     */
    public final void loadVideoListFromUrl() {
        if (seriesInfo == null || CommonUtils2.isBlank(seriesInfo.getSeriesid())) {
            return;
        }

        String loadUrl = extras.getString("videoListUrl");
        if (CommonUtils2.isBlank(loadUrl)) {
            return;
        }

        playerViewModel.loadVideoData(loadUrl, this, new Observer<Resource2<VideoData>>() {
            @Override
            public void onChanged(@Nullable Resource2<VideoData> apiResponse) {
                if (apiResponse.isSuccess()) {
                    VideoData data = apiResponse.data;
                    if (data == null) {
                        return;
                    }

                    // The body's result code must be 1, on top of the response itself reporting
                    // success.
                    if (data.getResult() == 1) {
                        List<VideoSeriesItem> itemList = data.getItemList();

                        loadVideoList(itemList);
                    }
                }
            }
        });
    }

    public final void loadVideoListLiveData() {
        if (seriesInfo == null || CommonUtils2.isBlank(seriesInfo.getSeriesid())) {
            return;
        }

        // Observing with the activity as owner means updates keep arriving while it is active, and
        // each update restarts playback through loadVideoList.
        playerViewModel.getSeriesItems(seriesInfo.getSeriesid()).observe(this, new Observer<List<VideoSeriesItem>>() {
            @Override
            public void onChanged(@Nullable List<VideoSeriesItem> videoItems) {
                loadVideoList(videoItems);
            }
        });
    }

    public final void loadSubscriptionVideos() {
        if (seriesInfo == null || CommonUtils2.isBlank(seriesInfo.getSeriesid())) {
            return;
        }
        playerViewModel.loadSeriesItems(seriesInfo.getSeriesid(), this, new Observer<Resource2<List<VideoSeriesItem>>>() {
            @Override
            public void onChanged(@Nullable Resource2<List<VideoSeriesItem>> apiResponse) {
                if (apiResponse.isSuccess()) {
                    List<VideoSeriesItem> items = apiResponse.data;
                    loadVideoList(items);
                }
            }
        });
    }

    /**
     * Plays just the item in the playItem extra as a one-item list, with no series id check.
     */
    public final void loadSingleItem() {
        VideoSeriesItem playItem = extras.getParcelable("playItem");
        List<VideoSeriesItem> items = new ArrayList<>();

        items.add(playItem);
        loadVideoList(items);
    }


    /**
     * initView must run before this, since every load path, the single-item one synchronously,
     * reaches loadVideoList, which uses rightTab and player.
     */
    public final void initData() {
        playerViewModel = new ViewModelProvider(this).get(PlayerViewModel.class);
        extras = getIntent().getExtras();
        // The extras bundle is kept in a field because the URL and single-item loaders read more
        // keys from it later.
        seriesInfo = extras.getParcelable("seriesInfo");
        String from = extras.getString("from");

        if (StringUtils3.isEqual(FROM_SUBSCRIPTION, from)) {
            loadSubscriptionVideos();
        } else if (StringUtils3.isEqual(FROM_OPEN_COURSE, from)) {
            loadVideoListFromUrl();
        } else if (StringUtils3.isEqual(FROM_TITTLE_VIDEO, from)) {
            loadSingleItem();
        } else {
            loadVideoListLiveData();
        }
    }

    public final void initView() {
        player = findViewById(R.id.lvPlayer);
        rightTab = createRightTab();
        // Player options: controls dismiss after 4000, playback starts once prepared, and the
        // event and progress listeners below are attached.
        new PlayerOptionsBuilder()
                .withDismissControlTime(4000)
                .withTouchWigetEnable(true)
                .withBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        // The player's back button behaves like the system back press.
                        ResourcePlayerActivity.this.onBackPressed();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                })
                .withRotateViewAuto(true)
                .withLockLand(true)
                .withShowFullAnimation(false)
                .withNeedLoadFull(false)
                .withLockClickListener(new LockClickListener() {
                    @Override
                    public void onLockClick(View view, boolean isLock) {
                    }
                })
                .withCacheWithPlay(true)
                .withShowPauseCover(false)
                .withAutoFullWithSize(true)
                .withStartAfterPrepared(true)
                .withVideoAllCallBack(new PlayerEventListener())
                .withVideoProgressListener(new SeekProgressListener())
                .applyExtend(player);

        // The tab becomes the player's right-hand menu, and the playlist listener lets the player
        // ask for the next item.
        player.setRightMenu(rightTab);
        player.setPlayerLisener(new PlaylistPlayerListener());
    }

    public final CXVideoRightTab createRightTab() {
        CXVideoRightTab tab = new CXVideoRightTab(getApplicationContext());

        tab.setChangedListener(new CXVideoRightTab.SelectionListener() {
            @Override
            public void onItemSelected(VideoSeriesItem item, int index) {
                // Picking an item calls removeSeries on the current series before starting the
                // chosen video, the same step playNext takes.
                playerViewModel.removeSeries(seriesInfo);
                startPlayback(item);
            }
        });

        return tab;
    }

    public final void loadVideoList(List<VideoSeriesItem> videoList) {
        // A null or empty list leaves the player as it is.
        if (videoList == null || videoList.isEmpty()) {
            return;
        }

        VideoData videoData = new VideoData();
        videoData.setItemList(videoList);
        videoData.setVideo(seriesInfo);


        // 找到要播放的视频位置
        int playingItemIndex = getIntent().getIntExtra("position", 0);

        // resolveStartPosition gives a one-based item number, which is clamped to the list size
        // and then made zero-based; for 3 items a result of 5 becomes 3 and then index 2, while 1
        // becomes index 0.
        int targetIndex = playerViewModel.resolveStartPosition(playingItemIndex, seriesInfo);

        if (targetIndex > videoList.size()) {
            targetIndex = videoList.size();
        }
        targetIndex -= 1;

        // The selection is set before startPlayback because applySeekOnStart reads it to look up
        // the saved time.
        rightTab.setDataList(videoData);
        rightTab.setSelectedPosition(targetIndex);
        startPlayback(videoList.get(targetIndex));
    }

    public final void applySeekOnStart(VideoSeriesItem item) {
        int position = rightTab.getSelectedPosition();

        // The saved time is looked up by the one-based item number and the series title.
        int seekOnStart = playerViewModel.getSavedPlayTime(item, position + 1, seriesInfo.getTitle());

        player.setSeekOnStart(seekOnStart);
    }

    public final void startPlayback(VideoSeriesItem videoItem) {
        // Reset so a network item never inherits the encrypted flag of a local file played before
        // it.
        encrypted = false;
        File file = null;

        String filePath = playerViewModel.getLocalPath(videoItem);

        // A path that is empty or points at a missing file falls back to network playback.
        if (StringUtils3.isEmpty(filePath) || !new File(filePath).exists()) {
            // 非本地文件 使用网络视频播放
            VideoItem item = playerViewModel.toVideoItem(videoItem);

            player.setVideoItem(item, true, videoItem.getVideoName());

            applySeekOnStart(videoItem);
            player.startPlay();
        } else {
            // 本地资源文件
            file = new File(filePath);

            // Local files go through an asynchronous lookup that yields the playable path and
            // whether it is encrypted; the clarity view is hidden and playback starts only when
            // that result arrives.
            playerViewModel.resolveVideoPath(file.getAbsolutePath()).observe(this, new Observer<Map<String, Object>>() {
                @Override
                public void onChanged(@Nullable Map<String, Object> map) {
                    if (player.getTvClarity() != null) {
                        player.getTvClarity().setVisibility(View.GONE);
                    }
                    String videoPath = (String) map.get("videoPath");
                    encrypted = (Boolean) map.get("isEncrypt");

                    // The player is given a file URI rather than a bare path.
                    videoPath = "file://" + videoPath;
                    player.setUp(videoPath, false, videoItem.getVideoName());

                    applySeekOnStart(videoItem);
                    player.startPlay();
                }
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_resource_player);

        initView();

        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        // Releases the player first, then clears the temporary cache according to whether the last
        // local file was encrypted.
        player.release();

        playerViewModel.clearTempCache(encrypted);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is paused only if it is running, but the current item's progress is saved
        // either way.
        if (player.isInPlayingState()) {
            player.onPauseVideo();
        }

        int videoCount = rightTab.getVideoCount();

        int position = rightTab.getSelectedPosition();
        int playPosition;
        VideoSeriesItem item = rightTab.getItemAt(position);
        // The series module id is copied onto the item before saving, as the progress listener
        // also does.
        item.setModuleId(seriesInfo.getModuleId());

        int currentPositionWhenPlaying = player.getCurrentPositionWhenPlaying();
        int duration = player.getDuration();
        // In player state 6 the full duration is saved as the position instead of the current one.
        if (player.getCurrentState() == 6) {
            playPosition = player.getDuration();
        } else {
            playPosition = currentPositionWhenPlaying;
        }

        // The item number is passed one-based, matching the lookup in applySeekOnStart.
        playerViewModel.saveProgress(item, playPosition, duration, videoCount, position + 1);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();

        // Resumes the video paused in onPause.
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

    public class PlayerEventListener extends PlayerActionAdapter {
        @Override
        public void onAutoComplete(String url, Object... objects) {
            super.onAutoComplete(url, objects);
            // When a video finishes, the temporary cache is cleared using the current encrypted
            // flag.
            playerViewModel.clearTempCache(encrypted);
        }
    }


    public class SeekProgressListener extends VideoProgressCallback {
        @Override
        public void onProgress(int progress, int currentPosition, int duration) {
            // Saves only when the position has moved at least REPORT_INTERVAL_MS from the last
            // save, in either direction: from 0, a position of 1500 is skipped and 2100 saves and
            // becomes the new mark, and a seek back from 9000 to 3000 also saves.
            if (Math.abs(currentPosition - lastPosition) >= REPORT_INTERVAL_MS) {
                int videoCount = rightTab.getVideoCount();
                int currentItemPosition = rightTab.getSelectedPosition() + 1;
                VideoSeriesItem item = rightTab.getItemAt(currentItemPosition - 1);
                item.setModuleId(seriesInfo.getModuleId());
                playerViewModel.saveProgress(item, currentPosition, duration, videoCount, currentItemPosition);
                lastPosition = currentPosition;
            }
        }
    }


    public class PlaylistPlayerListener implements ResourceVideoPlayer.PlaylistListener {
        @Override
        public boolean isLastVideo() {
            // Compares the zero-based selection against the last index, so it is true when the
            // selection is at or past the last item.
            return rightTab.getSelectedPosition() >= rightTab.getVideoCount() - 1;
        }

        @Override
        public boolean playNext() {
            // removeSeries runs before the end-of-list check, so it happens even when there is no
            // next item.
            playerViewModel.removeSeries(seriesInfo);

            int selectedPosition = rightTab.getSelectedPosition();
            int length = rightTab.getVideoCount();

            // Advances the tab selection and plays the next item; at the end of the list it
            // returns false so the player runs its own stop handling.
            if (selectedPosition + 1 < length) {
                rightTab.setSelectedPosition(selectedPosition + 1);
                VideoSeriesItem item = rightTab.getItemAt(selectedPosition + 1);
                startPlayback(item);
                return true;
            } else {
                return false;
            }
        }
    }
}
