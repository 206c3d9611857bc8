/*
 * Controls a media playlist shown in two floating windows: a full player panel and a small switch
 * button. Callers first show the panel, which creates both windows and registers for app
 * foreground and background changes, and then load a playlist. playAt selects an item, updates
 * both windows and sends a start message through TeacherPanelSync; when the item has no path yet,
 * it first resolves the URL asynchronously. Navigation goes through orderMap, which maps a
 * play-order position to a list index and is rebuilt on every load and mode change. releaseWindows
 * drops the single instance, so the next getInstance builds a fresh controller.
 */
package com.elnoren.study.screencast.controllerpanel;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.util4.CommonUtils2;

import com.elnoren.library.app.ActivityResumeListener;
import com.elnoren.library.app.ActivityStateListener;
import com.elnoren.library.app.AppLifecycleManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MediaPanelController {
    /**
     * Bound to the main looper; release clears all of its pending callbacks and messages.
     */
    public Handler handler;

    public static final int STATE_STOPPED = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_ERROR = 3;
    public static final int MODE_ORDER = 0;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_SHUFFLE = 2;
    public static final int PLAY_NONE = 0;
    public static final int PLAY_ALL = 1;
    public static final int PLAY_SINGLE = 2;

    /**
     * Both windows stay null until createWindows runs. loadPlaylist, playAt and updatePanelState
     * use them without a null check, so showPanel must come first.
     */
    public MediaPlayerFloatWindow playerWindow;
    public MediaPlayerFloatSwitch switchWindow;
    public String playlistTitle;
    /**
     * Reused across loads: loadPlaylist clears and refills it, and getMediaList hands out this
     * same list.
     */
    public List<MediaData> mediaList;
    public MediaStateListener panelListener;
    public MediaUrlResolver urlResolver;
    /**
     * Maps a play-order position (0 to size-1) to an index in mediaList. It is the identity in
     * order and single modes and a random permutation in shuffle mode.
     */
    public Map<Integer, Integer> orderMap;
    /**
     * Identifies the loaded playlist; URL callbacks carrying a different id are ignored.
     */
    public long sessionId;
    /**
     * -1 means nothing is selected, for example an empty list or a start index past the end.
     */
    public int currentIndex;
    public int playState;
    public int playMode;
    //为true时顺序播放到列表末尾即停止
    public boolean stopAtEnd;

    // 单例实现
    public static volatile MediaPanelController instance;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the locked second check stops two threads from both creating one.
     */
    public static MediaPanelController getInstance() {
        if (instance == null) {
            synchronized (MediaPanelController.class) {
                if (instance == null) {
                    instance = new MediaPanelController();
                }
            }
        }
        return instance;
    }

    public MediaPanelController() {
        handler = new Handler(Looper.getMainLooper());
        this.mediaList = new ArrayList<>();
        this.orderMap = new HashMap<>();
        this.currentIndex = -1;
        this.stopAtEnd = true;
        this.playMode = MODE_ORDER;
    }

    // 设置URL解析器
    public void setUrlResolver(MediaUrlResolver resolver) {
        this.urlResolver = resolver;
    }

    // 设置播放器面板监听器
    public void setPanelListener(MediaStateListener listener) {
        this.panelListener = listener;
    }

    //销毁
    public void release() {
        //发送停止的互动包
        TeacherPanelSync.getInstance().sendClose();
        // After the close message goes out, this releases the sync channel, drops queued handler
        // work and destroys both windows, which also clears the singleton. It then unregisters the
        // lifecycle listener added in createWindows.
        TeacherPanelSync.getInstance().release();
        handler.removeCallbacksAndMessages(null);
        releaseWindows();
        AppLifecycleManager.getInstance().removeFrontBackSwitchListener(lifecycleCallback);
    }

    /**
     * When an app activity comes to the front, only the switch button returns; the player panel
     * stays hidden until the switch is tapped. Going to the background hides both.
     */
    public ActivityStateListener lifecycleCallback = new ActivityResumeListener() {
        @Override
        public void onActivityShown(Activity activity) {
            if (switchWindow != null) {
                switchWindow.show();
            }
        }

        @Override
        public void onActivityHidden(Activity activity) {
            if (switchWindow != null) {
                switchWindow.hide();
            }
            if (playerWindow != null) {
                playerWindow.hide();
            }
        }
    };

    // 加载播放列表
    public void loadPlaylist(long sessionId, String name, List<MediaData> listData, int index) {
        // Each load resets stopAtEnd to true.
        this.stopAtEnd = true;
        this.sessionId = sessionId;
        this.playlistTitle = name;
        this.mediaList.clear();
        this.mediaList.addAll(listData);
        // Needs playerWindow, so showPanel must have run before this.
        playerWindow.setPlaylist(playlistTitle, mediaList);
        // Clamps the start index: a negative index becomes 0, and anything at or past the end
        // becomes -1. For example, index 5 with 3 items gives -1, and an empty list always gives
        // -1.
        this.currentIndex = index < 0 ? 0 : index;
        this.currentIndex = this.currentIndex >= mediaList.size() ? -1 : this.currentIndex;
        // Rebuilt after the list changes so orderMap has one entry per item.
        rebuildOrder();
    }

    // 加载并播放
    public void loadAndPlay(long sessionId, String name, List<MediaData> listData, int index) {
        // playAt gets the raw index and clamps it again in the same way.
        loadPlaylist(sessionId, name, listData, index);
        playAt(index);
    }

    // 播放控制方法

    public void playNext() {
        if (this.mediaList.isEmpty()) {
            return;
        }
        // Finds the current item's play-order position, steps one forward and wraps. With 3 items
        // in order and currentIndex 2, position 2 becomes 3, wraps to 0, and item 0 plays. An
        // index missing from orderMap counts as position 0, so position 1 plays.
        int next = indexInOrder(currentIndex);
        next += 1;
        next = next >= orderMap.size() ? 0 : next;
        playAt(orderMap.get(next));
    }

    public void playPrevious() {
        if (this.mediaList.isEmpty()) {
            return;
        }
        // Same lookup, stepping back; position 0 wraps to the last position, orderMap.size() - 1.
        int prev = indexInOrder(currentIndex);
        prev -= 1;
        prev = prev < 0 ? orderMap.size() - 1 : prev;
        playAt(orderMap.get(prev));
    }

    public void reloadCurrent() {
        // Replays the current item; with currentIndex -1, the clamp in playAt turns it into item
        // 0.
        playAt(currentIndex);
    }

    public void playAt(int index) {
        // Same clamp as loadPlaylist; nothing happens when the index lands on -1.
        currentIndex = index < 0 ? 0 : index;
        currentIndex = currentIndex >= mediaList.size() ? -1 : currentIndex;
        if (currentIndex < 0) {
            return;
        }

        playerWindow.resetUi();

        // The state is set to playing before any URL is known, so the resolver callbacks below can
        // tell whether playback was paused in the meantime.
        this.playState = STATE_PLAYING;
        updatePanelState();
        MediaData itemData = mediaList.get(currentIndex);

        // A known duration sets the progress range up front; a duration resolved later only
        // updates the stored item.
        long duration = itemData.getDuration();
        if (duration > 0) {
            playerWindow.setProgressRange(0, (int) duration);
        }

        // An item that already has a path starts at once. Otherwise its URL is fetched through
        // urlResolver; with no resolver, the state stays playing and no start message is sent.
        if (!CommonUtils2.isBlank(itemData.getMediaPath())) {
            TeacherPanelSync.getInstance().sendStart(itemData.getMediaPath());
            return;
        }

        if (urlResolver == null) {
            return;
        }

        this.urlResolver.resolve(sessionId, currentIndex, new MediaUrlCallback() {
            @Override
            public void onResolved(long sessionId, int mediaIndex, MediaExtField extField) {
                Log.d("PLAYER_DEBUG", "onCompleted 1");
                // Results that arrive after a pause or for an older playlist are dropped before
                // anything is stored.
                if (playState != MediaPanelController.STATE_PLAYING) {
                    //当前状态非播放状态
                    return;
                }

                if (sessionId != MediaPanelController.this.sessionId) {
                    //当前列表非此次列表
                    return;
                }
                Log.d("PLAYER_DEBUG", "onCompleted 2");
                // The URL is cached in the item even when another item has since become current,
                // so a later playAt on this item starts without resolving again.
                MediaData itemData = mediaList.get(mediaIndex);
                itemData.setMediaPath(extField.getUrl());
                if (extField.getDuration() > 0) {
                    itemData.setDuration(extField.getDuration());
                }
                if (currentIndex != mediaIndex) {
                    //非当前播放项
                    return;
                }

                if (playState != MediaPanelController.STATE_PLAYING) {
                    //当前状态非播放状态
                    return;
                }

                // An empty resolved URL toggles the remote player through pauseMedia instead of
                // starting.
                if (itemData.getMediaPath() == null || itemData.getMediaPath().trim().length() == 0) {
                    //没有播放地址
                    pauseMedia();
                    return;
                }

                TeacherPanelSync.getInstance().sendStart(itemData.getMediaPath());
            }

            @Override
            public void onFailed(long sessionId, int mediaIndex, Exception e, String msg) {
                // A failure only pauses when it belongs to the loaded playlist and the current
                // item, and the state is still playing.
                if (sessionId != MediaPanelController.this.sessionId) {
                    //当前列表非此次列表
                    return;
                }
                if (currentIndex != mediaIndex) {
                    //非当前播放项
                    return;
                }

                if (playState != MediaPanelController.STATE_PLAYING) {
                    //当前状态非播放状态
                    return;
                }

                pauseMedia();
            }

            @Override
            public void onCancelled(long sessionId, int mediaIndex) {
                if (sessionId != MediaPanelController.this.sessionId) {
                    //当前列表非此次列表
                    return;
                }
            }
        });
    }

    /**
     * Chooses what follows a finished item. Single mode replays it. Order mode ends the session at
     * a list boundary by sending close and calling onVisibilityChanged, which reports STATE_ERROR
     * and releases everything. The boundary is the last index when stopAtEnd is true and index 0
     * or below otherwise. Away from the boundary it calls skipBackward, which goes to the next
     * item when stopAtEnd is true and the previous one otherwise. Shuffle mode always goes through
     * skipBackward, which then calls playNext.
     */
    public void onPlaybackEnded() {
        if (playMode == MODE_SINGLE) {
            playAt(currentIndex);
            return;
        }

        if (playMode == MODE_ORDER) {
            if (stopAtEnd) {
                if (currentIndex == mediaList.size() - 1) {
                    //发送停止的互动包
                    TeacherPanelSync.getInstance().sendClose();
                    operationCallbacks.onVisibilityChanged(false);
                } else {
                    skipBackward();
                }
            } else {
                if (currentIndex <= 0) {
                    //发送停止的互动包
                    TeacherPanelSync.getInstance().sendClose();
                    operationCallbacks.onVisibilityChanged(false);
                } else {
                    skipBackward();
                }
            }
            return;
        }

        skipBackward();
    }

    /**
     * Only sends the toggle message; playState and the panel are left unchanged.
     */
    public void pauseMedia() {

        TeacherPanelSync.getInstance().sendPlayPause();
    }

    // 模式管理
    public void cyclePlayMode() {
        // Cycles order, single, shuffle, then back to order. orderMap is rebuilt, so entering
        // shuffle draws a new permutation and leaving it restores list order.
        switch (playMode) {
            case MODE_ORDER: playMode = MODE_SINGLE; break;
            case MODE_SINGLE: playMode = MODE_SHUFFLE; break;
            case MODE_SHUFFLE: playMode = MODE_ORDER; break;
        }
        rebuildOrder();
        playerWindow.setPlayMode(playMode);
    }

    /**
     * Creates both windows on first use. If either window is already visible, nothing changes.
     * Otherwise PLAY_NONE opens the player panel, PLAY_ALL opens the switch button, and any other
     * value, PLAY_SINGLE included, shows neither.
     */
    public void showPanel(Context context, int show) {
        if (playerWindow == null || switchWindow == null) {
            createWindows(context);
        }
        if (playerWindow.isShowing() || switchWindow.isShowing()) {
            return;
        }
        if (show == PLAY_NONE) {
            playerWindow.show();
        } else if (show == PLAY_ALL) {
            switchWindow.show();
        }
    }

    /**
     * Hiding the panel brings the switch button back, so one of the two stays reachable.
     */
    public void hidePanel() {
        if (playerWindow != null) {
            playerWindow.hide();
        }
        if (switchWindow != null) {
            switchWindow.show();
        }
    }

    /**
     * Both windows are built from the application context rather than an activity. The player is
     * wired to this controller's callbacks, and its play/pause changes drive the switch icon's
     * rotation. Both windows start hidden, and lifecycleCallback is registered here and removed by
     * release.
     */
    public final void createWindows(Context context) {
        playerWindow = new MediaPlayerFloatWindow(context.getApplicationContext());
        playerWindow.setup(this);
        playerWindow.setPlayCallbacks(playCallbacks);
        playerWindow.setOperationCallbacks(operationCallbacks);
        playerWindow.setPlayingStateListener(new MediaPlayerFloatWindow.PlayingStateListener() {
            @Override
            public void onPlayingChanged(boolean play) {
                // switchWindow is created only after this listener is set, hence the null check.
                if (switchWindow != null) {
                    if (play) {
                        switchWindow.startRotation();
                    } else {
                        switchWindow.pauseRotation();
                    }
                }
            }
        });
        playerWindow.hide();
        createSwitch(context);
        AppLifecycleManager.getInstance().addFrontBackSwitchListener(lifecycleCallback);
    }

    public final void createSwitch(Context context) {
        switchWindow = new MediaPlayerFloatSwitch(context.getApplicationContext());
        switchWindow.setup(false);
        switchWindow.setOnSwitchListener(switchListener);
        switchWindow.hide();
    }

    /**
     * Pushes playState to both windows: playing shows the current item's title and controls and
     * spins the switch icon, while paused and stopped halt the spin. STATE_ERROR has no case and
     * changes nothing. Needs both windows and, when playing, a valid currentIndex.
     */
    public final void updatePanelState() {
        switch (playState) {
            case STATE_PLAYING:
                playerWindow.setPlayingUi();
                MediaData playMedia = mediaList.get(currentIndex);
                playerWindow.setItemTitle(playMedia.getTitle());
                playerWindow.showControls();
                //同步播放状态到主屏悬浮按钮
                switchWindow.startRotation();

                playerWindow.setAnimating(true);
                break;

            case STATE_PAUSED:
                playerWindow.setPausedUi();
                //同步播放状态到主屏悬浮按钮
                switchWindow.pauseRotation();

                playerWindow.setAnimating(false);
                break;

            case STATE_STOPPED:
                playerWindow.resetUi();
                //同步播放状态到主屏悬浮按钮
                switchWindow.pauseRotation();

                playerWindow.setAnimating(false);
                break;
        }
    }

    /**
     * Does nothing until the player window exists.
     */
    public void setProgress(int position, int duration) {
        if (playerWindow != null) {
            playerWindow.setProgressRange(position, duration);
        }
    }

    /**
     * Goes to the previous item while stopAtEnd is true or the mode is not order; only order mode
     * with stopAtEnd false goes to the next item.
     */
    public void skipForward() {
        if (this.mediaList.isEmpty()) {
            return;
        }

        if (stopAtEnd || playMode != MODE_ORDER) {
            playPrevious();
            return;
        }

        playNext();
    }

    /**
     * Mirror of skipForward: goes to the next item in those same cases, and to the previous item
     * only in order mode with stopAtEnd false.
     */
    public void skipBackward() {
        if (this.mediaList.isEmpty()) {
            return;
        }

        if (stopAtEnd || playMode != MODE_ORDER) {
            playNext();
            return;
        }

        playPrevious();
    }

    // 播放回调实现
    public PlaybackControlListener playCallbacks = new PlaybackControlListener() {
        // Toggles between playing and paused, with stopped also going to playing. STATE_ERROR
        // stays as it is, yet the toggle message is still sent and the panel refreshed.
        @Override public void onPlay() {
            if (playState == STATE_PLAYING) {
                playState = STATE_PAUSED;
            } else if (playState == STATE_PAUSED || playState == STATE_STOPPED) {
                playState = STATE_PLAYING;
            }
            //发送播放或者停止的互动包
            TeacherPanelSync.getInstance().sendPlayPause();
            updatePanelState();
        }

        // The player window's pause and stop actions move through the list via skipForward and
        // skipBackward instead of changing playState.
        @Override public void onPause() {
            MediaPanelController.this.skipForward();
        }

        @Override public void onSeek(int progress) {
            // The seek value is used as a list index and clamped by playAt.
            MediaPanelController.this.playAt(progress);
        }

        @Override public void onVolumeChanged(int volume) {
            TeacherPanelSync.getInstance().sendDrag(volume);
        }

        @Override
        public void onStop() {
            MediaPanelController.this.skipBackward();
        }
    };

    // 操作回调实现
    public PanelStateListener operationCallbacks = new PanelStateListener() {
        @Override
        public void onVisibilityChanged(boolean show) {
            // Ignores show: any call reports STATE_ERROR to the panel listener and tears the
            // controller down through release.
            if (panelListener != null) {
                panelListener.onStateChanged(STATE_ERROR);
            }
            release();
        }

        @Override
        public void onDismiss() {
            // Needs playerWindow; the switch button then becomes the way back to the panel.
            playerWindow.hide();

            //显示切换按钮
            if (switchWindow != null) {
                switchWindow.show();
            }
        }
    };

    public int getCurrentIndex() {
        return currentIndex;
    }

    public List<MediaData> getMediaList() {
        return mediaList;
    }

    // 辅助方法
    public final void rebuildOrder() {
        // Starts from a pool 0..size-1. Shuffle draws a random pool slot for each position and
        // removes it, so every index appears once. For example, pool [0,1,2] with draws 1, 1, 0
        // maps 0->1, 1->2, 2->0.
        List<Integer> newMapList = new ArrayList<>();
        for (int i = 0; i < mediaList.size(); i++) {
            newMapList.add(i);
        }

        if (playMode == MODE_SHUFFLE) {
            Random random = new Random();
            Map<Integer, Integer> shuffleMap = new HashMap<>();
            for (int i = 0; i < mediaList.size(); i++) {
                int index = random.nextInt(newMapList.size());
                shuffleMap.put(i, newMapList.get(index));
                // index is an int, so this removes by position, not by Integer value.
                newMapList.remove(index);
            }
            // The map is built on the side and copied in, so orderMap is only cleared once the
            // permutation is complete.
            orderMap.clear();
            orderMap.putAll(shuffleMap);
            shuffleMap.clear();
        } else {
            orderMap.clear();
            for (int i = 0; i < mediaList.size(); i++) {
                orderMap.put(i, i);
            }
        }
    }

    // 辅助方法
    public final int indexInOrder(int originIndex) {
        // Linear search for the position holding originIndex; the Integer from the map is unboxed
        // for the comparison. An unknown index, such as -1, falls back to position 0.
        for (int i = 0; i < orderMap.size(); i++) {
            if (orderMap.get(i) == originIndex) return i;
        }
        return 0;
    }

    public boolean isStopAtEnd() {
        return stopAtEnd;
    }

    /**
     * && binds before ||, so this is true when either window exists and is visible.
     */
    public boolean isPlayerShowing() {
        return playerWindow != null && playerWindow.isShowing() || switchWindow != null && switchWindow.isShowing();
    }

    /**
     * A tap on the switch button swaps it for the player panel.
     */
    public MediaPlayerFloatSwitch.OnSwitchListener switchListener = new MediaPlayerFloatSwitch.OnSwitchListener() {
        @Override
        public void onSwitch() {
            //隐藏切换按钮
            switchWindow.hide();

            if (playerWindow != null) {
                playerWindow.show();
            }
        }
    };

    /**
     * Clearing instance makes the next getInstance build a new controller with new windows and
     * state; this object keeps its own references.
     */
    public void releaseWindows() {
        if (playerWindow != null) {
            playerWindow.release();
        }
        if (switchWindow != null) {
            switchWindow.destroy();
        }
        instance = null;
    }

    public enum WindowId {
        PLAYER_WINDOW,
        SWITCH_WINDOW
    }

    /**
     * Does nothing until both windows exist; otherwise shows exactly one of them.
     */
    public void showWindow(WindowId id) {
        if (playerWindow == null || switchWindow == null) {
            return;
        }
        if (id == WindowId.PLAYER_WINDOW) {
            switchWindow.hide();
            playerWindow.show();
        } else if (id == WindowId.SWITCH_WINDOW) {
            playerWindow.hide();
            switchWindow.show();
        }

    }

}
