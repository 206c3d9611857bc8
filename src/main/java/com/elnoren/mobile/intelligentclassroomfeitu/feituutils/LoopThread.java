/*
 * Gives ImageLoader a dedicated thread with its own Looper, on which LoopHandler receives the
 * messages that submitTask sends.
 */
package com.elnoren.mobile.intelligentclassroomfeitu.feituutils;

import android.os.Looper;

public class LoopThread extends Thread {
    final ImageLoader imageLoader;

    public LoopThread(final ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public void run() {
        Looper.prepare();
        imageLoader.loopHandler = new LoopHandler(this);
        // Released only after loopHandler is assigned, so a submitTask blocked on this semaphore
        // finds the field set.
        imageLoader.loopReadySemaphore.release();
        Looper.loop();
    }
}
