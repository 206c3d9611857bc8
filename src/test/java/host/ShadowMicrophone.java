package host;

import android.media.MediaRecorder;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Stand-in, on the Robolectric host, for the device's microphone behind MediaRecorder (Robolectric's recorder writes
 * no file): an AMR recording (narrow or wide band, as the app's voice messages are) is written to its output file as
 * long as it ran, the AMR header and a frame for every 20 ms, each AMR's no-data frame (silence). What the microphone
 * hears is the newest sound put on the device (a WAV in its Download folder, where start.sh's file: step puts it) from
 * the recording's start, then silence (only silence with none): the loudest level asked for is that sound's, over the
 * time since the last asking; once the sound is over, silence never changes, so asking waits until the recording ends
 * (at most the minute a voice message takes) and gives 0. A recording from the camera (MPEG-4, video source CAMERA)
 * is what host.ShadowCameraLens's lens sees: the newest video put on the device. host.ShadowMicrophoneStream is the
 * same microphone behind AudioRecord.
 */
@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {
    private static final int LEVEL_RATE = 16000;  // the rate the sound's level is read at
    private long started;  // System.nanoTime(): the recording runs in the host's time, as the app counts it
    private long asked;  // when the level was last asked for
    private short[] sound = new short[0];  // what the recording hears, mono at LEVEL_RATE

    @Implementation
    @Override
    protected void start() {
        super.start();
        sound = heard(LEVEL_RATE, 1);
        started = asked = System.nanoTime();
    }

    @Implementation
    protected synchronized int getMaxAmplitude() {
        long now = System.nanoTime();
        long from = (asked - started) * LEVEL_RATE / 1_000_000_000L, to = (now - started) * LEVEL_RATE / 1_000_000_000L;
        asked = now;
        if (getState() == STATE_RECORDING && from < sound.length) {
            int loudest = 0;
            for (long i = from; i <= to && i < sound.length; i++) loudest = Math.max(loudest, Math.abs(sound[(int) i]));
            return Math.min(loudest, Short.MAX_VALUE);
        }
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

    /**
     * The newest sound put on the device (a WAV in its Download folder) as 16-bit samples at rate, in channels
     * (interleaved): its own samples converted to 16 bits, its channels mixed (or the one repeated), and resampled
     * between neighbouring samples. None: no samples (silence).
     */
    static short[] heard(int rate, int channels) {
        File newest = null;
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.getName().toLowerCase().endsWith(".wav") && (newest == null || f.lastModified() >= newest.lastModified())) newest = f;
        }
        if (newest == null) return new short[0];
        byte[] pcm;
        AudioFormat format;
        try (AudioInputStream file = AudioSystem.getAudioInputStream(newest)) {
            format = new AudioFormat(file.getFormat().getSampleRate(), 16, file.getFormat().getChannels(), true, false);
            try (AudioInputStream in = AudioSystem.getAudioInputStream(format, file)) {
                pcm = in.readAllBytes();
            }
        } catch (IOException | UnsupportedAudioFileException | IllegalArgumentException e) {
            throw new IllegalStateException("the sound " + newest + " could not be read: " + e.getMessage());
        }
        int from = format.getChannels(), frames = pcm.length / 2 / from;
        double step = format.getSampleRate() / rate;
        int out = (int) (frames / step);
        short[] samples = new short[out * channels];
        for (int f = 0; f < out; f++) {
            double at = f * step;
            int i = (int) at, j = Math.min(i + 1, frames - 1);
            for (int c = 0; c < channels; c++) {
                double a = mixed(pcm, i, c, from, channels), b = mixed(pcm, j, c, from, channels);
                samples[f * channels + c] = (short) Math.round(a + (b - a) * (at - i));
            }
        }
        return samples;
    }

    /** Channel c (of channels asked for) of frame f of 16-bit little-endian PCM in from channels. */
    private static double mixed(byte[] pcm, int f, int c, int from, int channels) {
        if (from == channels) return sample(pcm, f * from + c);
        double sum = 0;
        for (int k = 0; k < from; k++) sum += sample(pcm, f * from + k);
        return sum / from;
    }

    private static short sample(byte[] pcm, int i) {
        return (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
    }
}
