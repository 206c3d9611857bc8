/*
 * Shows one bitmap that can be zoomed by pinching or double tap and panned with one finger. It can
 * also finish its host Activity after a single tap. setScreenSize must run after a BitmapDrawable
 * is set: it fits and centers the image, and until then onDraw draws nothing. Gestures work on
 * three matrices: savedMatrix is the snapshot a gesture starts from, suppMatrix is the candidate
 * built from it, and matrix is what gets drawn once a check accepts the candidate. On release,
 * fixTranslation pulls the edges back to the screen or centers the image.
 */
package com.elnoren.reader.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.elnoren.android.log.LogFacade;

import java.util.Timer;
import java.util.TimerTask;

public class TouchImageView extends AppCompatImageView {

    public static final int MODE_NONE = 0;
    // 拖动
    public static final int MODE_DRAG = 1;
    // 缩放
    public static final int MODE_ZOOM = 2;
    //缩放后拖动
    public static final int MODE_DRAG_AFTER_ZOOM = 3;
    // 缩放效果
    public static final int MODE_SCALE = 4;

    // 双击严重间隔，超过该时间，不是双击
    public static final int DOUBLE_TAP_TIME = 300;
    /**
     * Pixel spacing between two fingers that must be exceeded before a second pointer starts a
     * pinch.
     */
    public static final int MIN_ZOOM_DISTANCE = 10;

    public static final int DIRECTION_LEFT = 0;

    public static final int DIRECTION_RIGHT = 1;

    public static final int DIRECTION_UP = 2;

    public static final int DIRECTION_DOWN = 3;

    /**
     * Static, so every instance shares the same zoom ceiling.
     */
    public static float maxScale = 3f;

    // 是否放大
    public boolean zoomed = false;

    // 最小放大
    public float baseScale;

    // 屏幕高、宽
    public int screenWidth, screenHeight;

    // 图片的实际高宽
    public int bitmapWidth, bitmapHeight;

    /**
     * Position of the previous drag event, so each move applies only the change since then.
     */
    public PointF lastPoint = new PointF();

    /**
     * Pinch center, fixed when the second finger goes down and used for the whole pinch.
     */
    public PointF midPoint = new PointF();

    /**
     * Finger spacing when the pinch began. Every move's scale is measured against it.
     */
    public float oldDistance = 1f;

    /**
     * The matrix actually drawn. It changes only when a candidate passes the checks or on double
     * tap and setup.
     */
    public Matrix matrix = new Matrix();

    /**
     * Scratch matrix for candidate transforms, and the matrix that getCornerPoints reads.
     */
    public Matrix suppMatrix = new Matrix();

    /**
     * Transform to build the next candidate from, refreshed whenever a step is accepted.
     */
    public Matrix savedMatrix = new Matrix();

    /**
     * Volatile because the close timer reads it on its own thread.
     */
    public volatile int mode = MODE_NONE;

    /**
     * Event time of the previous ACTION_DOWN, used to detect double taps.
     */
    public long lastTouchTime = 0;

