package com.torsavel.mobile.utils;

import android.view.Surface;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base of the receiver-screen players: the channel and port the frames come from, the surface they are
 * drawn on, and the locks the player takes while the surface, the view or the frame timing change.
 */
public abstract class BasePlayer {
    public final int channelId;
    public final int serverPort;
    public final int playerType;
    public Surface surface;
    public final Lock surfaceLock = new ReentrantLock();
    public final Lock invalidateLock = new ReentrantLock();
    public final Lock dataTimeLock = new ReentrantLock();

    public BasePlayer(int channelId, int serverPort, int playerType) {
        this.channelId = channelId;
        this.serverPort = serverPort;
        this.playerType = playerType;
    }
}
