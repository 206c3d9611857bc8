/*
 * Pairs a RectF with two corner values, storing rx in x and ry in y.
 */
package app.guide;

import android.graphics.RectF;

public class RoundRect {
    public int x;
    public int y;
    public RectF rect;

    public RoundRect(RectF rect, int rx, int ry) {
        this.rect = rect;
        this.x = rx;
        this.y = ry;
    }
}
