// Stand-in for mp4compose (com.daasuu.mp4compose, MediaCodec video transcoding); no codec runs here, so a start
// reports failure through the listener.
package com.daasuu.mp4compose.composer;

import android.content.Context;
import android.net.Uri;

import com.daasuu.mp4compose.Rotation;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Mp4Composer {
    public interface Listener {
        void onProgress(double progress);

        void onCurrentWrittenVideoTime(long timeUs);

        void onCompleted();

        void onCanceled();

        void onFailed(Exception exception);
    }

    private final Uri srcUri;
    private final String destPath;
    private int width;
    private int height;
    private int bitrate;
    private boolean mute;
    private boolean flipVertical;
    private boolean flipHorizontal;
    private Rotation rotation = Rotation.NORMAL;
    private Listener listener;
    private ExecutorService executor;
    private volatile boolean canceled;

    /**
     * The context, and the size, bitrate, mute, flip and rotation set below, are kept or dropped
     * without effect here; the library applies them to the video it writes.
     */
    public Mp4Composer(Uri srcUri, String destPath, Context context) {
        this.srcUri = srcUri;
        this.destPath = destPath;
    }

    public Mp4Composer size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public Mp4Composer videoBitrate(int bitrate) {
        this.bitrate = bitrate;
        return this;
    }

    public Mp4Composer mute(boolean mute) {
        this.mute = mute;
        return this;
    }

    public Mp4Composer flipVertical(boolean flip) {
        this.flipVertical = flip;
        return this;
    }

    public Mp4Composer flipHorizontal(boolean flip) {
        this.flipHorizontal = flip;
        return this;
    }

    public Mp4Composer rotation(Rotation rotation) {
        this.rotation = rotation;
        return this;
    }

    public Mp4Composer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /** Runs on its own thread, as the library does, and fails there: no codec is available. */
    public Mp4Composer start() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(() -> {
            Listener l = listener;
            if (l == null) {
                return;
            }
            if (canceled) {
                l.onCanceled();
            } else {
                l.onFailed(new UnsupportedOperationException("no video codec available to transcode " + srcUri));
            }
        });
        executor.shutdown();
        return this;
    }

    /**
     * Only sets a flag read once the start task runs, so a cancel after that reports nothing; the
     * library stops a running transcode.
     */
    public void cancel() {
        canceled = true;
    }
}
