/*
 * Drives an audio player screen that plays a series' episodes through a bound service and lists
 * them in a paged grid. onCreate reads the series info from the intent, builds the views and
 * starts the service; onStart binds to it, and onServiceConnected registers this activity as
 * player and playlist listener, then either reloads the playlist for a new series or resumes the
 * one already loaded, and builds the grid adapter. The service then calls back with duration,
 * progress, buffering and playlist changes, which drive the seek bar, time labels, title and grid
 * selection. Scrolling to the grid's end, or pulling down at its top, asks the service for the
 * next or previous page. onStop detaches the listeners and unbinds, and onDestroy stops the
 * service only when it is not playing.
 */
package com.elnoren.video.player;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.DefaultActivity;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.video.database.ObdeNiaPlayListBean;
import com.elnoren.video.document.AudioChannelInfo;
import com.gartetor.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import common.BroadcastActions;
import common.PullGestureListener;

import java.util.List;

/**
 * Implements both service listener interfaces, so the callbacks below run on this activity once
 * onServiceConnected registers it; onStop and onServiceDisconnected clear the registration again.
 */
@NBSInstrumented
public class AudioPlayerActivity3 extends DefaultActivity implements View.OnClickListener, AbsListView.OnScrollListener, ServiceConnection,
        AudioPlayerService.PlayerActionListener, AudioPlayerService.PlayListChangeListener
{
    private TextView       videoNameView;
    private GridView       episodeGrid;
    private Button         backButton;
    private ImageButton    playPauseButton;
    private TextView       totalTimeView;
    private TextView       currentTimeView;
    private SeekBar        progressSeekBar;
    private ImageView      loadingView;
    private ProgressBar    waitProgressBar;
    private ImageButton    screenPlayButton;
    private ImageButton    catalogButton;
    private RelativeLayout waitPreviousLayout;
    private RelativeLayout waitNextLayout;
    
    /**
     * Overlay shown after a pause from the play/pause button; its own button resumes playback and
     * hides it.
     */
    private View screenPlayView;
    
    /**
     * Episode grid panel, toggled by the catalog button; Back closes it before it finishes the
     * screen.
     */
    private View episodeListPanel;
    
    /**
     * Null until onServiceConnected assigns it.
     */
    private AudioPlayerService.PlayerBinder playerBinder;
    
    /**
     * Between title updates this holds the series name plus one trailing space; updateEpisodeTitle
     * appends the episode suffix, shows the text, then trims back to that prefix.
     */
    private StringBuilder episodeLabel;
    
    /**
     * Top offset of the first visible grid child, saved when scrolling stops; it is negative when
     * that child is partly above the top edge.
     */
    private int scrollTop;
    
    private int firstVisiblePosition;
    
    private AudioChannelInfo audioInfo;
    private String           seriesDxid;
    
    /**
     * "00:00" stands for an unknown duration and stops updateProgressText from touching the
     * labels.
     */
    private String totalTime;
    
    private String progressText;
    
    private List<ObdeNiaPlayListBean> playList;
    private PlayListAdapter           episodeAdapter;
    
    /**
     * Set by the pull-down gesture and cleared in onScroll when a previous page is requested, so
     * each pull triggers at most one request.
     */
    private boolean pendingPrevious = false;
    
    private GestureDetector gestureDetector;
    
    /**
     * Handed to the service as its playlist loader only when onServiceConnected switches to a
     * different series.
     */
    private PlayListLoader logger;
    private NBSTraceUnit _nbs_trace;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
		NBSTraceEngine.startTracing(this.getClass().getName());
		super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_player3);
        initView();
        Intent intent = getIntent();
        // If the extra is absent, seriesDxid stays null, and onServiceConnected then treats the
        // series as different and reloads.
        audioInfo = (AudioChannelInfo) intent.getSerializableExtra("audioInfo");
        if (audioInfo != null)
        {
            seriesDxid = audioInfo.getDxid();
            LogFacade.createWriter().i("wsg", "dxid = " + seriesDxid);
        }
        playPauseButton.setOnClickListener(this);
        catalogButton.setOnClickListener(this);
        screenPlayButton.setOnClickListener(this);
        progressSeekBar.setOnSeekBarChangeListener(new SeekProgressListener());
        // Must follow initView, because it writes to the views found there.
        resetProgressUi();
        logger = new ScribeAudioPlayListFetcher(seriesDxid);
        initGesture();
        Intent service = new Intent(this, AudioPlayerService.class);
        // The service is started here because onStart binds with flags 0, which connects to a
        // running service but does not create one.
        this.startService(service);
        AppLifecycleManager.getInstance().addStoppableService(AudioPlayerService.class);
        NBSAppInstrumentation.activityCreateEndIns();
    }
    
    private void initView()
    {
        videoNameView = (TextView) findViewById(R.id.video_tv_video_name);
        episodeGrid = (GridView) findViewById(R.id.gvConten);
        playPauseButton = (ImageButton) findViewById(R.id.video_ib_play_pause);
        totalTimeView = (TextView) findViewById(R.id.video_tv_total_time);
        currentTimeView = (TextView) findViewById(R.id.video_tv_current_time);
        progressSeekBar = (SeekBar) findViewById(R.id.video_sb_process_play);
        waitProgressBar = (ProgressBar) findViewById(R.id.video_pb_wait);
        findViewById(R.id.video_pb_wait_left).setVisibility(View.GONE);
        waitNextLayout = (RelativeLayout) findViewById(R.id.rlWaitNext);
        waitPreviousLayout = (RelativeLayout) findViewById(R.id.rlWaitPrevious);
        catalogButton = (ImageButton) findViewById(R.id.video_list_btn);
        // Stays disabled until onPlayListLoading enables it.
        catalogButton.setEnabled(false);
        screenPlayButton = (ImageButton) findViewById(R.id.iv_screen_paly);
        screenPlayView = findViewById(R.id.video_screen_paly);
        episodeListPanel = findViewById(R.id.video_list_view);
        
        loadingView = (ImageView) findViewById(R.id.video_iv_wait);
        loadingView.setImageResource(R.drawable.audio_view_loading);
        
        backButton = (Button) findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);
    }
    
    /**
     * Returns RESULT_OK with the series dxid; reached from the back button and from the system
     * Back key when the episode panel is closed.
     */
    private void finishWithResult()
    {
        Intent data = new Intent();
        // The result reports the list size under "episode" and the dxid. The size is added only
        // once playList is set, which holds only after the binder connected and the adapter was
        // built.
        if (playList != null)
        {
            data.putExtra("episode", playList.size());
        }
        data.putExtra("uuid", audioInfo.getDxid());
        setResult(RESULT_OK, data);
        finish();
    }
    
    /**
     * Ties the seek bar to the player: the labels follow every change, from a drag or from
     * onProgress, the player is told when a drag starts, and one seekTo with the final position is
     * sent on release.
     */
    class SeekProgressListener implements SeekBar.OnSeekBarChangeListener
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            updateProgressText(progress);
        }
        
        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            if (AudioPlayerActivity3.this.playerBinder != null)
            {
                playerBinder.onPlayerIdle();
            }
        }
        
        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            if (AudioPlayerActivity3.this.playerBinder != null)
            {
                playerBinder.seekTo(seekBar.getProgress());
            }
        }
    }
    
    /**
     * A pull-down on the grid only arms pendingPrevious; the actual page request waits until
     * onScroll sees the first item at the top.
     */
    private void initGesture()
    {
        gestureDetector = new GestureDetector(this, new PullGestureListener(this)
        {
            @Override
            public void onPullDown()
            {
                pendingPrevious = true;
            }
        });
        episodeGrid.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                gestureDetector.onTouchEvent(event);
                // Returning false leaves the event to the grid, so it still scrolls and takes
                // clicks while the detector only watches.
                return false;
            }
        });
    }
    
    /**
     * Leaves both labels unchanged while totalTime is "00:00", so after resetProgressUi the labels
     * stay at zero until onDurationKnown reports a duration of at least one second.
     */
    private void updateProgressText(int progress)
    {
        progressText = formatTime(progress);
        if (progressText == null || totalTime == null || totalTime.equals("00:00"))
            return;
        currentTimeView.setText(progressText);
        totalTimeView.setText(totalTime);
    }
    
    @Override
    public void onProgress(int progress)
    {
        progressSeekBar.setProgress(progress);
        updateProgressText(progress);
    }
    
    /**
     * Turns milliseconds into minutes and seconds; for example 125000 gives 125000/1000/60 = 2 and
     * (125000 % 60000)/1000 = 5, so "02:05". Minutes are not capped, so 6000000 gives "100:00".
     */
    private String formatTime(int duration)
    {
        int minutes = duration / 1000 / 60;
        int seconds = (duration % (1000 * 60)) / 1000;
        return String.format("%02d:%02d", minutes, seconds);
    }
    
    /**
     * Sets the seek bar maximum to the duration, so progress values share its millisecond unit,
     * then hides the spinner and re-enables the controls that resetProgressUi disabled.
     */
    @Override
    public void onDurationKnown(int duration)
    {
        progressSeekBar.setMax(duration);
        String t = formatTime(duration);
        if (t != null)
        {
            totalTime = t;
        }
        waitProgressBar.setVisibility(View.GONE);
        playPauseButton.setBackgroundResource(R.drawable.video_view_pause);
        progressSeekBar.setEnabled(true);
        playPauseButton.setEnabled(true);
    }
    
    @Override
    public void onPlaybackStarted()
    {
        playPauseButton.setEnabled(true);
        playPauseButton.setBackgroundResource(R.drawable.video_view_play);
        waitProgressBar.setVisibility(View.GONE);
    }
    
    @Override
    public void onBufferingStarted()
    {
        waitProgressBar.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onPlaybackPaused()
    {
        playPauseButton.setBackgroundResource(R.drawable.video_view_pause);
    }
    
    /**
     * Also called directly by onServiceConnected when the same series is resumed, not only by the
     * service.
     */
    @Override
    public void onPlayListLoading()
    {
        catalogButton.setEnabled(true);
        catalogButton.setBackgroundResource(R.drawable.video_menu_catalog_nor);
        updateEpisodeTitle(playerBinder.getCurrentEpisode());
    }
    
    /**
     * Builds the grid adapter over the list the binder returns and keeps that list for
     * finishWithResult; playerBinder must already be set.
     */
    public void initEpisodeAdapter()
    {
        playList = playerBinder.getPlayList();
        episodeAdapter = new PlayListAdapter(this, playList);
        episodeAdapter.setItemSelectListener(new PlayListAdapter.ItemSelectListener()
        {
            @Override
            public boolean onItemSelect(int position)
            {
                // Tapping the episode already current does nothing and reports false.
                if (position == getPlayer(AudioPlayerActivity3.this).getCurrentIndex())
                    return false;
                // The UI and the player are reset before playItem, so the new item starts from a
                // disabled, zeroed progress display.
                resetPlayerView();
                stopCurrentPlayback();
                
                getPlayer(AudioPlayerActivity3.this).playItem(position);
                setEpisodeTitle(AudioPlayerActivity3.this, getPlayer(AudioPlayerActivity3.this).getCurrentEpisode());
                return true;
            }
        });
        episodeGrid.setAdapter(episodeAdapter);
        episodeGrid.setOnScrollListener(this);
    }
    
	/**
	 * These static helpers let code holding only an activity reference reach its private state;
	 * getPlayer returns null before the service connects.
	 */
	public static AudioPlayerService.PlayerBinder getPlayer(AudioPlayerActivity3 activity) {
		return activity.playerBinder;
	}
    
    void resetPlayerView()
    {
        resetProgressUi();
    }
    
    void stopCurrentPlayback()
    {
        stopPlayback();
    }
    
	public static void setEpisodeTitle(AudioPlayerActivity3 activity, int episode) {
		activity.updateEpisodeTitle(episode);
    }
    
	/**
	 * Assigns the flag and returns the value just stored.
	 */
	public static boolean setPendingPrevious(AudioPlayerActivity3 activity, boolean result) {
		return activity.pendingPrevious = result;
    }
    
	public static GestureDetector getGestureDetector(AudioPlayerActivity3 activity) {
		return activity.gestureDetector;
    }
    
	public static GridView getEpisodeGrid(AudioPlayerActivity3 activity) {
		return activity.episodeGrid;
    }
    
	/**
	 * Adds count to the saved first position and returns the new value.
	 */
	public static int adjustFirstVisiblePosition(AudioPlayerActivity3 activity, int count) {
		return activity.firstVisiblePosition += count;
    }
    
	public static int getFirstVisiblePosition(AudioPlayerActivity3 activity) {
		return activity.firstVisiblePosition;
    }
    
	public static int getScrollTop(AudioPlayerActivity3 activity) {
		return activity.scrollTop;
	}

	public static void onSeekProgress(AudioPlayerActivity3 activity, int progress) {
		activity.updateProgressText(progress);
	}

    /**
     * Runs after earlier episodes were inserted at the front; the selection and title are
     * refreshed, then the grid position is restored from the scroll state saved when scrolling
     * last stopped.
     */
    @Override
    public void onPlayListPrepended()
    {
        waitPreviousLayout.setVisibility(View.GONE);
        episodeAdapter.setSelectedPosition(playerBinder.getCurrentIndex());
        episodeAdapter.notifyDataSetChanged();
        updateEpisodeTitle(playerBinder.getCurrentEpisode());
        episodeGrid.post(new Runnable()
        {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
            
            @Override
            public void run()
            {
                NBSRunnableInstrumentation.preRunMethod(this);
                // The saved position is shifted by 2 when the top child was at least 50 pixels
                // above the edge, then 50 is added; for example a saved position 0 with top -60
                // gives setSelection(52), while top -10 gives setSelection(50).
                if (scrollTop <= -50)
                {
                    firstVisiblePosition += 2;
                }
                episodeGrid.setSelection(firstVisiblePosition + 50);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }
    
    @Override
    public void onPlayListCleared()
    {
    }
    
    @Override
    public void onPlayListAppended()
    {
        waitNextLayout.setVisibility(View.GONE);
        episodeAdapter.setSelectedPosition(playerBinder.getCurrentIndex());
        episodeAdapter.notifyDataSetChanged();
        updateEpisodeTitle(playerBinder.getCurrentEpisode());
        // The scroll to the current episode is skipped while a load is still running.
        if (!playerBinder.isLoadingPlayList())
        {
            episodeGrid.smoothScrollToPosition(playerBinder.getCurrentIndex());
        }
    }
    
    @Override
    public void onBackPressed()
    {
        if (episodeListPanel.getVisibility() == View.VISIBLE)
        {
            episodeListPanel.setVisibility(View.GONE);
            catalogButton.setBackgroundResource(R.drawable.video_menu_catalog_nor);
        }
        else
        {
            finishWithResult();
        }
    }
    
    /**
     * The play/pause button toggles by asking the binder whether it is playing; the screen-play
     * overlay appears only when this button pauses.
     */
    @Override
    public void onClick(View v)
    {
		NBSActionInstrumentation.onClickEventEnter(v);
		if (v.getId() == R.id.video_ib_play_pause)
        {
            if (playerBinder.isPlaying())
            {
                screenPlayView.setVisibility(View.VISIBLE);
                playPauseButton.setBackgroundResource(R.drawable.video_view_play);
                playerBinder.pause();
            }
            else
            {
                screenPlayView.setVisibility(View.GONE);
                playPauseButton.setBackgroundResource(R.drawable.video_view_pause);
                playerBinder.play();
            }
        }
        else if (v.getId() == R.id.iv_screen_paly)
        {
            screenPlayView.setVisibility(View.GONE);
            playPauseButton.setBackgroundResource(R.drawable.video_view_play);
            playerBinder.play();
        }
        else if (v.getId() == R.id.video_list_btn)
        {
            if (episodeListPanel.getVisibility() == View.GONE)
            {
                episodeListPanel.setVisibility(View.VISIBLE);
                catalogButton.setBackgroundResource(R.drawable.video_menu_catalog_sel);
                // Posted to the grid, so setSelection runs from the message queue after the panel
                // has been made visible.
                episodeGrid.post(new Runnable()
                {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
                    
                    @Override
                    public void run()
                    {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        episodeGrid.setSelection(playerBinder.getCurrentIndex());
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
            }
            else
            {
                episodeListPanel.setVisibility(View.GONE);
                catalogButton.setBackgroundResource(R.drawable.video_menu_catalog_nor);
            }
        }
        else if (v.getId() == R.id.btnBack)
        {
            finishWithResult();
        }
		NBSActionInstrumentation.onClickEventExit();
	}
    
    /**
     * Returns the controls to the waiting state: zeroed labels and bar, disabled seek bar and
     * button, spinner visible, and totalTime set to the unknown-duration marker.
     */
    private void resetProgressUi()
    {
        totalTime = "00:00";
        currentTimeView.setText("00:00");
        totalTimeView.setText("00:00");
        progressSeekBar.setProgress(0);
        progressSeekBar.setEnabled(false);
        playPauseButton.setBackgroundResource(R.drawable.video_view_play);
        playPauseButton.setEnabled(false);
        waitProgressBar.setVisibility(View.VISIBLE);
    }
    
    /**
     * Broadcasts each played episode with the series name and dxid from the intent and the
     * binder's media info under "seriesId".
     */
    @Override
    public void onItemSelected(int index)
    {
        Intent intent = new Intent(BroadcastActions.ACTION_AUDIO_EPISODE_PLAYED);
        intent.putExtra("seriesId", playerBinder.getMediaInfo());
        intent.putExtra("seriesName", audioInfo.getName());
        intent.putExtra("audioId", audioInfo.getDxid());
        intent.putExtra("episode", index);
        sendBroadcast(intent);
    }
    
    @Override
    public void onStart()
    {
		NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
		super.onStart();
        
        Intent service = new Intent(this, AudioPlayerService.class);
        // Flags 0 means no auto-create; the call connects only because onCreate already started
        // the service.
        bindService(service, this, 0);
        NBSAppInstrumentation.activityStartEndIns();
	}
    
    /**
     * Registers both listeners first, so callbacks fired by the later reload or adapter work
     * already reach this activity.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        playerBinder = (AudioPlayerService.PlayerBinder) service;
        if (playerBinder != null)
        {
            playerBinder.setPlayerActionListener(this);
            playerBinder.setPlayListListener(this);
            // No surface holder is given to the player here.
            playerBinder.setSurfaceHolder(null);
            playerBinder.setAudioInfo(audioInfo);
            episodeLabel = new StringBuilder(audioInfo.getName() + " ");
            
            // The title shows an episode only when the binder maps the current episode to a number
            // above 0; otherwise just the series name is shown.
            if (playerBinder.getEpisodeNumber(playerBinder.getCurrentEpisode()) > 0)
            {
                updateEpisodeTitle(playerBinder.getCurrentEpisode());
            }
            else
            {
                videoNameView.setText(episodeLabel);
            }
            
            LogFacade.createWriter().v("audio", "mBinder.getSeriesId() = " + playerBinder.getMediaInfo());
            // The playlist is reloaded when the binder has no media info, the intent gave no dxid,
            // or the two differ; only an exact match keeps the current playback.
            if (playerBinder.getMediaInfo() == null || seriesDxid == null || !playerBinder.getMediaInfo().equals(seriesDxid))
            { // 播放另一个
                // Pausing happens only when some earlier series is loaded.
                if (playerBinder.getMediaInfo() != null)
                {
                    playerBinder.pause();
                }
                playerBinder.setPlayListLoader(logger);
                playerBinder.setSeriesId(seriesDxid);
                playerBinder.reloadPlayList();
                updateEpisodeTitle(playerBinder.getCurrentEpisode());
                resetProgressUi();
            }
            else
            { // 继续被播放集
                LogFacade.createWriter().v("audio", "播放该集。。。");
                if (playerBinder.isPlaying())
                {
                    // When resuming a series that is playing, the duration callback is replayed by
                    // hand so the seek bar and time labels are filled in at once.
                    onDurationKnown(playerBinder.getMediaDuration());
                    playPauseButton.setBackgroundResource(R.drawable.video_view_play);
                }
                onPlayListLoading();
            }
            
            // The adapter is built in both branches, then the current index is highlighted and
            // scrolled into view.
            initEpisodeAdapter();
            episodeAdapter.setSelectedPosition(playerBinder.getCurrentIndex());
            episodeAdapter.notifyDataSetChanged();
            episodeGrid.smoothScrollToPosition(playerBinder.getCurrentIndex());
        }
    }
    
    /**
     * Takes the binder's episode value, maps it to a display number, and shows "name" followed by
     * the formatted number; values of 0 or less at either step leave the title unchanged.
     */
    private void updateEpisodeTitle(int episode)
    {
        if (episode <= 0)
            return;
        
        episode = playerBinder.getEpisodeNumber(episode);
        if (episode <= 0)
            return;
        
        episodeLabel.append(String.format("第%d集", episode));
        videoNameView.setText(episodeLabel);
        
        // strip the episode suffix again so only the series name prefix remains
        int pos = episodeLabel.indexOf(" 第");
        // For a label like "name " plus the suffix, indexOf finds the space before the suffix, so
        // the substring restores the "name " prefix for the next update.
        episodeLabel = new StringBuilder(episodeLabel.substring(0, pos) + " ");
    }
    
    /**
     * Listeners are cleared before unbinding so the service holds no reference to a stopped
     * activity.
     */
    @Override
    public void onStop()
    {
		NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        if (playerBinder != null)
        {
            playerBinder.setPlayerActionListener(null);
            playerBinder.setPlayListListener(null);
        }
		unbindService(this);
        super.onStop();
	}
    
    @Override
    public void onDestroy()
    {
        // The service is stopped only when it is idle. A playing service keeps running after the
        // screen closes. A binder that onServiceConnected has not delivered yet is skipped.
        if (playerBinder != null && !playerBinder.isPlaying())
        {
            playerBinder.stop();
            Intent service = new Intent(this, AudioPlayerService.class);
            stopService(service);
        }
        super.onDestroy();
    }
    
    /**
     * Only detaches the listeners; playerBinder keeps its value.
     */
    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        if (playerBinder != null)
        {
            playerBinder.setPlayerActionListener(null);
            playerBinder.setPlayListListener(null);
        }
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        if (scrollState == SCROLL_STATE_IDLE)
        {
            firstVisiblePosition = episodeGrid.getFirstVisiblePosition();
            View topView = episodeGrid.getChildAt(0);
            // With no child views the offset falls back to 0, which does not trigger the prepend
            // shift.
            scrollTop = topView != null ? topView.getTop() : 0;
            LogFacade.createWriter().i("wsg", "position = " + firstVisiblePosition + " , top== " + scrollTop);
        }
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // The last item is visible when first plus visible count equals the total; for example 12
        // + 8 = 20 of 20 asks for the next page if more pages exist and no load is running.
        if (totalItemCount > 0 && totalItemCount == (visibleItemCount + firstVisibleItem))
        {
            if (playerBinder != null && !playerBinder.isLoadingPlayList() && playerBinder.hasMorePages())
            {
                waitNextLayout.setVisibility(View.VISIBLE);
                if (playerBinder != null)
                {
                    playerBinder.loadNextPage();
                }
            }
        }
        // A previous page needs three things: the first item at the top, no load running, and a
        // pull-down since the last request.
        if (totalItemCount > 0 && firstVisibleItem == 0)
        {
            if (playerBinder != null && !playerBinder.isLoadingPlayList() && playerBinder.hasPreviousPage()
                    && pendingPrevious)
            {
                pendingPrevious = false;
                waitPreviousLayout.setVisibility(View.VISIBLE);
                if (playerBinder != null)
                {
                    playerBinder.loadPreviousPage();
                }
            }
        }
    }
    
    /**
     * Touches outside the grid also reach the gesture detector, so a pull-down there arms
     * pendingPrevious as well.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Resets the binder's player; callers reset the progress UI separately.
     */
    private void stopPlayback()
    {
        playerBinder.resetPlayer();
    }
    
    @Override
    public void onPlayListFailed()
    {
    }
    
    @Override
    public void onStopped()
    {
        resetProgressUi();
    }
    
    /**
     * Moves the grid highlight and scroll to the binder's new current index.
     */
    @Override
    public void onEpisodeChanged()
    {
        episodeAdapter.setSelectedPosition(playerBinder.getCurrentIndex());
        episodeAdapter.notifyDataSetChanged();
        episodeGrid.smoothScrollToPosition(playerBinder.getCurrentIndex());
    }
    
    /**
     * The title shows the episode after the one that finished, since getCurrentEpisode + 1 is
     * passed.
     */
    @Override
    public void onCompleted()
    {
        resetProgressUi();
        updateEpisodeTitle(playerBinder.getCurrentEpisode() + 1);
    }
    
    /**
     * The lifecycle and touch overrides from here on wrap the super call in tracing
     * instrumentation and add no behaviour of their own.
     */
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

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
