/* Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served). Only what the code calls; plain right-to-left scrolling comments. */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import java.util.HashSet;
import java.util.Set;

/**
 * Shows comments crossing from right to left, each from its time on, in as many lines as the
 * context allows. Its clock runs from start(position) while not paused.
 */
public class DanmakuView extends View implements IDanmakuView {
    private static final long DURATION = 3800;

    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final Danmakus danmakus = new Danmakus();
    private final Danmakus visible = new Danmakus();
    private final Set<BaseDanmaku> shown = new HashSet<>();
    private DanmakuContext config = DanmakuContext.create();
    private DrawHandler.Callback callback;
    private OnDanmakuClickListener clickListener;
    private BaseDanmakuParser parser;
    private boolean prepared;
    private boolean started;
    private boolean paused;
    private boolean hidden;
    private long baseTime;
    private long startUptime;
    private long pausedAt;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /** Takes the parser's comments; the callback hears prepared() once they are in. */
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        // Parses and copies the comments right away on the calling thread before returning, and
        // only prepared() is posted to the UI thread; the library prepares on its own drawing
        // thread.
        this.parser = parser;
        this.config = config != null ? config : DanmakuContext.create();
        parser.setConfig(this.config);
        danmakus.clear();
        IDanmakus parsed = parser.getDanmakus();
        if (parsed != null) {
            parsed.forEach(new IDanmakus.DefaultConsumer<BaseDanmaku>() {
                @Override
                public int accept(BaseDanmaku t) {
                    danmakus.addItem(t);
                    return ACTION_CONTINUE;
                }
            });
        }
        prepared = true;
        post(() -> {
            if (callback != null) {
                callback.prepared();
            }
        });
    }

    /**
     * Ignored in this stub, which never caches drawings; in the library this turns its drawing
     * cache on or off.
     */
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPaused() {
        return paused;
    }

    public void start() {
        start(0);
    }

    public void start(long position) {
        started = true;
        paused = false;
        baseTime = position;
        startUptime = SystemClock.uptimeMillis();
        shown.clear();
        invalidate();
    }

    public void seekTo(Long position) {
        baseTime = position == null ? 0 : position;
        startUptime = SystemClock.uptimeMillis();
        pausedAt = baseTime;
        shown.clear();
        invalidate();
    }

    public void showAndResumeDrawTask(Long position) {
        hidden = false;
        if (position != null) {
            seekTo(position);
        }
        resume();
    }

    public void pause() {
        if (started && !paused) {
            pausedAt = getCurrentTime();
            paused = true;
        }
    }

    public void resume() {
        if (paused) {
            paused = false;
            baseTime = pausedAt;
            startUptime = SystemClock.uptimeMillis();
            invalidate();
        }
    }

    public void show() {
        hidden = false;
        invalidate();
    }

    public void hide() {
        hidden = true;
        invalidate();
    }

    public void stop() {
        started = false;
        invalidate();
    }

    public void release() {
        stop();
        danmakus.clear();
        visible.clear();
        prepared = false;
    }

    public long getCurrentTime() {
        if (!started) {
            return 0;
        }
        return paused ? pausedAt : baseTime + SystemClock.uptimeMillis() - startUptime;
    }

    public void addDanmaku(BaseDanmaku item) {
        danmakus.addItem(item);
        invalidate();
    }

    public IDanmakus getCurrentVisibleDanmakus() {
        return visible;
    }

    @Override
    public void setOnDanmakuClickListener(OnDanmakuClickListener listener) {
        clickListener = listener;
    }

    @Override
    public OnDanmakuClickListener getOnDanmakuClickListener() {
        return clickListener;
    }

    @Override
    public float getXOff() {
        return 0;
    }

    @Override
    public float getYOff() {
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        visible.clear();
        if (!started || hidden) {
            return;
        }
        final long now = getCurrentTime();
        final long duration = (long) (DURATION * config.scrollSpeedFactor);
        final int width = getWidth();
        final float[] nextTop = {0};
        final int[] line = {0};
        Integer maxLines = config.maximumLines != null ? config.maximumLines.get(BaseDanmaku.TYPE_SCROLL_RL) : null;
        final int lines = maxLines != null && maxLines > 0 ? maxLines : Integer.MAX_VALUE;
        danmakus.forEach(new IDanmakus.DefaultConsumer<BaseDanmaku>() {
            @Override
            public int accept(BaseDanmaku d) {
                long elapsed = now - d.getTime();
                if (elapsed < 0) {
                    return ACTION_BREAK;
                }
                if (elapsed > duration || line[0] >= lines) {
                    return ACTION_CONTINUE;
                }
                // Each comment drawn takes its own line below the previous one, so two comments
                // never share a line and at most maximumLines of them show at once; the library's
                // layout reuses a line once it has room.
                config.cacheStuffer.measure(d, paint, false);
                float left = width - (width + d.paintWidth) * elapsed / duration;
                float top = nextTop[0];
                if (top + d.paintHeight > getHeight()) {
                    return ACTION_BREAK;
                }
                d.layout(left, top);
                config.cacheStuffer.drawDanmaku(d, canvas, left, top, paint);
                visible.addItem(d);
                nextTop[0] = top + d.paintHeight + config.danmakuMargin / 4f;
                line[0]++;
                if (shown.add(d) && callback != null) {
                    callback.danmakuShown(d);
                }
                return ACTION_CONTINUE;
            }
        });
        if (callback != null) {
            master.flame.danmaku.danmaku.model.DanmakuTimer timer = parser != null ? parser.getTimer()
                    : new master.flame.danmaku.danmaku.model.DanmakuTimer();
            timer.update(now);
            callback.updateTimer(timer);
        }
        if (!paused) {
            postInvalidateOnAnimation();
        }
    }
}
