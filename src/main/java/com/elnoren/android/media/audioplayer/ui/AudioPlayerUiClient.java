/*
 * Drives a set of floating windows for one CxAudioPlayer: a full player window, a collapsed music
 * bubble, a playlist and a timer picker. attachPlayer registers callbacks on the player, builds or
 * refreshes the windows and starts playback. From then on, player callbacks update the windows and
 * window clicks call back into the player. Activity lifecycle hooks collapse or hide the windows
 * as the app moves between screens and between foreground and background. The StartListener
 * callback tears everything down, drops the player and removes the client from the static active
 * set, unless a switch to another player is in progress.
 */
package com.elnoren.android.media.audioplayer.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.elnoren.android.media.audioplayer.Audio;
import com.elnoren.android.media.audioplayer.BufferingListener;
import com.elnoren.android.media.audioplayer.CxAudioPlayer;
import com.elnoren.android.media.audioplayer.PlayStateListener;
import com.elnoren.android.media.audioplayer.PlayerErrorListener;
import com.elnoren.android.media.audioplayer.PlaylistListener;
import com.elnoren.android.media.audioplayer.ProgressListener;
import com.elnoren.android.media.audioplayer.ReleaseListener;
import com.elnoren.android.media.audioplayer.StartListener;
import com.elnoren.android.widget.CxToast;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import com.elnoren.android.log.LogFacade;
import lifecycle.LifecycleCallbacksAdapter;
import com.elnoren.library.app.ActivityResumeListener;
import com.elnoren.library.app.AppLifecycleManager;

/**
 * 一个客户端为一个播放控制界面。如需退出播放，请调用 {@link #pausePlayer()}。
 */
