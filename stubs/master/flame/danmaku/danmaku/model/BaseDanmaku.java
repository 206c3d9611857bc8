/* Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served). Only what the code calls; plain right-to-left scrolling comments. */
package master.flame.danmaku.danmaku.model;

import android.util.SparseArray;

/** One comment: its text and look, the time it appears, and where it was last drawn. */
public class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;

    public CharSequence text;
    public int padding;
    public byte priority;
    public boolean isLive;
    public float textSize = 25f;
    public int textColor = 0xFFFFFFFF;
    public int textShadowColor;
    public float paintWidth;
    public float paintHeight;
    public GlobalFlagValues flags;
    private long time;
    private DanmakuTimer timer;
    private final SparseArray<Object> tags = new SparseArray<>();
    float left;
    float top;

    public int getType() {
        return TYPE_SCROLL_RL;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTimer(DanmakuTimer timer) {
        this.timer = timer;
    }

    public DanmakuTimer getTimer() {
        return timer;
    }

    public void setTag(int key, Object tag) {
        tags.put(key, tag);
    }

    public Object getTag(int key) {
        return tags.get(key);
    }

    public void layout(float left, float top) {
        this.left = left;
        this.top = top;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return left + paintWidth;
    }

    public float getBottom() {
        return top + paintHeight;
    }
}
