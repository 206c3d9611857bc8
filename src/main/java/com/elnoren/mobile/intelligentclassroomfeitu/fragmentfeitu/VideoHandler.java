/*
 * Drives the video load on the looper of the thread that built the fragment: 10008 starts
 * VideoLoadThread, and 10009, sent by that thread after its query, rebinds the adapter to
 * ScreenCastNotifier.devices and refreshes the grid. No progress dialog is shown, and any other
 * message code does nothing beyond the instrumentation calls.
 */
package com.elnoren.mobile.intelligentclassroomfeitu.fragmentfeitu;

import android.os.Handler;
import android.os.Message;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import mirror.ScreenCastNotifier;

@NBSInstrumented
public class VideoHandler extends Handler {

    public transient NBSRunnableInspect nbsHandler;
    final VideoFragment videoFragment;

    public VideoHandler(VideoFragment videoFragment) {
        super();
        nbsHandler = new NBSRunnableInspect();
        this.videoFragment = videoFragment;
    }

    @Override
    public void handleMessage(Message msg) {
        NBSRunnableInstrumentation.preRunMethod(this);
        switch (msg.what) {
            case 10008:
                new VideoLoadThread(this).start();
                break;
            case 10009:
                VideoFragment.getAdapter(videoFragment).setVideos(ScreenCastNotifier.devices);
                VideoFragment.getAdapter(videoFragment).notifyDataSetChanged();
                break;
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
