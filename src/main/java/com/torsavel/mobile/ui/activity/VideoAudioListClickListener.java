/*
 * Click handler that asks the video and audio list activity to check storage permission, leaving
 * what happens next to that activity.
 */
package com.torsavel.mobile.ui.activity;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class VideoAudioListClickListener implements View.OnClickListener {

    public final VideoAudioListActivity activity;

    public VideoAudioListClickListener(VideoAudioListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.checkStoragePermission();
    }
}
