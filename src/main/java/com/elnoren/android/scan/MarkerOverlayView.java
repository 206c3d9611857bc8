/*
 * Draws an overlay for a ScanResult on top of the camera view. For each scan it outlines the four
 * corner points with a red 1dp stroke and puts a looping 42dp arrow animation at the centre of the
 * code. setScanResult replaces the arrows and triggers a redraw, and onDraw paints the outlines
 * from the same stored result. A tap on an arrow, or a tap released inside a code's inner
 * rectangle, reports that scan's index to the OnCodeClickListener.
 */
package com.elnoren.android.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class MarkerOverlayView extends FrameLayout {
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path path = new Path();
    public ScanResult scanResult;
    public OnCodeClickListener listener;

    public MarkerOverlayView(Context context) {
        this(context, null);
    }

    public MarkerOverlayView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarkerOverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MarkerOverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // A FrameLayout skips onDraw by default, so without this the outlines would never be
        // painted.
        setWillNotDraw(false);
        initPaint();
    }

    public void initPaint() {
        strokePaint.setColor(0xFFFF0000);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
    }

    /**
     * Passing null clears every arrow and outline. Any other value throws away the previous arrows
     * and builds one child per scan, in array order.
     */
    public void setScanResult(@Nullable ScanResult scanResult) {
        this.scanResult = scanResult;
        postInvalidate();
        removeAllViews();
        if (scanResult != null) {
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, getResources().getDisplayMetrics());
            for (int i = 0; i < scanResult.scans.length; i++) {
                ScanResult.Scan scan = scanResult.scans[i];
                Point[] cornerPoints = scan.cornerPoints;
                // Corners 0 and 3 form the left edge and corners 1 and 2 the right edge, and the
                // innermost of each pair is taken. For corners (100,200), (300,210), (310,400) and
                // (90,390), the box is left 100, top 210, right 300, bottom 390, with its centre
                // at (200,300).
                int left = Math.max(cornerPoints[0].x, cornerPoints[3].x);
                int top = Math.max(cornerPoints[0].y, cornerPoints[1].y);
                int right = Math.min(cornerPoints[1].x, cornerPoints[2].x);
                int bottom = Math.min(cornerPoints[2].y, cornerPoints[3].y);
                int centerX = left + (right - left) / 2;
                int centerY = top + (bottom - top) / 2;
                // Offsetting by half the size centres the arrow on the code. At density 2 the size
                // is 84px, so the (200,300) centre puts the view at (158,258).
                float translation = size / 2f;
                LottieAnimationView view = new LottieAnimationView(getContext());
                view.setAnimation(R.raw.cx_scan_result_arrow);
                // The spoken label is built from the 1-based position of the scan and its decoded
                // content.
                view.setContentDescription("第" + (i + 1) + "个识别码" + scan.content);
                // The lambda needs an effectively final copy of the loop index, so each arrow
                // reports its own scan.
                int finalI = i;
                view.setOnClickListener(v -> onMarkerClick(finalI, v));
                addView(view, size, size);
                view.setTranslationX(centerX - translation);
                view.setTranslationY(centerY - translation);
                view.setRepeatCount(Integer.MAX_VALUE);
                view.playAnimation();
            }
        }
    }

    private void onMarkerClick(int i, View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (listener != null) {
            listener.onCodeClick(scanResult, i);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * A single Path field is reset and refilled for each scan, then closed back to corner 0 before
     * it is stroked.
     */
    public final void drawMarkers(Canvas canvas) {
        if (scanResult == null) {
            return;
        }
        for (ScanResult.Scan scan : scanResult.scans) {
            Point[] cornerPoints = scan.cornerPoints;
            path.reset();
            path.moveTo(cornerPoints[0].x, cornerPoints[0].y);
            path.lineTo(cornerPoints[1].x, cornerPoints[1].y);
            path.lineTo(cornerPoints[2].x, cornerPoints[2].y);
            path.lineTo(cornerPoints[3].x, cornerPoints[3].y);
            path.lineTo(cornerPoints[0].x, cornerPoints[0].y);
            canvas.drawPath(path, strokePaint);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawMarkers(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scanResult != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Claiming ACTION_DOWN whenever a result is shown is what lets the following
                // ACTION_UP reach this view.
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                float x = event.getX(), y = event.getY();
                for (int i = 0; i < scanResult.scans.length; i++) {
                    ScanResult.Scan scan = scanResult.scans[i];
                    Point[] cornerPoints = scan.cornerPoints;
                    int left = Math.max(cornerPoints[0].x, cornerPoints[3].x);
                    int top = Math.max(cornerPoints[0].y, cornerPoints[1].y);
                    int right = Math.min(cornerPoints[1].x, cornerPoints[2].x);
                    int bottom = Math.min(cornerPoints[2].y, cornerPoints[3].y);
                    // Min and max keep the rectangle valid even when the corners give a left
                    // greater than right or a top below bottom, for example on a rotated code.
                    RectF rect = new RectF(Math.min(left, right),
                            Math.min(top, bottom),
                            Math.max(left, right),
                            Math.max(top, bottom));
                    if (rect.contains(x, y)) {
                        if (listener != null) {
                            listener.onCodeClick(scanResult, i);
                        }
                        // Only the first scan whose rectangle holds the touch point is reported,
                        // so overlapping codes go to the lower index.
                        break;
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }

    public void setOnCodeClickListener(OnCodeClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the whole result and the index of the chosen scan in its scans array.
     */
    public interface OnCodeClickListener {
        void onCodeClick(ScanResult scanResult, int index);
    }
}
