/*
 * Draws a face-capture ring over a camera preview and decides when a detected face counts as
 * captured. A detector feeds onFacesDetected, which checks that one face lies inside the circle
 * and is selected, records timestamps, and reports tips, capture or timeout through the
 * FaceCollectListener. Separately, startTimeout posts a self-repeating runnable that advances
 * progress until capture stops it or progress reaches 300, and onDraw renders progress as a
 * gradient arc. The captured and timedOut flags are shared by both paths. Detection is ignored
 * until a listener is set, and the ring only advances after reset or startTimeout is called.
 */
package com.elnoren.facedetection.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;

import com.elnoren.facedetection.R;
import com.elnoren.facedetection.google.CameraFrame;
import com.elnoren.facedetection.google.FaceCollectListener;
import com.elnoren.facedetection.google.FaceResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 人脸识别圈圈
 */
public class OverlayView extends View {

    /**
     * VIEW宽高 默认值 宽高相同
     */
    public final static int defaultSizeDp = 120;

    public final static int defaultPaddingDp = 30;

    public final static int topOffsetDp = 64;

    /**
     * Circle radius in dp, so the circle is 240 dp across; initPaints converts it to radius in
     * pixels.
     */
    public final static int defaultRadiusDp = 120;

    /**
     * Set on capture or timeout; while true, both the ticker and onFacesDetected return without
     * doing anything.
     */
    public boolean captured;
    /**
     * 当前最大进度
     * 如果进度 >= 300则表示超时
     */
    public int progress;
    /**
     * 采集超时基准时长（毫秒）
     */
    public final static long collectTimeoutMs = 20 * 1000;
    /**
     * 圈圈半径
     */
    public int radius;
    /**
     * 顶部偏移量
     */
    public int topOffset;
    /**
     * 背景透明染色器
     */
    public Paint clearPaint;
    /**
     * 进度条
     */
    public Paint progressPaint;
    /**
     * 提示
     */
    public Paint tipsPaint;
    /**
     * Bounding square of the circle in view pixels, computed lazily in onDraw and emptied by
     * onSizeChanged; onFacesDetected tests face boxes against it, which relies on onDraw having
     * run once.
     */
    public RectF circleRect;
    /**
     * 渐变色
     */
    public SweepGradient sweepGradient;
    /**
     * 进度条宽度
     */
    public final static int progressStrokeWidthDp = 8;
    /**
     * 第一阶段
     */
    public final static int stageOne = 1;
    /**
     * 第二阶段
     */
    public final static int stageTwo = 2;
    /**
     * 第三阶段
     */
    public final static int stageThree = 3;
    /**
     * 人脸识别回调
     */
    public FaceCollectListener collectorCallback;
    /**
     * 是否超时
     * true 超时 此时进度跑完
     */
    public boolean timedOut;
    /**
     * 实验用 绘制人脸
     */
    public Paint strokePaint;

    /**
     * Boxes from the latest detection, drawn only in debugMode; cleared on every call, even when
     * the detection is then ignored.
     */
    public List<RectF> faceRects = new ArrayList<>();

    public boolean isLocked() {
        return captured;
    }

