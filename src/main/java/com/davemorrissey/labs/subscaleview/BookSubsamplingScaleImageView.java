package com.davemorrissey.labs.subscaleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;

/**
 * The page image of the reader. Its note layer is laid out at the view's width: toViewCenter and
 * zoomScale turn image coordinates and scales into that layer's (scale 1 = image fitted to the
 * view width). An image that fails to load or draw is reported to the error listener.
 */
public class BookSubsamplingScaleImageView extends SubsamplingScaleImageView {
    private OnHandleErrorListener onHandleErrorListener;

    public BookSubsamplingScaleImageView(Context context) {
        this(context, null);
    }

    public BookSubsamplingScaleImageView(Context context, AttributeSet attr) {
        super(context, attr);
        setOnImageEventListener(new DefaultOnImageEventListener() {
            @Override
            public void onImageLoadError(Exception e) {
                reportError();
            }
        });
    }

    public void setOnHandleErrorListener(OnHandleErrorListener listener) {
        onHandleErrorListener = listener;
    }

    private float fitWidthScale() {
        return getSWidth() > 0 && getWidth() > 0 ? getWidth() / (float) getSWidth() : 1f;
    }

    /** The image scale as a note-layer scale. */
    public float zoomScale(float scale) {
        return scale / fitWidthScale();
    }

    /** An image point as a note-layer point; null for no point. */
    public PointF toViewCenter(PointF sourcePoint) {
        if (sourcePoint == null) {
            return null;
        }
        float factor = fitWidthScale();
        return new PointF(sourcePoint.x * factor, sourcePoint.y * factor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (RuntimeException e) {
            // e.g. a page bitmap recycled while still shown
            reportError();
        }
    }

    private void reportError() {
        if (onHandleErrorListener != null) {
            onHandleErrorListener.onBitmapError();
        }
    }

    public interface OnHandleErrorListener {
        void onBitmapError();
    }
}
