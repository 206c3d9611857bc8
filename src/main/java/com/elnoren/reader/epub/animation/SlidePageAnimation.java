/*
 * Draws a sliding turn by shifting the inherited curBitmap and nextBitmap together by the touch
 * point's distance from the start point.
 */
package com.elnoren.reader.epub.animation;

import android.graphics.Canvas;
import android.view.View;

/** Both pages slide side by side: the current page moves out as the page turned to moves in. */
public class SlidePageAnimation extends MarkablePageAnimation {

    public SlidePageAnimation(int width, int height, View view, PageCallback callback, boolean drawShadow) {
        super(width, height, view, callback, drawShadow);
    }

    @Override
    public void drawMove(Canvas canvas) {
        float offset = touchX - startX;
        if (direction == Direction.NEXT) {
            // NEXT clamps the offset to [-viewWidth, 0]: at width 1080, a drag of -300 puts the
            // current page at -300 and the next at 780.
            offset = Math.max(-viewWidth, Math.min(0, offset));
            canvas.drawBitmap(curBitmap, offset, 0, null);
            canvas.drawBitmap(nextBitmap, offset + viewWidth, 0, null);
        } else {
            offset = Math.max(0, Math.min(viewWidth, offset));
            canvas.drawBitmap(nextBitmap, offset - viewWidth, 0, null);
            canvas.drawBitmap(curBitmap, offset, 0, null);
        }
    }
}
