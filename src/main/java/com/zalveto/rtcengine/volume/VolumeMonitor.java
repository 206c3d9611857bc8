package com.zalveto.rtcengine.volume;

import org.json.JSONException;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import conference2.RtcEngine2;
import stats.MediaStats;
import stats.VolumeCallback;

/**
 * Polls the audio levels of the room (RtcEngine2's published and received audio) every interval
 * and tells the callback the loudest speaker; a poll where nobody is loud enough tells nothing.
 */
public enum VolumeMonitor {
    INSTANCE;

    private Timer timer;

    public synchronized void start(int interval, final VolumeCallback callback) {
        stop();
        timer = new Timer("VolumeMonitor");
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                MediaStats loudest = null;
                try {
                    LinkedList<MediaStats> statsList = RtcEngine2.getInstance().getAudioStats();
                    for (MediaStats stats : statsList) {
                        if (loudest == null || stats.db > loudest.db) {
                            loudest = stats;
                        }
                    }
                } catch (JSONException e) {
                    return;
                }
                if (loudest != null) {
                    callback.onMaxVolume(loudest.userId, loudest.db);
                }
            }
        }, interval, interval);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
