/* Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served). Only what the code calls; plain right-to-left scrolling comments. */
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/** Draws a comment's text (spans kept) over its background, inside its padding. */
public class SpannedCacheStuffer extends BaseCacheStuffer {
    @Override
    public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
        paint.setTextSize(danmaku.textSize);
        // toString() drops any spans, so only plain text is measured and drawn, on a single line;
        // the library lays out Spanned text with its spans kept.
        String text = danmaku.text == null ? "" : danmaku.text.toString();
        danmaku.paintWidth = paint.measureText(text) + 2 * danmaku.padding;
        danmaku.paintHeight = paint.getFontMetrics().descent - paint.getFontMetrics().ascent + 2 * danmaku.padding;
    }

    @Override
    public void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top, TextPaint paint) {
        drawBackground(danmaku, canvas, left, top);
        paint.setTextSize(danmaku.textSize);
        paint.setColor(danmaku.textColor);
        String text = danmaku.text == null ? "" : danmaku.text.toString();
        float baseline = top + danmaku.padding - paint.getFontMetrics().ascent;
        if (danmaku.textShadowColor != 0) {
            drawStroke(danmaku, text, canvas, left + danmaku.padding, baseline, paint);
        }
        canvas.drawText(text, left + danmaku.padding, baseline, paint);
    }

    public void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
        int color = paint.getColor();
        paint.setColor(danmaku.textShadowColor);
        canvas.drawText(lineText, left + 1, top + 1, paint);
        paint.setColor(color);
    }

    public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
    }
}
