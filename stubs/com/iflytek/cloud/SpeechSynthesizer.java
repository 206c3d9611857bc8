// Stand-in for the iFlytek speech SDK (com.iflytek.cloud): speech synthesis. The text is spoken by Debian's espeak-ng
// (its Mandarin voice for text in Chinese characters, else US English; the speed, pitch and volume asked for) into a
// WAV file in the app's cache, which the host plays nowhere; as the SDK, it tells the listener the buffer's progress,
// the beginning, the progress while the sound lasts, and the completion.
package com.iflytek.cloud;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

public class SpeechSynthesizer extends SpeechEngine {
    private final File cache;
    private Speaking speaking;

    private SpeechSynthesizer(Context context) {
        cache = new File(context.getCacheDir(), "speech");
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        if (SpeechUtility.getUtility() == null) {
            return null;
        }
        SpeechSynthesizer s = new SpeechSynthesizer(context);
        if (listener != null) {
            s.main.post(() -> listener.onInit(installed("espeak-ng") ? SUCCESS : ERROR_COMPONENT_NOT_INSTALLED));
        }
        return s;
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        stopSpeaking();
        if (!installed("espeak-ng")) {
            if (listener != null) {
                main.post(() -> listener.onCompleted(unavailable()));
            }
            return ERROR_COMPONENT_NOT_INSTALLED;
        }
        speaking = new Speaking(text == null ? "" : text, listener);
        new Thread(speaking, "speech synthesis").start();
        return SUCCESS;
    }

    public boolean isSpeaking() {
        return speaking != null && !speaking.done;
    }

    /** Stops the speaking: nothing more reaches its listener. */
    public void stopSpeaking() {
        if (speaking != null) {
            speaking.done = true;
            speaking = null;
        }
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }

    /** One text spoken, from startSpeaking to its completion. */
    private final class Speaking implements Runnable {
        final String text;
        final SynthesizerListener listener;
        // the SDK's 0 to 100 (50 its usual) as espeak-ng's words a minute (175 its usual), pitch and amplitude
        final int words = 80 + number(SpeechConstant.SPEED, 50) * 19 / 10;
        final int pitch = Math.min(99, number(SpeechConstant.PITCH, 50));
        final int amplitude = number(SpeechConstant.VOLUME, 50) * 2;
        volatile boolean done;

        Speaking(String text, SynthesizerListener listener) {
            this.text = text;
            this.listener = listener;
        }

        @Override
        public void run() {
            long lasts;
            try {
                cache.mkdirs();
                File sound = new File(cache, "spoken.wav");
                String voice = text.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) ? "cmn" : "en-us";
                command(text.getBytes(StandardCharsets.UTF_8), "espeak-ng", "-v", voice, "-s", String.valueOf(words), "-p", String.valueOf(pitch),
                        "-a", String.valueOf(amplitude), "-w", sound.getPath(), "--stdin");
                lasts = duration(sound);
            } catch (IOException e) {
                complete(new SpeechError(ERROR_ENGINE, "speech synthesis failed: " + e.getMessage()));
                return;
            }
            int length = text.length();
            post(() -> listener.onBufferProgress(100, 0, length, null));
            post(listener::onSpeakBegin);
            // the sound is played nowhere, but it lasts as long as it would: the progress goes with its time
            long start = System.nanoTime();
            for (long gone = 0; gone < lasts && !done; gone = System.nanoTime() - start) {
                int percent = (int) (gone * 100 / lasts);
                post(() -> listener.onSpeakProgress(percent, 0, length * percent / 100));
                try {
                    TimeUnit.NANOSECONDS.sleep(Math.min(lasts - gone, TimeUnit.MILLISECONDS.toNanos(100)));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            post(() -> listener.onSpeakProgress(100, 0, length));
            complete(null);
        }

        /** The speaking is over, with the error that ended it, if any. */
        void complete(SpeechError error) {
            main.post(() -> {
                if (!done) {
                    done = true;
                    if (listener != null) {
                        listener.onCompleted(error);
                    }
                }
            });
        }

        void post(Runnable callback) {
            if (listener == null) {
                return;
            }
            main.post(() -> {
                if (!done) {
                    callback.run();
                }
            });
        }
    }

    /** How long a WAV file's sound lasts, in ns (from its header's byte rate and its data's length). */
    static long duration(File wav) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(wav, "r")) {
            byte[] header = new byte[44];
            f.readFully(header);
            int byteRate = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getInt(28);
            long data = f.length() - 44;
            return byteRate <= 0 ? 0 : data * TimeUnit.SECONDS.toNanos(1) / byteRate;
        }
    }
}
