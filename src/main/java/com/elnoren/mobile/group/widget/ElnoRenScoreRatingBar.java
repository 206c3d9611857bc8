/*
 * Draws a row of star drawables and turns touches into an integer progress between 0 and max.
 * onMeasure derives the gap between stars from the measured width. onDraw paints all empty stars,
 * then overlays filled ones up to the progress, clipping the last star to its fraction.
 * onTouchEvent maps the touch x to a star index plus an offset. A tap rounds up to a whole star
 * and a drag stays proportional, then the result goes to setProgress and the listener.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import com.elnoren.mobile.R;

public class ElnoRenScoreRatingBar extends View {

    public int max = 100;
    public int progress;
    public int starCount = 5;
    public Drawable starFilled;
    public Drawable starEmpty;
    public int starSpacing;

    public float touchDownX;
    public boolean moved = false;

    public interface OnProgressChangeListener {
        void onProgressChanged(int progress);
    }

    public OnProgressChangeListener progressChangeListener;

    public ElnoRenScoreRatingBar(Context context) {
        this(context, null);
    }

    public ElnoRenScoreRatingBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        starFilled = AppCompatResources.getDrawable(context, R.drawable.star_yellow);
        starEmpty = AppCompatResources.getDrawable(context, R.drawable.star_grey);
    }

    /**
     * With the defaults (max 100, five stars) each star is worth 20; integer division drops any
     * remainder.
     */
    private int getProgressPerStar() {
        return max / starCount;
    }

    public final void drawEmptyStars(Canvas canvas) {
        Rect bound = new Rect(0, 0, starEmpty.getIntrinsicWidth(), starEmpty.getIntrinsicHeight());

        for (int i = 0; i < starCount; i++) {
            starEmpty.setBounds(bound);
            starEmpty.draw(canvas);

            bound.offset(starEmpty.getIntrinsicWidth() + starSpacing, 0);
        }
    }

    public final void drawFilledStars(Canvas canvas) {
        // Example: progress 70 with max 100 and five stars gives 3 whole stars. The remainder 70 %
        // 20 = 10 of 20 then gives a fourth star clipped to half its width.
        int fullStars = progress * starCount / max;
        Rect bound = new Rect(0, 0, starFilled.getIntrinsicWidth(), starFilled.getIntrinsicHeight());
        for (int i = 0; i < fullStars; i++) {
            starFilled.setBounds(bound);
            starFilled.draw(canvas);

            bound.offset(starFilled.getIntrinsicWidth() + starSpacing, 0);
        }

        // The last, partially filled star is drawn clipped to the remaining progress
        int progressPerStar = getProgressPerStar();
        int curLeft = progress % progressPerStar * starFilled.getIntrinsicWidth() / progressPerStar;
        bound.right = bound.left + curLeft;
        // The canvas is moved to the next star's left edge and clipped, so the filled drawable
        // keeps its full bounds but only curLeft pixels show; restore undoes both the move and the
        // clip.
        canvas.save();
        canvas.translate(bound.left, 0);
        canvas.clipRect(0, 0, curLeft, bound.bottom);
        starFilled.setBounds(0, 0, starFilled.getIntrinsicWidth(), starFilled.getIntrinsicHeight());
        starFilled.draw(canvas);
        canvas.restore();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawEmptyStars(canvas);
        drawFilledStars(canvas);
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int ws = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Without an exact width the stars sit edge to edge, giving zero spacing; likewise the
        // height falls back to the height of one star.
        if (ws != MeasureSpec.EXACTLY) {
            width = starCount * starFilled.getIntrinsicWidth();
        }

        int hs = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (hs != MeasureSpec.EXACTLY) {
            height = starFilled.getIntrinsicHeight();
        }

        setMeasuredDimension(width, height);

        // Spreads the leftover width over the gaps between stars: a width of 240 with 40-pixel
        // stars gives (240 − 200) / 4 = 10.
        starSpacing = (width - starFilled.getIntrinsicWidth() * starCount) / (starCount - 1);
    }

    /**
     * Once movement passes the touch slop or the press outlasts the long-press timeout, moved
     * stays true until the next ACTION_DOWN resets it.
     */
    public final boolean checkMoved(MotionEvent event) {
        if (moved) return moved;

        if (Math.abs(event.getX() - touchDownX) > ViewConfiguration.get(getContext()).getScaledTouchSlop() ||
                event.getEventTime() - event.getDownTime() > ViewConfiguration.getLongPressTimeout()) {
            moved = true;
        }
        return moved;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap rounds up to a whole star, a drag sets the progress proportionally
        boolean stopAtStar = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                moved = false;
                return true;
            // Moves inside the slop change nothing, so a slightly shaky tap is still treated as a
            // tap on release.
            case MotionEvent.ACTION_MOVE:
                if (!checkMoved(event)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                stopAtStar = !checkMoved(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                return true;
        }

        float curX = event.getX();
        // Example with 40-pixel stars and spacing 10: x = 105 gives index 115 / 50 = 2, base
        // progress 40 and xAdjust 5. A tap gives 60, and a drag gives 40 + 5 × 20 / 40 = 42.5,
        // truncated to 42.
        int starIndex = (int) ((curX + starSpacing) / (starFilled.getIntrinsicWidth() + starSpacing));
        int progressPerStar = getProgressPerStar();
        int newProgress = starIndex * progressPerStar;
        float xAdjust = curX - starIndex * (starFilled.getIntrinsicWidth() + starSpacing);
        if (xAdjust > 0) {
            if (stopAtStar) {
                newProgress = newProgress + progressPerStar;
            } else {
                newProgress = (int) (newProgress + xAdjust * progressPerStar / starFilled.getIntrinsicWidth());
            }
        }
        // The listener receives newProgress before clamping, while setProgress stores the clamped
        // value.
        setProgress(newProgress);
        if (progressChangeListener != null) {
            progressChangeListener.onProgressChanged(newProgress);
        }
        return true;
    }

    public synchronized void setMax(int max) {
        this.max = max;
    }

    public void setOnProgressChangeListener(OnProgressChangeListener progressChangeListener) {
        this.progressChangeListener = progressChangeListener;
    }

    /**
     * Values are clamped to 0..max. postInvalidate lets this be called from any thread to schedule
     * a redraw.
     */
    public synchronized void setProgress(int progress) {
        if (progress > max) {
            progress = max;
        } else if (progress < 0) {
            progress = 0;
        }
        this.progress = progress;
        postInvalidate();
    }
}