    /**
     * Tick period: ceil(20000 / 360) = 56 ms, so reaching progress 300 takes 300 × 56 = 16,800 ms.
     */
    public final static long retryDelayMs = (long) Math.ceil(collectTimeoutMs / 360f);
    public Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Drops any other pending copy, so only one chain of ticks stays scheduled.
            removeCallbacks(timeoutRunnable);
            if (captured) {
                return;
            }
            progress++;
            // progress is the arc's sweep in degrees; 300 leaves a 60-degree gap and ends the run
            // as a timeout, locking the view so later detections are ignored.
            if (progress >= 300) {
                progress = 300;
                timedOut = true;
                captured = true;
                if (collectorCallback != null) {
                    collectorCallback.onTimeout();
                }
            } else {
                // Re-posting here keeps the ticker going one step at a time until capture or
                // timeout.
                postDelayed(timeoutRunnable, retryDelayMs);
            }
            invalidate();
        }
    };
    /**
     * 检测到合格人脸的时间戳
     */
    public ArrayList<Long> recentTimestamps = new ArrayList<>();

    public OverlayView(Context context) {
        super(context);
        initPaints();
    }

    public OverlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public OverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * 是否超时
     */
    public boolean isTimedOut() {
        return timedOut;
    }

    /**
     * Only count decides the branch, and with count 1 just the first entry of faces is examined. A
     * lone selected face inside the circle adds a timestamp and is captured once isFaceStable
     * agrees; a face outside the circle discards that history, while an unselected face keeps it.
     */
    public void onFacesDetected(int count, List<FaceResult> faces, CameraFrame frame) {
        faceRects.clear();
        if (timedOut || captured || collectorCallback == null) {
            return;
        }
        for (FaceResult face : faces) {
            faceRects.add(face.getRect());
        }
        invalidate();
        if (count == 1) {
            FaceResult faceResult = faces.get(0);
            RectF frameBox = faceResult.getRect();
            if (frameBox != null) {
                // contains requires the whole face box to lie inside the circle's bounding square,
                // not inside the circle itself.
                if (circleRect.contains(frameBox)) {
                    if (faceResult.isSelected()) {
                        collectorCallback.onTipChanged(getResources().getString(R.string.face_collecting));
                        recentTimestamps.add(SystemClock.elapsedRealtime());
                        boolean face_is_stable = isFaceStable();
                        if (face_is_stable) {
                            collectorCallback.onTipChanged(getResources().getString(R.string.face_collecting));
                            // Locking before the callback means any detection delivered during or
                            // after onFaceCaptured returns at once.
                            markCaptured();
                            collectorCallback.onFaceCaptured(frame, frameBox);
                        }
                    } else {
                        collectorCallback.onTipChanged(getResources().getString(R.string.face_detect_is_not_alive));
                    }
                } else {
                    recentTimestamps.clear();
                    collectorCallback.onTipChanged(getResources().getString(R.string.face_move_face_into_circle));
                }
            }
        } else if (count > 1) {
            collectorCallback.onTipChanged(getResources().getString(R.string.face_only_one_person));
        }
    }

    /**
     * 重置变量
     */
    public void reset() {
        // captured is left to startTimeout, which clears it and restarts the ticker from zero
        // progress.
        timedOut = false;
        progress = 0;
        recentTimestamps.clear();
        startTimeout();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (circleRect == null) {
            circleRect = new RectF();
        }
        // Computed from the canvas width, so the circle is centred horizontally; e.g. a 1080 px
        // wide canvas with radius 360 px gives left 180 and right 900.
        if (circleRect.isEmpty()) {
            circleRect.set(
                    (canvas.getWidth() / 2) - radius, topOffset,
                    (canvas.getWidth() / 2) + radius, topOffset + radius * 2
            );
        }

        if (sweepGradient == null) {
            sweepGradient = new SweepGradient(circleRect.centerX(), circleRect.centerY(), new int[]{getResources().getColor(R.color.face_face_circle_progress_normal), getResources().getColor(R.color.face_face_circle_progress)}, null);
        }
        // Drawing into an offscreen layer lets the CLEAR step below cut a transparent hole in the
        // white fill instead of erasing the window behind the view.
        int saveLayerId = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), clearPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawColor(Color.WHITE);
        //绘制未完成的进度
        progressPaint.setShader(null);
        canvas.drawArc(circleRect, 0, 360, false, progressPaint);

        //绘制圆环
        canvas.rotate(90f, canvas.getWidth() / 2, topOffset + radius);
        progressPaint.setShader(sweepGradient);
        canvas.drawArc(circleRect, 33, progress, false, progressPaint);
        // A further 270 degrees completes a full turn, restoring the original orientation for the
        // drawing that follows.
        canvas.rotate(270f, canvas.getWidth() / 2, topOffset + radius);

        //绘制圆圈
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The stroke is centred on the circle's edge, so clearing the full circle removes the
        // inner half of both rings and the white inside, leaving only their outer halves.
        canvas.drawCircle(circleRect.centerX(), circleRect.centerY(), circleRect.width() / 2, clearPaint);
        clearPaint.setXfermode(null);

        //拍摄要求
        canvas.drawArc(circleRect, 210, 120, false, tipsPaint);

        canvas.restoreToCount(saveLayerId);
        // Debug drawing happens after the layer is restored, so the CLEAR step does not affect it.
        if (debugMode) {
            strokePaint.setColor(Color.BLUE);
            canvas.drawRect(
                    (canvas.getWidth() / 2) - radius, topOffset,
                    (canvas.getWidth() / 2) + radius, topOffset + radius * 2,
                    strokePaint
            );
            strokePaint.setColor(Color.RED);
            for (RectF rectF : faceRects) {
                canvas.drawRect(rectF, strokePaint);
            }
        }
    }

    /**
     * 是否开启调试模式
     * true 显示人脸识别结果和感应区域
     * false 隐藏人脸识别结果和感应区域
     */
    public static boolean debugMode = false;

    /**
     * 初始化画笔
     */
    public final void initPaints() {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.RED);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                        getContext().getResources().getDisplayMetrics()));

        // Pixel values are derived once at construction; at 3x density, 64 dp becomes 192 px and
        // 120 dp becomes 360 px.
        topOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topOffsetDp, getContext().getResources().getDisplayMetrics());
        radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, defaultRadiusDp, getContext().getResources().getDisplayMetrics());
        clearPaint = new Paint();
        clearPaint.setColor(Color.WHITE);
        //==================== 进度条 start ========================//
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(getResources().getColor(R.color.face_face_circle_progress_normal));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, progressStrokeWidthDp, getContext().getResources().getDisplayMetrics()));

        tipsPaint = new Paint();
        tipsPaint.setAntiAlias(true);
        tipsPaint.setColor(getResources().getColor(R.color.face_face_state_tips_background));
        tipsPaint.setStyle(Paint.Style.FILL);
        //==================== 进度条 end ========================//
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //宽高改变的时候，需要将圈圈区域清空，onDraw时会重新计算
        if (circleRect != null) {
            // Emptying rather than nulling lets onDraw reuse the object and recompute its bounds
            // for the new width.
            circleRect.setEmpty();
        }
        //清除旧的渐变着色器，onDraw时重新创建
        if (progressPaint != null) {
            progressPaint.setShader(null);
        }
        // The gradient is centred on the old circle, so it is rebuilt along with it.
        sweepGradient = null;
    }

    public void startTimeout() {
        captured = false;
        // Cancels any pending tick first, so repeated calls do not run two chains at double speed.
        removeCallbacks(timeoutRunnable);
        postDelayed(timeoutRunnable, retryDelayMs);
    }

    public void markCaptured() {
        captured = true;
    }

    public void setFaceCollectorCallback(FaceCollectListener callback) {
        collectorCallback = callback;
    }

    /**
     * Needs at least two samples spanning 2000 ms. It then prunes samples older than 2000 ms, sets
     * stageTwo for any sample from the last second and stageOne for any sample one to two seconds
     * old, and reports stable only when both bits are set. E.g. samples at 0, 1500 and 2600 with
     * now 2600: the span of 2600 passes, 0 is pruned, 1500 gives stageOne and 2600 gives stageTwo,
     * so the value is 3 and the face is stable.
     */
    public final boolean isFaceStable() {
        if (recentTimestamps.size() < 2) {
            return false;
        }
        long first = recentTimestamps.get(0);
        long last = recentTimestamps.get(recentTimestamps.size() - 1);
        long duration = last - first;
        if (duration < 2000) {
            return false;
        }
        long now = SystemClock.elapsedRealtime();
        Iterator<Long> iterator = recentTimestamps.iterator();

        while (iterator.hasNext()) {
            long timestamp = iterator.next();
            // Pruning changes the shared list, so later calls measure the span from the oldest
            // surviving sample.
            if (now - timestamp > 2000) {
                iterator.remove();
            }
        }
        int value = 0;
        for (Long timestamp : recentTimestamps) {
            long delta = now - timestamp;
            if (delta <= 1000) {
                value |= stageTwo;
            } else if (delta <= 2000) {
                value |= stageOne;
            }
        }
        boolean stable = (value & 3) == 3;
        return stable;
    }
}
