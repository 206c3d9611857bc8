package host;

import android.media.MediaRecorder;
import android.os.Environment;

import io.kvh.media.amr.AmrEncoder;

import org.mp4parser.boxes.sampleentry.AmrSpecificBox;
import org.mp4parser.boxes.sampleentry.AudioSampleEntry;
import org.mp4parser.boxes.sampleentry.SampleEntry;
import org.mp4parser.muxer.AbstractTrack;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Sample;
import org.mp4parser.muxer.SampleImpl;
import org.mp4parser.muxer.TrackMetaData;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Stand-in, on the Robolectric host, for the device's microphone behind MediaRecorder (Robolectric's recorder writes
 * no file): an AMR recording (narrow or wide band, as the app's voice messages are) is written to its output file as
 * long as it ran, the AMR header and a frame for every 20 ms: narrow band, what it heard encoded at 12.2 kbit/s by the
 * AMR encoder stand-in (io.kvh.media.amr, Debian's opencore-amr); wide band, each AMR-WB's no-data frame (silence), as
 * no wide-band encoder is served here. An MPEG-4 or 3GP recording with the AMR-NB encoder is, as a phone writes it,
 * that file with one sound track of the same narrow-band frames (laid out by mp4parser's builder). What the microphone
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
    private short[] narrow = new short[0];  // and mono at 8 kHz, for a narrow-band AMR recording

    @Implementation
    @Override
    protected void start() {
        super.start();
        sound = heard(LEVEL_RATE, 1);
        narrow = narrowBand() ? heard(8000, 1) : new short[0];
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
        boolean wide = format == MediaRecorder.OutputFormat.AMR_WB;
        if (!wide && !narrowBand() || getOutputPath() == null) return;
        List<byte[]> frames = new ArrayList<>();
        if (!wide) AmrEncoder.init(0);
        try {
            byte[] frame = new byte[32];
            for (long t = started, end = System.nanoTime(), at = 0; t + 20_000_000 <= end; t += 20_000_000, at += 160) {
                if (wide) {
                    frames.add(new byte[] {0x7C});  // frame type 15 (no data), quality bit set
                    continue;
                }
                // the frame's 160 samples (20 ms at 8 kHz) of what was heard, silence after it
                short[] samples = new short[160];
                if (at < narrow.length) System.arraycopy(narrow, (int) at, samples, 0, (int) Math.min(160, narrow.length - at));
                frames.add(Arrays.copyOf(frame, AmrEncoder.encode(AmrEncoder.Mode.MR122.ordinal(), samples, frame)));
            }
        } finally {
            if (!wide) AmrEncoder.exit();
        }
        try (OutputStream out = new FileOutputStream(getOutputPath())) {
            if (format == MediaRecorder.OutputFormat.AMR_NB || wide) {
                out.write((wide ? "#!AMR-WB\n" : "#!AMR\n").getBytes(StandardCharsets.US_ASCII));
                for (byte[] f : frames) out.write(f);
            } else {
                new DefaultMp4Builder().build(new Movie(Collections.singletonList(new AmrTrack(frames)))).writeContainer(Channels.newChannel(out));
            }
        } catch (IOException e) {
            throw new IllegalStateException("the recording could not be written: " + e.getMessage());
        }
    }

    /** Narrow-band AMR: an AMR file, or an MPEG-4 or 3GP file with the AMR-NB encoder. */
    private boolean narrowBand() {
        int format = getOutputFormat();
        return format == MediaRecorder.OutputFormat.AMR_NB || getAudioEncoder() == MediaRecorder.AudioEncoder.AMR_NB
                && (format == MediaRecorder.OutputFormat.MPEG_4 || format == MediaRecorder.OutputFormat.THREE_GPP);
    }

    /** A sound track of AMR-NB frames, one a sample ('samr': 8 kHz mono, 160 samples a frame). */
    private static class AmrTrack extends AbstractTrack {
        private final AudioSampleEntry entry = new AudioSampleEntry(AudioSampleEntry.TYPE1);
        private final List<Sample> samples = new ArrayList<>();
        private final TrackMetaData meta = new TrackMetaData();

        AmrTrack(List<byte[]> frames) {
            super("sound");
            entry.setDataReferenceIndex(1);
            entry.setChannelCount(1);
            entry.setSampleSize(16);
            entry.setSampleRate(8000);
            AmrSpecificBox damr = new AmrSpecificBox();
            // its vendor, decoder version 0, the 12.2 kbit/s mode (bit 7) in its mode set, mode change period 0, 1 frame a sample
            damr._parseDetails(ByteBuffer.wrap(new byte[] {'h', 'o', 's', 't', 0, 0, (byte) 0x80, 0, 1}));
            entry.addBox(damr);
            for (byte[] f : frames) samples.add(new SampleImpl(ByteBuffer.wrap(f), entry));
            meta.setTimescale(8000);
            meta.setLanguage("eng");
        }

        @Override public List<SampleEntry> getSampleEntries() { return Collections.singletonList(entry); }
        @Override public long[] getSampleDurations() { long[] d = new long[samples.size()]; Arrays.fill(d, 160); return d; }
        @Override public TrackMetaData getTrackMetaData() { return meta; }
        @Override public String getHandler() { return "soun"; }
        @Override public List<Sample> getSamples() { return samples; }
        @Override public void close() { }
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
