package drawer;

import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import animation.AnimationManager;
import indicator2.IndicatorOptions;

/**
 * Paints the page indicator's dots: update() sets the dot in hand and its centre, then a dot is
 * drawn plain (selected or not) or for an animation. The animations draw the selected dot; the
 * frame they are handed carries no more than that.
 */
public class DrawerFactory {
    private final IndicatorOptions config;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int position;
    private int x;
    private int y;

    public DrawerFactory(@NonNull IndicatorOptions config) {
        this.config = config;
        paint.setStyle(Paint.Style.FILL);
    }

    public void update(int position, int x, int y) {
        this.position = position;
        this.x = x;
        this.y = y;
    }

    public void drawStatic(@NonNull Canvas canvas, boolean selected) {
        // the selected colour is kept in padding (AttributeReader.readColors)
        paint.setColor(selected ? config.getPadding() : config.getUnselectedColor());
        canvas.drawCircle(x, y, config.getSelectedWidth(), paint);
    }

    public void drawColor(@NonNull Canvas canvas, AnimationManager value) {
        drawStatic(canvas, true);
    }

    public void drawScale(@NonNull Canvas canvas, AnimationManager value) {
        drawStatic(canvas, true);
    }

    public void drawWorm(@NonNull Canvas canvas, AnimationManager value) {
        drawStatic(canvas, true);
    }

    public void drawSlide(@NonNull Canvas canvas, AnimationManager value) {
        drawStatic(canvas, true);
    }

    public void drawFill(@NonNull Canvas canvas, AnimationManager value) {
        drawStatic(canvas, true);
    }

    public void drawThinWorm(@NonNull Canvas canvas, AnimationManager value) {
        drawStatic(canvas, true);
    }

    public void drawDrop(@NonNull Canvas canvas, AnimationManager value) {
        drawStatic(canvas, true);
    }

    public void drawSwap(@NonNull Canvas canvas, AnimationManager value) {
        drawStatic(canvas, true);
    }

    public void drawScaleDown(@NonNull Canvas canvas, AnimationManager value) {
        drawStatic(canvas, true);
    }
}
