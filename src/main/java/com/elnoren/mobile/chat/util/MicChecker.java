/*
 * Probes the microphone by opening a 44100 Hz mono recorder, starting it and checking that it
 * reports recording; the recorder is always released.
 */
package com.elnoren.mobile.chat.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class MicChecker {
    /**
     * check if mic is availiable
     */
    public static boolean isMicAvailable() {
        boolean isMicAvailiable = true;
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                44100,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_DEFAULT,
                44100);
        try {
            isMicAvailiable = isMicAvailiable && (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED);


            audioRecord.startRecording();
            // A start that does not reach the recording state marks the mic unavailable.
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop();
                isMicAvailiable = false;
            }

            audioRecord.stop();
        } catch (IllegalStateException e) {
            isMicAvailiable = false;
        } finally {
            audioRecord.release();
        }
        return isMicAvailiable;
    }

}
