/*
 * Draws a segmented switch: a rounded grey background, a white thumb one segment wide, and a
 * centred label per segment. A touch down enables dragging mode. A touch up hit-tests the
 * segments, sets selectedIndex and animates thumbX from the thumb's current left edge to the
 * touched segment over 200 ms. The listener receives the 1-based index only when that animation
 * ends. Detaching from the window cancels the animator and returns to index 0 with the thumb at
 * the left.
 */
package com.elnoren.mobile.office.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class WorkShiftSwitchView extends View {

    // region dimensions

    public static final int SWITCH_HEIGHT = 30;
    public static final float CORNER_RADIUS = 10f;
    public static final int TEXT_SIZE = 12;
    public static final int SELECTED_TEXT_COLOR = Color.parseColor("#202020");
    public static final int UNSELECTED_TEXT_COLOR = Color.parseColor("#898989");

    // endregion

    public String[] labels = new String[]{"班次1", "班次2"};
    public ValueAnimator animator;
    public float density;
    public static final int PADDING_DP = 5;
    public int selectedIndex;
    /**
     * Left edge of the thumb in pixels while dragging is set; animation frames write it.
     */
    public float thumbX;
    /**
     * Reused between draws; animateThumbTo reads its left edge, so at least one draw must come
     * before a touch up selects a segment.
     */
    public RectF thumbRect;
    public OnWorkShiftSwitchChangeListener switchListener;
    public float viewWidth, viewHeight;
    public boolean dragging;

    public WorkShiftSwitchView(Context context) {
        super(context);
        initDensity();
    }

    public WorkShiftSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDensity();
    }

    public WorkShiftSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDensity();
    }

    public final Paint createPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(density * 0.5f);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        return paint;
    }

    public final void initDensity() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        density = displayMetrics.density;
        // Starts as the screen width and is replaced by the real width in onSizeChanged.
        viewWidth = displayMetrics.widthPixels;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        viewWidth = w;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
        drawItems(canvas);
    }

    public final void drawBackground(Canvas canvas) {
        Paint paint = createPaint();
        paint.setColor(Color.parseColor("#F5F5F5"));
        RectF rectF = new RectF(0, 0, viewWidth, viewHeight);
        canvas.drawRoundRect(rectF, CORNER_RADIUS * density, CORNER_RADIUS  * density, paint);
    }

    public final void drawItems(Canvas canvas) {
        float p = PADDING_DP * density;
        float left, right, top, bottom;
        Paint paint = createPaint();
        paint.setColor(Color.WHITE);
        // Segment width, for example (1080 - 2 * 15) / 2 = 525 px at density 3 with two labels.
        float width = (viewWidth - p * 2) / labels.length;
        bottom = SWITCH_HEIGHT * density;
        top = 0;
        float radius = CORNER_RADIUS * density;
        // Once touched, the thumb follows the animated x position
        if (dragging) {
            left = thumbX;
        } else {
            left = p;
        }
        right = left + width;
        top += p;
        bottom += p;
        if (thumbRect == null) {
            thumbRect = new RectF(left, top, right, bottom);
        } else {
            thumbRect.set(left, top, right, bottom);
        }
        canvas.drawRoundRect(thumbRect, radius, radius, paint);
        paint.reset();
        for (int i = 0; i < labels.length; i++) {
            Object[] objects = measureText(labels[i], i == selectedIndex ? SELECTED_TEXT_COLOR : UNSELECTED_TEXT_COLOR);
            Rect rect = (Rect) objects[0];
            Paint paint_ = (Paint) objects[1];
            // Centres the label in segment i; with the numbers above, a label w px wide in segment
            // 1 starts at 525 + (525 - w) / 2 + 15.
            float x = width * i + (width - rect.width()) / 2 + p;
            // Centres the text bounds vertically in the view's actual height.
            float y = (getHeight()
                    - rect.height()) / 2f + rect.height();
            canvas.drawText(labels[i], x, y, paint_);
        }
    }

    public final Object[] measureText(String text, int textColor) {
        Paint paint = createPaint();
        paint.setColor(textColor);
        paint.setTextSize(TEXT_SIZE * density);
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return new Object[]{rect, paint};
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        reset();
    }

    /**
     * Cancels without removing listeners, so a running animation's end callback can still notify
     * with the index already reset to 0.
     */
    public void reset() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        selectedIndex = 0;
        dragging = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Only the first touch snaps thumbX to the padding; later touches keep the
                // animated position so the thumb does not jump.
                if (!dragging) {
                    thumbX = PADDING_DP * density;
                }
                dragging = true;
                break;
            // A cancelled gesture leaves dragging and the selection unchanged.
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_UP:
                // A release outside every segment changes nothing.
                Object[] objects = findTouchedItem(event.getX(), event.getY());
                if (objects != null) {
                    RectF rectF = (RectF) objects[0];
                    selectedIndex = (int) objects[1];
                    if (rectF != null) {
                        animateThumbTo(rectF);
                    }
                }
                break;
        }
        // Returning true keeps the view receiving the rest of the gesture after ACTION_DOWN.
        return true;
    }

    /**
     * Uses the same segment geometry as drawItems; it returns the segment RectF and its Integer
     * index, or null when no segment contains the point.
     */
    public final Object[] findTouchedItem(float touchX, float touchY) {
        Object[] objects = null;
        float p = PADDING_DP * density;
        float width = (viewWidth - p * 2) / labels.length;
        for (int i = 0; i < labels.length; i++) {
            float left = width * i + p;
            float top = 0;
            float right = left + width;
            float bottom = top + SWITCH_HEIGHT * density;
            RectF rectF = new RectF(left, top + p, right, bottom + p);
            if (rectF.contains(touchX, touchY)) {
                objects = new Object[2];
                objects[0] = rectF;
                objects[1] = i;
                break;
            }
        }
        return objects;
    }

    private void onThumbAnimate(ValueAnimator animation) {
        thumbX = (float) animation.getAnimatedValue();
        postInvalidate();
    }

    public final void animateThumbTo(RectF targetRect) {
        // Listeners are removed first because cancel also triggers onAnimationEnd, which would
        // otherwise notify for the interrupted move.
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        final float x1 = this.thumbRect.left;
        final float x2 = targetRect.left;
        animator = ValueAnimator.ofFloat(x1, x2);
        animator.setDuration(200);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(this::onThumbAnimate);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                super.onAnimationEnd(animation, isReverse);
                if (switchListener != null) {
                    // selectedIndex is read when the animation ends, so the listener gets the
                    // latest touch, converted to 1-based (index 0 reports 1).
                    switchListener.onShiftSelected(selectedIndex + 1);
                }
            }

            @Override
            public void onAnimationStart(Animator animation, boolean isReverse) {
                super.onAnimationStart(animation, isReverse);
            }
        });
        animator.start();
    }

    public void setOnWorkShiftSwitchChangeListener(OnWorkShiftSwitchChangeListener listener) {
        this.switchListener = listener;
    }

    /**
     * Labels are numbered from 1, for example size 3 gives three labels ending in 1, 2 and 3;
     * setText does not trigger a redraw.
     */
    public void setText(int size) {
        labels = new String[size];
        for (int i = 0; i < size; i++) {
            labels[i] = "班次" + (i + 1);
        }
    }

    /**
     * Returns the 0-based index, unlike the 1-based value passed to the listener.
     */
    public int getWorkShiftIndex() {
        return selectedIndex;
    }

    public interface OnWorkShiftSwitchChangeListener {
        void onShiftSelected(int index);
    }

}
