/*
 * Draws a horizontal row of four coloured circles and lets the user pick one by tapping it.
 * initSizes fixes the radius, spacing and hit padding in pixels, and onSizeChanged stores the
 * height that centres the row vertically. Each draw recomputes the four hit rectangles that
 * handleTouchPoint tests on a finger lift, so taps only register after the first draw.
 * selectedIndex is shared by the touch path and setSelectColor, and onDraw reads it to decide
 * which circle gets the selection ring. Swatch colours stay 0 until setThemeColor resolves them
 * through ColorHelper.
 */
package com.elnoren.reader.epub.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.elnoren.reader.epub.util.ColorHelper;

public class EpubColorSelectorView extends View {

    /**
     * Default size in dp, applied by onMeasure when the parent does not give an exact size.
     */
    public static final int DEFAULT_WIDTH = 150;
    public static final int DEFAULT_HEIGHT = 40;
    /**
     * Both stroke widths are raw pixels; DEFAULT_STROKE_WIDTH / 2 is integer division and gives 2.
     */
    public static final int DEFAULT_STROKE_WIDTH = 4;
    public static final int DEFAULT_STROKE_WIDTH_SELECTED = 4;
    /**
     * Raw pixel offset added to the radius for the outer selection ring; it is not scaled by
     * density.
     */
    public static final int SELECTED_RING_RADIUS_OFFSET = 7;
    /**
     * Values in dp, converted to pixels in initSizes.
     */
    public static final int SPACING_DP = 20;
    public static final int RADIUS_DP = 10;

    public int radius;
    public int spacing;
    public int height;

    public int zeroColor;
    public int oneColor;
    public int twoColor;
    public int threeColor;

    /**
     * -1 means no circle is selected, and no ring is drawn.
     */
    public int selectedIndex = -1;//select position

    /**
     * Hit rectangles in view coordinates, rebuilt on every draw; until the first draw they are the
     * empty rects from initSizes.
     */
    public RectF zeroRect;
    public RectF oneRect;
    public RectF twoRect;
    public RectF threeRect;

    public ColorSelectListener colorSelectListener;
    /**
     * Extra touch margin around each circle, set to half the spacing.
     */
    public int hitPadding;

    public interface ColorSelectListener {
        void onColorSelected(int position);
    }

    public EpubColorSelectorView(Context context) {
        this(context, null);
    }

