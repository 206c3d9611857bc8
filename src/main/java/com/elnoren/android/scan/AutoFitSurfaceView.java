/*
 * Makes a SurfaceView follow a width-to-height ratio given through setAspectRatio. The ratio is
 * kept in aspectRatio, and each later onMeasure grows one side past the measured space rather than
 * shrinking the other. Until a positive size is set, the view simply takes the size it is offered.
 */
package com.elnoren.android.scan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.elnoren.android.log.LogFacade;

public class AutoFitSurfaceView  extends SurfaceView {

    public float aspectRatio = 0;

    public AutoFitSurfaceView(Context context) {
        super(context);
    }

    public AutoFitSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoFitSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoFitSurfaceView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Sizes where either side is zero or negative leave the ratio and the surface buffer
     * unchanged, but they are still logged.
     */
    public void setAspectRatio(int width, int height) {
        if (width > 0 && height > 0) {
            aspectRatio = width / (float) height;
            getHolder().setFixedSize(width, height);
            requestLayout();
        }
        LogFacade.createWriter().i("CX-SCAN", "setAspectRatio: " + width + "x" + height);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (aspectRatio == 0) {
            setMeasuredDimension(widthSize, heightSize);
        } else {
            // The ratio is flipped when the offered space is taller than wide, so a 4x3 source
            // becomes 0.75 on a portrait screen. With a 1080x1920 spec, 1080 < 1920 * 0.75 = 1440,
            // so the view measures 1440x1920, wider than its parent, instead of being letterboxed.
            float calculatedAspect = (widthSize > heightSize) ? aspectRatio : 1 / aspectRatio;
            if (widthSize < heightSize * calculatedAspect) {
                setMeasuredDimension(Math.round(heightSize * calculatedAspect), heightSize);
            } else {
                setMeasuredDimension(widthSize, Math.round(widthSize / calculatedAspect));
            }
        }

        LogFacade.createWriter().i("CX-SCAN", "onMeasure: " + getMeasuredWidth() + "x" + getMeasuredHeight());
    }
}
