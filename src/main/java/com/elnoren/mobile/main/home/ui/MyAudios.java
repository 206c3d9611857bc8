/*
 * Lists the user's subscribed audio channels in a grid and drives a background audio player
 * service from it. onCreate starts the service and creates the connection, onStart binds it, and
 * onStop detaches the listener and unbinds, so playerBinder is only fresh between connection and
 * stop. Channel settings either stop the current channel or load a new playlist through playAudio.
 * The connection callback and playerListener map service events onto three play states, which
 * refreshPlayState pushes into the AudioAdapter as a highlighted uuid and a playing flag. Opening
 * a channel starts the player screen for a result, and the returned episode is saved to rssDao and
 * copied into the matching item.
 */
package com.elnoren.mobile.main.home.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;

import com.elnoren.bookshelf.GridView;
import com.elnoren.core.widget.GLViewSwitcher;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contentcenter.audio.ui.ContentCenterAudioActivity;
import com.elnoren.mobile.rss.RssCataInfo;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.video.document.AudioChannelInfo;
import com.elnoren.video.player.AudioPlayerActivity3;
import com.elnoren.video.player.AudioPlayerService;
import com.elnoren.video.player.ScribeAudioPlayListFetcher;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;
import app.rss.RssCollectionsLoadTask;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 我的 -> 有声读物
 */
@NBSInstrumented
public class MyAudios extends MySubscriptionActivity {
    /**
     * Request code for the player screen; onActivityResult handles only results that carry it.
     */
    public int audioRequestCode = 0x01;
    public AudioServiceConnection serviceConnection;
    /**
     * Set in onServiceConnected and null until then; onChannelSettings, onStop and onDestroy check
     * it before use.
     */
    public AudioPlayerService.PlayerBinder playerBinder;

    /**
     * Uuid of the channel last passed to onChannelSettings; playAudio builds its playlist fetcher
     * and series id from it.
     */
    public String channelUuid;
    /**
     * Created lazily and then reused, with uuid and name overwritten on every open or settings
     * call, so the player always receives the latest selection.
     */
    public AudioChannelInfo audioChannelInfo;

    // 播放状态
    public final int playingState = 0;   // 播放
    /**
     * These three codes, with playingState = 0, are the inputs refreshPlayState accepts;
     * playerListener passes them as the literals 0, 1 and 2, so both places must change together.
     */
    public final int loadedState = 1;    // 缓存
    public final int stoppedState = 2;   // 停止

    public NBSTraceUnit _nbs_trace;


    @Override
    public int getResourceType() {
        // Type 4 is also the catalog type built in onAddClicked and the argument loadData gives
        // the load task.
        return 4;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onAddClicked() {
        // The catalog sent to the content center carries resource type 4, matching
        // getResourceType, and a fixed id of -4.
        Intent intent = new Intent(MyAudios.this, ContentCenterAudioActivity.class);
        RssCataInfo catalog = new RssCataInfo();
        catalog.setCataName("有声读物");
        catalog.setResourceType(4);
        catalog.setCataId("-4");
        intent.putExtra("cata", catalog);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, com.gartetor.R.anim.scale_out_left);
        ActivityUtils.afterStartActivity(MyAudios.this);
    }

    @Override
    public void onItemOpen(IResourceInfo app) {
        // Only RssChannelInfo items are opened; any other resource kind is ignored.
        if (app instanceof RssChannelInfo) {
            RssChannelInfo item = (RssChannelInfo) app;

            if (audioChannelInfo == null) {
                audioChannelInfo = new AudioChannelInfo();
            }
            audioChannelInfo.setDxid(item.getUuid());
            audioChannelInfo.setName(item.getChannel());

            Intent intent = new Intent(MyAudios.this, AudioPlayerActivity3.class);
            intent.putExtra("audioInfo", audioChannelInfo);
            // Started for a result so that onActivityResult can store the episode the player
            // reports back.
            startActivityForResult(intent, audioRequestCode);
            overridePendingTransition(R.anim.slide_in_right, com.gartetor.R.anim.scale_out_left);
        }

    }

