/*
 * Drives a CxAudioPlayer for audio lists that play without the floating window, and reports its
 * state as local broadcasts through AudioStatusBroadcast. play stops any previous player, builds a
 * new one from the list and starts it. When the list names a remote playlist, play also replaces
 * the queue once PlaylistLoader answers on the main thread. The fields audioList and player are
 * read by every method and listener; play sets both together and the completion listener clears
 * both together, so most methods do nothing while they are null. Saved position and loop mode come
 * from the static preference helpers in SubjectAudioPlayerHelper.
 */
package com.elnoren.mobile.subject;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.media.audioplayer.Audio;
import com.elnoren.android.media.audioplayer.AudioUriResolver;
import com.elnoren.android.media.audioplayer.CxAudioPlayer;
import com.elnoren.android.media.audioplayer.PlayerErrorListener;
import com.elnoren.android.media.audioplayer.PlaylistListener;
import com.elnoren.android.media.audioplayer.ProgressListener;
import com.elnoren.android.media.audioplayer.StartListener;
import com.elnoren.android.media.audioplayer.UriCallable;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.subject.audioplayer.AudioList;
import com.elnoren.mobile.subject.audioplayer.ControlConfig;
import com.elnoren.mobile.subject.audioplayer.PlayStatus;
import com.elnoren.mobile.subject.audioplayer.SubjectAudioProfile;

import app.util7.HexUtils;

import java.util.List;
import java.util.Objects;

public class NoWindowAudioPlayerHelper {
    public final static String LOG_TAG = "NoWindowAudioPlayerHelper";

    /**
     * Lazily created singleton; volatile so the double-checked lock in getInstance publishes a
     * fully built instance.
     */
    public static volatile NoWindowAudioPlayerHelper sInstance;

    /**
     * Application context, so the singleton keeps no Activity alive.
     */
    public final Context context;
    //当前播放器正在播放的音频列表
    public AudioList audioList;
    /**
     * Current player, or null when nothing has been started or the last one has completed.
     */
    public CxAudioPlayer player;

    public NoWindowAudioPlayerHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Double-checked locking on the SubjectAudioPlayerHelper class object, the same monitor that
     * helper's getInstance uses; only the first caller's context is kept.
     */
    public static NoWindowAudioPlayerHelper getInstance(@NonNull Context context) {
        if (sInstance == null) {
            synchronized (SubjectAudioPlayerHelper.class) {
                if (sInstance == null) {
                    sInstance = new NoWindowAudioPlayerHelper(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns null unless both a list and a player exist; the media id comes from the
     * SubjectAudioProfile that toAudioList attaches to every Audio.
     */
    public PlayStatus getPlayStatus() {
        if (audioList != null && player != null) {
            String mediaId = null;
            Audio audio = player.getCurrentAudio();
            if (audio != null) {
                mediaId = ((SubjectAudioProfile) audio.getObject()).getMediaId();
            }
            return AudioStatusBroadcast.buildStatus(audioList, mediaId, player.isPlaying(), player.getPlayMode());
        }
        return null;
    }

    /**
     * 播放音频
     *
     * @param audioList 音频
     */
    public void play(@NonNull AudioList audioList) {
        // audioList is cleared before stop so the listeners that check it (position saving, the
        // completion broadcast) ignore callbacks coming from the old player.
        if (player != null) {
            this.audioList = null;
            player.stop();
            player = null;
        }
        // An empty list creates no player; broadcasting state 0 arrives as playState 2, so
        // receivers see a stopped state.
        if (audioList.getList().isEmpty()) {
            CxToast.makeText(context, "播放列表为空").show();
            AudioStatusBroadcast.broadcastStatus(context, audioList, null, 0, 0);
        } else {
            this.audioList = audioList;
            List<SubjectAudioProfile> temp = audioList.getList();
            List<Audio> list = SubjectAudioPlayerHelper.toAudioList(temp);
            // getActiveIndex must lie within the list; toAudioList keeps order and size, so the
            // index matches the profile list.
            Audio activeAudio = list.get(audioList.getActiveIndex());
            int startPosition = 0;
            // Resuming applies only when recordPosition is 1 and the stored record belongs to the
            // active item; otherwise playback starts at 0.
            if (audioList.getRecordPosition() == 1) {
                startPosition = SubjectAudioPlayerHelper.readSavedPosition(context, (SubjectAudioProfile) activeAudio.getObject());
            }
            player = CxAudioPlayer.builder(context)
                    .setName(audioList.getTitle())
                    .setPlaylist(list, audioList.getActiveIndex())
                    .setStartPosition(startPosition)
                    .setHeaders(SubjectAudioPlayerHelper.buildHeaders())
                    .setLoopMode(SubjectAudioPlayerHelper.readLoopMode(context))
                    .addChangeListener(playerListener)
                    .addProgressListener(progressListener)
                    .addCompletionListener(completionListener)
                    .addErrorListener(errorListener)
                    .setUriResolver(new AudioUriResolver() {
                        @NonNull
                        @Override
                        public UriCallable resolve(@NonNull Audio audioInfo) {
                            // Each item's play URL is resolved through MediaUriResolver, which
                            // fetches the media info over the network.
                            return new SubjectAudioPlayerHelper.MediaUriResolver(audioInfo);
                        }
                    }).build2();
            player.play();
            String playlist = audioList.getPlaylist();
            if (!HexUtils.isBlank(playlist)) {
                // The loader carries this player's uuid so refreshPlaylist can drop the result if
                // another play call has replaced the player meanwhile.
                new PlaylistLoader(player.getUuid()).load(playlist, new PlaylistLoader.Callback2() {
                    @Override
                    public void onLoaded(@NonNull String playerId, @NonNull List<SubjectAudioProfile> playlist) {
                        refreshPlaylist(playerId, playlist);
                    }

                    @Override
                    public void onError(@Nullable String msg, @Nullable Throwable throwable) {
                        // Failures are only logged; the player keeps the initial list.
                        if (msg == null) {
                            msg = "获取音频列表失败";
                        }
                        LogFacade.createWriter().logger().d(LOG_TAG, msg, throwable);
                    }
                });
            }
        }
    }

    /**
     * 根据AudioStatusBroadcast.buildStatus获取到播放状态，修改音频相关的播放状态
     *
     * @param playStatus 播放状态
     */
    public void applyStatus(PlayStatus playStatus) {
        // A null status or a missing player is ignored; -1 in either field leaves that setting
        // unchanged, and values outside 0..2 are ignored as well.
        if (playStatus != null && player != null) {
            ControlConfig config = playStatus.getControlConfig();
            if (config != null) {
                if (config.getPlayState() != -1) {
                    // playState 0 leaves playback alone and only makes the change listeners report
                    // again.
                    if (config.getPlayState() == 0) {
                        player.notifyChangeListeners();
                    } else if (config.getPlayState() == 1) {
                        // The guard keeps an already playing item from being restarted.
                        if (!player.isPlaying()) {
                            player.play();
                        }
                    } else if (config.getPlayState() == 2) {
                        player.stop();
                    }
                }
                if (config.getLoopMode() != -1) {
                    if (config.getLoopMode() == 0) {
                        player.setPlayMode(0);
                    } else if (config.getLoopMode() == 1) {
                        player.setPlayMode(1);
                    } else if (config.getLoopMode() == 2) {
                        player.setPlayMode(2);
                    }
                }
            }
        }
    }

    /**
     * 将播放器状态通过广播发送出去。
     */
    public void notifyState(int state) {
        // Nothing is broadcast while no list is loaded; without a player the media id is null and
        // the loop mode is reported as 0.
        if (audioList != null) {
            String activeId = null;
            int loopMode = 0;
            if (player != null) {
                Audio audio = player.getCurrentAudio();
                if (audio != null) {
                    activeId = ((SubjectAudioProfile) audio.getObject()).getMediaId();
                }
                loopMode = player.getPlayMode();
            }
            AudioStatusBroadcast.broadcastStatus(context, this.audioList, activeId, state, loopMode);
        }
    }


    public void pause() {
        if (player != null) {
            player.stop();
        }
    }

    public final void refreshPlaylist(String playerId, List<SubjectAudioProfile> audioList) {
        // Drops results meant for a player that has since been replaced or cleared.
        if (player == null || !Objects.equals(playerId, player.getUuid())) {
            return;
        }
        List<Audio> temp = SubjectAudioPlayerHelper.toAudioList(audioList);
        // An empty converted list leaves the current queue untouched.
        if (!temp.isEmpty()) {
            // Read before setPlaylist; only when the player is idle are the change listeners
            // notified explicitly after the swap.
            boolean needUpdateUI = !player.isPlaying();
            player.setPlaylist(temp);
            if (needUpdateUI) {
                player.notifyChangeListeners();
            }
        }
    }

    /**
     * onItemAdded sends state 1 (playState 1); onItemRemoved sends state 2, which broadcastStatus
     * turns into playState 0.
     */
    public final PlaylistListener playerListener = new PlaylistListener() {

        @Override
        public void onItemAdded(@NonNull CxAudioPlayer player, int index, @NonNull Audio audio) {
            notifyState(1);
        }

        @Override
        public void onItemRemoved(@NonNull CxAudioPlayer player, int index, @NonNull Audio audio) {
            notifyState(2);
        }

        @Override
        public void onItemSelected(@NonNull CxAudioPlayer player, int index, @NonNull Audio audio) {

        }

        @Override
        public void onItemChanged(@NonNull CxAudioPlayer player, int index, @NonNull Audio audio) {
            // Moving to another item stores position 0, which savePosition treats as removing the
            // stored record.
            if (audioList != null && audioList.getRecordPosition() == 1) {
                SubjectAudioPlayerHelper.savePosition(context, (SubjectAudioProfile) audio.getObject(), 0);
            }
        }
    };

    public final ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgress(@NonNull CxAudioPlayer player, int index, @NonNull Audio audio, int position, int duration) {
            // Overwrites the single stored record on every progress callback while the list has
            // recordPosition 1.
            if (audioList != null && audioList.getRecordPosition() == 1) {
                SubjectAudioPlayerHelper.savePosition(context, (SubjectAudioProfile) audio.getObject(), position);
            }
        }
    };

    public final StartListener completionListener = new StartListener() {
        @Override
        public void onStart(@NonNull CxAudioPlayer player) {
            // The audioList check makes this run once per player: it broadcasts state 0 (playState
            // 2) while the list is still set, then clears both fields so the next play starts
            // fresh.
            if (audioList != null) {
                notifyState(0);
                audioList = null;
                NoWindowAudioPlayerHelper.this.player = null;
            }
        }
    };

    public final PlayerErrorListener errorListener = new PlayerErrorListener() {
        @Override
        public void onError(@NonNull CxAudioPlayer player, String message) {
            // Errors are logged and shown as a toast; the player and list stay in place.
            LogFacade.createWriter().logger().log(message);
            CxToast.makeText(context, message).show();
        }
    };

}
