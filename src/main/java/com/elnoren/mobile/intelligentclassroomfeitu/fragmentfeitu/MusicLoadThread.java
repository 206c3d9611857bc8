/*
 * Runs MediaQueryUtils.queryAudio off the main thread, then sends 10011 through the fragment's
 * handler so the list update runs on that handler's Looper thread.
 */
package com.elnoren.mobile.intelligentclassroomfeitu.fragmentfeitu;

import com.elnoren.mobile.intelligentclassroomfeitu.feituutils.MediaQueryUtils;

public class MusicLoadThread extends Thread {
    private final MusicHandler handler;

    public MusicLoadThread(MusicHandler musicHandler) {
        this.handler = musicHandler;
    }

    @Override
    public void run() {
        MediaQueryUtils.queryAudio(handler.fragment.getContext());
        // report that the music list is loaded
        handler.fragment.handler.sendEmptyMessage(10011);
    }
}
