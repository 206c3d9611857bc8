package com.elnoren.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The editor's picture, fitted into the view; the edit tools map between view and picture pixels
 * with its display matrix.
 */
public class ImageViewTouch extends AppCompatImageView {

    public ImageViewTouch(Context context) {
        this(context, null);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** The picture-to-view matrix, written into out when given, else into a new matrix. */
    public Matrix getDisplayMatrix(Matrix out) {
        Matrix matrix = out != null ? out : new Matrix();
        matrix.set(getImageMatrix());
        return matrix;
    }
}
