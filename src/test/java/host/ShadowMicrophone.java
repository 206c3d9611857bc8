package host;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in, on the Robolectric host, for the device's microphone behind MediaRecorder (Robolectric's recorder writes
 * no file): an AMR recording (narrow or wide band, as the app's voice messages are) is written to its output file as
 * long as it ran, the AMR header and a frame for every 20 ms. The host has no microphone, so every frame is AMR's
 * no-data frame, silence, and the loudest level heard is 0; as silence never changes, asking for the level waits until
 * the recording ends (at most the minute a voice message takes). A recording from the camera (MPEG-4, video source
 * CAMERA) is what host.ShadowCameraLens's lens sees: the newest video put on the device (its Download folder).
 */
@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {
    private long started;  // System.nanoTime(): the recording runs in the host's time, as the app counts it

    @Implementation
    @Override
    protected void start() {
        super.start();
        started = System.nanoTime();
    }

    @Implementation
    protected synchronized int getMaxAmplitude() {
        long end = System.nanoTime() + TimeUnit.MINUTES.toNanos(1);
        try {
            for (long left; getState() == STATE_RECORDING && (left = end - System.nanoTime()) > 0; ) TimeUnit.NANOSECONDS.timedWait(this, left);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return 0;
    }

    @Implementation
    @Override
    protected void release() {
        super.release();
        synchronized (this) {
            notifyAll();
        }
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        synchronized (this) {
            notifyAll();
        }
        int format = getOutputFormat();
        if (format == MediaRecorder.OutputFormat.MPEG_4 && getVideoSource() == MediaRecorder.VideoSource.CAMERA && getOutputPath() != null) {
            ShadowCameraLens.record(getOutputPath());
            return;
        }
        if (format != MediaRecorder.OutputFormat.AMR_NB && format != MediaRecorder.OutputFormat.AMR_WB || getOutputPath() == null) return;
        try (OutputStream out = new FileOutputStream(getOutputPath())) {
            out.write((format == MediaRecorder.OutputFormat.AMR_WB ? "#!AMR-WB\n" : "#!AMR\n").getBytes(StandardCharsets.US_ASCII));
            // frame type 15 (no data), quality bit set
            for (long t = started, end = System.nanoTime(); t + 20_000_000 <= end; t += 20_000_000) out.write(0x7C);
        } catch (IOException e) {
            throw new IllegalStateException("the recording could not be written: " + e.getMessage());
        }
    }
}
