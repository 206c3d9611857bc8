// Stand-in for ijkplayer (tv.danmaku.ijk.media.player), whose native decoder can't run on the JVM. It draws no picture
// and makes no sound (the surface and display given are kept unused); the rest a player does is real: prepareAsync
// reads the source (a file path, a file, content or http(s) address, a data source) for its length and picture size
// with MediaProbe on a thread of its own, then reports the video size, the buffered whole and prepared on the main
// thread and, as ijkplayer does unless the player option start-on-prepared is 0, starts playing. It plays on the
// app's clock (SystemClock.uptimeMillis): its position moves while it plays, at the speed set; it pauses, seeks and
// completes at its length. A source that can't be read ends its prepare in an error (MEDIA_ERROR_IO, or
// MEDIA_ERROR_UNSUPPORTED for one that holds no media known here), followed by completion if the error is not handled.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    private static final int MEDIA_ERROR_UNSUPPORTED = -1010;
    private static final int IDLE = 0, INITIALIZED = 1, PREPARING = 2, PREPARED = 3, STARTED = 4, PAUSED = 5,
            COMPLETED = 6, STOPPED = 7, ERROR = 8, END = 9;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Long> playerOptions = new HashMap<>();
    private final Runnable completion = this::complete;
    private String dataSource;
    private Context context;
    private tv.danmaku.ijk.media.player.misc.IMediaDataSource mediaDataSource;
    private int state = IDLE;
    private int prepares;  // a reset or release drops the answer of a prepare begun before it
    private long duration;
    private int width, height;
    private long offset;  // the position when the clock last started or stopped
    private long startedAt = -1;  // SystemClock.uptimeMillis() when it started playing; -1 while not playing
    private float speed = 1f;
    private boolean looping;
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnBufferingUpdateListener onBufferingUpdate;
    private OnSeekCompleteListener onSeekComplete;
    private OnVideoSizeChangedListener onVideoSizeChanged;
    private OnErrorListener onError;
    private OnInfoListener onInfo;

    public void setDataSource(String path) {
        dataSource = path;
        state = INITIALIZED;
    }

    public void setDataSource(String path, Map<String, String> headers) throws IOException {
        setDataSource(path);
    }

    public void setDataSource(Context context, Uri uri) {
        this.context = context;
        setDataSource(String.valueOf(uri));
    }

    public void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        setDataSource(context, uri);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    public void setSurface(Surface surface) {
    }

    public void setScreenOnWhilePlaying(boolean on) {
    }

    public void setAudioStreamType(int streamType) {
    }

    public void setVolume(float left, float right) {
    }

    /** Reads the source on a thread of its own; its length, size and prepared (or the error) come on the main thread. */
    public void prepareAsync() {
        if (dataSource == null) {
            throw new IllegalStateException("no data source");
        }
        state = PREPARING;
        final int prepare = ++prepares;
        final String source = dataSource;
        final Context from = context;
        final tv.danmaku.ijk.media.player.misc.IMediaDataSource media = mediaDataSource;
        new Thread(() -> {
            MediaProbe read = null;
            int extra = MEDIA_ERROR_IO;
            try {
                read = media != null ? read(media) : MediaProbe.read(from, source);
            } catch (MediaProbe.UnsupportedMediaException e) {
                extra = MEDIA_ERROR_UNSUPPORTED;
            } catch (IOException | RuntimeException e) {
                extra = MEDIA_ERROR_IO;
            }
            final MediaProbe probe = read;
            final int error = extra;
            main.post(() -> {
                if (prepare != prepares || state != PREPARING) return;
                if (probe == null) {
                    state = ERROR;
                    OnErrorListener l = onError;
                    if ((l == null || !l.onError(this, MEDIA_ERROR_UNKNOWN, error)) && onCompletion != null) {
                        onCompletion.onCompletion(this);
                    }
                    return;
                }
                duration = probe.duration;
                width = probe.width;
                height = probe.height;
                offset = 0;
                state = PREPARED;
                if (width > 0 && onVideoSizeChanged != null) onVideoSizeChanged.onVideoSizeChanged(this, width, height, 1, 1);
                if (onBufferingUpdate != null) onBufferingUpdate.onBufferingUpdate(this, 100);
                if (onPrepared != null) onPrepared.onPrepared(this);
                Long startOnPrepared = playerOptions.get("start-on-prepared");
                if (state == PREPARED && (startOnPrepared == null || startOnPrepared != 0)) start();
            });
        }, "ijk-prepare").start();
    }

    /** A data source's bytes, read into a file of this device and read there. */
    private static MediaProbe read(tv.danmaku.ijk.media.player.misc.IMediaDataSource media) throws IOException {
        File copy = File.createTempFile("ijk", null);
        try {
            try (OutputStream out = Files.newOutputStream(copy.toPath())) {
                byte[] buffer = new byte[1 << 16];
                for (long at = 0, n; (n = media.readAt(at, buffer, 0, buffer.length)) > 0; at += n) out.write(buffer, 0, (int) n);
            }
            return MediaProbe.read(copy);
        } finally {
            copy.delete();
        }
    }

    public void start() {
        if (state != PREPARED && state != STARTED && state != PAUSED && state != COMPLETED) return;
        if (state == COMPLETED) offset = 0;
        state = STARTED;
        run();
    }

    /** The clock starts for it: its position moves from offset, and it completes when it reaches its length. */
    private void run() {
        main.removeCallbacks(completion);
        startedAt = SystemClock.uptimeMillis();
        main.postDelayed(completion, (long) Math.ceil((duration - offset) / speed));
    }

    /** Its clock stops where it is. */
    private void hold() {
        offset = getCurrentPosition();
        startedAt = -1;
        main.removeCallbacks(completion);
    }

    private void complete() {
        if (looping) {
            offset = 0;
            run();
            return;
        }
        offset = duration;
        startedAt = -1;
        state = COMPLETED;
        if (onCompletion != null) onCompletion.onCompletion(this);
    }

    public void pause() {
        if (state != STARTED) return;
        hold();
        state = PAUSED;
    }

    public void stop() {
        if (state >= PREPARED && state <= STOPPED) {
            hold();
            state = STOPPED;
        } else if (state == PREPARING) {
            state = STOPPED;
        }
    }

    public void reset() {
        prepares++;
        main.removeCallbacksAndMessages(null);
        state = IDLE;
        dataSource = null;
        context = null;
        mediaDataSource = null;
        duration = offset = 0;
        width = height = 0;
        startedAt = -1;
    }

    public void release() {
        reset();
        state = END;
        onPrepared = null;
        onCompletion = null;
        onBufferingUpdate = null;
        onSeekComplete = null;
        onVideoSizeChanged = null;
        onError = null;
        onInfo = null;
    }

    public boolean isPlaying() {
        return startedAt >= 0;
    }

    public void seekTo(long ms) {
        if (state < PREPARED || state > COMPLETED) return;
        boolean playing = isPlaying();
        hold();
        offset = Math.max(0, Math.min(ms, duration));
        if (state == COMPLETED) state = PAUSED;
        if (playing) run();
        main.post(() -> {
            if (onSeekComplete != null) onSeekComplete.onSeekComplete(this);
        });
    }

    public long getCurrentPosition() {
        long at = offset + (startedAt < 0 ? 0 : (long) ((SystemClock.uptimeMillis() - startedAt) * speed));
        return Math.min(at, duration);
    }

    public long getDuration() {
        return duration;
    }

    public int getVideoWidth() {
        return width;
    }

    public int getVideoHeight() {
        return height;
    }

    public int getVideoSarNum() {
        return 1;
    }

    public int getVideoSarDen() {
        return 1;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        onPrepared = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        onCompletion = l;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        onBufferingUpdate = l;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        onSeekComplete = l;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        onVideoSizeChanged = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        onError = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        onInfo = l;
    }

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    public void setDataSource(tv.danmaku.ijk.media.player.misc.IMediaDataSource source) {
        setDataSource("datasource:" + source);
        mediaDataSource = source;
    }

    /** Player options are kept (start-on-prepared is read); the decoder's and format's have nothing to set here. */
    public void setOption(int category, String name, long value) {
        if (category == OPT_CATEGORY_PLAYER) playerOptions.put(name, value);
    }

    public void setOption(int category, String name, String value) {
    }

    public void setSpeed(float speed) {
        if (speed <= 0) return;
        boolean playing = isPlaying();
        if (playing) hold();
        this.speed = speed;
        if (playing) run();
    }
}
