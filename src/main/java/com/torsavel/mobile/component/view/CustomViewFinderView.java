/*
 * Draws a barcode-scanner overlay around its own fixed square scan area instead of the framing
 * rect that the base ViewfinderView derives from the camera. The square is computed once from the
 * display metrics at construction, which requires the view's context to be an Activity. Each
 * drawViewfinder call refreshes the framing rects and shades everything outside the square. It
 * then draws corner brackets, then either the result bitmap or a moving gradient line plus
 * candidate result points mapped from preview coordinates into the square, and finally two hint
 * strings below it. After drawing, it schedules a redraw of the square 16 ms later, which animates
 * the line.
 */
package com.torsavel.mobile.component.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.ViewfinderView;
import com.torsavel.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom scanning View.
 * Draws its own scanning area, independent of the camera preview area.
 */
public class CustomViewFinderView extends ViewfinderView {
    //Dp used for dimension conversion
    public static float density = 0;
    public int screenWidth = 0;
    public int screenHeight = 0;

    /**
     * Scan square in view pixels, set by initDimensions; every overlay element is positioned from
     * it.
     */
    public Rect scanRect;
    //Color of the four right angles
    public int cornerColor = getContext().getResources().getColor(R.color.c_a_green);
    //Width of the four right angles
    public float cornerWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
    //Ratio of four right angles cornerLength/rectWidth
    public float cornerRatio = 0.05f;
    /**
     * Vertical position of the scan line below scanRect.top; it advances each frame and wraps back
     * to 0.
     */
    public int lineOffset = 0;
    //Line movement speed
    public float lineSpeed = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());

    public int greenColor = getContext().getResources().getColor(R.color.c_a_green);
    public int lineColor = getContext().getResources().getColor(R.color.c_a_green);
    /**
     * Colours across the line at positions 0, 0.5 and 1: the two ends and the middle.
     */
    public int[] gradientColors = new int[] { greenColor, lineColor, greenColor};
    public float[] gradientPositions = new float[] { 0f, 0.5f, 1};

    /**
     * Rebuilt on every frame at the line's current height.
     */
    public LinearGradient gradient;
    // Scanning line height
    public float lineThickness = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

    // The camera's preview area in the view, refreshed with the framing rect.
    public Rect previewFramingRect;

    @Override
    protected void refreshSizes() {
        super.refreshSizes();
        // Keeps the preview framing rect in step with the base class's framing rect; it is null
        // when no camera preview is set, and drawViewfinder then draws nothing.
        previewFramingRect = cameraPreview == null ? null : cameraPreview.getPreviewFramingRect();
    }

    public CustomViewFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimensions();
    }

    public final void initDimensions() {
        //Get screen dimensions
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // density is static, so the value from the most recently constructed instance is shared by
        // all of them.
        density = dm.density;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        //Scanning frame size
        int rectWidth = screenWidth * 3 / 5;

        //Scanning box start position
        int leftOffset = screenWidth / 5;
        int topOffset = screenHeight / 4;

        // The side is three fifths of the screen width, centred horizontally and placed a quarter
        // of the height down; a 1080x1920 screen gives (216, 480, 864, 1128).
        scanRect = new Rect(leftOffset, topOffset, leftOffset + rectWidth, topOffset + rectWidth);
    }

    @SuppressLint("DrawAllocation")
    public void drawViewfinder(Canvas canvas) {
        // Called first so framingRect and previewFramingRect reflect the current layout; if either
        // is null, nothing is drawn and no further redraw is scheduled from here.
        refreshSizes();
        Rect frame = scanRect;
        Rect previewFrame = previewFramingRect;
        if (framingRect == null || previewFramingRect == null) {
            return;
        }

        // Canvas size, used for the full-width mask bands and for centring the text.
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Draw the shadow
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        // Four bands cover the areas above, left of, right of and below the square; the +1 offsets
        // leave the square, including its right and bottom edge pixels, unshaded.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        //Draw four right angles
        paint.setColor(cornerColor);
        //Top left corner
        canvas.drawRect(frame.left - cornerWidth, frame.top - cornerWidth, frame.left + frame.width() * cornerRatio, frame.top, paint);
        // Each corner is two bars of thickness cornerWidth lying just outside the square, each
        // frame.width() * cornerRatio long; a 648-pixel square gives 32.4-pixel arms.
        canvas.drawRect(frame.left - cornerWidth, frame.top, frame.left, frame.top + frame.height() * cornerRatio, paint);

        //Top right corner
        canvas.drawRect(frame.right - frame.width() * cornerRatio, frame.top - cornerWidth, frame.right + cornerWidth, frame.top, paint);
        canvas.drawRect(frame.right, frame.top - cornerWidth, frame.right + cornerWidth, frame.top + frame.height() * cornerRatio, paint);

        //Lower left corner
        canvas.drawRect(frame.left - cornerWidth, frame.bottom, frame.left + frame.width() * cornerRatio, frame.bottom + cornerWidth, paint);
        canvas.drawRect(frame.left - cornerWidth, frame.bottom - frame.height() * cornerRatio, frame.left, frame.bottom, paint);
        //Bottom right angle
        canvas.drawRect(frame.right - frame.width() * cornerRatio, frame.bottom, frame.right + cornerWidth, frame.bottom + cornerWidth, paint);
        canvas.drawRect(frame.right, frame.bottom - frame.height() * cornerRatio, frame.right + cornerWidth, frame.bottom + cornerWidth, paint);

        // With a result bitmap set, it is drawn scaled into the square in place of the line and
        // points.
        if (resultBitmap != null) {
            // Draws a semi-transparent result bitmap
            paint.setAlpha(0xA0);
            canvas.drawBitmap(resultBitmap, null, frame, paint);
        } else {
            // The int += float truncates; at 3 dp with density 3, the line moves 9 pixels per
            // frame and wraps to the top on the 73rd step of a 648-pixel square, once it passes
            // the bottom.
            lineOffset += lineSpeed;
            if (lineOffset > frame.height()) {
                lineOffset = 0;
            }

            gradient = new LinearGradient(frame.left, frame.top + lineOffset, frame.right, frame.top + lineOffset, gradientColors, gradientPositions, Shader.TileMode.CLAMP);
            paint.setShader(gradient);
            canvas.drawRect(frame.left, frame.top + lineOffset, frame.right, frame.top + lineOffset + lineThickness, paint);
            // Clears the shader so later fills with this shared paint, including the points and
            // the next frame's mask, use plain colour.
            paint.setShader(null);

            // Draw the possible result points, scaled from the preview frame
            float scaleX = frame.width() / (float) previewFrame.width();
            // Result points are in preview-frame coordinates and are scaled into the scan square;
            // with an 800-pixel preview frame and a 648-pixel square the factor is 0.81, so (400,
            // 400) lands at (540, 804) for a square starting at (216, 480).
            float scaleY = frame.height() / (float) previewFrame.height();

            List<ResultPoint> currentPossible = possibleResultPoints;
            List<ResultPoint> currentLast = lastPossibleResultPoints;
            int frameLeft = frame.left;
            int frameTop = frame.top;
            // Points found since the last frame are drawn large, then become the last list and are
            // drawn small and fainter on the following frame; an empty batch clears the last list,
            // so old points disappear from the next frame on.
            if (currentPossible.isEmpty()) {
                lastPossibleResultPoints = null;
            } else {
                // A fresh list collects the next batch while the captured one is drawn.
                possibleResultPoints = new ArrayList<>(5);
                lastPossibleResultPoints = currentPossible;
                paint.setAlpha(160);
                paint.setColor(resultPointColor);
                for (ResultPoint point : currentPossible) {
                    canvas.drawCircle(frameLeft + point.getX() * scaleX, frameTop + point.getY() * scaleY, 6.0f, paint);
                }
            }
            if (currentLast != null) {
                paint.setAlpha(80);
                paint.setColor(resultPointColor);
                for (ResultPoint point : currentLast) {
                    canvas.drawCircle(frameLeft + point.getX() * scaleX, frameTop + point.getY() * scaleY, 3.0f, paint);
                }
            }

        }
        // Request another update shortly, but only for the scanning area
        postInvalidateDelayed(16L, frame.left, frame.top, frame.right, frame.bottom);

        //Draw hint text below the scanning area
        Paint txtPaint = new Paint();
        txtPaint.setColor(Color.WHITE);
        txtPaint.setTextSize(16 * density);
        txtPaint.setTextAlign(Paint.Align.CENTER);
        String text = getResources().getString(R.string.bottom_hint);
        float txtX = width / 2;
        // Text size is 16 dp, and the two hints are centred on the view at 40 dp and 60 dp below
        // the square.
        float txtY = frame.bottom + 40 * density;
        canvas.drawText(text, txtX, txtY, txtPaint);
        canvas.drawText(getResources().getString(R.string.bottom_hint2), txtX, (float) (frame.bottom + 40 * density * 1.5), txtPaint);
    }

}
