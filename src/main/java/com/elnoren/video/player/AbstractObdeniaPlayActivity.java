/*
 * Episodes reach the screen through onPlayListLoaded or the handler, which keeps every change to
 * playList on the main thread; once a complete list is in, the first episode plays. playEpisode
 * picks an address, and playPath either starts the player or parks the address in pendingPath
 * until surfaceCreated replays it. Player callbacks then drive the status views, the seek bar and
 * the move to the next episode on completion. showLocalVideo and showExternalVideo instead play a
 * single video from the extras or from the intent's data.
 */
package com.elnoren.video.player;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.live.DurationFormatter;
import com.elnoren.video.database.ObdeNiaPlayListBean;
import com.elnoren.video.document.VideoSeriesInfo;

import java.util.ArrayList;
import java.util.List;

import model.PlaybackActions;

/**
 * The video player screen of a series (an open course, a micro video, a web page's list, a file
 * kept on the device or one opened from outside): the picture, play/pause and the position, and
 * the episodes, of which the chosen one plays. The subclass says where the episodes come from;
 * loaders hand them over through the handler (message 0: the list, or the end of the list;
 * message 1: one more episode) or as a play list loader's listener.
 */
public abstract class AbstractObdeniaPlayActivity extends BaseActivity implements PlayListLoader.LoadPlayListListener,
        VideoPlayer.PlayerListener, SurfaceHolder.Callback {

    /** The episodes of a series: a JSON array of videoDxid, dxid, movAddre, m3u8Addre. */
    public static final String SERIES_LIST_URL_FORMAT =
            "https://learn.example/apis/scribe/getScribeVideoItems?dxid=%s&cpage=1&pagesize=2147483647&type=android";

    public static final int VIDEO_TYPE_LOCAL = 0;
    public static final int VIDEO_TYPE_ONLINE = 1;
    public static final int VIDEO_TYPE_EXTERNAL = 2;

    public Intent intent;
    public Bundle extras;
    public VideoSeriesInfo seriesInfo;
    /** The kind of video: VIDEO_TYPE_LOCAL, VIDEO_TYPE_ONLINE or VIDEO_TYPE_EXTERNAL. */
    public int retryLoadCourseCached;
    public boolean canDownload;
    /** The module the videos come from (6: a web page's list, which says itself if it may be downloaded). */
    public int displayType;

    public TextView titleView;
    public View controlsView;
    public GridView playListView;
    public SurfaceView surfaceView;
    public Button playButton;
    public SeekBar seekBar;
    public TextView timeView;
    /**
     * Shared by list loading and playback to toggle the loading spinner and the error text.
     */
    public StatusReporter statusReporter;

    /**
     * The same list instance is handed to the adapter, so it is only cleared and refilled in
     * place, never replaced.
     */
    public final List<ObdeNiaPlayListBean> playList = new ArrayList<>();
    public PlayListAdapter playListAdapter;
    public VideoPlayer videoPlayer;
    /**
     * -1 means nothing has been chosen yet, which lets onPlayListReady start the first episode
     * only once.
     */
    public int currentIndex = -1;
    public boolean surfaceReady;
    /**
     * An address waiting for the surface; only the latest one is kept.
     */
    public String pendingPath;

    /**
     * Bound to the main looper so loaders on other threads can post lists while the changes still
     * happen on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // A message 0 without a list keeps what earlier message 1 calls added one by one,
                // and only marks the list complete.
                if (msg.obj instanceof List) {
                    playList.clear();
                    playList.addAll((List<ObdeNiaPlayListBean>) msg.obj);
                }
                onPlayListReady();
            } else if (msg.what == 1 && msg.obj instanceof ObdeNiaPlayListBean) {
                playList.add((ObdeNiaPlayListBean) msg.obj);
                playListAdapter.notifyDataSetChanged();
            }
        }
    };

    /** What the screen shows while there is no picture: 0 nothing, 1 loading, 2 list loaded, 3 an error. */
    public class StatusReporter {
        public final ProgressBar loadingView;
        public final TextView statusText;

        public StatusReporter(ProgressBar loadingView, TextView statusText) {
            this.loadingView = loadingView;
            this.statusText = statusText;
        }

        public void setStatus(final int status) {
            // Callers include player callbacks off the main thread, so the views change on the UI
            // thread; statuses 0 and 2 both hide both views.
            runOnUiThread(() -> {
                loadingView.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
                statusText.setVisibility(status == 3 ? View.VISIBLE : View.GONE);
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obdenia_player);
        intent = getIntent();
        // An empty bundle is used when the intent has no extras, so lookups return 0 or null
        // instead of failing.
        extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        displayType = extras.getInt("moduleId");
        titleView = findViewById(R.id.tvTitle);
        controlsView = findViewById(R.id.controls_layout);
        playListView = findViewById(R.id.gv_play_list);
        surfaceView = findViewById(R.id.video_surface);
        playButton = findViewById(R.id.btn_play_pause);
        seekBar = findViewById(R.id.sb_progress);
        timeView = findViewById(R.id.tv_time);
        statusReporter = new StatusReporter(findViewById(R.id.pb_loading), findViewById(R.id.tv_status));
        ((TextView) findViewById(R.id.tv_status)).setText(R.string.video_player_error);
        findViewById(R.id.btnLeft).setOnClickListener(v -> release());
        // The action is chosen from the player's state at the moment of the tap, not from the
        // button's label.
        playButton.setOnClickListener(v -> applyPlaybackAction(
                videoPlayer.isPlaying() ? PlaybackActions.PAUSE : PlaybackActions.PLAY));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Seeks once when the finger lifts rather than on every progress change; the bar's
                // range is the video length set in onPrepared.
                videoPlayer.seekTo(bar.getProgress());
            }
        });
        playListAdapter = new PlayListAdapter(this, playList);
        playListAdapter.setDisplayMode(2);
        playListAdapter.setItemSelectListener(position -> {
            playEpisode(position);
            return true;
        });
        playListView.setAdapter(playListAdapter);
        surfaceView.getHolder().addCallback(this);
        videoPlayer = new VideoPlayer(this);
        videoPlayer.initWakeLocks(this);
        videoPlayer.setPlayerListener(this);
        // Loading shows from the start until a list or the first prepared video changes it.
        statusReporter.setStatus(1);
    }

    @Override
    public void onPlayListLoaded(List<ObdeNiaPlayListBean> list, VideoSeriesInfo seriesInfo, int totalPages, int nowPage) {
        if (seriesInfo != null) {
            this.seriesInfo = seriesInfo;
            titleView.setText(seriesInfo.getTitle());
        }
        // The list goes through the handler because loaders may call this off the main thread.
        handler.obtainMessage(0, list).sendToTarget();
    }

    /** The list is complete: the first episode plays, unless one already does. */
    public void onPlayListReady() {
        playListAdapter.notifyDataSetChanged();
        // An empty list shows the error text instead of playing anything.
        if (playList.isEmpty()) {
            statusReporter.setStatus(3);
            return;
        }
        statusReporter.setStatus(2);
        if (currentIndex < 0) {
            playEpisode(0);
        }
    }

    public void playEpisode(int index) {
        // Out-of-range indexes are ignored: after the last of three episodes completes,
        // playEpisode(3) returns here and playback simply stops.
        if (index < 0 || index >= playList.size()) {
            return;
        }
        currentIndex = index;
        playListAdapter.setSelectedPosition(index);
        playListAdapter.notifyDataSetChanged();
        ObdeNiaPlayListBean episode = playList.get(index);
        // Without series information, the episode's file name serves as the title.
        if (seriesInfo == null) {
            titleView.setText(episode.getStrVideoFileName());
        }
        // A local copy wins over the network: the local path, else the m3u8 address, else the
        // remote file address; an episode with only a remote address plays that.
        String path = !TextUtils.isEmpty(episode.getStrVideoLocalPath()) ? episode.getStrVideoLocalPath()
                : !TextUtils.isEmpty(episode.getStrM3u8Url()) ? episode.getStrM3u8Url() : episode.getStrVideoRemoteUrl();
        playPath(path);
    }

    public final void playPath(String path) {
        if (TextUtils.isEmpty(path)) {
            statusReporter.setStatus(3);
            return;
        }
        // Loading shows until onPrepared or onError changes it.
        statusReporter.setStatus(1);
        if (surfaceReady) {
            videoPlayer.start(this, path, false, AudioManager.STREAM_MUSIC);
        } else {
            // With no surface yet, surfaceCreated plays this address once the display exists; a
            // later call replaces it.
            pendingPath = path;
        }
    }

    /** A video kept on the device (the playListBean extra), without a list to choose from. */
    public void showLocalVideo() {
        // A missing extra gives null and the error state rather than an empty player.
        ObdeNiaPlayListBean bean = (ObdeNiaPlayListBean) extras.getSerializable("playListBean");
        if (bean == null) {
            statusReporter.setStatus(3);
            return;
        }
        // The single video becomes a one-episode list, so the usual address choice and title logic
        // apply.
        playList.clear();
        playList.add(bean);
        playEpisode(0);
    }

    /** A video another app asked to show (the intent's data). */
    public void showExternalVideo() {
        Uri data = intent.getData();
        if (data == null) {
            statusReporter.setStatus(3);
            return;
        }
        // The title is the address's last segment, for example intro.mp4 for .../clips/intro.mp4.
        titleView.setText(data.getLastPathSegment());
        playPath(data.toString());
    }

    public void applyPlaybackAction(PlaybackActions action) {
        if (action == PlaybackActions.PLAY) {
            videoPlayer.play();
            // The label names the next action, so while the video plays it offers pause.
            playButton.setText(R.string.video_player_pause);
        } else if (action == PlaybackActions.PAUSE) {
            videoPlayer.pause();
            playButton.setText(R.string.video_player_play);
        }
    }

    /** Stops the video and lets go of the player; the subclass also closes the screen. */
    public void release() {
        // Dropping queued messages keeps a late list from starting an episode after the player has
        // stopped.
        handler.removeCallbacksAndMessages(null);
        if (videoPlayer != null) {
            videoPlayer.stop();
        }
    }

    @Override
    public void onBackPressed() {
        release();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen pauses through the same path as the button, so the label matches.
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            applyPlaybackAction(PlaybackActions.PAUSE);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        videoPlayer.setDisplay(holder);
        if (pendingPath != null) {
            // pendingPath is cleared before playPath runs, so the same address is not played again
            // on a later surfaceCreated.
            String path = pendingPath;
            pendingPath = null;
            playPath(path);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // From now on, playPath parks new addresses until the next surfaceCreated.
        surfaceReady = false;
    }

    @Override
    public void onProgress(int progress) {
        // Player callbacks may come from another thread, so view updates go through runOnUiThread.
        runOnUiThread(() -> {
            seekBar.setProgress(progress);
            timeView.setText(DurationFormatter.formatDuration(progress) + "/"
                    + DurationFormatter.formatDuration(videoPlayer.getVideoLength()));
        });
    }

    @Override
    public void onInfo(int info) {
    }

    @Override
    public void onCompletion() {
        // Advances to the next episode on the UI thread.
        runOnUiThread(() -> playEpisode(currentIndex + 1));
    }

    @Override
    public void onBufferingUpdate(int percent) {
    }

    @Override
    public void onError() {
        // setStatus already switches to the UI thread, so no runOnUiThread is needed here.
        statusReporter.setStatus(3);
    }

    @Override
    public void onPrepared() {
        runOnUiThread(() -> {
            statusReporter.setStatus(0);
            // The bar's maximum is the video length, so player progress values map straight onto
            // it.
            seekBar.setMax(videoPlayer.getVideoLength());
            playButton.setText(R.string.video_player_pause);
        });
    }
}
