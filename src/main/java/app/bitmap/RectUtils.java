/*
 * Static helpers that change a Rect or RectF in place. They grow one rectangle downward to make
 * room for another, move a rectangle so its center rotates about a pivot, or scale it about its
 * own center.
 */
package app.bitmap;

import android.graphics.Rect;
import android.graphics.RectF;

public class RectUtils {

    //底边延长多少
    public static void expandRect(Rect rect0, Rect rect1, int offset) {
        if (rect0 == null || rect1 == null) {
            return;
        }
        int left = rect0.left;
        int top = rect0.top;
        int width = rect0.right;
        int height = rect0.bottom;

        // The locals width and height hold the right and bottom edges, not sizes. Example: rect0
        // (0,0,100,50), a 120×40 rect1 and offset 10 give (0,0,120,120), since the added height is
        // at least 60.
        if (rect0.width() <= rect1.width()) {
            width = left + rect1.width();
        }
        height += Math.max(rect1.height(), 60) + offset;
        rect0.set(left, top, width, height);
    }

    public static void expandRectF(RectF rectF0, RectF rectF1, int offset) {
        if (rectF0 == null || rectF1 == null) {
            return;
        }
        float left = rectF0.left;
        float top = rectF0.top;
        float width = rectF0.right;
        float height = rectF0.bottom;

        if (rectF0.width() <= rectF1.width()) {
            width = left + rectF1.width();
        }
        height += rectF1.height() + offset;
        rectF0.set(left, top, width, height);
    }

    //旋转
    public static void rotateRectF(RectF rectF, float px, float py, float degree) {
        // Only the center moves, so the rectangle stays axis-aligned and keeps its size. Example:
        // center (10,0), pivot (0,0) and 90 degrees move the center to (0,10), an offset of
        // (-10,10).
        float cx = rectF.centerX();
        float cy = rectF.centerY();
        float sin = (float) Math.sin(Math.toRadians(degree));
        float cos = (float) Math.cos(Math.toRadians(degree));
        float tx = cx - px;
        float ty = cy - py;
        float tx2 = px + tx * cos - ty * sin;
        float ty2 = py + ty * cos + tx * sin;
        final float dx = tx2 - cx;
        final float dy = ty2 - cy;
        rectF.offset(dx, dy);
    }

    //缩放
    public static void scaleRectF(RectF rectF, float scale) {
        float dw = rectF.width();
        float dh = rectF.height();
        float w = scale * dw;
        float h = scale * dh;

        // Each edge moves by half the size change: a width of 100 at scale 1.5 moves left and
        // right out by 25 each.
        float cx = (w - dw) / 2;
        float cy = (h - dh) / 2;
        rectF.left -= cx;
        rectF.top -= cy;
        rectF.right += cx;
        rectF.bottom += cy;
    }
}
