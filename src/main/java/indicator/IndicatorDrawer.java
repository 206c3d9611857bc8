/*
 * Draws one dot per page and passes touch releases to a click listener. draw computes each dot's
 * coordinates with ViewUtils and hands them to drawItem. drawItem updates the shared DrawerFactory
 * with that dot. It draws the dot statically unless an animator is set and the dot takes part in
 * the current selection change. In that case it uses the drawer method that matches the configured
 * animation type.
 */
package indicator;

import android.graphics.Canvas;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rd.animation.type.AnimationType;

import animation.AnimationManager;
import drawer.DrawerFactory;
import indicator2.IndicatorOptions;
import utils.ViewUtils;

public class IndicatorDrawer {

    public IndicatorOptions config;
    public DrawerFactory drawer;
    public ClickListener listener;
    public AnimationManager animator;

    public IndicatorDrawer(@NonNull IndicatorOptions config) {
        this.config = config;
        this.drawer = new DrawerFactory(config);
    }

    public void draw(@NonNull Canvas canvas) {
        int count = config.getPageCount();
        for (int i = 0; i < count; i++) {
            int coordinateX = ViewUtils.getCoordinateX(config, i);
            int coordinateY = ViewUtils.getCoordinateY(config, i);
            drawItem(canvas, i, coordinateX, coordinateY);
        }
    }

    /**
     * In non-interactive mode the dots involved are the selected one and the last unselected one;
     * in interactive mode they are the selected one and the one being selected. Selected 2 with
     * last unselected 1 flags dots 1 and 2.
     */
    public final void drawItem(@NonNull Canvas canvas, int position, int x, int y) {
        boolean isInteractive = config.isInteractive();
        int selectedPosition = config.getStrokeWidth();
        int selectingPosition = config.getStrokeColor();
        int lastUnselectItem = config.getVisibleDotCount();
        boolean selectedDirty = !isInteractive && (position == selectedPosition || position == lastUnselectItem);
        boolean selectingDirty = isInteractive && (position == selectedPosition || position == selectingPosition);
        boolean isSelectedItem = selectedDirty || selectingDirty;

        // update must come first, because the drawer draws at the position and coordinates it was
        // last given.
        drawer.update(position, x, y);
        if (animator != null && isSelectedItem) {
            drawAnimated(canvas);
        } else {
            drawer.drawStatic(canvas, isSelectedItem);
        }
    }

    public final void drawAnimated(@NonNull Canvas canvas) {
        // Each case draws from the animator's current values, except NONE, which draws the dot as
        // plainly selected.
        AnimationType animationType = config.getAnimationType();
        switch (animationType) {
            case NONE:
                drawer.drawStatic(canvas, true);
                break;
            case COLOR:
                drawer.drawColor(canvas, animator);
                break;
            case SCALE:
                drawer.drawScale(canvas, animator);
                break;
            case WORM:
                drawer.drawWorm(canvas, animator);
                break;
            case SLIDE:
                drawer.drawSlide(canvas, animator);
                break;
            case FILL:
                drawer.drawFill(canvas, animator);
                break;
            case THIN_WORM:
                drawer.drawThinWorm(canvas, animator);
                break;
            case DROP:
                drawer.drawDrop(canvas, animator);
                break;
            case SWAP:
                drawer.drawSwap(canvas, animator);
                break;
            case SCALE_DOWN:
                drawer.drawScaleDown(canvas, animator);
        }
    }

    /**
     * Without a listener nothing is computed. A negative position from ViewUtils means no dot was
     * hit, so nothing is reported.
     */
    public final void selectAt(float x, float y) {
        if (listener != null) {
            int position = ViewUtils.getPosition(config, x, y);

            if (position >= 0) {
                listener.onClick(position);
            }
        }
    }

    public void setListener(@Nullable ClickListener listener) {
        this.listener = listener;
    }

    public void onTouchEvent(@Nullable MotionEvent event) {
        if (event == null) return;
        // Only the release of a touch selects, so a press or drag alone never reaches onClick.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            selectAt(event.getX(), event.getY());
        }
    }

    public void setAnimator(@Nullable AnimationManager animator) {
        this.animator = animator;
    }

    public interface ClickListener {

        void onClick(int position);
    }
}
