/*
 * Draws a scanner viewfinder overlay: a translucent mask around a centered rectangle, an outline,
 * thick corner marks, and a scan-line bitmap that steps downward and wraps back to the top. Each
 * constructor calls initPaints, which loads the paints, colors, bitmap and step size once. Each
 * onDraw uses framingRect when it is set and non-empty, and otherwise derives a frame from the
 * canvas size. It then moves scanLineRect and schedules another invalidate of just the frame area,
 * so the view keeps animating itself.
 */
package com.elnoren.scan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;

import com.elnoren.scan.hms.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * @brief 扫描取景框
 */
@NBSInstrumented
public class FinderView extends View {

    public FinderView(Context context) {
        super(context);
        initPaints();
    }

    public FinderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public FinderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public FinderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    /**
     * Delay between self-scheduled redraws. Each onDraw advances the scan line by one step, so the
     * line moves one scanLineStep roughly every 10 ms plus drawing time.
     */
    public static final long REDRAW_DELAY_MS = 10L;

    public Paint framePaint;
    public Paint cornerPaint;
    public int   laserColor;
    public Paint maskPaint;
    public int   maskColor;

    public Bitmap scanLineBitmap;
    /**
     * Holds the scan line's position between draws and is the only animation state. onDraw mutates
     * it in place; if a fresh Rect were used each frame, top would always equal bottom and the
     * line would stay at the frame top.
     */
    public Rect   scanLineRect = new Rect();
    /**
     * Pixels the scan line moves per draw: 2 dp converted with the display density, for example 6
     * at density 3.0.
     */
    public int    scanLineStep;

    public static final int FRAME_WIDTH_DP = 240;
    public static final int FRAME_HEIGHT_DP = 160;
    public static final int FRAME_OFFSET_DP = -40;     // 取景框中心的纵坐标相较于View的中心的偏移量
    public static final int CORNER_LENGTH_DP = 20;     // 取景框四个边角线的长度
    public static final int CORNER_PADDING_DP = 6;     // 取景框扩展区域，用于只重新绘制改变的内容
    /**
     * Optional preset frame. onDraw uses it only when it is non-null and non-empty, and otherwise
     * recomputes the frame from the canvas bounds on every draw.
     */
    public Rect framingRect;

