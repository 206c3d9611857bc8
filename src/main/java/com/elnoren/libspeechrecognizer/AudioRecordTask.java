package com.elnoren.libspeechrecognizer;

import android.media.AudioRecord;
import android.os.AsyncTask;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reads audio from the recorder until it stops, passing each chunk and its volume
 * to the listener and keeping the raw buffers.
 */
@NBSInstrumented
public class AudioRecordTask extends AsyncTask<Void, byte[], Void> {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    final AudioRecorder recorder;
    final AudioRecorder.AudioRecordListener listener;

    public AudioRecordTask(AudioRecorder recorder, AudioRecorder.AudioRecordListener listener) {
        this.recorder = recorder;
        this.listener = listener;
    }

    @Override
    public Void doInBackground(Void... params) {
        NBSRunnableInstrumentation.preRunMethod(this);
        // Sets recording before the loop; the loop runs until another thread clears it, so
        // clearing it early makes the task return at once.
        AudioRecorder instance = recorder;
        instance.recording = true;
        instance.buffers = new ArrayList<>();
        try {
            recorder.audioRecord.startRecording();
            // One buffer serves every pass; only the bytes read are copied out and kept in the
            // list below.
            byte[] mBuffer = new byte[recorder.bufferSize];
            while (recorder.recording) {
                int result = recorder.audioRecord.read(mBuffer, 0, recorder.bufferSize);
                // Only ERROR_INVALID_OPERATION is skipped; other negative error codes reach copyOf
                // with a negative length and throw.
                if (AudioRecord.ERROR_INVALID_OPERATION != result) {
                    // The listener and the stored list both get only the bytes read, without any
                    // unfilled tail.
                    byte[] data = Arrays.copyOf(mBuffer, result);
                    if (listener != null) {
                        double db = AudioRecorder.calculateVolume(data);
                        listener.onRecordData(data, db);
                    }
                    // Locked because the buffer list can be read by another thread while this one
                    // appends.
                    synchronized (recorder.buffers) {
                        recorder.buffers.add(data);
                    }
                }
            }
            // State 0 marks a normal stop; state 2 below marks a failure.
            recorder.state = 0;
        } catch (Throwable e) {
            recorder.state = 2;
            if (listener != null) {
                listener.onRecordError(e);
            }
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
        return null;
    }

    @Override
    public void onPostExecute(Void v) {
        super.onPostExecute(v);

    }

}
