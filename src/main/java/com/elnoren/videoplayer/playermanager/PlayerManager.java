package com.elnoren.videoplayer.playermanager;

import am.PlayerListener;

/**
 * The manager the player views share (instance), plus stand-alone ones (tmpInstance) that prepare a
 * stream beside it, as when switching clarity, and take its place once ready (changeManager).
 */
public class PlayerManager extends IjkVideoManager {
    private static PlayerManagerBase instance;

    public static synchronized PlayerManagerBase instance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    public static PlayerManager tmpInstance(PlayerListener listener) {
        PlayerManager manager = new PlayerManager();
        manager.setListener(listener);
        manager.restoreOnSeek = true;
        return manager;
    }

    public static synchronized void changeManager(PlayerManagerBase manager) {
        instance = manager;
    }
}