    /**
     * Runs from each constructor so the paints and bitmap exist before the first onDraw. The frame
     * and corner paints share laserColor; the frame paint strokes an outline, while the corner
     * paint fills solid bars and is also passed when drawing the bitmap.
     */
    public final void initPaints() {
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskColor = getResources().getColor(R.color.cxscan_viewfinder_mask);
        maskPaint.setColor(maskColor);

        laserColor = getResources().getColor(R.color.cxscan_viewfinder_laser);
        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setColor(laserColor);
        framePaint.setStyle(Paint.Style.STROKE);

        cornerPaint = new Paint();
        cornerPaint.setColor(laserColor);
        cornerPaint.setStyle(Paint.Style.FILL);

        scanLineBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.mipmap.cxscan_scan_line);
        scanLineStep = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,2,getResources().getDisplayMetrics());
    }

    // 计算取景框的起止
    public final Rect computeFramingRect(Rect screenRect) {
        // Centers a square FRAME_WIDTH_DP on each side horizontally in screenRect and shifts it up
        // by 40 dp. At density 2 on a 1080x1920 rect, width is 480 and offsetY is -80, so left =
        // (1080-480)/2 = 300 and top = (1920-480)/2 - 80 = 640, giving (300, 640, 780, 1120). An
        // empty screenRect yields an all-zero Rect.
        Rect framingRect = new Rect();
        if (!screenRect.isEmpty()) {
            // 默认是个正方形
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, FRAME_WIDTH_DP, getResources().getDisplayMetrics());
            int offsetY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, FRAME_OFFSET_DP, getResources().getDisplayMetrics());

            int leftOffset = screenRect.left + (screenRect.width() - width) / 2;
            int topOffset = screenRect.top + (screenRect.height() - width) / 2 + offsetY;

            framingRect.left = leftOffset;
            framingRect.top = topOffset;
            framingRect.right = leftOffset + width;
            framingRect.bottom = topOffset + width;
        }

        return framingRect;
    }

    /**
     * Runs once per animation frame and both renders the current state and advances the scan line,
     * so any extra invalidate from elsewhere also moves the line faster.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // A zero-sized canvas returns before postInvalidateDelayed, so the animation loop is not
        // rescheduled from this draw.
        if (width == 0 || height == 0) return;

        Rect finderFrame;
        if (framingRect == null || framingRect.isEmpty()) {
            finderFrame = computeFramingRect(new Rect(0, 0, width, height));
        } else {
            finderFrame = framingRect;
        }

        //绘制四周遮罩层
        canvas.drawRect(0, 0, canvas.getWidth(), finderFrame.top, maskPaint);
        // Right and bottom bounds are exclusive, so with the +1 offsets the mask leaves columns
        // left through right and rows top through bottom uncovered.
        canvas.drawRect(0, finderFrame.top, finderFrame.left, finderFrame.bottom + 1, maskPaint);
        canvas.drawRect(finderFrame.right + 1, finderFrame.top, canvas.getWidth(), finderFrame.bottom + 1, maskPaint);
        canvas.drawRect(0, finderFrame.bottom + 1, canvas.getWidth(), canvas.getHeight(), maskPaint);

        canvas.drawRect(finderFrame, framePaint);

        // 画边角
        int widthLength = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        // Each corner is two filled bars from the same corner point, one horizontal and one
        // vertical, widthLength thick and heightLength long; at density 2 that is 6 by 40 pixels.
        int heightLength = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CORNER_LENGTH_DP, getResources().getDisplayMetrics());
        //左上角
        canvas.drawRect(finderFrame.left, finderFrame.top, finderFrame.left + heightLength, finderFrame.top + widthLength, cornerPaint);
        canvas.drawRect(finderFrame.left, finderFrame.top, finderFrame.left + widthLength, finderFrame.top + heightLength, cornerPaint);
        //右上角
        canvas.drawRect(finderFrame.right - heightLength, finderFrame.top, finderFrame.right, finderFrame.top + widthLength, cornerPaint);
        canvas.drawRect(finderFrame.right - widthLength, finderFrame.top, finderFrame.right, finderFrame.top + heightLength, cornerPaint);
        //左下角
        canvas.drawRect(finderFrame.left, finderFrame.bottom - widthLength, finderFrame.left + heightLength, finderFrame.bottom, cornerPaint);
        canvas.drawRect(finderFrame.left, finderFrame.bottom - heightLength, finderFrame.left + widthLength, finderFrame.bottom, cornerPaint);
        //右下角
        canvas.drawRect(finderFrame.right - heightLength, finderFrame.bottom - widthLength, finderFrame.right, finderFrame.bottom, cornerPaint);
        canvas.drawRect(finderFrame.right - widthLength, finderFrame.bottom - heightLength, finderFrame.right, finderFrame.bottom, cornerPaint);

        // 绘制扫描线
        if (null != scanLineBitmap && !scanLineBitmap.isRecycled()){
            // The line spans the full frame width. drawBitmap with a null source rect scales the
            // whole bitmap into scanLineRect, so the image is stretched horizontally to fit.
            scanLineRect.left = finderFrame.left;
            scanLineRect.right = finderFrame.right;

            // scanLineRect starts as (0,0,0,0), so top == bottom places the line at the frame top on
            // the first draw. It snaps back once the bitmap's bottom would pass the frame bottom.
            if (scanLineRect.top == scanLineRect.bottom
                    || scanLineRect.top + scanLineBitmap.getHeight() > finderFrame.bottom){
                // 初次和到达底部时将其归位到FINDER的上边沿
                scanLineRect.top = finderFrame.top;
                // Example: frame top 640, bottom 1120, bitmap 20 px tall, step 4. Top runs 640,
                // 644, up to 1104; at 1104, 1104 + 20 > 1120, so the next draw puts it back at
                // 640.
                scanLineRect.bottom = finderFrame.top + scanLineBitmap.getHeight();
            }else {
                // 否则递增其上下边界
                scanLineRect.top += scanLineStep;
                scanLineRect.bottom += scanLineStep;
            }
            // 显示扫描线
            canvas.drawBitmap(scanLineBitmap, null, scanLineRect, cornerPaint);
        }

        // Schedules the next frame after REDRAW_DELAY_MS and invalidates only the frame widened by
        // CORNER_PADDING_DP pixels on each side, so the mask outside that area is not redrawn on
        // each tick.
        postInvalidateDelayed(REDRAW_DELAY_MS,
                finderFrame.left - CORNER_PADDING_DP,
                finderFrame.top - CORNER_PADDING_DP,
                finderFrame.right + CORNER_PADDING_DP,
                finderFrame.bottom + CORNER_PADDING_DP);
    }
}