    public volatile boolean doubleTapped = false;

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 获取MotionEvent离指定点的距离
     */
    public static float distanceFromPoint(MotionEvent event, PointF pointF) {
        // Absolute differences are taken before squaring, which gives the same Euclidean distance.
        float x = pointF.x - event.getX();
        if (x < 0) {
            x = -x;
        }
        float y = pointF.y - event.getY();
        if (y < 0) {
            y = -y;
        }
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Averages the first two pointers, so it needs at least two pointers in the event.
     */
    public static void setMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    public static float pointerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        if (x < 0) {
            x = -x;
        }
        float y = event.getY(0) - event.getY(1);
        if (y < 0) {
            y = -y;
        }
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 获取mode
     */
    public static int getMode(TouchImageView view) {
        return view.mode;
    }

    /**
     * 是否为双击
     */
    public static boolean isDoubleTapped(TouchImageView view) {
        return view.doubleTapped;

    }

    /**
     * 判断此次缩放后的图片是否在允许范围内
     */
    public final boolean isZoomAllowed() {
        // Corners of the candidate in suppMatrix, not of the drawn matrix.
        float[] x = new float[4];
        float[] y = new float[4];
        getCornerPoints(x, y);
        // 两条边长
        double line1 = Math.sqrt((x[0] - x[1]) * (x[0] - x[1]) + (y[0] - y[1]) * (y[0] - y[1]));
        // line1 is the on-screen top edge (scaled width) and line2 the left edge (scaled height).
        // Width must stay within baseScale to maxScale of bitmapWidth, with 1 px of slack on each
        // side; for a 1000 px wide bitmap at base 1.08 and max 3, that is 1079 to 3001 px.
        double line2 = Math.sqrt((x[0] - x[2]) * (x[0] - x[2]) + (y[0] - y[2]) * (y[0] - y[2]));
        if (line1 < bitmapWidth * baseScale - 1 || line1 > bitmapWidth * maxScale + 1) {
            return false;
        }
        // It is also rejected when the image would be smaller than the screen in both directions.
        if ((line1 < screenWidth && line2 < screenHeight)) {
            return false;
        }
        return true;
    }

    /**
     * 是否可以向某个方向滚动
     */
    public final boolean canScroll(final int direction) {
        float[] x = new float[4];
        float[] y = new float[4];
        getCornerPoints(x, y);
        // If the image leaves a gap on the left or right and also on the top or bottom, no
        // direction can scroll.
        if ((x[0] > 0 || x[2] > 0) || (x[1] < screenWidth || x[3] < screenWidth)) {
            if (y[0] > 0 || y[1] > 0 || y[2] < screenHeight || y[3] < screenHeight) {
                return false;
            }
        }
        // The candidate translation has already been applied. Moving left is allowed only while
        // the right corners still reach the right screen edge, and each other direction checks the
        // opposite edge the same way. Unknown directions return false.
        if (DIRECTION_LEFT == direction) {
            if (x[1] < screenWidth || x[3] < screenWidth) {
                return false;
            }
        } else if (DIRECTION_RIGHT == direction) {
            if (x[0] > 0 || x[2] > 0) {
                return false;
            }
        } else if (DIRECTION_UP == direction) {
            if (y[2] < screenHeight || y[3] < screenHeight) {
                return false;
            }
        } else if (DIRECTION_DOWN == direction) {
            if (y[0] > 0 || y[1] > 0) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Switches between fit-to-screen and maxScale, centering the image on both axes. For a 1000 by
     * 500 bitmap on a 1080 by 1920 screen at scale 3, the offsets are (1080 - 3000) / 2 = -960 and
     * (1920 - 1500) / 2 = 210.
     */
    public final void toggleZoom(float middleX, float middleY) {
        float x = screenWidth;
        float width = bitmapWidth;
        float height = bitmapHeight;
        if (zoomed) {
            float y = (screenHeight - height * baseScale) / 2;

            suppMatrix.reset();
            suppMatrix.postScale(baseScale, baseScale);
            suppMatrix.postTranslate((x - width * baseScale) / 2, y);
            matrix.set(suppMatrix);
            invalidate();
            zoomed = false;
        } else {
            float y = (screenHeight - height * maxScale) / 2;
            suppMatrix.reset();
            suppMatrix.postScale(maxScale, maxScale);
            suppMatrix.postTranslate((x - width * maxScale) / 2, y);
            matrix.set(suppMatrix);
            invalidate();
            zoomed = true;
        }
    }

    /**
     * Maps the bitmap's corners through suppMatrix as x' = scaleX*x + skewX*y + transX (and the
     * same for y). Index 0 is top-left, 1 top-right, 2 bottom-left and 3 bottom-right. bitmap must
     * already be set by setScreenSize.
     */
    public final void getCornerPoints(float[] x, float[] y) {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        // 左上角
        x[0] = values[Matrix.MSCALE_X] * 0 + values[Matrix.MSKEW_X] * 0 + values[Matrix.MTRANS_X];
        y[0] = values[Matrix.MSKEW_Y] * 0 + values[Matrix.MSCALE_Y] * 0 + values[Matrix.MTRANS_Y];
        // 右上角
        x[1] = values[Matrix.MSCALE_X] * bitmap.getWidth() + values[Matrix.MSKEW_X] * 0
                + values[Matrix.MTRANS_X];
        y[1] = values[Matrix.MSKEW_Y] * bitmap.getWidth() + values[Matrix.MSCALE_Y] * 0
                + values[Matrix.MTRANS_Y];
        // 左下角
        x[2] = values[Matrix.MSCALE_X] * 0 + values[Matrix.MSKEW_X] * bitmap.getHeight()
                + values[Matrix.MTRANS_X];
        y[2] = values[Matrix.MSKEW_Y] * 0 + values[Matrix.MSCALE_Y] * bitmap.getHeight()
                + values[Matrix.MTRANS_Y];
        // 右下角
        x[3] = values[Matrix.MSCALE_X] * bitmap.getWidth()
                + values[Matrix.MSKEW_X] * bitmap.getHeight() + values[Matrix.MTRANS_X];
        y[3] = values[Matrix.MSKEW_Y] * bitmap.getWidth()
                + values[Matrix.MSCALE_Y] * bitmap.getHeight() + values[Matrix.MTRANS_Y];
    }

    public Bitmap bitmap = null;

    /**
     * Throws if the drawable is missing or not a BitmapDrawable.
     */
    public void setScreenSize(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
        this.bitmapWidth = this.bitmap.getWidth();
        this.bitmapHeight = bitmap.getHeight();

        float tempBaseScale = (float) screenWidth / (float) this.bitmapWidth;
        float toScaleY = (float) screenHeight / (float) this.bitmapHeight;

        // The smaller ratio makes the whole bitmap fit. For 1000 by 500 on 1080 by 1920, that is
        // min(1.08, 3.84) = 1.08, placed at offsets 0 and (1920 - 540) / 2 = 690.
        baseScale = toScaleY < tempBaseScale ? toScaleY : tempBaseScale;

        // MATRIX scale type stops the ImageView from fitting the drawable itself.
        setScaleType(ImageView.ScaleType.MATRIX);

        suppMatrix.reset();
        suppMatrix.postScale(baseScale, baseScale);
        suppMatrix.postTranslate((screenWidth - bitmapWidth * baseScale) / 2,
                (screenHeight - bitmapHeight * baseScale) / 2);
        matrix.set(suppMatrix);
        invalidate();
    }

    /**
     * Starts from the drawn matrix, so any rejected candidate left in suppMatrix is discarded.
     */
    public final void fixTranslation() {
        suppMatrix.set(matrix);
        float[] x = new float[4];
        float[] y = new float[4];
        getCornerPoints(x, y);
        // 宽大于屏宽
        if (x[1] - x[0] > screenWidth) {
            if (x[0] > 0) {
                suppMatrix.postTranslate(-x[0], 0);
                matrix.set(suppMatrix);
                invalidate();
            } else if (x[1] < screenWidth) {
                suppMatrix.postTranslate(screenWidth - x[1], 0);
                matrix.set(suppMatrix);
                invalidate();
            }
        } else {
            if (x[1] - x[0] < screenWidth - 1) {
                suppMatrix.postTranslate((screenWidth - (x[1] - x[0])) / 2 - x[0], 0);
                matrix.set(suppMatrix);
                invalidate();
            }
        }
        // 高大于屏高
        if (y[2] - y[0] > screenHeight) {
            if (y[0] > 0) {
                suppMatrix.postTranslate(0, -y[0]);
                matrix.set(suppMatrix);
                invalidate();
            } else if (y[2] < screenHeight) {
                suppMatrix.postTranslate(0, screenHeight - y[2]);
                matrix.set(suppMatrix);
                invalidate();
            }
        } else {
            if (y[2] - y[0] < screenHeight - 1) {
                suppMatrix.postTranslate(0, (screenHeight - (y[2] - y[0])) / 2 - y[0]);
                matrix.set(suppMatrix);
                invalidate();
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // super.onDraw is not called, so only this matrix-drawn bitmap appears, and only after
        // setScreenSize.
        if (bitmap != null) {
            canvas.save();
            canvas.drawBitmap(bitmap, matrix, null);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The action mask strips the pointer index, so second-finger events match the POINTER
        // cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // 第一个触点，非多点触屏
            case MotionEvent.ACTION_DOWN: {
                // 进入拖动模式
                mode = MODE_DRAG;
                lastPoint.x = event.getX();
                lastPoint.y = event.getY();
                // 保存当前矩阵
                savedMatrix.set(matrix);
                // 双击
                long duration = event.getEventTime() - lastTouchTime;
                // A down within 300 ms of the previous down toggles zoom. savedMatrix is then
                // retaken so a following drag starts from the new transform.
                if (duration < DOUBLE_TAP_TIME) {
                    toggleZoom(event.getX(), event.getY());
                    savedMatrix.set(matrix);
                    doubleTapped = true;
                } else {
                    doubleTapped = false;
                }
                lastTouchTime = event.getEventTime();
            }
            break;
            // 另一个触点抬起，退出多点触模式。因为使用了两点缩放的策略
            case MotionEvent.ACTION_POINTER_UP: {
                // Lifting either finger of a pinch ends all gesture handling until the next
                // ACTION_DOWN, so the remaining finger does not pan.
                mode = MODE_NONE;
            }
            break;
            // 第一个触点抬起，退出多点触屏
            case MotionEvent.ACTION_UP: {
                // Only a touch that neither dragged past 1 px nor scaled (modes DRAG or ZOOM) arms
                // the close timer.
                if (mode == MODE_ZOOM || mode == MODE_DRAG) {
                    if (!doubleTapped) {
                        // After 350 ms, on the timer's thread, the Activity finishes only if no
                        // new touch is active and the last down was not a double tap. A quick
                        // second tap therefore cancels the close.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel();
                                if (getMode(TouchImageView.this) == MODE_NONE && !isDoubleTapped(TouchImageView.this)) {
                                    LogFacade.createWriter().d("TouchImageView", "close-Activity");
                                    Context context = getContext();
                                    if (context instanceof Activity) {
                                        Activity activity = (Activity) context;
                                        activity.finish();
                                    }
                                }
                            }
                        }, DOUBLE_TAP_TIME + 50);
                    }
                }
                mode = MODE_NONE;
                fixTranslation();
            }
            break;
            // 非第一个触点按下，多点触屏
            case MotionEvent.ACTION_POINTER_DOWN: {
                // 两指间距
                oldDistance = pointerSpacing(event);
                // 大于10表示确实想要放大多点触屏
                if (oldDistance > MIN_ZOOM_DISTANCE) {

                    // With spacing of 10 px or less the mode stays DRAG, which also keeps
                    // oldDistance from being a near-zero divisor.
                    mode = MODE_ZOOM;
                    savedMatrix.set(matrix);
                    setMidPoint(midPoint, event);
                }
            }
            break;
            // 滑动
            case MotionEvent.ACTION_MOVE: {
                if (mode == MODE_ZOOM || mode == MODE_SCALE) {
                    // Scale is measured against the spacing when the pinch started and applied to
                    // savedMatrix. For example, 200 px growing to 260 px gives 1.3 in total, not
                    // compounded per event.
                    float scale = pointerSpacing(event) / oldDistance;
                    // Changes within 1% are ignored. Once past that, mode becomes SCALE, so
                    // releasing will not arm the close timer.
                    if (scale > 1.01 || scale < 0.99) {
                        mode = MODE_SCALE;
                        suppMatrix.set(savedMatrix);
                        // 等比缩放
                        suppMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                        // A rejected scale leaves matrix at the last accepted one.
                        boolean allowed = isZoomAllowed();
                        if (allowed) {
                            matrix.set(suppMatrix);
                            invalidate();
                        }
                    }
                } else if (mode == MODE_DRAG || mode == MODE_DRAG_AFTER_ZOOM) {
                    // Moves of 1 px or less are ignored. The first larger move switches to
                    // DRAG_AFTER_ZOOM, so releasing will not close the Activity.
                    if (1f < distanceFromPoint(event, lastPoint)) {

                        mode = MODE_DRAG_AFTER_ZOOM;

                        // X轴方向滑动
                        float x = event.getX() - lastPoint.x;
                        // Each axis is tried separately: an accepted step is saved, and a rejected
                        // one reverts to savedMatrix. An image pinned horizontally can therefore
                        // still pan vertically.
                        suppMatrix.set(savedMatrix);
                        suppMatrix.postTranslate(x, 0);

                        if (event.getX() > lastPoint.x) {
                            if (canScroll(DIRECTION_RIGHT)) {
                                savedMatrix.set(suppMatrix);
                            } else {
                                suppMatrix.set(savedMatrix);
                            }
                        } else {
                            if (canScroll(DIRECTION_LEFT)) {
                                savedMatrix.set(suppMatrix);
                            } else {
                                suppMatrix.set(savedMatrix);
                            }
                        }

                        // Y轴方向滑动
                        float y = event.getY() - lastPoint.y;
                        suppMatrix.postTranslate(0, y);

                        if (event.getY() > lastPoint.y) {
                            if (canScroll(DIRECTION_DOWN)) {
                                savedMatrix.set(suppMatrix);
                            } else {
                                suppMatrix.set(savedMatrix);
                            }
                        } else {
                            if (canScroll(DIRECTION_UP)) {
                                savedMatrix.set(suppMatrix);
                            } else {
                                suppMatrix.set(savedMatrix);
                            }
                        }

                        matrix.set(suppMatrix);
                        invalidate();

                        // The last point and snapshot are updated, so the next move applies only
                        // its own delta.
                        lastPoint.x = event.getX();
                        lastPoint.y = event.getY();
                        savedMatrix.set(matrix);
                    }
                }
            }
            break;
        }
        // Every touch event is consumed.
        return true;
    }
}