    public EpubColorSelectorView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EpubColorSelectorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sizes depend on display density, so they are computed once here from the context's
        // resources.
        initSizes();
    }


    /**
     * @return created stroke paint
     */
    public final Paint createPaint() {
        // Starts as a 2 px anti-aliased stroke in the first swatch colour; drawColorCircles
        // overrides style, width and colour as it goes.
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(DEFAULT_STROKE_WIDTH / 2);
        paint.setColor(zeroColor);
        return paint;
    }

    public final void drawColorCircles(Canvas canvas, int selectPosition) {
        // The first centre sits radius + 10 px from the left edge, and the 10 is not
        // density-scaled. At density 2, radius is 20, so the centres fall at 30, 110, 190 and 270.
        float ppPos = radius + 10;
        final float centerY = height / 2f;
        final Paint paint = createPaint();
        // With FILL_AND_STROKE, each circle extends half the stroke width beyond its radius.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        final int d = radius * 2;


        // In each slot the background disc is drawn first and the swatch last, so the swatch
        // covers the middle of the disc and only a border stays visible.
        for (int i = 0; i < 4; i++) {
            if (i == 0) {
                // When selected, an outer ring at radius + 7 is drawn, then a black disc at radius
                // + 4 on top, leaving a thin outer band around a black border.
                if (i == selectPosition) {
                    paint.setColor(twoColor);
                    paint.setStrokeWidth(DEFAULT_STROKE_WIDTH_SELECTED);
                    canvas.drawCircle(ppPos, centerY, radius + SELECTED_RING_RADIUS_OFFSET, paint);
                    paint.setStrokeWidth(DEFAULT_STROKE_WIDTH / 2);
                    paint.setColor(Color.BLACK);
                    canvas.drawCircle(ppPos, centerY, radius + 4, paint);
                } else {
                    // Unselected circles get a white disc of radius + 4, which shows as a white
                    // border around the swatch.
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(ppPos, centerY, radius + 4, paint);
                }
                paint.setColor(zeroColor);
                // The hit rectangle is the swatch's bounding box grown by hitPadding on every
                // side.
                zeroRect =
                        new RectF(ppPos - radius - hitPadding, centerY - radius - hitPadding,
                                ppPos + radius + hitPadding, centerY + radius + hitPadding);
                canvas.drawCircle(ppPos, centerY, radius, paint);
            } else if (i == 1) {
                // Each following centre moves right by one diameter plus the spacing.
                ppPos = ppPos + d + spacing;
                oneRect =
                        new RectF(ppPos - radius - hitPadding, centerY - radius - hitPadding,
                                ppPos + radius + hitPadding, centerY + radius + hitPadding);
                if (i == selectPosition) {
                    paint.setColor(twoColor);
                    paint.setStrokeWidth(DEFAULT_STROKE_WIDTH_SELECTED);
                    canvas.drawCircle(ppPos, centerY, radius + SELECTED_RING_RADIUS_OFFSET, paint);
                    paint.setStrokeWidth(DEFAULT_STROKE_WIDTH / 2);
                    paint.setColor(Color.BLACK);
                    canvas.drawCircle(ppPos, centerY, radius + 4, paint);
                } else {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(ppPos, centerY, radius + 4, paint);
                }
                paint.setColor(oneColor);
                canvas.drawCircle(ppPos, centerY, radius, paint);
            } else if (i == 2) {
                ppPos = ppPos + d + spacing;
                twoRect =
                        new RectF(ppPos - radius - hitPadding, centerY - radius - hitPadding,
                                ppPos + radius + hitPadding, centerY + radius + hitPadding);
                if (i == selectPosition) {
                    paint.setColor(twoColor);
                    paint.setStrokeWidth(DEFAULT_STROKE_WIDTH_SELECTED);
                    canvas.drawCircle(ppPos, centerY, radius + SELECTED_RING_RADIUS_OFFSET, paint);
                    paint.setStrokeWidth(DEFAULT_STROKE_WIDTH / 2);
                    paint.setColor(Color.BLACK);
                    canvas.drawCircle(ppPos, centerY, radius + 4, paint);
                } else {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(ppPos, centerY, radius + 4, paint);
                }
                paint.setColor(twoColor);
                canvas.drawCircle(ppPos, centerY, radius, paint);
            } else if (i == 3) {
                ppPos = ppPos + d + spacing;
                threeRect =
                        new RectF(ppPos - radius - hitPadding, centerY - radius - hitPadding,
                                ppPos + radius + hitPadding, centerY + radius + hitPadding);
                if (i == selectPosition) {
                    paint.setColor(twoColor);
                    paint.setStrokeWidth(DEFAULT_STROKE_WIDTH_SELECTED);
                    canvas.drawCircle(ppPos, centerY, radius + SELECTED_RING_RADIUS_OFFSET, paint);
                    paint.setStrokeWidth(DEFAULT_STROKE_WIDTH / 2);
                    paint.setColor(Color.BLACK);
                    canvas.drawCircle(ppPos, centerY, radius + 4, paint);
                } else {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(ppPos, centerY, radius + 4, paint);
                }
                paint.setColor(threeColor);
                canvas.drawCircle(ppPos, centerY, radius, paint);
            }

        }
    }

    /**
     * Density conversion truncates to whole pixels; at density 2.75, spacing is 55, radius is 27
     * and hitPadding is 27.
     */
    public final void initSizes() {
        Resources r = getContext().getResources();
        DisplayMetrics dm = r.getDisplayMetrics();
        spacing = (int) (SPACING_DP * dm.density);
        radius = (int) (RADIUS_DP * dm.density);
        zeroRect = new RectF();
        oneRect = new RectF();
        twoRect = new RectF();
        threeRect = new RectF();
        // With half the spacing as padding, neighbouring hit rectangles meet exactly at the
        // midpoint of the gap. At density 2, the first rect ends at x = 70 and the second starts
        // at 70. RectF.contains excludes the right edge, so x = 70 falls in the second circle.
        hitPadding = spacing / 2;
    }

    /**
     * The first rectangle containing the point wins. A tap outside all four leaves selectedIndex
     * as it was, and the listener is then called again with that earlier index if one is set.
     */
    public void handleTouchPoint(float x, float y) {
        if (zeroRect.contains(x, y)) {
            selectedIndex = 0;
            invalidate();
        } else if (oneRect.contains(x, y)) {
            selectedIndex = 1;
            invalidate();
        } else if (twoRect.contains(x, y)) {
            selectedIndex = 2;
            invalidate();
        } else if (threeRect.contains(x, y)) {
            selectedIndex = 3;
            invalidate();
        }
        if (colorSelectListener != null && selectedIndex != -1) {
            colorSelectListener.onColorSelected(selectedIndex);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Passes the current selection so the ring follows selectedIndex on each invalidate.
        drawColorCircles(canvas, selectedIndex);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST or UNSPECIFIED mode is replaced by the dp default as EXACTLY; at density 2
        // that is 300 x 80 px, wide enough for the last circle and its ring (270 + 27 = 297).
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Without an exact size, fall back to the default size in dp
        int finalHeightSpec = heightMeasureSpec;
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            final int desiredHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_HEIGHT,
                    getContext().getResources().getDisplayMetrics());
            finalHeightSpec = MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY);
        }

        int finalWidthSpec = widthMeasureSpec;
        if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.UNSPECIFIED) {
            final int desiredWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_WIDTH,
                    getContext().getResources().getDisplayMetrics());
            finalWidthSpec = MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY);
        }

        super.onMeasure(finalWidthSpec, finalHeightSpec);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stored for drawColorCircles, which centres the circles at height / 2.
        height = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Selection happens only on finger lift. Returning true for every action keeps DOWN and
        // MOVE coming, so the UP event arrives.
        if (action == MotionEvent.ACTION_UP) {
            handleTouchPoint(event.getX(), event.getY());
        }
        return true;
    }

    public void setOnColorSelectChangeListener(ColorSelectListener l) {
        this.colorSelectListener = l;
    }

    /**
     * 根据颜色索引设置当前选中的颜色块
     */
    public void setSelectColor(int index) {
        // Resetting first means an index matching none of the four ColorHelper ordinals clears the
        // selection. This path does not notify the listener.
        selectedIndex = -1;
        if (index == ColorHelper.COLOR.TWO.ordinal()) {
            selectedIndex = 2;
        } else if (index == ColorHelper.COLOR.ZERO.ordinal()) {
            selectedIndex = 0;
        } else if (index == ColorHelper.COLOR.THREE.ordinal()) {
            selectedIndex = 3;
        } else if (index == ColorHelper.COLOR.ONE.ordinal()) {
            selectedIndex = 1;
        }

        invalidate();
    }

    public void setThemeColor(int theme) {
        // Resolves the four swatch colours for the given theme. It does not call invalidate, so
        // call it before the first draw or invalidate afterwards.
        twoColor = getContext().getResources().getColor(ColorHelper.getColorRes(theme,ColorHelper.COLOR.TWO.ordinal()));
        threeColor = getContext().getResources().getColor(ColorHelper.getColorRes(theme, ColorHelper.COLOR.THREE.ordinal()));
        zeroColor = getContext().getResources().getColor(ColorHelper.getColorRes(theme,ColorHelper.COLOR.ZERO.ordinal()));
        oneColor = getContext().getResources().getColor(ColorHelper.getColorRes(theme,ColorHelper.COLOR.ONE.ordinal()));
    }
}
