/*
 * Full-screen image view that fits a bitmap to given screen dimensions and supports one-finger
 * panning, two-finger pinch zoom and double-tap toggling between the fit scale and MAX_ZOOM_SCALE,
 * while a plain single tap finishes the host Activity. Three matrices cooperate: baseMatrix is
 * what onDraw paints, drawMatrix holds a candidate transform that mapCorners, canScrollTo and
 * isScaleOutOfBounds test, and savedMatrix is the snapshot a gesture step starts from. A candidate
 * is copied into baseMatrix only when these checks accept it. On finger up, fixTranslation pulls
 * the image back to the screen edges or centres it. setScreenSize must run after a BitmapDrawable
 * is set and before touches arrive, because it supplies the bitmap and the sizes every check uses.
 */
package com.elnoren.reader.epub.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 实现点触放大功能的imageview
 */
public class TouchImageView extends AppCompatImageView {

    /**
     * 图片X方向
     */
    public int imageWidth;
    /**
     * 图片Y方向
     */
    public int imageHeight;
    /**
     * 屏幕X方向
     */
    public int screenWidth;
    /**
     * 屏幕Y方向
     */
    public int screenHeight;
    /**
     * 触摸最后一点PointF
     */
    public final PointF lastPoint = new PointF();
    /**
     * 两指缩放的中心点PointF
     */
    public final PointF startPoint = new PointF();
    /**
     * 两指之间的初始距离
     */
    public float startSpacing = 1f;
    /**
     * 初始图片缩放比例
     */
    public float fitScale;
    /**
     * 图片原始位图
     */
    public Bitmap bitmap;
    /**
     * 基本变换矩阵
     */
    public final Matrix baseMatrix = new Matrix();
    /**
     * 新的变换矩阵
     */
    public final Matrix drawMatrix = new Matrix();
    /**
     * 用于记录当前的变换矩阵
     */
    public final Matrix savedMatrix = new Matrix();
    /**
     * 图片在矩阵中的真实边缘
     */
    public static final int LEFT_EDGE = 0, RIGHT_EDGE = 1, TOP_EDGE = 2, BOTTOM_EDGE = 3;
    /**
     * 触摸操作模式
     */
    public static final int MODE_NONE = 0, MODE_DRAG = 1, MODE_ZOOM = 2, MODE_DRAG_AFTER_ZOOM = 3, MODE_SCALE = 4;
    /**
     * 触摸模式
     */
    public volatile int touchMode = MODE_NONE;
    /**
     * 缩放状态
     */
    public boolean isZoomedIn = false;
    /**
     * 连续双击最长间隔
     */
    public static final int DOUBLE_TAP_INTERVAL_MS = 300;
    /**
     * 前一次点击的时间
     */
    public long lastTapTime = 0;
    /**
     * 是否双击
     */
    public volatile boolean isDoubleTap = false;
    /**
     * 开始缩放的两指距离阀值
     */
    public static final int DRAG_THRESHOLD = 10;
    /**
     * 最大缩放比例
     */
    public static final float MAX_ZOOM_SCALE = 3;

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attr, int i) {
        super(context, attr, i);
    }

    public TouchImageView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * @Description 二点之间的中间点
     */
    public static void setMidPoint(PointF point, MotionEvent event) {
        // Midpoint of pointers 0 and 1, used as the pinch pivot; the event must carry at least two
        // pointers.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * @Description 两点间距离
     */
    public static float spacing(MotionEvent event) {
        // Euclidean distance between the first two pointers; pointers at (100,100) and (400,500)
        // give 500.
        float x = event.getX(0) - event.getX(1);
        if (x < 0)
            x = -x;
        float y = event.getY(0) - event.getY(1);
        if (y < 0)
            y = -y;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * @Description 点与点之间的距离
     */
    public static float distanceTo(MotionEvent event, PointF point) {
        // Distance from the primary pointer to point, used to ignore moves of 1px or less.
        float x = point.x - event.getX();
        if (x < 0)
            x = -x;
        float y = point.y - event.getY();
        if (y < 0)
            y = -y;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * @Description 图片边缘列表，判断是否可以移动
     */
    public final boolean canScrollTo(final int DIRRECTION) {
        float[] xMatrix = new float[4];
        float[] yMatrix = new float[4];
        // The corners come from the candidate in drawMatrix; a candidate that leaves a gap on
        // either horizontal side and also a gap at the top or bottom is refused for every
        // direction.
        mapCorners(xMatrix, yMatrix);
        // image left and right edges
        if ((xMatrix[0] > 0 || xMatrix[2] > 0)
                || (xMatrix[1] < screenWidth || xMatrix[3] < screenWidth)) {
            // image is out of horizontal border.
            if (yMatrix[0] > 0 || yMatrix[1] > 0)
                return false; // Top
            else if (yMatrix[2] < screenHeight
                    || yMatrix[3] < screenHeight)
                return false; // Bottom
        }
        // LEFT_EDGE means the image is being moved left and is refused if the right edge would
        // come inside the screen; RIGHT_EDGE refuses a gap on the left, TOP_EDGE a gap at the
        // bottom and BOTTOM_EDGE a gap at the top, and any other value returns false. For example,
        // with screenWidth 1080 and the right edge at 1140, a 100px move left puts it at 1040 and
        // is refused.
        if (DIRRECTION == LEFT_EDGE) {
            if (xMatrix[1] < screenWidth || xMatrix[3] < screenWidth)
                return false; // RIGHT
        } else if (RIGHT_EDGE == DIRRECTION) {
            if (xMatrix[0] > 0 || xMatrix[2] > 0)
                return false; // LEFT
        } else if (TOP_EDGE == DIRRECTION) {
            if (yMatrix[2] < screenHeight || yMatrix[3] < screenHeight)
                return false; // BOTTOM
        } else if (BOTTOM_EDGE != DIRRECTION || yMatrix[0] > 0 || yMatrix[1] > 0) {
            return false; // TOP
        }
        return true;
    }

    /**
     * @Description whether the scaled image stays within the allowed scale range
     */
    public final boolean isScaleOutOfBounds() {
        float[] xMatrix = new float[4];
        float[] yMatrix = new float[4];
        this.mapCorners(xMatrix, yMatrix);
        // Rendered width is the distance from the top-left to the top-right corner, and height
        // from top-left to bottom-left. The method returns true when the candidate is acceptable:
        // width between imageWidth * fitScale - 1 and imageWidth * MAX_ZOOM_SCALE + 1, and the
        // image at least as wide or as tall as the screen. For example, imageWidth 1000 and
        // fitScale 1.08 allow widths from 1079 to 3001.
        double deltaWidth = Math.sqrt((xMatrix[0] - xMatrix[1]) * (xMatrix[0] - xMatrix[1]) + (yMatrix[0] - yMatrix[1]) * (yMatrix[0] - yMatrix[1]));
        double deltaHeight = Math.sqrt((xMatrix[0] - xMatrix[2]) * (xMatrix[0] - xMatrix[2]) + (yMatrix[0] - yMatrix[2]) * (yMatrix[0] - yMatrix[2]));
        return !(deltaWidth < this.imageWidth * fitScale - 1 || deltaWidth > this.imageWidth * MAX_ZOOM_SCALE + 1) && (!(deltaWidth < this.screenWidth) || !(deltaHeight < this.screenHeight));
    }

    /**
     * @Description 映射的图片边缘位置
     */
    public final void mapCorners(float[] xMatrix, float[] yMatrix) {
        // the matrix of the bitmap
        float m[] = new float[9];
        // Maps the bitmap corners (0,0), (w,0), (0,h) and (w,h) through drawMatrix into indices 0
        // top-left, 1 top-right, 2 bottom-left and 3 bottom-right, using only the affine entries;
        // because it reads drawMatrix rather than baseMatrix, callers set drawMatrix first.
        drawMatrix.getValues(m);
        // Top Left
        xMatrix[0] = m[Matrix.MSCALE_X] * 0 + m[Matrix.MSKEW_X] * 0 + m[Matrix.MTRANS_X];
        yMatrix[0] = m[Matrix.MSKEW_Y] * 0 + m[Matrix.MSCALE_Y] * 0 + m[Matrix.MTRANS_Y];
        // Top Right
        xMatrix[1] = m[Matrix.MSCALE_X] * bitmap.getWidth() + m[Matrix.MSKEW_X] * 0 + m[Matrix.MTRANS_X];
        yMatrix[1] = m[Matrix.MSKEW_Y] * bitmap.getWidth() + m[Matrix.MSCALE_Y] * 0 + m[Matrix.MTRANS_Y];
        // Bottom Left
        xMatrix[2] = m[Matrix.MSCALE_X] * 0 + m[Matrix.MSKEW_X] * bitmap.getHeight() + m[Matrix.MTRANS_X];
        yMatrix[2] = m[Matrix.MSKEW_Y] * 0 + m[Matrix.MSCALE_Y] * bitmap.getHeight() + m[Matrix.MTRANS_Y];
        // Bottom Right
        xMatrix[3] = m[Matrix.MSCALE_X] * bitmap.getWidth() + m[Matrix.MSKEW_X] * bitmap.getHeight() + m[Matrix.MTRANS_X];
        yMatrix[3] = m[Matrix.MSKEW_Y] * bitmap.getWidth() + m[Matrix.MSCALE_Y] * bitmap.getHeight() + m[Matrix.MTRANS_Y];
    }

    /**
     * @Description set ImageView zoomed to fit the screen
     */
    public void setScreenSize(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        // The drawable must be a BitmapDrawable; its bitmap is what onDraw paints and what
        // mapCorners measures.
        BitmapDrawable bmd = (BitmapDrawable) this.getDrawable();
        this.bitmap = bmd.getBitmap();
        this.imageWidth = bitmap.getWidth();
        this.imageHeight = bitmap.getHeight();
        // The fit scale is the smaller of the two ratios, and the image is centred: a 2000x1000
        // bitmap on a 1080x1920 screen gets fitScale 0.54, dx 0 and dy (1920 - 540) / 2 = 690.
        fitScale = Math.min((float) this.screenWidth / imageWidth, (float) this.screenHeight / imageHeight);
        float dx = (this.screenWidth - this.imageWidth * fitScale) / 2;
        float dy = (this.screenHeight - this.imageHeight * fitScale) / 2;
        this.setScaleType(ImageView.ScaleType.MATRIX);
        drawMatrix.reset();
        drawMatrix.postScale(fitScale, fitScale);
        drawMatrix.postTranslate(dx, dy);
        this.baseMatrix.set(drawMatrix);
        invalidate();
    }

    /**
     * @Description fix ImageView translation when it is scaled
     */
    public final void fixTranslation() {
        // Starts from the drawn transform; LEFT_EDGE and RIGHT_EDGE (0 and 1) double as indices of
        // the top-left and top-right x values.
        drawMatrix.set(baseMatrix);
        float[] xMatrix = new float[4];
        float[] yMatrix = new float[4];
        mapCorners(xMatrix, yMatrix);
        // When the image is wider than the screen, an edge that has left a gap is pulled back to
        // the screen edge; for example, width 2000 with its left at 50 is moved by -50. When it is
        // narrower by more than 1px it is centred: on a 1080px screen, width 800 with its left at
        // 100 is moved by (1080 - 800) / 2 - 100 = 40.
        if ((xMatrix[RIGHT_EDGE] - xMatrix[LEFT_EDGE]) > this.screenWidth) {
            if (xMatrix[LEFT_EDGE] > 0) {
                this.drawMatrix.postTranslate(-xMatrix[LEFT_EDGE], 0);
                this.baseMatrix.set(this.drawMatrix);
                invalidate();
            } else if (xMatrix[RIGHT_EDGE] < this.screenWidth) {
                this.drawMatrix.postTranslate(this.screenWidth - xMatrix[RIGHT_EDGE], 0);
                this.baseMatrix.set(this.drawMatrix);
                invalidate();
            }
        } else if ((xMatrix[RIGHT_EDGE] - xMatrix[LEFT_EDGE] < this.screenWidth - 1)) {
            this.drawMatrix.postTranslate(((this.screenWidth - (xMatrix[RIGHT_EDGE] - xMatrix[LEFT_EDGE])) / 2) - xMatrix[LEFT_EDGE], 0);
            this.baseMatrix.set(this.drawMatrix);
            invalidate();
        }
        // The same rule applies vertically using corners 0 and 2; their y values still hold after
        // the horizontal shift, because that shift does not change y.
        if ((yMatrix[2] - yMatrix[0]) > this.screenHeight) {
            if (yMatrix[0] > 0) {
                this.drawMatrix.postTranslate(0, -yMatrix[0]);
                this.baseMatrix.set(this.drawMatrix);
                invalidate();
            } else if (yMatrix[2] < this.screenHeight) {
                this.drawMatrix.postTranslate(0, this.screenHeight - yMatrix[2]);
                this.baseMatrix.set(this.drawMatrix);
                invalidate();
            }
        } else if ((yMatrix[2] - yMatrix[0] < this.screenHeight - 1)) {
            this.drawMatrix.postTranslate(0, ((this.screenHeight - (yMatrix[2] - yMatrix[0])) / 2) - yMatrix[0]);
            this.baseMatrix.set(this.drawMatrix);
            invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Paints the bitmap through baseMatrix directly without calling super, so the ImageView's
        // own drawable drawing is not used; nothing is drawn until setScreenSize has supplied the
        // bitmap.
        if (bitmap != null) {
            canvas.save();
            canvas.drawBitmap(this.bitmap, baseMatrix, null);
            canvas.restore();
        }
    }

    /**
     * @Description customise touch listener
     */

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Every first finger starts in drag mode, with a snapshot of baseMatrix as the
                // starting point of the gesture.
                this.touchMode = MODE_DRAG;
                lastPoint.x = event.getX();
                lastPoint.y = event.getY();
                this.savedMatrix.set(baseMatrix);
                long t = event.getEventTime() - lastTapTime;
                // A down within 300ms of the previous down toggles the zoom, and the snapshot is
                // retaken because baseMatrix has just changed. lastTapTime is updated on every
                // down, so three quick taps toggle twice.
                if (t < DOUBLE_TAP_INTERVAL_MS) {
                    doubleTapZoom(event.getX(), event.getY());
                    this.savedMatrix.set(baseMatrix);
                    isDoubleTap = true;
                } else {
                    isDoubleTap = false;
                }
                lastTapTime = event.getEventTime();
                break;
            case MotionEvent.ACTION_UP:
                // A release in DRAG mode (no move over 1px) or ZOOM mode that was not a double tap
                // schedules a check 350ms later; it finishes the host Activity only if touchMode
                // is NONE and isDoubleTap is false at that moment. The check runs on the timer's
                // own thread, which reads these two volatile fields.
                if ((this.touchMode == MODE_ZOOM || this.touchMode == MODE_DRAG)
                        && !isDoubleTap) {
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            if (touchMode == MODE_NONE && !isDoubleTap) {
                                Log.d("TouchImageView", "close-Activity");
                                Context context = TouchImageView.this.getContext();
                                if (context instanceof Activity) {
                                    ((Activity) context).finish();
                                }
                            }
                        }
                    }, 350);
                }
                this.touchMode = MODE_NONE;
                // After every release the image is pulled back inside the screen edges or centred.
                fixTranslation();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers ends the gesture; the remaining finger does nothing
                // until the next ACTION_DOWN, because MOVE handles only drag and zoom modes.
                this.touchMode = MODE_NONE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                this.startSpacing = spacing(event);
                // Zoom starts only when the two fingers are more than 10px apart, which also keeps
                // startSpacing well above zero for the division in MOVE.
                if (startSpacing > DRAG_THRESHOLD) {
                    this.touchMode = MODE_ZOOM;
                    savedMatrix.set(baseMatrix);
                    setMidPoint(startPoint, event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if ((this.touchMode == MODE_ZOOM || this.touchMode == MODE_SCALE)) {
                    // Scale is relative to the finger spacing at pointer down: 200px growing to
                    // 300px gives 1.5. Changes within 1% are ignored, and the candidate scaled
                    // around the start midpoint is committed only when isScaleOutOfBounds accepts
                    // it; otherwise the last accepted frame stays.
                    float scale = spacing(event) / startSpacing;
                    if (scale > 1.01 || scale < 0.99) {
                        this.touchMode = MODE_SCALE;
                        this.drawMatrix.set(this.savedMatrix);
                        this.drawMatrix.postScale(scale, scale, startPoint.x, startPoint.y);
                        if (isScaleOutOfBounds()) {
                            this.baseMatrix.set(this.drawMatrix);
                            invalidate();
                        }
                    }
                } else if ((touchMode == MODE_DRAG || touchMode == MODE_DRAG_AFTER_ZOOM)) {
                    // Horizontal and vertical moves are tested separately on drawMatrix, each kept
                    // in savedMatrix if canScrollTo allows it and reverted otherwise, so an image
                    // blocked on one axis can still move on the other.
                    if (1f < distanceTo(event, lastPoint)) {
                        this.touchMode = MODE_DRAG_AFTER_ZOOM;
                        this.drawMatrix.set(savedMatrix);
                        this.drawMatrix.postTranslate(event.getX() - lastPoint.x, 0);
                        if (event.getX() > lastPoint.x) {
                            if (canScrollTo(RIGHT_EDGE))
                                savedMatrix.set(this.drawMatrix);
                            else
                                this.drawMatrix.set(this.savedMatrix);
                        } else {
                            if (canScrollTo(LEFT_EDGE))
                                savedMatrix.set(this.drawMatrix);
                            else
                                this.drawMatrix.set(this.savedMatrix);
                        }
                        this.drawMatrix.postTranslate(0, event.getY() - lastPoint.y);
                        if (event.getY() > lastPoint.y) {
                            if (canScrollTo(BOTTOM_EDGE))
                                savedMatrix.set(this.drawMatrix);
                            else
                                this.drawMatrix.set(this.savedMatrix);
                        } else {
                            if (canScrollTo(TOP_EDGE))
                                savedMatrix.set(this.drawMatrix);
                            else
                                this.drawMatrix.set(this.savedMatrix);
                        }
                        baseMatrix.set(drawMatrix);
                        invalidate();
                        // lastPoint and savedMatrix are reset to the committed state, so each move
                        // is applied as a delta from the previous event.
                        lastPoint.x = event.getX();
                        lastPoint.y = event.getY();
                        this.savedMatrix.set(this.baseMatrix);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * @Description double Tap Listener
     */
    public final void doubleTapZoom(float x, float y) {
        // Toggles between the fit transform and an absolute MAX_ZOOM_SCALE of the bitmap's own
        // pixels, each centred on the screen: zoomed in, a 1000x800 bitmap on a 1080x1920 screen
        // is 3000x2400 with dx (1080 - 3000) / 2 = -960. isZoomedIn changes only here, so pinch
        // zooming does not affect which way the next double tap goes.
        if (this.isZoomedIn) {
            float dx = (screenWidth - imageWidth * fitScale) / 2;
            float dy = (screenHeight - imageHeight * fitScale) / 2;
            drawMatrix.reset();
            drawMatrix.postScale(fitScale, fitScale);
            drawMatrix.postTranslate(dx, dy);
            this.baseMatrix.set(this.drawMatrix);
            invalidate();
            this.isZoomedIn = false;
        } else {
            float dx = (screenWidth - imageWidth * MAX_ZOOM_SCALE) / 2;
            float dy = (screenHeight - imageHeight * MAX_ZOOM_SCALE) / 2;
            drawMatrix.reset();
            drawMatrix.postScale(MAX_ZOOM_SCALE, MAX_ZOOM_SCALE);
            drawMatrix.postTranslate(dx, dy);
            this.baseMatrix.set(drawMatrix);
            invalidate();
            isZoomedIn = true;
        }
    }
}
