// Stand-in for the iFlytek speech SDK (com.iflytek.cloud): speech recognition. What it listens to (the microphone, which
// it records through AudioRecord; the sound the app writes to it, audio_source -1; or a PCM file, -2 and asr_source_path)
// is handed to Debian's pocketsphinx (pocketsphinx_continuous with its US English model; 16 kHz mono WAV). As the SDK,
// it tells the listener when speech begins, the volume of what it hears, when speech ends (vad_eos of silence after it,
// or stopListening) and then the words, in plain text or in the SDK's JSON (result_type); nothing said within vad_bos
// ends it with the no-speech error. Each sentence (speech up to a pause) is recognized as soon as it ends.
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SpeechRecognizer extends SpeechEngine {
    /** iFlytek's code for "no speech heard". */
    static final int ERROR_NO_SPEECH = 10118;
    static final String MODEL = "/usr/share/pocketsphinx/model/en-us";
    /** The rate pocketsphinx's model takes. */
    static final int MODEL_RATE = 16000;
    /** A 10 ms frame this loud (root mean square of its samples) is speech. */
    static final int SPEECH_LEVEL = 500;
    /** The quiet kept before and after the speech handed to pocketsphinx, in ms. */
    static final int MARGIN = 300;
    /** A pause this long (ms) ends a sentence, which is recognized then, as the SDK gives its results while listening. */
    static final int PAUSE = 500;

    private final File cache;
    private Listening listening;

    private SpeechRecognizer(Context context) {
        cache = new File(context.getCacheDir(), "speech");
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        if (SpeechUtility.getUtility() == null) {
            return null;
        }
        SpeechRecognizer r = new SpeechRecognizer(context);
        if (listener != null) {
            r.main.post(() -> listener.onInit(ready() ? SUCCESS : ERROR_COMPONENT_NOT_INSTALLED));
        }
        return r;
    }

    static boolean ready() {
        return installed("pocketsphinx_continuous") && new File(MODEL, "en-us").isDirectory();
    }

    public int startListening(RecognizerListener listener) {
        cancel();
        if (!ready()) {
            main.post(() -> listener.onError(unavailable()));
            return ERROR_COMPONENT_NOT_INSTALLED;
        }
        listening = new Listening(listener);
        listening.start();
        return SUCCESS;
    }

    public int writeAudio(byte[] buffer, int offset, int length) {
        Listening l = listening;
        if (l == null || !l.open || !"-1".equals(l.source)) {
            return ERROR_ENGINE;
        }
        byte[] pcm = new byte[length];
        System.arraycopy(buffer, offset, pcm, 0, length);
        l.hear(pcm);
        return SUCCESS;
    }

    public boolean isListening() {
        return listening != null && listening.open;
    }

    /** Stops taking sound; what was heard is recognized. */
    public void stopListening() {
        if (listening != null) {
            listening.end();
        }
    }

    /** Drops the listening: nothing more reaches its listener. */
    public void cancel() {
        if (listening != null) {
            listening.cancelled = true;
            listening.open = false;
            listening = null;
        }
    }

    public boolean destroy() {
        cancel();
        return true;
    }

    /** One listening, from startListening to its last result or error. */
    private final class Listening {
        final RecognizerListener listener;
        final String source = params.containsKey(SpeechConstant.AUDIO_SOURCE) ? params.get(SpeechConstant.AUDIO_SOURCE) : "1";
        final String file = params.get(SpeechConstant.ASR_SOURCE_PATH);
        final int rate = number(SpeechConstant.SAMPLE_RATE, MODEL_RATE);
        final int frame = rate / 100;  // samples in 10 ms
        final int bos = number(SpeechConstant.VAD_BOS, 5000);
        final int eos = number(SpeechConstant.VAD_EOS, 1800);
        final boolean plain = "plain".equals(params.get(SpeechConstant.RESULT_TYPE));
        final boolean punctuated = !"0".equals(params.get(SpeechConstant.ASR_PTT));
        final ByteArrayOutputStream heard = new ByteArrayOutputStream();
        // the sentences are recognized one after the other, each as soon as it ends
        final ExecutorService recognizer = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "speech recognition");
            t.setDaemon(true);
            return t;
        });
        volatile boolean open = true;
        volatile boolean cancelled;
        byte[] pending = new byte[0];  // sound heard after the last whole frame looked at
        int frames;  // 10 ms frames looked at
        int begin = -1;  // the first frame of speech
        int last = -1;  // the last one
        int handed = -1;  // the last frame of speech handed to the recognition
        int sentences;  // sentences recognized with words
        boolean said;  // whether any words were recognized

        Listening(RecognizerListener listener) {
            this.listener = listener;
        }

        void start() {
            if ("-2".equals(source)) {
                new Thread(() -> {
                    try {
                        hear(Files.readAllBytes(new File(file).toPath()));
                        end();
                    } catch (IOException | RuntimeException e) {
                        fail(new SpeechError(ERROR_ENGINE, "the sound could not be read: " + e.getMessage()));
                    }
                }, "speech file").start();
            } else if (!"-1".equals(source)) {
                new Thread(this::record, "speech microphone").start();
            }
        }

        /** Records the microphone, 16-bit mono at the rate asked for, while the listening is open. */
        void record() {
            int size = Math.max(AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), rate / 25 * 2);
            AudioRecord mic = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            try {
                mic.startRecording();
                if (mic.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    fail(new SpeechError(ERROR_ENGINE, "the microphone could not be opened"));
                    return;
                }
                byte[] buffer = new byte[size];
                while (open) {
                    int n = mic.read(buffer, 0, buffer.length);
                    if (n < 0) {
                        fail(new SpeechError(ERROR_ENGINE, "the microphone stopped (" + n + ")"));
                        return;
                    }
                    byte[] pcm = new byte[n];
                    System.arraycopy(buffer, 0, pcm, 0, n);
                    hear(pcm);
                }
            } finally {
                mic.release();
            }
        }

        /**
         * Takes sound heard (16-bit mono PCM at the rate): its volume, where speech begins, where a sentence ends (a
         * pause of PAUSE ms: it is recognized then) and where speech ends (vad_bos with none, vad_eos after it).
         */
        synchronized void hear(byte[] pcm) {
            if (!open) {
                return;
            }
            heard.write(pcm, 0, pcm.length);
            int volume = volume(pcm, 0, pcm.length / 2);
            post(() -> listener.onVolumeChanged(volume, pcm));
            byte[] all = new byte[pending.length + pcm.length];
            System.arraycopy(pending, 0, all, 0, pending.length);
            System.arraycopy(pcm, 0, all, pending.length, pcm.length);
            int at = 0;
            for (; at + frame <= all.length / 2; at += frame, frames++) {
                if (level(all, at, frame) >= SPEECH_LEVEL) {
                    if (begin < 0) {
                        begin = frames;
                        post(listener::onBeginOfSpeech);
                    }
                    last = frames;
                }
            }
            pending = new byte[all.length - at * 2];
            System.arraycopy(all, at * 2, pending, 0, pending.length);
            int quiet = (frames - 1 - last) * 10;
            if (begin < 0 && frames * 10 >= bos || begin >= 0 && quiet >= eos) {
                end();
            } else if (last > handed && quiet >= PAUSE) {
                sentence();
            }
        }

        /** Hands the speech heard since the last sentence to the recognition. */
        void sentence() {
            byte[] pcm = heard.toByteArray();
            int from = handed + 1, to = last;
            handed = last;
            recognizer.execute(() -> recognize(pcm, from, to));
        }

        /** No more sound: the speech not yet recognized is, then the last result comes; with no speech, the error. */
        synchronized void end() {
            if (!open) {
                return;
            }
            open = false;
            if (begin < 0) {
                post(() -> listener.onError(new SpeechError(ERROR_NO_SPEECH, "no speech heard")));
                recognizer.shutdown();
                return;
            }
            post(listener::onEndOfSpeech);
            if (last > handed) {
                sentence();
            }
            recognizer.execute(() -> {
                String mark = punctuated && said ? "." : "";
                try {
                    int to = (last + 1) * 10;
                    String end = plain ? mark : json(sentences + 1, true, to, to, mark.isEmpty() ? new String[0] : new String[]{mark});
                    post(() -> listener.onResult(new RecognizerResult(end), true));
                } catch (JSONException e) {
                    fail(new SpeechError(ERROR_ENGINE, "speech recognition failed: " + e.getMessage()));
                }
            });
            recognizer.shutdown();
        }

        /** Recognizes the speech of frames from to to (a sentence) and hands its words on, if any. */
        void recognize(byte[] pcm, int from, int to) {
            File wav = null;
            try {
                cache.mkdirs();
                wav = File.createTempFile("heard", ".wav", cache);
                writeWav(wav, speech(pcm, from * frame, (to + 1) * frame));
                String words = command(new byte[0], "pocketsphinx_continuous", "-infile", wav.getPath(),
                        "-hmm", MODEL + "/en-us", "-lm", MODEL + "/en-us.lm.bin", "-dict", MODEL + "/cmudict-en-us.dict",
                        // the host's microphone hears the sound put on the device, with no noise to take out
                        "-remove_noise", "no", "-logfn", "/dev/null").trim().replaceAll("\\s+", " ");
                if (words.isEmpty()) {
                    return;
                }
                said = true;
                sentences++;
                String result = plain ? (sentences > 1 ? " " : "") + words : json(sentences, false, from * 10, (to + 1) * 10, words.split(" "));
                post(() -> listener.onResult(new RecognizerResult(result), false));
            } catch (IOException | JSONException e) {
                fail(new SpeechError(ERROR_ENGINE, "speech recognition failed: " + e.getMessage()));
            } finally {
                if (wav != null) {
                    wav.delete();
                }
            }
        }

        /**
         * The speech among samples from to to, from its first loud sample to its last with MARGIN ms of quiet around
         * it, at the model's rate (resampled between neighbouring samples).
         */
        short[] speech(byte[] pcm, int from, int to) {
            int n = pcm.length / 2, first = to, lastLoud = from;
            for (int i = from; i < Math.min(to, n); i++) {
                if (Math.abs(sample(pcm, i)) >= SPEECH_LEVEL) {
                    first = Math.min(first, i);
                    lastLoud = i;
                }
            }
            int margin = rate * MARGIN / 1000, start = first - margin, stop = lastLoud + margin;
            double step = (double) rate / MODEL_RATE;
            short[] out = new short[(int) Math.max(0, (stop - start) / step)];
            for (int k = 0; k < out.length; k++) {
                double at = start + k * step;
                int i = (int) Math.floor(at);
                double a = i >= 0 && i < n ? sample(pcm, i) : 0, b = i + 1 >= 0 && i + 1 < n ? sample(pcm, i + 1) : 0;
                out[k] = (short) Math.round(a + (b - a) * (at - i));
            }
            return out;
        }

        /** A result in the SDK's JSON: its sentence number, whether it is the last, its time (ms) and its words. */
        String json(int sn, boolean ls, int bg, int end, String[] words) throws JSONException {
            JSONArray ws = new JSONArray();
            for (int i = 0; i < words.length; i++) {
                // the words are read one after the other, so each but a sentence's first keeps its space
                boolean spaced = (i > 0 || sn > 1) && !words[i].equals(".");
                ws.put(new JSONObject().put("cw", new JSONArray().put(new JSONObject().put("w", spaced ? " " + words[i] : words[i]))));
            }
            return new JSONObject().put("sn", sn).put("ls", ls).put("bg", bg).put("end", end).put("ws", ws).toString();
        }

        synchronized void fail(SpeechError error) {
            open = false;
            recognizer.shutdownNow();
            post(() -> listener.onError(error));
        }

        void post(Runnable callback) {
            main.post(() -> {
                if (!cancelled) {
                    callback.run();
                }
            });
        }
    }

    /** The volume of 16-bit PCM as the SDK gives it, 0 to 30: 30 to 90 dB of its root mean square, halved. */
    static int volume(byte[] pcm, int from, int count) {
        double level = level(pcm, from, count);
        return level < 1 ? 0 : (int) Math.max(0, Math.min(30, (20 * Math.log10(level) - 30) / 2));
    }

    /** The root mean square of count 16-bit samples from sample from. */
    static double level(byte[] pcm, int from, int count) {
        if (count <= 0) {
            return 0;
        }
        double sum = 0;
        for (int i = from; i < from + count; i++) {
            double s = sample(pcm, i);
            sum += s * s;
        }
        return Math.sqrt(sum / count);
    }

    static short sample(byte[] pcm, int i) {
        return (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
    }

    /** Writes 16-bit mono samples at the model's rate as a WAV file. */
    static void writeWav(File file, short[] samples) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(44 + samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples.length * 2).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(MODEL_RATE).putInt(MODEL_RATE * 2)
                .putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(samples.length * 2);
        for (short s : samples) {
            b.putShort(s);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
    }
}