public class AudioPlayerUiClient {
  public static final String TAG = "AudioPlayerClient";
  public static final int STATE_STOPPED = 0;
  public static final int STATE_PLAYING = 1;
  public static final int STATE_PAUSED = 2;
  /**
   * Source-retained so it only marks ints as one of the three state constants for lint and IDE
   * checks.
   */
  @IntDef({STATE_STOPPED, STATE_PLAYING, STATE_PAUSED})
  @Retention(RetentionPolicy.SOURCE)
  public @interface PlaybackStateDef {
  }
  /**
   * Main-looper handler that runs the delayed bubble restore, the post-attach accessibility focus
   * and the one-second countdown; removeCallbacks on it cancels pending ticks.
   */
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Cached play mode, loaded from the player in initWindows, updated by the mode callback and
   * reset to 0 on teardown.
   */
  private int loopMode = 0;
  private boolean reverse;
  private final Context appContext;
  private CxAudioPlayer player;
  /**
   * attachPlayer sets this before stopping a previous player; while it is set, the StartListener
   * callback skips teardown, and that callback clears it on every path.
   */
  private boolean switching;
  private AudioPlayerWindow audioPlayerWindow;
  private MusicWindow musicWindow;
  private PlaylistWindow playlistWindow;
  private TimerPickerWindow timerPickerWindow;
  /**
   * Remaining countdown in milliseconds; each tick takes off 1000, and the player is stopped once
   * the value drops below zero.
   */
  private long timerMillis;
  private final ActivityResumeListener activityCallback = new ActivityResumeListener() {
    @Override
    public void onActivityShown(Activity activity) {
      // 延后 500ms 再显示悬浮窗
      mainHandler.postDelayed(this::restoreMusicWindow, 500);
    }

    private void restoreMusicWindow() {
      showMusicWindow();
    }

    @Override
    public void onActivityHidden(Activity activity) {
      // Going to the background hides every floating window, the bubble included.
      hideAllWindows();
    }
  };
  private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new LifecycleCallbacksAdapter() {
    @Override
    public void onActivityPaused(@NonNull Activity activity) {
      super.onActivityPaused(activity);
      // Fires whenever any activity pauses, including switches between the app's own screens, and
      // collapses the full player to the bubble.
      showMusicWindow();
    }
  };
  private final AudioPlayerWindow.WindowActionListener audioWindowListener = new AudioPlayerWindow.WindowActionListener() {
    @Override
    public void onClose() {
      if (player != null) {
        player.stop();
      }
    }

    @Override
    public void onPackUp() {
      showMusicWindow();
    }

    @Override
    public void onTitleClick() {
      if (player != null && audioListener != null) {
        audioListener.onAudioClicked(AudioPlayerUiClient.this, player.getCurrentAudio());
      }
    }

    @Override
    public void onPlaylistClick() {
      playlistWindow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTimerClick() {
      timerPickerWindow.setVisibility(View.VISIBLE);
    }
  };
  private final AudioPlayerWindow.PlayControlListener playClickListener = new AudioPlayerWindow.PlayControlListener() {
    @Override
    public void onSkipToNext() {
      if (player == null) {
        return;
      }
      // When hasNext() is false, a toast is shown and the current item keeps playing.
      if (player.hasNext()) {
        player.playNext();
      } else {
        CxToast.makeText(appContext, R.string.cx_audio_player_last_has_playing).show();
      }
    }

    @Override
    public void onSeek(int progress) {
      if (player == null) {
        return;
      }
      player.seekTo(progress);
    }

    @Override
    public void onSkipToPrevious() {
      if (player == null) {
        return;
      }
      if (player.hasPrevious()) {
        player.playPrevious();
      } else {
        CxToast.makeText(appContext, R.string.cx_audio_player_first_has_playing).show();
      }
    }

    @Override
    public void onPlayPause() {
      if (player == null) {
        return;
      }
      if (player.isPlaying()) {
        player.notifyChangeListeners();
      } else {
        player.play();
      }
    }
  };
  private final MusicWindow.MusicWindowClickListener musicWindowListener = new MusicWindow.MusicWindowClickListener() {
    @Override
    public void onClick() {
      // Expands from the bubble: the bubble is hidden and its animation paused before the full
      // player window is shown.
      musicWindow.setVisibility(View.GONE);
      musicWindow.pauseAnimation();
      audioPlayerWindow.setVisibility(View.VISIBLE);
    }
  };
  private final PlaylistWindow.PlaylistWindowListener playlistWindowListener = new PlaylistWindow.PlaylistWindowListener() {
    @Override
    public void onClose() {
      playlistWindow.setVisibility(View.GONE);
    }

    @Override
    public void onReverseList() {
      if (player == null) {
        return;
      }
      // Only toggles the player; the cached reverse flag changes only through the callback
      // registered with addPlayingListener.
      player.setReversed(!player.isReversed());
    }

    @Override
    public void onLoopMode() {
      if (player == null) {
        return;
      }
      // Cycles the mode 0 → 1 → 2 → 0, so for example 2 becomes 0; any other value is passed back
      // unchanged.
      int mode = player.getPlayMode();
      if (mode == 0) {
        mode = 1;
      } else if (mode == 1) {
        mode = 2;
      } else if (mode == 2) {
        mode = 0;
      }
      player.setPlayMode(mode);
    }
  };
  private final PlaylistWindow.OnAudioCheckedListener playlistItemListener = new PlaylistWindow.OnAudioCheckedListener() {
    @Override
    public void onAudioChecked(Audio audio) {
      player.playAudio(audio);
    }
  };
  private final TimerPickerWindow.TimerPickerListener timerPickerListener = new TimerPickerWindow.TimerPickerListener() {
    @Override
    public void onConfirm() {
      // The selection is committed before applyTimerSelection reads getTimeLength, so the newly
      // picked length is the one applied; cancel reverts the selection instead.
      timerPickerWindow.confirmSelection();
      timerPickerWindow.setVisibility(View.GONE);
      applyTimerSelection();
    }

    @Override
    public void onCancel() {
      timerPickerWindow.revertSelection();
      timerPickerWindow.setVisibility(View.GONE);
    }
  };
  private final ReleaseListener playlistUpdateListener = new ReleaseListener() {
    @Override
    public void onRelease(@NonNull CxAudioPlayer player) {
      if (playlistWindow != null) {
        // Reloads the playlist window from the player's list and original index; skipped once the
        // windows have been released.
        playlistWindow.setPlaylist(player.getPlaylist(), player.getOriginalIndex());
      }
    }
  };
  private final PlaylistListener playbackListener = new PlaylistListener() {
    @Override
    public void onItemAdded(@NonNull CxAudioPlayer player, int index, @NonNull Audio audio) {
      // Switches the UI to playing: title, button, progress range and position, highlighted item,
      // and the bubble animation only if the bubble is showing; then reports STATE_PLAYING.
      audioPlayerWindow.setTitle(audio.getTitle());
      audioPlayerWindow.setPlayButton(true);
      audioPlayerWindow.setProgressMax(player.getDuration());
      audioPlayerWindow.setProgress(player.getCurrentPosition());
      playlistWindow.setPlaying(audio);
      if (musicWindow.getVisibility() == View.VISIBLE) {
        musicWindow.resumeAnimation();
      }
      if (stateListener != null) {
        stateListener.onStateChanged(AudioPlayerUiClient.this, STATE_PLAYING);
      }
    }

    @Override
    public void onItemRemoved(@NonNull CxAudioPlayer player, int index, @NonNull Audio audio) {
      // Shows the paused button, marks the item, pauses the bubble animation and reports
      // STATE_PAUSED.
      audioPlayerWindow.setPlayButton(false);
      playlistWindow.setCurrentAudio(audio);
      musicWindow.pauseAnimation();
      if (stateListener != null) {
        stateListener.onStateChanged(AudioPlayerUiClient.this, STATE_PAUSED);
      }
    }

    @Override
    public void onItemChanged(@NonNull CxAudioPlayer player, int index, @NonNull Audio audio) {
      // Shows paused and reloads the duration and position from the player, then reports
      // STATE_PAUSED.
      audioPlayerWindow.setPlayButton(false);
      audioPlayerWindow.setProgressMax(player.getDuration());
      audioPlayerWindow.setProgress(player.getCurrentPosition());
      if (stateListener != null) {
        stateListener.onStateChanged(AudioPlayerUiClient.this, STATE_PAUSED);
      }
    }

    @Override
    public void onItemSelected(@NonNull CxAudioPlayer player, int index, @NonNull Audio audio) {
      // Only refreshes the progress range and position; the button and the state listener are left
      // alone.
      audioPlayerWindow.setProgressMax(player.getDuration());
      audioPlayerWindow.setProgress(player.getCurrentPosition());
    }
  };
  private final ProgressListener progressListener = new ProgressListener() {
    @Override
    public void onProgress(@NonNull CxAudioPlayer player, int index, @NonNull Audio audio, int currentDuration, int totalDuration) {
      // The range is set from the reported total on every update, so a duration that becomes known
      // late is still picked up.
      audioPlayerWindow.setProgressMax(totalDuration);
      audioPlayerWindow.setProgress(currentDuration);
    }
  };
  /**
   * Registered with addCompletionListener; performs the client's teardown unless a player switch
   * is in progress.
   */
  private final StartListener playerReleaseListener = new StartListener() {
    @Override
    public void onStart(@NonNull CxAudioPlayer player) {
      try {
        if (!switching) {
          try {
            // Unhooks the lifecycle listeners, cancels the countdown, removes the windows and
            // clears the player; because releaseWindows nulls the window fields, the next
            // attachPlayer rebuilds them in initWindows.
            AppLifecycleManager.getInstance().removeFrontBackSwitchListener(activityCallback);
            ((Application) appContext.getApplicationContext()).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            mainHandler.removeCallbacks(timerTick);
            releaseWindows();
            player.clearAll();
          } finally {
            // Runs even if a teardown step throws, so the client always ends up stopped and leaves
            // ACTIVE_CLIENTS; STATE_STOPPED is reported only when teardown finished without
            // throwing.
            loopMode = 0;
            reverse = false;
            AudioPlayerUiClient.this.player = null;
            // 移除正在播放器列表
            ACTIVE_CLIENTS.remove(AudioPlayerUiClient.this);
          }
          if (stateListener != null) {
            stateListener.onStateChanged(AudioPlayerUiClient.this, STATE_STOPPED);
          }
        }
      } finally {
        // Cleared on every path, so one switch suppresses exactly one teardown.
        switching = false;
      }
    }
  };
  private final PlayerErrorListener errorListener = new PlayerErrorListener() {
    @Override
    public void onError(@NonNull CxAudioPlayer player, String error) {
      // The raw error text is both logged under TAG and shown as a toast.
      LogFacade.createWriter().error(TAG, error);
      CxToast.makeText(appContext, error).show();
    }
  };
  private final BufferingListener loopModeListener = new BufferingListener() {
    @Override
    public void onBuffering(@NonNull CxAudioPlayer player, int bufferingPercent) {
      // Registered with addPlayModeListener; the int it receives is cached as the loop mode and
      // pushed to the playlist window when one exists.
      loopMode = bufferingPercent;
      if (playlistWindow != null) {
        playlistWindow.setLoopMode(bufferingPercent);
      }
    }
  };
  private final PlayStateListener reverseListener = new PlayStateListener() {
    @Override
    public void onPlayStateChanged(@NonNull CxAudioPlayer player, boolean isReverse) {
      // The cached flag takes the callback argument, while the window reads the player's own
      // isReversed().
      reverse = isReverse;
      playlistWindow.setReverse(player.isReversed());
    }
  };

  /**
   * One countdown step: takes a second off timerMillis, and updateTimer then redraws and either
   * schedules the next step or stops the player; the instrumentation pre and post hooks wrap the
   * body.
   */
  private final Runnable timerTick = new Runnable() {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

    @Override
    public void run() {
      NBSRunnableInstrumentation.preRunMethod(this);
      timerMillis -= 1000;
      updateTimer();
      NBSRunnableInstrumentation.sufRunMethod(this);
    }
  };
  /**
   * Delay between ticks; it matches the 1000 ms subtracted per tick.
   */
  public static final long TICK_INTERVAL_MS = 1000;
  private ClientAudioListener audioListener;
  private ClientStateListener stateListener;
  /**
   * Clients with an attached player, added at the end of attachPlayer and removed during teardown;
   * being copy-on-write, the set can be iterated by showMusicWindowForAll while clients add or
   * remove themselves.
   */
  private final static Set<AudioPlayerUiClient> ACTIVE_CLIENTS = new CopyOnWriteArraySet<>();

  public AudioPlayerUiClient(@NonNull Context context) {
    // Only the application context is kept, so the windows and toasts are never tied to an
    // activity.
    this.appContext = context.getApplicationContext();
  }

  public static void showMusicWindowForAll() {
    for (AudioPlayerUiClient client : ACTIVE_CLIENTS) {
      if (!client.isStopped()) {
        client.showMusicWindow();
      }
    }
  }

  public void setAudioListener(ClientAudioListener audioListener) {
    this.audioListener = audioListener;
  }

  public void setStateListener(ClientStateListener listener) {
    this.stateListener = listener;
  }

  public ClientAudioListener getAudioListener() {
    return audioListener;
  }

  public int getLoopMode() {
    return loopMode;
  }

  @PlaybackStateDef
  public int getPlaybackState() {
    // No player means stopped; otherwise anything that is not playing counts as paused.
    if (player == null) {
      return STATE_STOPPED;
    } else {
      return player.isPlaying() ? STATE_PLAYING : STATE_PAUSED;
    }
  }

  public boolean isReverse() {
    return reverse;
  }

  public ClientStateListener getStateListener() {
    return stateListener;
  }

  public boolean isStopped() {
    return player == null;
  }

  public void attachPlayer(@NonNull CxAudioPlayer player) {
    // Re-attaching the same player only restarts it, without registering its listeners a second
    // time.
    if (this.player == player) {
      player.restart();
      return;
    }
    if (this.player != null) {
      // The flag tells the old player's callback to skip teardown, so the windows and this
      // client's active entry stay in place for the new player.
      switching = true;
      this.player.stop();
    }
    player.addPlaylistListener(playlistUpdateListener);
    player.addChangeListener(playbackListener);
    player.addProgressListener(progressListener);
    player.addCompletionListener(playerReleaseListener);
    player.addErrorListener(errorListener);
    player.addPlayModeListener(loopModeListener);
    player.addPlayingListener(reverseListener);
    this.player = player;
    // The windows must exist before play(), because the playback callbacks write to them without
    // null checks.
    initWindows();
    player.play();
    // The service connector is annotated to need API 26, so older devices play without the
    // foreground service.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      PlaybackServiceConnector.getInstance(appContext).attachPlayer(player);
    }
    // Posted so the focus event goes out after the current main-thread work; it does nothing if
    // the client has stopped by then.
    mainHandler.post(this::dismissAudioWindowIfVisible);
    // 当前播放加入正在播放列表
    ACTIVE_CLIENTS.add(this);
  }

