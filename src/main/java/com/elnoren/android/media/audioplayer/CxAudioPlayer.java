/*
 * Manages an audio playlist and drives one CxAudioPlayer2 at a time, turning its callbacks into
 * events for seven listener lists. The caller's playlist keeps insertion order, while
 * shuffledPlaylist holds the play order: a reordered copy in SHUFFLE mode, otherwise the same
 * order. currentIndex is an index into that play order, and tracks are matched across the two
 * lists by Audio id. Playback always goes through startPlayback, which discards any previous
 * player and builds a new one with the shared headers, attributes and session id. It then prepares
 * either the track's Uri or one obtained from the AudioUriResolver. When a track completes,
 * playerListener repeats, advances or stops according to ready, playMode and reversed.
 */
package com.elnoren.android.media.audioplayer;

import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class CxAudioPlayer {
    public static final String TAG = "CxAudioPlayer";

    public static final int DEFAULT_PLAY_MODE = 0;

    /**
     * Values stored in playMode. hasNext and hasPrevious treat any value other than SEQUENTIAL and
     * REPEAT_ONE like SHUFFLE, but only SHUFFLE itself reorders the list.
     */
    public static final int SEQUENTIAL = 0;
    public static final int REPEAT_ONE = 1;
    public static final int SHUFFLE = 2;

    /**
     * Identifies this player instance, not a track. It is created once and returned by getUuid.
     */
    @NonNull private final String instanceId = UUID.randomUUID().toString();

    @Retention(RetentionPolicy.SOURCE)
    public @interface PlaybackMode {}

    @Nullable private final Context context;
    @Nullable private String name;

    @Nullable private AudioUriResolver uriResolver;

    /**
     * Play order that currentIndex, playNext, playPrevious and startPlayback all index into. It
     * must be rebuilt after every change to playlist, or positions stop matching.
     */
    @NonNull private final List<Audio> shuffledPlaylist = new CopyOnWriteArrayList<>();
    @NonNull private final List<Audio> playlist = new CopyOnWriteArrayList<>();
    /**
     * Handed to every player that startPlayback creates.
     */
    @NonNull private final Map<String, String> headers = new HashMap<>();

    /**
     * Copy-on-write lists let a listener add or remove listeners while it is being notified
     * without disturbing the loop that notifies it.
     */
    @NonNull private final List<ProgressListener> progressListeners = new CopyOnWriteArrayList<>();
    @NonNull private final List<PlaylistListener> changeListeners = new CopyOnWriteArrayList<>();
    @NonNull private final List<PlayerErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    @NonNull private final List<StartListener> completionListeners = new CopyOnWriteArrayList<>();
    @NonNull private final List<ReleaseListener> playlistListeners = new CopyOnWriteArrayList<>();
    @NonNull private final List<BufferingListener> playModeListeners = new CopyOnWriteArrayList<>();
    @NonNull private final List<PlayStateListener> playingListeners = new CopyOnWriteArrayList<>();

    private int sessionId;
    /**
     * A position in shuffledPlaylist, not in playlist. getOriginalIndex maps it back by id.
     */
    private int currentIndex;
    /**
     * Consumed by the next startPlayback and then reset to 0.
     */
    private int pendingSeek;
    private int playMode;
    private boolean reversed;
    /**
     * Only gates the automatic repeat or advance in onCompletion2. It starts from the builder's
     * autoPlay.
     */
    private boolean ready;
    @NonNull private AudioAttributes audioAttributes;

    /**
     * Null until the first startPlayback, and again after stop.
     */
    @Nullable private CxAudioPlayer2 player;

    // 使用 Random 确保 shuffle 可随机
    private final Random random = new Random();

    /**
     * Builder fields are copied as they stand. startPosition feeds pendingSeek, loopMode feeds
     * playMode, and repeatMode (the audio focus gain) feeds sessionId.
     */
    private CxAudioPlayer(Builder builder) {
        this.context = builder.context;
        this.name = builder.name;

        this.playlist.clear();
        this.playlist.addAll(builder.playlist);

        this.currentIndex = builder.startIndex;

        this.headers.clear();
        this.headers.putAll(builder.headers);

        this.pendingSeek = builder.startPosition;
        this.playMode = builder.loopMode;
        this.ready = builder.autoPlay;
        this.reversed = builder.reversed;
        this.progressListeners.addAll(builder.progressListeners);
        this.changeListeners.addAll(builder.changeListeners);
        this.errorListeners.addAll(builder.errorListeners);
        this.completionListeners.addAll(builder.completionListeners);
        this.playlistListeners.addAll(builder.playlistListeners);
        this.uriResolver = builder.uriResolver;
        this.audioAttributes = builder.audioAttributes;
        this.sessionId = builder.repeatMode;
        this.playModeListeners.addAll(builder.playModeListeners);
        this.playingListeners.addAll(builder.playingListeners);

        // Runs after playMode is set, so a SHUFFLE loop mode shuffles at once, and startIndex then
        // names a position in the shuffled order.
        rebuildShuffledPlaylist();
    }

    // region 歌曲操作

    public void play() {
        // Resumes an existing player. Otherwise it starts the track at currentIndex, which also
        // applies any pendingSeek.
        if (player != null) {
            player.resume();
        } else {
            startPlayback(currentIndex);
        }
    }

    public void stop() {
        // With a player, it releases and drops it, so the next play builds a new one. Without a
        // player, completion listeners get onStart directly, the same call playerListener makes
        // from onRelease.
        if (player != null) {
            player.release();
            player = null;
        } else {
            for (StartListener listener : completionListeners) listener.onStart(this);
        }
    }

    /**
     * Steps one place through shuffledPlaylist, backwards when reversed, wrapping at either end.
     * Wrapping is only reached when hasNext allows it. Example: SHUFFLE, 3 tracks, currentIndex 2,
     * not reversed gives nextIndex 0. In SEQUENTIAL mode hasNext is false at index 2, so nothing
     * happens.
     */
    public void playNext() {
        if (!hasNext()) return;
        int nextIndex = currentIndex;
        if (reversed) {
            nextIndex = nextIndex - 1 < 0 ? shuffledPlaylist.size() - 1 : nextIndex - 1;
        } else {
            nextIndex = nextIndex + 1 >= shuffledPlaylist.size() ? 0 : nextIndex + 1;
        }
        startPlayback(nextIndex);
    }

    /**
     * Mirror of playNext with the direction swapped. Example: SHUFFLE, 3 tracks, reversed,
     * currentIndex 2 gives prevIndex 0.
     */
    public void playPrevious() {
        if (!hasPrevious()) return;

        int prevIndex = currentIndex;
        if (reversed) {
            prevIndex = prevIndex + 1 >= shuffledPlaylist.size() ? 0 : prevIndex + 1;
        } else {
            prevIndex = prevIndex - 1 < 0 ? shuffledPlaylist.size() - 1 : prevIndex - 1;
        }
        startPlayback(prevIndex);
    }

    /**
     * index is a position in playlist order, and the track is then located by id in the play
     * order. Example: playlist [A,B,C] shuffled to [C,A,B], so playIndex(0) plays A and sets
     * currentIndex to 1.
     */
    public void playIndex(int index) {
        if (index < 0 || index >= playlist.size()) return;
        playAudio(playlist.get(index));
    }

    public void playAudio(@NonNull Audio audio) {
        // Linear search by id that takes the first match. An audio not in the list is ignored
        // silently, with no error event.
        int targetIndex = -1;
        for (int i = 0; i < shuffledPlaylist.size(); i++) {
            if (Objects.equals(audio.getId(), shuffledPlaylist.get(i).getId())) {
                targetIndex = i;
                break;
            }
        }
        if (targetIndex != -1) startPlayback(targetIndex);
    }

    private void startPlayback(int index) {
        // Catches out-of-range indexes, including any index into an empty list. The error is
        // reported and any existing player is left as it was.
        if (index < 0 || index >= shuffledPlaylist.size()) {
            for (PlayerErrorListener listener : errorListeners) {
                listener.onError(this, "播放错误");
            }
            return;
        }

        // 停止并释放旧的播放器
        if (player != null) {
            // The listener is detached before release, so the discarded player no longer holds
            // playerListener.
            player.setListener(null);
            player.release();
            player = null;
        }

        // Both values change before the Uri check, so a track that cannot be played still becomes
        // current, and a builder start position applies only to the first start attempt even if
        // that attempt fails.
        currentIndex = index;
        int startSeek = pendingSeek;
        pendingSeek = 0;

        // 获取当前音频
        Audio audio = shuffledPlaylist.get(index);
        Uri uri = audio.getData();

        // 如果 uri 为空且没有 resolver，则无法播放并提示
        if (uri == null && uriResolver == null) {
            // player is null at this point, so notifyChangeListeners takes its no-player branch
            // and sends onItemChanged for this track before the error.
            notifyChangeListeners();
            for (PlayerErrorListener listener : errorListeners) {
                listener.onError(this, "播放失败");
            }
            return;
        }

        // A fresh CxAudioPlayer2 is built for every track, using the attributes and session id
        // held at this moment.
        player = new CxAudioPlayer2(this.context, this.audioAttributes, this.sessionId);
        player.setHeaders(headers);
        player.setListener(playerListener);
        if (uri != null) {
            player.prepareUri(uri);
        } else {
            // resolve runs now, on the calling thread. The returned task runs only when
            // prepareFromUriSource invokes the lambda.
            UriCallable task = uriResolver.resolve(audio);
            // 由 resolver 解析 uri，并回写到 audio
            player.prepareFromUriSource(
                    () -> {
                        Uri resolved = task.execute();
                        // Writing the result back means the next start of this Audio takes the
                        // prepareUri branch. A null result leaves data null, so the resolver is
                        // asked again next time.
                        audio.setData(resolved);
                        return resolved;
                    });
        }
        // Only positive seeks are issued, so 0 or a negative start position plays from the
        // beginning.
        if (startSeek > 0) {
            player.seekTo(startSeek);
        }
    }

    public void restart() {
        if (player != null) {
            // The track is not rebuilt or prepared again. Only the position and the paused state
            // change.
            player.seekTo(0);         // 只重置进度
            if (!player.isStarted()) {
                player.resume();      // 暂停状态可继续播放
            }
        } else {
            play(); // fallback：如果 player 不存在则重新启动整个播放
        }
    }

    public void seekTo(int position) {
        // Without a player the call does nothing and pendingSeek is not set, so a seek before the
        // first play does not survive.
        if (player != null) {
            player.seekTo(position);
        }
    }

    public boolean hasNext() {
        // In SEQUENTIAL or REPEAT_ONE mode, the neighbour in the playing direction must exist.
        // Example: 3 tracks, not reversed, currentIndex 2 gives 3 < 3, which is false. Reversed,
        // currentIndex 0 gives -1, which is false. In other modes it is true whenever currentIndex
        // is in range, so playNext wraps without end.
        if (reversed) {
            // 反向模式下，看起来“有前一个”就意味着“有下一个”
            if (playMode == SEQUENTIAL || playMode == REPEAT_ONE) {
                return currentIndex - 1 >= 0 && currentIndex - 1 < shuffledPlaylist.size();
            } else {
                // shuffle 模式：真实可播放状态就是 index 在范围内
                return currentIndex >= 0 && currentIndex < shuffledPlaylist.size();
            }
        } else {
            if (playMode == SEQUENTIAL || playMode == REPEAT_ONE) {
                return currentIndex + 1 >= 0 && currentIndex + 1 < shuffledPlaylist.size();
            } else {
                // SHUFFLE 模式：index 在范围内即可
                return currentIndex >= 0 && currentIndex < shuffledPlaylist.size();
            }
        }
    }

    public boolean hasPrevious() {
        // Same bounds as hasNext with the direction swapped. Example: 3 tracks, not reversed,
        // currentIndex 0 gives -1, which is false.
        if (reversed) {
            // 反向模式下，看起来“有后一个”就意味着“有上一首”
            if (playMode == SEQUENTIAL || playMode == REPEAT_ONE) {
                return currentIndex + 1 >= 0 && currentIndex + 1 < shuffledPlaylist.size();
            } else {
                // SHUFFLE 模式：真实可播放状态就是 index 在范围内
                return currentIndex >= 0 && currentIndex < shuffledPlaylist.size();
            }
        } else {
            if (playMode == SEQUENTIAL || playMode == REPEAT_ONE) {
                return currentIndex - 1 >= 0 && currentIndex - 1 < shuffledPlaylist.size();
            } else {
                // SHUFFLE 模式：index 在范围内即可
                return currentIndex >= 0 && currentIndex < shuffledPlaylist.size();
            }
        }
    }

    public boolean isPlaying() {
        return player != null && player.isStarted();
    }

    // endregion

    // region 播放模式、倒序设置

    public void setPlayMode(int playMode) {
        // Returning early stops an unchanged mode from reshuffling or notifying listeners.
        if (this.playMode == playMode) return;

        // Captured before the rebuild, because after a reshuffle the old currentIndex would point
        // at a different track. If there is no current track, currentIndex stays as it is.
        Audio current = getCurrentAudio();
        this.playMode = playMode;
        // The play order is rebuilt and currentIndex is moved to the current track's place in it.
        rebuildShuffledPlaylist();
        relocateCurrent(current);
        // Listeners receive the new mode through onBuffering. The player is not touched, so the
        // current track keeps playing.
        for (BufferingListener listener : playModeListeners) {
            listener.onBuffering(this, playMode);
        }
    }

    public int getPlayMode() {
        return playMode;
    }

    public boolean isReversed() {
        return reversed;
    }

    public void setReversed(boolean reversed) {
        // Only the stepping direction changes. The play order and currentIndex stay as they are,
        // and playingListeners receive the new value through onPlayStateChanged.
        if (this.reversed == reversed) return;

        this.reversed = reversed;
        for (PlayStateListener listener : playingListeners) {
            listener.onPlayStateChanged(this, reversed);
        }
    }

    // endregion

    // region 播放列表设置

    public void setPlaylist(@NonNull List<Audio> audios) {
        // Keeps the current track's position if its id is still present, and otherwise starts at
        // the first track.
        setPlaylistKeepCurrent(audios, false);
    }

    public void setPlaylistAt(@NonNull List<Audio> playlists, int index) {
        setPlaylistAndIndex(playlists, index, false);
    }

    /**
     * startIndex is a position in shuffledPlaylist after the rebuild, so in SHUFFLE mode it
     * selects a random track.
     */
    public void setPlaylistAndIndex(
            @NonNull List<Audio> playlist, int startIndex, boolean ignoreIfNameSame) {
        // Taken before the lists are cleared, so the old track can be compared with the new one.
        Audio currentAudio = getCurrentAudio();

        this.playlist.clear();
        this.playlist.addAll(playlist);

        this.currentIndex = startIndex;
        this.rebuildShuffledPlaylist();

        // With ignoreIfNameSame false, a live player and a previous track, the same id only
        // resumes a paused player and keeps its position, while a different id restarts playback.
        // In every other case playback always restarts at startIndex.
        if (!ignoreIfNameSame && currentAudio != null && player != null) {
            // An out-of-range startIndex makes this get throw, while the else branch leaves it to
            // startPlayback to report through error listeners.
            Audio newAudio = shuffledPlaylist.get(startIndex);
            if (Objects.equals(currentAudio.getId(), newAudio.getId())) {
                if (!isPlaying()) {
                    play();
                }
            } else {
                startPlayback(startIndex);
            }
        } else {
            startPlayback(startIndex);
        }

        // Playlist listeners are told through onRelease after playback has been decided, whatever
        // the outcome.
        for (ReleaseListener listener : playlistListeners) {
            listener.onRelease(this);
        }
    }

    public void setPlaylistKeepCurrent(
            @NonNull List<Audio> audios, boolean ignoreIfNameSame) {
        // 缓存当前播放的音频
        Audio currentAudio = getCurrentAudio();

        // The new list replaces the old one, and currentIndex is reset before relocating.
        playlist.clear();
        playlist.addAll(audios);
        // 尝试找到旧音频在新列表中的位置；如果找不到，重置为 0
        currentIndex = 0;
        rebuildShuffledPlaylist();
        relocateCurrent(currentAudio);

        // With an empty list there is no new track to compare, so startPlayback reports the error.
        if (!ignoreIfNameSame && currentAudio != null && player != null) {
            Audio newAudio = getCurrentAudio();
            // If the old track is not in the new list, currentIndex remains 0, the ids differ and
            // the first track in play order starts.
            if (newAudio != null && Objects.equals(currentAudio.getId(), newAudio.getId())) {
                if (!isPlaying()) {
                    play();
                }
            } else {
                startPlayback(currentIndex);
            }
        } else {
            startPlayback(currentIndex);
        }

        // Same onRelease notification as setPlaylistAndIndex.
        for (ReleaseListener listener : playlistListeners) {
            listener.onRelease(this);
        }
    }

    /**
     * Appends without touching the player. In SHUFFLE mode the whole order is reshuffled, and
     * currentIndex follows the current track.
     */
    public void appendPlaylist(@NonNull List<Audio> audios) {
        Audio current = getCurrentAudio();
        playlist.addAll(audios);
        rebuildShuffledPlaylist();
        // Outside SHUFFLE the rebuild keeps existing positions, so this leaves currentIndex
        // unchanged.
        relocateCurrent(current);

        for (ReleaseListener listener : playlistListeners) {
            // Sent even when audios is empty.
            listener.onRelease(this);
        }
    }
    // endregion

    // region 获取信息

    public int getCurrentPosition() {
        // Returns 0 when there is no player.
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Nullable public AudioUriResolver getUriResolver() {
        return uriResolver;
    }

    public int getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    /** 返回当前唯一标识 */
    @NonNull
    public String getUuid() {
        return instanceId;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public Audio getCurrentAudio() {
        return currentIndex >= 0 && currentIndex < shuffledPlaylist.size()
                ? shuffledPlaylist.get(currentIndex)
                : null;
    }

    /** 返回当前播放音频对应的原始 playlist 索引，找不到则返回 -1 */
    public int getOriginalIndex() {
        // Unlike getCurrentAudio, a non-empty list with an out-of-range currentIndex makes get
        // throw. Example: playlist [A,B,C], play order [B,C,A], currentIndex 0 gives B and returns
        // 1. With duplicate ids, the first match wins.
        if (shuffledPlaylist.isEmpty()) {
            return -1;
        }
        Audio currentAudio = shuffledPlaylist.get(currentIndex);
        for (int i = 0; i < playlist.size(); i++) {
            if (Objects.equals(currentAudio.getId(), playlist.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    @NonNull
    public List<Audio> getPlaylist() {
        return playlist;
    }

    public boolean isReady() {
        return ready;
    }

    @NonNull
    public AudioAttributes getAudioAttributes() {
        return audioAttributes;
    }

    public int getSessionId() {
        return sessionId;
    }

    // endregion

    // region 设置操作

    public void setAudioAttributes(@NonNull AudioAttributes audioAttributes) {
        // New players also receive these attributes through startPlayback.
        this.audioAttributes = audioAttributes;

        if (player != null) {
            player.setAudioAttributes(audioAttributes);
        }
    }

    public void setUriResolver(@NonNull AudioUriResolver uriResolver) {
        // Consulted only for tracks whose data is null, at the next startPlayback.
        this.uriResolver = uriResolver;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    public void setSessionId(int sessionId) {
        // Stored for future players and pushed to the live one as its stream type.
        this.sessionId = sessionId;
        if (player != null) {
            player.setStreamType(sessionId);
        }
    }

    /**
     * Affects only what happens after a track completes.
     */
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    // endregion

    // region 生命周期相关

    private <T> void addLifecycleListener(LifecycleOwner owner, List<T> listeners, T listener) {
        // DESTROYED is the only state below INITIALIZED, so only an already destroyed owner is
        // rejected, and silently. Otherwise the listener is added at once and removed on
        // ON_DESTROY.
        if (!owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.INITIALIZED)) return;

        listeners.add(listener);
        owner.getLifecycle()
                .addObserver(
                        new LifecycleEventObserver() {
                            @Override
                            public void onStateChanged(
                                    @NonNull LifecycleOwner source,
                                    @NonNull Lifecycle.Event event) {
                                if (event == Lifecycle.Event.ON_DESTROY) {
                                    listeners.remove(listener);
                                }
                            }
                        });
    }

    public void addPlayModeListener(
            @NonNull LifecycleOwner owner, @NonNull BufferingListener listener) {
        // Every add overload skips a listener already present, unlike the Builder's add methods,
        // which keep duplicates.
        if (playModeListeners.contains(listener)) return;

        addLifecycleListener(owner, playModeListeners, listener);
    }

    public void addPlayModeListener(@NonNull BufferingListener listener) {
        if (playModeListeners.contains(listener)) return;
        playModeListeners.add(listener);
    }

    public void addErrorListener(@NonNull PlayerErrorListener listener) {
        if (errorListeners.contains(listener)) return;
        errorListeners.add(listener);
    }

    public void addErrorListener(
            @NonNull LifecycleOwner owner, @NonNull PlayerErrorListener listener) {
        if (errorListeners.contains(listener)) return;

        addLifecycleListener(owner, errorListeners, listener);
    }

    public void addChangeListener(@NonNull PlaylistListener listener) {
        if (changeListeners.contains(listener)) return;
        changeListeners.add(listener);
    }

    public void addChangeListener(
            @NonNull LifecycleOwner owner, @NonNull PlaylistListener listener) {
        if (changeListeners.contains(listener)) return;

        addLifecycleListener(owner, changeListeners, listener);
    }

    public void addPlaylistListener(@NonNull ReleaseListener listener) {
        if (playlistListeners.contains(listener)) return;
        playlistListeners.add(listener);
    }

    public void addPlaylistListener(
            @NonNull LifecycleOwner owner, @NonNull ReleaseListener listener) {
        if (playlistListeners.contains(listener)) return;

        addLifecycleListener(owner, playlistListeners, listener);
    }

    public void addProgressListener(@NonNull ProgressListener listener) {
        if (progressListeners.contains(listener)) return;
        progressListeners.add(listener);
    }

    public void addProgressListener(
            @NonNull LifecycleOwner owner, @NonNull ProgressListener listener) {
        if (progressListeners.contains(listener)) return;

        addLifecycleListener(owner, progressListeners, listener);
    }

    public void addPlayingListener(@NonNull PlayStateListener listener) {
        if (playingListeners.contains(listener)) return;
        playingListeners.add(listener);
    }

    public void addPlayingListener(
            @NonNull LifecycleOwner owner, @NonNull PlayStateListener listener) {
        if (playingListeners.contains(listener)) return;

        addLifecycleListener(owner, playingListeners, listener);
    }

    public void addCompletionListener(@NonNull StartListener listener) {
        if (completionListeners.contains(listener)) return;
        completionListeners.add(listener);
    }

    public void addCompletionListener(
            @NonNull LifecycleOwner owner, @NonNull StartListener listener) {
        if (completionListeners.contains(listener)) return;

        addLifecycleListener(owner, completionListeners, listener);
    }

    public void removePlayModeListener(@NonNull BufferingListener listener) {
        // Removing an absent listener is a no-op.
        playModeListeners.remove(listener);
    }

    public void removeErrorListener(@NonNull PlayerErrorListener listener) {
        errorListeners.remove(listener);
    }

    public void removeChangeListener(@NonNull PlaylistListener listener) {
        changeListeners.remove(listener);
    }

    public void removePlaylistListener(@NonNull ReleaseListener listener) {
        playlistListeners.remove(listener);
    }

    public void removeProgressListener(@NonNull ProgressListener listener) {
        progressListeners.remove(listener);
    }

    public void removePlayingListener(@NonNull PlayStateListener listener) {
        playingListeners.remove(listener);
    }

    public void removeCompletionListener(@NonNull StartListener listener) {
        completionListeners.remove(listener);
    }

    public void notifyChangeListeners() {
        // With a player it only calls pause and sends nothing itself. Without one it sends
        // onItemChanged directly, which is skipped when there is no current track.
        if (player != null) {
            player.pause();
        } else {
            int originalIndex = getOriginalIndex();
            Audio current = getCurrentAudio();
            if (current != null) {
                for (PlaylistListener listener : changeListeners) {
                    listener.onItemChanged(this, originalIndex, current);
                }
            }
        }
    }

    public void clearAll() {
        // Clears only progress, change, error and completion listeners. Playlist, play-mode and
        // playing listeners stay registered, and the player and settings are left as they are.
        progressListeners.clear();
        changeListeners.clear();
        errorListeners.clear();
        completionListeners.clear();
        playlist.clear();
        shuffledPlaylist.clear();
        currentIndex = 0;
    }

    // endregion

    // region 内部工具函数

    private final CxAudioPlayer2.PlayerListener playerListener =
            new CxAudioPlayer2.PlayerListener() {

                @Override
                public void onError2(@NonNull CxAudioPlayer2 cxAudioPlayer2, String message) {
                    for (PlayerErrorListener listener : errorListeners) {
                        listener.onError(CxAudioPlayer.this, message);
                    }
                }

                @Override
                public void onProgress(
                        @NonNull CxAudioPlayer2 cxAudioPlayer2, int position, int duration) {
                    int originalIndex = getOriginalIndex();
                    Audio current = getCurrentAudio();
                    for (ProgressListener listener : progressListeners) {
                        listener.onProgress(
                                CxAudioPlayer.this, originalIndex, current, position, duration);
                    }
                }

                @Override
                public void onCompletion2(@NonNull CxAudioPlayer2 cxAudioPlayer2) {
                    int originalIndex = getOriginalIndex();
                    Audio current = getCurrentAudio();
                    for (PlaylistListener listener : changeListeners) {
                        // Change listeners hear of the completion through onItemRemoved before any
                        // repeat, advance or stop.
                        listener.onItemRemoved(CxAudioPlayer.this, originalIndex, current);
                    }

                    // When ready is false, the completed player is left in place and nothing
                    // follows.
                    if (!ready) return;

                    // REPEAT_ONE seeks the same player back to 0 instead of rebuilding it.
                    if (playMode == REPEAT_ONE) {
                        restart();
                        return;
                    }

                    // Example: SEQUENTIAL with 3 tracks, finishing index 2, has no next track, so
                    // stop releases the player. In SHUFFLE, hasNext stays true and playback wraps.
                    if (hasNext()) {
                        playNext();
                    } else {
                        stop();
                    }
                }

                @Override
                public void onPause(@NonNull CxAudioPlayer2 cxAudioPlayer2) {
                    int originalIndex = getOriginalIndex();
                    Audio current = getCurrentAudio();
                    for (PlaylistListener listener : changeListeners) {
                        listener.onItemChanged(CxAudioPlayer.this, originalIndex, current);
                    }
                }

                @Override
                public void onRelease(@NonNull CxAudioPlayer2 cxAudioPlayer2) {
                    // A release of the player reaches completion listeners as onStart.
                    for (StartListener listener : completionListeners) {
                        listener.onStart(CxAudioPlayer.this);
                    }
                }

                @Override
                public void onLoading(@NonNull CxAudioPlayer2 cxAudioPlayer2) {
                    int originalIndex = getOriginalIndex();
                    Audio current = getCurrentAudio();
                    for (PlaylistListener listener : changeListeners) {
                        listener.onItemAdded(CxAudioPlayer.this, originalIndex, current);
                    }
                }

                @Override
                public void onPrepared2(@NonNull CxAudioPlayer2 cxAudioPlayer2) {
                    int originalIndex = getOriginalIndex();
                    Audio current = getCurrentAudio();
                    for (PlaylistListener listener : changeListeners) {
                        listener.onItemSelected(CxAudioPlayer.this, originalIndex, current);
                    }
                }
            };

    /**
     * The shuffle swaps each position i with a random position anywhere in the copy. Example:
     * [A,B,C] with idx 2 at i=0 gives [C,B,A]. playlist itself is never reordered, and
     * currentIndex is not touched, so callers relocate it afterwards.
     */
    private void rebuildShuffledPlaylist() {
        if (playMode == SHUFFLE) {
            List<Audio> tmp = new ArrayList<>(playlist);
            int count = tmp.size();
            for (int i = 0; i < tmp.size(); i++) {
                int idx = random.nextInt(count);
                Audio t = tmp.get(idx);
                tmp.set(idx, tmp.get(i));
                tmp.set(i, t);
            }
            shuffledPlaylist.clear();
            shuffledPlaylist.addAll(tmp);
        } else {
            shuffledPlaylist.clear();
            shuffledPlaylist.addAll(playlist);
        }
    }

    private void relocateCurrent(@Nullable Audio current) {
        // A null or missing track leaves currentIndex unchanged. Otherwise the first id match
        // wins.
        if (current == null) return;
        for (int i = 0; i < shuffledPlaylist.size(); i++) {
            if (Objects.equals(current.getId(), shuffledPlaylist.get(i).getId())) {
                currentIndex = i;
                return;
            }
        }
    }

    // endregion

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    /**
     * Holds the initial state. build2 copies every list and map into the new player's own
     * collections, so later Builder changes do not reach an already built player.
     */
    public static class Builder {
        private final Context context;
        private String name;
        /** Extra values for the player's caller; none of the builder's callers gives any yet. */
        @Nullable private Bundle extras;
        @Nullable private AudioUriResolver uriResolver;
        private final List<Audio> playlist = new ArrayList<>();
        private final Map<String, String> headers = new HashMap<>();
        private int startIndex;
        private int startPosition;
        private int bufferSize;
        private boolean reversed;
        private AudioAttributes audioAttributes =
                new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .build();
        private int repeatMode = 1;
        /**
         * The defaults give SEQUENTIAL play, and automatic advancing is on because autoPlay is
         * true.
         */
        private int loopMode;
        private boolean autoPlay = true;

        private final List<ProgressListener> progressListeners = new ArrayList<>();
        private final List<PlaylistListener> changeListeners = new ArrayList<>();
        private final List<PlayerErrorListener> errorListeners = new ArrayList<>();
        private final List<StartListener> completionListeners = new ArrayList<>();
        private final List<ReleaseListener> playlistListeners = new ArrayList<>();
        private final List<BufferingListener> playModeListeners = new ArrayList<>();
        private final List<PlayStateListener> playingListeners = new ArrayList<>();

        public Builder(@NonNull Context context) {
            // The application context is kept so the built player holds no reference to a
            // shorter-lived context such as an activity.
            this.context = context.getApplicationContext();
        }

        public Builder setName(@Nullable String name) {
            this.name = name;
            return this;
        }

        public Builder setExtras(@Nullable Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Builder setUriResolver(@NonNull AudioUriResolver uriResolver) {
            this.uriResolver = uriResolver;
            return this;
        }

        public Builder addAudio(@NonNull Audio audio) {
            this.playlist.add(audio);
            return this;
        }

        public Builder setStartIndex(int startIndex) {
            // Not checked here. An out-of-range value is reported by startPlayback on the first
            // play.
            this.startIndex = startIndex;
            return this;
        }

        /**
         * Replaces both the track list and the start index, unlike addAudio, which appends.
         */
        public Builder setPlaylist(@NonNull List<Audio> playlist, int startIndex) {
            this.playlist.clear();
            this.playlist.addAll(playlist);
            this.startIndex = startIndex;
            return this;
        }

        public Builder setReversed(boolean reversed) {
            this.reversed = reversed;
            return this;
        }

        public Builder addHeader(@NonNull String key, @NonNull String value) {
            // A repeated key overwrites the earlier value. setHeaders replaces the whole map.
            this.headers.put(key, value);
            return this;
        }

        public Builder setHeaders(@NonNull Map<String, String> headers) {
            this.headers.clear();
            this.headers.putAll(headers);
            return this;
        }

        public Builder setStartPosition(int startPosition) {
            this.startPosition = startPosition;
            return this;
        }

        public Builder setBufferSize(int bufferSize) {
            this.bufferSize = bufferSize;
            return this;
        }

        public Builder setAudioAttributes(@NonNull AudioAttributes audioAttributes) {
            this.audioAttributes = audioAttributes;
            return this;
        }

        public Builder setLoopMode(int loopMode) {
            this.loopMode = loopMode;
            return this;
        }

        public Builder setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
            return this;
        }

        public Builder addProgressListener(@NonNull ProgressListener listener) {
            this.progressListeners.add(listener);
            return this;
        }

        public Builder addChangeListener(@NonNull PlaylistListener listener) {
            this.changeListeners.add(listener);
            return this;
        }

        public Builder addErrorListener(@NonNull PlayerErrorListener listener) {
            this.errorListeners.add(listener);
            return this;
        }

        public Builder addCompletionListener(@NonNull StartListener listener) {
            this.completionListeners.add(listener);
            return this;
        }

        public Builder addPlaylistListener(@NonNull ReleaseListener listener) {
            this.playlistListeners.add(listener);
            return this;
        }

        public Builder addPlayModeListener(@NonNull BufferingListener listener) {
            this.playModeListeners.add(listener);
            return this;
        }

        public Builder addPlayingListener(@NonNull PlayStateListener listener) {
            this.playingListeners.add(listener);
            return this;
        }

        public CxAudioPlayer build2() {
            // Building does not start playback. Nothing plays until play or a playlist setter is
            // called.
            return new CxAudioPlayer(this);
        }
    }
}
