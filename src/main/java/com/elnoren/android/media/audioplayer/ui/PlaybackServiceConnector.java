/*
 * Keeps a bound AudioPlaybackForegroundService supplied with players on API 26 and later.
 * attachPlayer queues a player, binds the service if it is not already bound, and hands the queued
 * players to the binder once it is connected. When a queued player's completion callback fires,
 * that player is detached and dropped from the queue. The newest playing player, or else the last
 * one queued, is then attached again, and an empty queue unbinds the service.
 */
package com.elnoren.android.media.audioplayer.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.elnoren.android.media.audioplayer.CxAudioPlayer;
import com.elnoren.android.media.audioplayer.StartListener;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RequiresApi(api = Build.VERSION_CODES.O)
public class PlaybackServiceConnector {
  private final Context appContext;

  public PlaybackServiceConnector(Context context) {
    this.appContext = context.getApplicationContext();
  }

  private static PlaybackServiceConnector instance;

  /**
   * The context from the first call is the one kept; later calls return that same instance.
   */
  public static PlaybackServiceConnector getInstance(@NonNull Context context) {
    if (instance == null) {
      synchronized (PlaybackServiceConnector.class) {
        if (instance == null) {
          instance = new PlaybackServiceConnector(context);
        }
      }
    }
    return instance;
  }

  private AudioPlaybackForegroundService.LocalBinder serviceBinder;
  private final List<CxAudioPlayer> pendingPlayers = new LinkedList<>();
  /**
   * Guards bindService so only one bind is issued until the service is unbound again.
   */
  private final AtomicBoolean bound = new AtomicBoolean(false);
  private final ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      serviceBinder = (AudioPlaybackForegroundService.LocalBinder) service;
      attachAllPlayers();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
  };

  private void attachAllPlayers() {
    // Hands over every queued player, so players that were attached earlier are passed to the
    // binder again on each call.
    for (CxAudioPlayer pendingPlayer : pendingPlayers) {
      serviceBinder.attachPlayer(pendingPlayer);
    }
  }

  public void attachPlayer(@NonNull CxAudioPlayer player) {
    player.addCompletionListener(playerReleaseListener);
    pendingPlayers.add(player);
    if (bound.compareAndSet(false, true)) {
      Intent intent = new Intent(appContext, AudioPlaybackForegroundService.class);
      appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
    // When already connected, the new player is handed over now; otherwise onServiceConnected does
    // it.
    if (serviceBinder != null) {
      attachAllPlayers();
    }
  }

  private final StartListener playerReleaseListener = new StartListener() {
    @Override
    public void onStart(@NonNull CxAudioPlayer player) {
      if (serviceBinder != null) {
        serviceBinder.detachPlayer(player);
      }
      player.removeCompletionListener(this);
      pendingPlayers.remove(player);
      if (!pendingPlayers.isEmpty()) {
        CxAudioPlayer playing = null;
        // Scans from newest to oldest for a playing player: with A, B and C queued and only A
        // playing, A is attached; if none are playing, C is.
        for (int i = pendingPlayers.size() - 1; i >= 0; i--) {
          CxAudioPlayer next = pendingPlayers.get(i);
          if (next.isPlaying()) {
            playing = next;
            break;
          }
        }
        if (playing == null) {
          playing = pendingPlayers.get(pendingPlayers.size() - 1);
        }
        if (serviceBinder != null) {
          serviceBinder.attachPlayer(playing);
        }
      } else {
        // Last player gone: unbind the service, allow a new bind, and drop the binder.
        appContext.unbindService(serviceConnection);
        bound.set(false);
        serviceBinder = null;
      }
    }
  };
}
