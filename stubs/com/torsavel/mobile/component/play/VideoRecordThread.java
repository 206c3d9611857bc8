package com.torsavel.mobile.component.play;

import android.media.projection.MediaProjection;

/**
 * Stand-in for the screen-cast client's screen recorder (it encodes the MediaProjection's frames and audio
 * and streams them to the receiver): a device encoder that can't run here. It keeps whether a mirror is
 * running and where it goes, so the client's start/stop paths run; no frames are encoded or sent.
 */
public class VideoRecordThread {
    public boolean started;
    public boolean recording;
    public String receiverIp;
    public int videoPort;
    public int audioPort;
    public boolean tcpAudio;

    public void startThread2() {
        started = true;
    }

    /** 0 when the mirror starts; 1 without a projection to record. */
    public synchronized int startPlayMirror2(MediaProjection projection, String ip, int port, int audioPort, boolean isTcp) {
        if (projection == null) {
            return 1;
        }
        receiverIp = ip;
        videoPort = port;
        this.audioPort = audioPort;
        tcpAudio = isTcp;
        recording = true;
        return 0;
    }

    public synchronized void stopPlayMirror2() {
        recording = false;
        receiverIp = null;
    }

    public void stopRecord() {
        stopPlayMirror2();
    }
}
