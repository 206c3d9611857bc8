package com.elnoren.mobile.coverFlow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Shrinks its first child so that space is left below it for a reflection, and keeps an offscreen
 * bitmap the same size as the layout.
 */
public class ReflectionLayout extends RelativeLayout {
    public float saturation;
    public int reflectionGap;
    public float reflectionRatio;
    public boolean hasReflection = false;

    public float childScale;
    public ColorMatrix colorMatrix;
    public Paint paint;
    public Bitmap bitmap;
    public Canvas canvas;

    public ReflectionLayout(Context context) {
        super(context);
        init();
    }

    public ReflectionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ReflectionLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Needs the bitmap from onLayout. With height 200, ratio 0.3 and gap 4, childScale is 0.68:
     * rows 76..136 are flipped and drawn at y 140..200. A ratio above about one half makes the
     * source top negative, and createBitmap then throws.
     */
    public final void drawReflection() {
        final int imageWidth = bitmap.getWidth();
        final int imageHeight = bitmap.getHeight();

        Matrix flipMatrix = new Matrix();
        flipMatrix.postScale(1, -1);

        final int actualImageHeight = (int) (imageHeight * childScale);
        final int newHeight = imageHeight - actualImageHeight - reflectionGap;

        Bitmap reflectedImage = Bitmap.createBitmap(bitmap, 0, actualImageHeight - newHeight, imageWidth, newHeight, flipMatrix, true);

        canvas.drawBitmap(reflectedImage, 0, actualImageHeight + reflectionGap, null);

        Paint shaderPaint = new Paint();
        shaderPaint.setShader(new LinearGradient(0, imageHeight * (1 - reflectionRatio), 0, imageHeight, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
        // DST_IN keeps the pixels already drawn and scales them by the gradient alpha (0x70 down
        // to 0), so the reflection fades out toward the bottom.
        shaderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        canvas.drawRect(0, imageHeight * (1 - reflectionRatio), imageWidth, imageHeight, shaderPaint);
    }

    /**
     * Paint and matrix must exist before setSaturation uses them. The saturation field starts at
     * 0, so setting 1.0 passes the change check and builds the filter.
     */
    public final void init() {
        paint = new Paint();
        colorMatrix = new ColorMatrix();
        setSaturation(1.0f);
    }

    public final void measureChild() {
        if (getChildAt(0) != null) {
            final int height = getMeasuredHeight();

            // reflectionScale = 1.0f 表示此layout占满父容器。
            // hasReflection = true表示含有倒影
            // reflectionGap表示倒影距离ReflectionLayout的gap
            // reflectionRatio表示反射部分的比例
            float reflectionScale = 1.0f;
            if (hasReflection) {
                float fHeight = (float) height;
                // For example, height 200, ratio 0.3 and gap 4 give (140 - 4) / 200 = 0.68. The
                // child is then capped at 68% of the width and 136 px of height.
                reflectionScale = (fHeight * (1 - reflectionRatio) - reflectionGap) / fHeight;
            }
            this.childScale = reflectionScale;
            int width = (int) (reflectionScale * getMeasuredWidth());
            int heightSpec = MeasureSpec.makeMeasureSpec((int) (height * reflectionScale), MeasureSpec.AT_MOST);
            int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            getChildAt(0).measure(widthSpec, heightSpec);
        }
    }

    /**
     * Sets whether or not the layout and/or its children should have a reflection drawn underneath them.
     *
     * @param reflection true if a reflection should be drawn, false otherwise
     */
    @SuppressLint("NewApi")
    public void setReflection(boolean reflection) {
        if (reflection != hasReflection) {
            hasReflection = reflection;
            // The layer type changes together with the flag. The child is remeasured because its
            // scale depends on whether a reflection is shown.
            final int layerType = reflection ? View.LAYER_TYPE_SOFTWARE : View.LAYER_TYPE_HARDWARE;
            setLayerType(layerType, null);

            measureChild();
        }
    }

    /**
     * Set the gap between the layout and the reflection, if enabled.
     *
     * @param reflectionGap the number of pixels between the layout and the reflection
     */
    public void setReflectionGap(int reflectionGap) {
        // Remeasures only on a real change.
        if (reflectionGap != this.reflectionGap) {
            this.reflectionGap = reflectionGap;
            measureChild();
        }
    }

    /**
     * Sets the height of the reflection as a ratio specified in the range [0, 1].
     *
     * @param reflectionRatio the height of the reflection, as a ratio within [0, 1]
     */
    public void setReflectionRatio(float reflectionRatio) {
        if (reflectionRatio != this.reflectionRatio) {
            this.reflectionRatio = reflectionRatio;
            measureChild();
        }
    }

    /**
     * Sets the saturation of the paint's color filter, specified as a value in the range [0, 1].
     *
     * @param saturation the saturation to apply, specified as a value in the range [0, 1]
     */
    public void setSaturation(float saturation) {
        if (saturation != this.saturation) {
            this.saturation = saturation;
            // A new filter is built each time because ColorMatrixColorFilter copies the matrix
            // when it is constructed, so later matrix edits would not show.
            colorMatrix.setSaturation(saturation);
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Needs a first child and a non-zero measured size, because createBitmap rejects zero
        // dimensions. The buffer is reallocated only when the size changes.
        if (changed) {
            final int width = getMeasuredWidth();
            final int height = getMeasuredHeight();

            // recreate the buffer bitmap
            if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
            }

            // center the child horizontally
            View childView = getChildAt(0);
            final int childWidth = childView.getMeasuredWidth();
            final int childHeight = childView.getMeasuredHeight();

            // The child is placed at the top and centred horizontally, leaving the lower part free
            // for the reflection. For example, width 100 and child 68 give left 16 and right 84.
            final int l2 = (width - childWidth) / 2;
            final int t2 = 0;
            final int r2 = width - l2;
            final int b2 = childHeight;
            childView.layout(l2, t2, r2, b2);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChild();
        if (hasReflection) {
            // With a reflection, the layout's own width shrinks by the same scale as the child,
            // e.g. 150 × 0.68 = 102. The height is kept so there is room below for the reflection.
            setMeasuredDimension((int) (getMeasuredWidth() * childScale), getMeasuredHeight());
        }
    }
}