    @Override
    public void onChannelSettings(RssChannelInfo channelInfo) {
        // Channel state is updated before the binder check, so it follows the last selected
        // channel; if the service is not bound yet, nothing plays.
        channelUuid = channelInfo.getUuid();
        if (audioChannelInfo == null) {
            audioChannelInfo = new AudioChannelInfo();
        }
        audioChannelInfo.setName(channelInfo.getChannel());
        audioChannelInfo.setDxid(channelUuid);
        // Same channel loaded and playing: reset and show stopped. Same channel loaded but idle:
        // reload through playAudio. No media or another channel: playAudio. For example, media "a"
        // playing with channelUuid "a" stops playback.
        if (playerBinder != null && !StringUtils3.isEmpty(channelUuid)) {
            // 同一频道正在播放时停止，否则重新加载播放
            if (!StringUtils3.isEmpty(playerBinder.getMediaInfo()) && playerBinder.getMediaInfo().equals(channelUuid)) {
                if (playerBinder.isPlaying()) {
                    playerBinder.resetPlayer();
                    refreshPlayState(stoppedState);
                } else {
                    playAudio();
                }
            } else {
                playAudio();
            }
        }
    }

    @Override
    public void injectViews() {
        super.injectViews();

        inflatedView = LayoutInflater.from(this).inflate(R.layout.my_audio_grid, null);
        gridView = (GridView) inflatedView.findViewById(R.id.gvAudio);

        viewSwitcher = (GLViewSwitcher) findViewById(R.id.bookSwitcher);
        titleView.setText(R.string.my_audio);
    }

    @Override
    public void createAdapter() {
        // refreshPlayState casts adapter to AudioAdapter, so the adapter created here must stay
        // that type.
        adapter = new AudioAdapter(this, items);
    }

    @Override
    public boolean isSubjectMode() {
        return false;
    }

    @Override
    public void loadData() {
        // An unfinished previous load is cancelled first, so only the newest task is left running.
        if (loadTask != null && !loadTask.isCancelled() && !loadTask.isFinished()){
            loadTask.cancel(true);
        }
        loadTask = new RssCollectionsLoadTask(this);
        loadTask.setListener(new LoadCallback());
        loadTask.setCollectionsDao(rssDao);
        // Type 4 selects the audio collections, the same value getResourceType returns.
        loadTask.execute(new Integer[]{4});
    }

