/*
 * Turns an audio file into a list of raw decoded buffers using MediaExtractor and MediaCodec. One
 * shared instance holds the extractor, the decoder and the callback. prepare() builds the decoder
 * from the path set by setSourcePath, start() runs the decode loop on a new thread and passes the
 * result to the callback, and release() drops both media objects. Because this state is shared,
 * each prepare() first releases the decoder of the earlier file.
 */
package com.elnoren.mobile.chat.util;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Decodes a recorded voice file (AMR) to 16-bit PCM for speech recognition: setSourcePath, prepare,
 * setCallback, then start; the callback hears the PCM chunks in order, or null when the file
 * can't be decoded. release() frees the decoder.
 */
public class VoiceRecorder {
    /**
     * How long, in microseconds (10 ms), the loop waits for each input or output buffer before it
     * goes round again.
     */
    private static final long TIMEOUT_US = 10000;
    private static VoiceRecorder instance;

    private String sourcePath;
    private MediaExtractor extractor;
    private MediaCodec decoder;
    private RecordCallback callback;

    public interface RecordCallback {
        void onPcmData(ArrayList<byte[]> raw);
    }

    public static synchronized VoiceRecorder getInstance() {
        if (instance == null) {
            instance = new VoiceRecorder();
        }
        return instance;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void setCallback(RecordCallback callback) {
        this.callback = callback;
    }

    /** Opens the file and its audio decoder; on failure start() reports null. */
    public void prepare() {
        // Frees any decoder and extractor left from an earlier prepare before the fields are
        // replaced.
        release();
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(sourcePath);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // Only the first track whose MIME type starts with audio is used; its own format
                // configures the decoder, with no output surface.
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    decoder = MediaCodec.createDecoderByType(mime);
                    decoder.configure(format, null, null, 0);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on an exception or when the file has no audio track; both fields end up null,
        // which decode() treats as failure.
        release();
    }

    /** Decodes on a background thread and hands the PCM to the callback. */
    public void start() {
        // The callback is read now, so setCallback must come before start(); a later change does
        // not reach this run.
        final RecordCallback cb = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<byte[]> pcm = decode();
                if (cb != null) {
                    cb.onPcmData(pcm);
                }
            }
        }, "VoiceRecorder").start();
    }

    private ArrayList<byte[]> decode() {
        // Both fields are null after prepare's failure path or after release(); the callback then
        // gets null instead of a list.
        if (extractor == null || decoder == null) {
            return null;
        }
        ArrayList<byte[]> chunks = new ArrayList<byte[]>();
        try {
            decoder.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            while (true) {
                // Each pass feeds at most one sample and drains at most one output buffer, so
                // input and output alternate until the end-of-stream flag comes out.
                if (!inputDone) {
                    int inIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer in = decoder.getInputBuffer(inIndex);
                        int size = extractor.readSampleData(in, 0);
                        // A negative size means the extractor has no more samples; an empty buffer
                        // flagged as end of stream tells the decoder to flush.
                        if (size < 0) {
                            decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex >= 0) {
                    ByteBuffer out = decoder.getOutputBuffer(outIndex);
                    if (info.size > 0 && out != null) {
                        // Copies info.size bytes starting at info.offset; for example, offset 0
                        // and size 320 give a 320-byte chunk, and empty buffers add nothing.
                        byte[] chunk = new byte[info.size];
                        out.position(info.offset);
                        out.get(chunk);
                        chunks.add(chunk);
                    }
                    // Every output buffer goes back to the codec unrendered, whether or not it
                    // held data.
                    decoder.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        // Returns with the decoder still started; release() is what frees it.
                        return chunks;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any codec or extractor error drops the chunks gathered so far and reports null.
            return null;
        }
    }

    public void release() {
        if (decoder != null) {
            try {
                decoder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            decoder = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }
}
