package host;

import android.media.AudioFormat;
import android.media.AudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in, on the Robolectric host, for the device's microphone behind AudioRecord (Robolectric's hands out silence
 * at once): a recording hears the newest sound put on the device (a WAV in its Download folder, where start.sh's file:
 * step puts it) from its start, then silence (only silence with none), as PCM in the rate, channels and encoding the
 * app asked for (host.ShadowMicrophone.heard converts it). As a microphone's, a blocking read returns once the samples
 * it hands out have been heard, in the host's time; a read that need not wait gets those heard so far.
 */
@Implements(AudioRecord.class)
public class ShadowMicrophoneStream {
    private static final long SECOND = TimeUnit.SECONDS.toNanos(1);

    @RealObject
    private AudioRecord record;
    private short[] sound = new short[0];  // what this recording hears, at its rate and channels, interleaved
    private long started;  // System.nanoTime() at the recording's start
    private long handed;  // frames handed out since

    /** The smallest buffer: 40 ms of frames, as a phone's microphone takes; a bad encoding is refused. */
    @Implementation
    protected static int native_get_min_buff_size(int sampleRateInHz, int channelCount, int audioFormat) {
        int bytes = bytesOf(audioFormat);
        return bytes == 0 ? AudioRecord.ERROR_BAD_VALUE : bytes * channelCount * (sampleRateInHz / 25);
    }

    @Implementation
    protected int native_start(int syncEvent, int sessionId) {
        sound = ShadowMicrophone.heard(record.getSampleRate(), record.getChannelCount());
        started = System.nanoTime();
        handed = 0;
        return AudioRecord.SUCCESS;
    }

    @Implementation
    protected boolean native_setInputDevice(int deviceId) {
        return true;
    }

    @Implementation
    protected int native_read_in_byte_array(byte[] data, int offset, int size, boolean blocking) {
        int bytes = bytesOf(record.getAudioFormat());
        ByteBuffer out = ByteBuffer.wrap(data, offset, size).order(ByteOrder.LITTLE_ENDIAN);
        return put(out, size / bytes, blocking) * bytes;
    }

    @Implementation
    protected int native_read_in_short_array(short[] data, int offset, int size, boolean blocking) {
        int n = heard(size, blocking);
        for (int i = 0; i < n; i++) data[offset + i] = next(i);
        handed += n / record.getChannelCount();
        return n;
    }

    @Implementation
    protected int native_read_in_float_array(float[] data, int offset, int size, boolean blocking) {
        int n = heard(size, blocking);
        for (int i = 0; i < n; i++) data[offset + i] = next(i) / 32768f;
        handed += n / record.getChannelCount();
        return n;
    }

    @Implementation
    protected int native_read_in_direct_buffer(Object buffer, int size, boolean blocking) {
        // written from the buffer's start, as the device writes through its address
        ByteBuffer out = ((ByteBuffer) buffer).duplicate().order(ByteOrder.nativeOrder());
        out.clear();
        int bytes = bytesOf(record.getAudioFormat());
        return put(out, size / bytes, blocking) * bytes;
    }

    /** Puts up to count samples heard into out in the recording's encoding; how many. */
    private int put(ByteBuffer out, int count, boolean blocking) {
        int n = heard(count, blocking), encoding = record.getAudioFormat();
        for (int i = 0; i < n; i++) {
            short s = next(i);
            if (encoding == AudioFormat.ENCODING_PCM_8BIT) out.put((byte) ((s >> 8) + 128));
            else if (encoding == AudioFormat.ENCODING_PCM_FLOAT) out.putFloat(s / 32768f);
            else out.putShort(s);
        }
        handed += n / record.getChannelCount();
        return n;
    }

    /** Sample i after those handed out: the sound's, or silence past its end. */
    private short next(int i) {
        long at = handed * record.getChannelCount() + i;
        return at < sound.length ? sound[(int) at] : 0;
    }

    /**
     * How many of count samples (whole frames) have been heard and not yet handed out; a blocking read waits until all
     * have, unless the recording stops meanwhile.
     */
    private int heard(int count, boolean blocking) {
        int channels = record.getChannelCount(), frames = count / channels;
        long rate = record.getSampleRate();
        while (true) {
            long ready = (System.nanoTime() - started) * rate / SECOND - handed;
            if (ready >= frames || !blocking || record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                return (int) Math.max(0, Math.min(frames, ready)) * channels;
            }
            long wait = (frames - ready) * SECOND / rate;
            try {
                TimeUnit.NANOSECONDS.sleep(Math.min(wait, TimeUnit.MILLISECONDS.toNanos(20)));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return 0;
            }
        }
    }

    private static int bytesOf(int encoding) {
        switch (encoding) {
            case AudioFormat.ENCODING_PCM_16BIT:
                return 2;
            case AudioFormat.ENCODING_PCM_8BIT:
                return 1;
            case AudioFormat.ENCODING_PCM_FLOAT:
                return 4;
            default:
                return 0;
        }
    }
}
