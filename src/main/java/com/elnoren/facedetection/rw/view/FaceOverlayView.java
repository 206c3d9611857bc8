/*
 * Covers the screen in white except for a circular window, with a ring around it, a progress arc
 * that grows over time and a filled tips segment at the top. A self-reposting runnable adds one
 * degree per tick until a cap, then marks the view finished and timed out and calls the callback.
 * reset and restartTimeout start the ticking, and markTimedOut stops it. onDraw derives the circle
 * and a wider limit rectangle from the view size for getCircleRect and getLimitRect, and debug
 * mode outlines detection rectangles.
 */
package com.elnoren.facedetection.rw.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;

import app.liveness.DetectionRequest;
import com.elnoren.facedetection.R;
import com.elnoren.facedetection.rw.util.ImageTransformUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FaceOverlayView extends View {

    public static final int STROKE_WIDTH_DP = 8;
    public static final int DEFAULT_CIRCLE_TOP_DP = 64;
    public static final int ARC_SWEEP_DEGREES = 120;
    public static final int ARC_START_STEP = 30;
    /**
     * Delay between progress ticks; Math.ceil rounds it up to 56 ms.
     */
    public static final long DEFAULT_TIMEOUT_MILLIS = (long) Math.ceil(55.55555725097656);

    public Paint strokePaint, progressPaint;
    public Paint clearPaint;
    public Paint tipsPaint;
    public RectF circleRect, limitRect;

    public int circleTop;
    public boolean timedOut;
    public long timeoutMillis = DEFAULT_TIMEOUT_MILLIS;

    public boolean finished;
    public int progress;
    public int circleRadius, circlePadding;
    public SweepGradient sweepGradient;

    // 用于debug人脸识别区域
    public boolean debugEnabled;
    public List<RectF> redRects = new ArrayList<>();
    public List<RectF> greenRects = new ArrayList<>();

    /**
     * Each run first removes any queued copy of itself, so only one post is pending. Progress
     * stops at ARC_SWEEP_DEGREES + 180 = 300 ticks, and then the runnable no longer reposts.
     */
    public Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            removeCallbacks(this);
            // markTimedOut sets this flag, so the chain ends here without reposting or notifying.
            if (timedOut) {
                return;
            }

            progress += 1;
            if (progress >= ARC_SWEEP_DEGREES + 180) {
                progress = ARC_SWEEP_DEGREES + 180;
                finished = true;
                timedOut = true;
                if (timingCallback != null) {
                    timingCallback.onTimeout();
                }
            } else {
                postDelayed(this, timeoutMillis);
            }
            invalidate();
        }
    };

    public OnTimingCallback timingCallback;

    public FaceOverlayView(Context context) {
        super(context);
        initPaints();
    }

    public FaceOverlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public FaceOverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public final void initPaints() {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.RED);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getContext().getResources().getDisplayMetrics()));

        circleTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_CIRCLE_TOP_DP, getContext().getResources().getDisplayMetrics());

        circlePadding = ImageTransformUtil.dpToPx(getContext(), STROKE_WIDTH_DP);

        clearPaint = new Paint();
        clearPaint.setColor(Color.WHITE);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(getResources().getColor(R.color.face_face_circle_progress_normal));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, STROKE_WIDTH_DP, getContext().getResources().getDisplayMetrics()));

        tipsPaint = new Paint();
        tipsPaint.setAntiAlias(true);
        tipsPaint.setColor(getResources().getColor(R.color.face_face_state_tips_background));
        tipsPaint.setStyle(Paint.Style.FILL);

        circleRect = new RectF();
        limitRect = new RectF();
    }

    /**
     * 获取圆形区域
     */
    public RectF getCircleRect() {
        return circleRect;
    }

    /**
     * 获取圆形限制区域
     */
    public RectF getLimitRect() {
        return limitRect;
    }

    public boolean isFinished() {
        return finished;
    }

    public void onFaceResult(DetectionRequest result) {
        // Results that arrive after the countdown has ended are ignored, and outside debug mode
        // nothing is stored.
        if (!finished && !timedOut) {
            if (debugEnabled) {
                updateFaces(result);
            }
        }
    }

    public final void updateFaces(DetectionRequest result) {
        redRects.clear();
        greenRects.clear();
        // A positive state adds the result's rectangles. Otherwise the lists stay empty, which
        // erases the old outlines on the next draw.
        if (result.getState() > 0) {
            redRects.addAll(Arrays.asList(result.getRects()));
        }
        invalidate();
    }

    public void reset() {
        finished = false;
        progress = 0;
        restartTimeout();
    }

    public void restartTimeout() {
        timedOut = false;
        // Removing first means repeated calls cannot run two tick chains at once, which would
        // double the fill speed.
        removeCallbacks(timeoutRunnable);
        postDelayed(timeoutRunnable, timeoutMillis);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Geometry is recomputed only when the radius changes or onSizeChanged has emptied the
        // rect. Example: a 1080x1920 view with 24px padding gets radius (1080-24)/2 = 528, a
        // circle spanning x 12 to 1068 starting at circleTop, and a limit rect 50px larger on
        // every side.
        int realRadius = (Math.min(getWidth(), getHeight()) - circlePadding) / 2;
        if (realRadius != circleRadius || circleRect.isEmpty()) {
            circleRadius = realRadius;
            circleRect.set(getWidth() / 2.0f - circleRadius, circleTop, getWidth() / 2.0f + circleRadius, circleTop + circleRadius * 2);
            limitRect.left = circleRect.left - 50;
            limitRect.top = circleRect.top - 50;
            limitRect.right = circleRect.right + 50;
            limitRect.bottom = circleRect.bottom + 50;
        }

        // Created lazily because it needs the circle centre; onSizeChanged sets it to null so it
        // is rebuilt around the new centre.
        if (sweepGradient == null) {
            sweepGradient = new SweepGradient(
                    circleRect.centerX(),
                    circleRect.centerY(),
                    new int[]{
                            getResources().getColor(R.color.face_face_circle_progress_normal),
                            getResources().getColor(R.color.face_face_circle_progress)
                    },
                    null);
        }
        // Drawing into a separate layer lets the CLEAR circle below cut a transparent hole through
        // the white fill and the ring, without erasing what lies beneath this view.
        int state = canvas.saveLayer(0, 0, getWidth(), getHeight(), clearPaint, Canvas.ALL_SAVE_FLAG);
        // draw background
        canvas.drawColor(Color.WHITE);

        // draw normal progress
        progressPaint.setShader(null);
        canvas.drawArc(circleRect, 0, 360, false, progressPaint);

        // draw progress
        canvas.rotate(90f, getWidth() / 2.0f, circleTop + circleRadius);

        progressPaint.setShader(sweepGradient);
        canvas.drawArc(circleRect, 33f, progress, false, progressPaint);

        canvas.rotate(270f, getWidth() / 2.0f, circleTop + circleRadius);

        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The cleared disc has the ring's own radius, so it removes the inner half of the stroke
        // and everything inside it.
        canvas.drawCircle(circleRect.centerX(), circleRect.centerY(), circleRect.width() / 2, clearPaint);

        clearPaint.setXfermode(null);

        //draw tips
        float tipStart = 270 - ARC_SWEEP_DEGREES / 2f;
        canvas.drawArc(circleRect, tipStart, ARC_SWEEP_DEGREES, false, tipsPaint);
        canvas.restoreToCount(state);

        // These outlines are drawn after the layer is restored, so the clear never touches them;
        // blue marks the circle's bounding square.
        if (debugEnabled) {
            strokePaint.setColor(Color.BLUE);
            canvas.drawRect(getWidth() / 2.0f - circleRadius, circleTop, getWidth() / 2.0f + circleRadius, circleTop + circleRadius * 2, strokePaint);

            strokePaint.setColor(Color.RED);
            for (RectF rect : redRects) {
                canvas.drawRect(rect, strokePaint);
            }

            strokePaint.setColor(Color.GREEN);
            for (RectF rect : greenRects) {
                canvas.drawRect(rect, strokePaint);
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (circleRect != null) {
            circleRect.setEmpty();
        }
        if (progressPaint != null) {
            progressPaint.setShader(null);
        }
        sweepGradient = null;
    }

    public void markTimedOut() {
        timedOut = true;
    }

    public void setDebug(boolean enable) {
        debugEnabled = enable;
    }

    public void setOnTimingCallback(OnTimingCallback callback) {
        timingCallback = callback;
    }

    public void setTimeOutTime(int millis) {
        // Spreads the total over 360 ticks, rounded up: for example, 36000 ms gives 100 ms per
        // tick.
        timeoutMillis = (long) Math.ceil(millis / 360.0f);
    }

    public interface OnTimingCallback {
        void onTimeout();
    }
}
