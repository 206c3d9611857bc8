/*
 * startRecord opens an AudioRecord at the minimum buffer size and runs an AudioRecordTask on the
 * AsyncTask thread pool; stopRecord stops and releases the recorder and, unless state is
 * STATE_ERROR, writes buffers out through writeWav and reports the file and the elapsed
 * milliseconds. Both are synchronized on the one shared instance, and started keeps a second stop
 * from running and makes a new start end the running recording first. calculateVolume turns a PCM
 * chunk into a decibel level.
 */
package com.elnoren.libspeechrecognizer;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Records the microphone for voice input (16 kHz mono 16-bit PCM, the form the recogniser and
 * WavWriter take): AudioRecordTask reads it, hands each chunk and its volume to the listener and
 * keeps the chunks; on stop they are written to the file as a WAV and the listener gets the file
 * and the recorded time.
 */
public class AudioRecorder {
    public static final int SAMPLE_RATE = 16000;
    /** state: not recording (stopped normally), recording, or stopped by an error. */
    public static final int STATE_IDLE = 0;
    public static final int STATE_RECORDING = 1;
    public static final int STATE_ERROR = 2;

    private static AudioRecorder instance;

    public volatile boolean recording;
    public volatile int state = STATE_IDLE;
    public List<byte[]> buffers = new ArrayList<>();
    public AudioRecord audioRecord;
    public int bufferSize;
    private File file;
    private AudioRecordListener listener;
    private long startTime;
    private boolean started;

    public static synchronized AudioRecorder getInstance() {
        if (instance == null) {
            instance = new AudioRecorder();
        }
        return instance;
    }

    public synchronized void startRecord(File file, AudioRecordListener listener) {
        // A start during a recording first finishes that one, writing its file and calling its
        // listener.
        if (started) {
            stopRecord();
        }
        this.file = file;
        this.listener = listener;
        try {
            bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        } catch (Throwable e) {
            // started stays false on this path, so a later stopRecord returns at once without
            // touching the recorder.
            state = STATE_ERROR;
            if (listener != null) {
                listener.onRecordError(e);
            }
            return;
        }
        state = STATE_RECORDING;
        started = true;
        // elapsedRealtime ignores wall-clock changes, so the duration taken in stopRecord cannot
        // go negative.
        startTime = SystemClock.elapsedRealtime();
        new AudioRecordTask(this, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public synchronized void stopRecord() {
        if (!started) {
            return;
        }
        started = false;
        recording = false;
        long duration = SystemClock.elapsedRealtime() - startTime;
        try {
            // stop throws IllegalStateException when recording never began; it is only logged so
            // release still runs.
            audioRecord.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        audioRecord.release();
        // After an error the recorder is released but no file is written and onRecordFinish is not
        // called.
        if (state == STATE_ERROR) {
            return;
        }
        try {
            writeWav(file);
            if (listener != null) {
                listener.onRecordFinish(file, duration);
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onRecordError(e);
            }
        }
    }

    private void writeWav(File wavFile) throws Exception {
        int length = 0;
        // Holds the buffers lock while summing and writing, so other code that locks buffers waits
        // until the file is complete.
        synchronized (buffers) {
            for (byte[] buffer : buffers) {
                length += buffer.length;
            }
            WavHeader header = new WavHeader();
            // The RIFF size is the data plus the 36 header bytes after the size field: one second
            // of audio, 32000 bytes, gives 32036.
            header.chunkSize = length + 36;
            header.subchunk1Size = 16;
            header.audioFormat = 1;
            header.channelCount = 1;
            header.sampleRate = SAMPLE_RATE;
            header.bitsPerSample = 16;
            // 1 channel × 16 bits / 8 = 2 bytes per frame, so byteRate is 16000 × 2 = 32000 bytes
            // a second.
            header.blockAlign = (short) (header.channelCount * header.bitsPerSample / 8);
            header.byteRate = header.sampleRate * header.blockAlign;
            header.dataSize = length;
            if (wavFile.getParentFile() != null) {
                wavFile.getParentFile().mkdirs();
            }
            try (FileOutputStream out = new FileOutputStream(wavFile)) {
                out.write(header.toBytes());
                for (byte[] buffer : buffers) {
                    out.write(buffer);
                }
            }
        }
    }

    /** The loudness of a chunk of 16-bit little-endian PCM, in decibels (0 for silence). */
    public static double calculateVolume(byte[] data) {
        long sum = 0;
        int samples = data.length / 2;
        // An odd trailing byte is skipped, as each sample needs two.
        for (int i = 0; i + 1 < data.length; i += 2) {
            // Low byte masked, high byte shifted with its sign, then cut to 16 bits: bytes 0x00,
            // 0x80 give −32768 and 0x10, 0x00 give 16.
            int sample = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
            sum += (long) sample * sample;
        }
        // Fewer than two bytes make samples 0, and log10 of a zero sum would be −infinity, hence
        // 0.
        if (samples == 0 || sum == 0) {
            return 0;
        }
        // Mean square in decibels: every sample at 1000 gives 10 × log10(1000000) = 60.
        return 10 * Math.log10((double) sum / samples);
    }

    public interface AudioRecordListener {
        void onRecordFinish(File file, long duration);

        void onRecordError(Throwable error);

        void onRecordData(byte[] buffer, double soundDecibel);
    }
}