  private void dismissAudioWindowIfVisible() {
    if (isStopped()) {
      return;
    }
    if (audioPlayerWindow != null && audioPlayerWindow.getVisibility() == View.VISIBLE) {
      audioPlayerWindow.sendAccessibilityFocusEvent();
    }
  }

  private void initWindows() {
    // Windows and lifecycle hooks are created once per attach cycle; the full player starts
    // visible while the bubble, playlist and timer picker start hidden.
    if (audioPlayerWindow == null) {
      audioPlayerWindow = new AudioPlayerWindow(appContext);
      audioPlayerWindow.setPlayClickListener(playClickListener);
      audioPlayerWindow.setWindowClickListener(audioWindowListener);
      audioPlayerWindow.addToWindow();
      musicWindow = new MusicWindow(appContext);
      musicWindow.setWindowClickListener(musicWindowListener);
      musicWindow.setVisibility(View.GONE);
      musicWindow.addToWindow();
      playlistWindow = new PlaylistWindow(appContext);
      playlistWindow.setWindowClickListener(playlistWindowListener);
      playlistWindow.setOnAudioCheckedListener(playlistItemListener);
      playlistWindow.setVisibility(View.GONE);
      playlistWindow.addToWindow();
      timerPickerWindow = new TimerPickerWindow(appContext);
      timerPickerWindow.setWindowClickListener(timerPickerListener);
      timerPickerWindow.setVisibility(View.GONE);
      timerPickerWindow.addToWindow();
      AppLifecycleManager.getInstance().addFrontBackSwitchListener(activityCallback);
      ((Application) appContext.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }
    // Every attach resets the player window to paused with zero progress, then reloads the title,
    // playlist copy, current item, loop mode and reverse flag from the player.
    CxAudioPlayer player = this.player;
    Audio audio = player.getCurrentAudio();
    if (audio != null) {
      audioPlayerWindow.setTitle(audio.getTitle());
    }
    audioPlayerWindow.setPlayButton(false);
    audioPlayerWindow.setProgressMax(0);
    audioPlayerWindow.setProgress(0);
    musicWindow.pauseAnimation();
    playlistWindow.setTitle(player.getName());
    ArrayList<Audio> list = new ArrayList<>(player.getPlaylist());
    playlistWindow.setPlaylist(list, player.getOriginalIndex());
    playlistWindow.setCurrentAudio(audio);
    loopMode = player.getPlayMode();
    reverse = player.isReversed();
    playlistWindow.setLoopMode(loopMode);
    playlistWindow.setReverse(reverse);
  }

  @NonNull
  public CxAudioPlayer requirePlayer() {
    // Throws IllegalStateException when no player is attached, instead of returning null.
    if (isStopped()) {
      throw new IllegalStateException("Player client " + this + " is stop.");
    }
    return player;
  }

  public void showMusicWindow() {
    // An unconfirmed timer choice is reverted on collapse; windows not yet created are skipped, so
    // this can be called before any attach.
    if (timerPickerWindow != null) {
      timerPickerWindow.revertSelection();
      timerPickerWindow.setVisibility(View.GONE);
    }
    if (playlistWindow != null) {
      playlistWindow.setVisibility(View.GONE);
    }
    if (audioPlayerWindow != null) {
      audioPlayerWindow.setVisibility(View.GONE);
    }
    if (musicWindow != null) {
      musicWindow.setVisibility(View.VISIBLE);
      // The bubble animates only while the player is playing.
      if (player != null && player.isPlaying()) {
        musicWindow.resumeAnimation();
      }
    }
  }

  private void hideAllWindows() {
    if (timerPickerWindow != null) {
      timerPickerWindow.setVisibility(View.GONE);
    }
    if (playlistWindow != null) {
      playlistWindow.setVisibility(View.GONE);
    }
    if (musicWindow != null) {
      musicWindow.setVisibility(View.GONE);
    }
    if (audioPlayerWindow != null) {
      audioPlayerWindow.setVisibility(View.GONE);
    }
  }

  public void pausePlayer() {
    // Only stops the player; the resulting cleanup happens in the StartListener callback.
    if (player != null) {
      player.stop();
    }
  }

  private void applyTimerSelection() {
    // Cancels any running countdown first, so at most one tick chain exists; a length of zero or
    // less is only displayed and no countdown starts.
    mainHandler.removeCallbacks(timerTick);
    timerMillis = timerPickerWindow.getTimeLength();
    if (timerMillis <= 0) {
      audioPlayerWindow.setTimer(timerMillis);
    } else {
      updateTimer();
    }
  }

  private void updateTimer() {
    // Example: 3000 ms shows 3000, then ticks to 2000, 1000 and 0; zero still schedules a tick,
    // which brings the value to -1000, displays it and stops the player about four seconds after
    // confirming.
    audioPlayerWindow.setTimer(timerMillis);
    mainHandler.removeCallbacks(timerTick);
    if (timerMillis >= 0) {
      mainHandler.postDelayed(timerTick, TICK_INTERVAL_MS);
    } else {
      if (player != null) {
        player.stop();
      }
    }
  }

  private void releaseWindows() {
    // Takes each window off screen and nulls its field, so null checks elsewhere skip it and
    // initWindows builds a fresh set.
    if (timerPickerWindow != null) {
      timerPickerWindow.removeFromWindow();
      timerPickerWindow = null;
    }
    if (playlistWindow != null) {
      playlistWindow.removeFromWindow();
      playlistWindow = null;
    }
    if (musicWindow != null) {
      musicWindow.removeFromWindow();
      musicWindow = null;
    }
    if (audioPlayerWindow != null) {
      audioPlayerWindow.removeFromWindow();
      audioPlayerWindow = null;
    }
  }


}