    @Override
    public int[] getFixedPositions() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the player request with RESULT_OK is read, and a missing episode defaults to 0,
        // which stores nothing.
        if (requestCode == audioRequestCode && resultCode == Activity.RESULT_OK) {
            String uuid = data.getStringExtra("uuid");
            int episode = data.getIntExtra("episode", 0);

            if (episode > 0) {
                // The episode is persisted first, then the matching in-memory item is updated so
                // the grid shows it without a reload; the loop stops at the first uuid match.
                rssDao.setAudioEpisode(episode, uuid);

                if (items != null && items.size() > 0) {
                    for (IResourceInfo info : items) {
                        // Every item is cast to RssChannelInfo, so the list must hold only that
                        // type.
                        RssChannelInfo rssChannelInfo = (RssChannelInfo) info;
                        if (rssChannelInfo.getUuid().equals(uuid)) {
                            rssChannelInfo.setEpisode(episode);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // 启动媒体播放服务
        startService(new Intent(MyAudios.this, AudioPlayerService.class));
        // The startService call above keeps the service running on its own. bindService in onStart
        // passes flags 0, which does not create the service, so binding depends on this start.
        AppLifecycleManager.getInstance().addStoppableService(AudioPlayerService.class);
        // Created here because onStart binds with it, and onStart always runs after onCreate.
        serviceConnection = new AudioServiceConnection();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        // The service is stopped only when nothing is playing; audio that is still playing keeps
        // running after the screen closes.
        if (playerBinder != null && !playerBinder.isPlaying()) {
            playerBinder.stop();
            stopService(new Intent(MyAudios.this, AudioPlayerService.class));
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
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
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * 绑定播放媒体服务
     */
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        // Paired with the unbindService call in onStop, so each start/stop cycle binds exactly
        // once.
        bindService(new Intent(MyAudios.this, AudioPlayerService.class), serviceConnection, 0);
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        // The listener is cleared before unbinding so that service events no longer refresh this
        // activity's grid while it is stopped.
        if (null != playerBinder)
            playerBinder.setPlayerActionListener(null);
        unbindService(serviceConnection);
        super.onStop();
    }

    public class AudioServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Syncs the grid with whatever the service is already doing, then subscribes
            // playerListener for later changes. If anything throws, the exception is only printed
            // and the listener may stay unset.
            playerBinder = (AudioPlayerService.PlayerBinder) iBinder;
            try {
                //播放器刷新
                if (playerBinder != null && playerBinder.isPlaying()) {
                    refreshPlayState(playingState);
                } else {
                    //如果没有播放，则设置播放状态为停止
                    refreshPlayState(stoppedState);
                }
                playerBinder.setPlayerActionListener(playerListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the listener is detached; playerBinder keeps its old reference.
            if (null != playerBinder)
                playerBinder.setPlayerActionListener(null);
        }
    }

    /**
     * 设置播放内容
     */
    public final void playAudio() {
        // Any loaded media is reset first. The new loader, series id and channel info are then set
        // and the playlist is reloaded, and the grid shows the loaded state until the listener
        // reports playback.
        ScribeAudioPlayListFetcher loader = new ScribeAudioPlayListFetcher(channelUuid);
        if (!StringUtils3.isEmpty(playerBinder.getMediaInfo())) {
            // 重置播放器
            playerBinder.resetPlayer();
        }
        playerBinder.setPlayListLoader(loader);
        playerBinder.setSeriesId(channelUuid);
        playerBinder.setAudioInfo(audioChannelInfo);
        playerBinder.reloadPlayList();
        refreshPlayState(loadedState);
    }

    /**
     * 播放器状态设置
     * @param code  playingState - loadedState - stoppedState
     */
    public final void refreshPlayState(int code) {
        // Stopped clears the highlighted uuid. Loaded and playing both highlight the binder's
        // current media and differ only in the playing flag. Any other code changes nothing but
        // still refreshes the grid.
        if (code == stoppedState) {
            ((AudioAdapter)adapter).setPlayingUuid(null);
            ((AudioAdapter)adapter).setPlaying(false);
        } else if (code == loadedState) {
            ((AudioAdapter)adapter).setPlayingUuid(playerBinder.getMediaInfo());
            ((AudioAdapter)adapter).setPlaying(false);
        } else if (code == playingState) {
            ((AudioAdapter)adapter).setPlayingUuid(playerBinder.getMediaInfo());
            ((AudioAdapter)adapter).setPlaying(true);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Started maps to playing, buffering maps to loaded, and paused and stopped both map to
     * stopped; the other callbacks are ignored.
     */
    public AudioPlayerService.PlayerActionListener playerListener = new AudioPlayerService.PlayerActionListener() {
        @Override
        public void onPlaybackStarted() {
            refreshPlayState(0);
        }

        @Override
        public void onDurationKnown(int totalLength) {
        }

        @Override
        public void onPlaybackPaused() {
            refreshPlayState(2);
        }

        @Override
        public void onBufferingStarted() {
            refreshPlayState(1);
        }

        @Override
        public void onPlayListLoading() {
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onPlayListFailed() {
        }

        @Override
        public void onStopped() {
            refreshPlayState(2);
        }

        @Override
        public void onEpisodeChanged() {
        }

        @Override
        public void onItemSelected(int episode) {
        }
    };

}
