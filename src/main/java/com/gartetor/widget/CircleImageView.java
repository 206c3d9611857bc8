/*
 * An image view that reads its shape and border settings once in the constructor, then in onDraw
 * paints the drawable's bitmap through a BitmapShader into a circle or rounded rectangle and
 * strokes a border over it. Drawables that are not bitmaps are drawn the normal way.
 */
package com.gartetor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.gartetor.R;

/**
 * An image view that shows its picture cut to a circle (is_circle, the default) or to a rounded
 * rectangle of x_radius / y_radius, with an optional border of border_width in border_color.
 */
public class CircleImageView extends AppCompatImageView {
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean circle = true;
    private float xRadius;
    private float yRadius;
    private float borderWidth;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Defaults: border colour 0 (transparent), border width and radii 0, circle shape on.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
        borderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, 0));
        borderWidth = a.getDimension(R.styleable.CircleImageView_border_width, 0);
        circle = a.getBoolean(R.styleable.CircleImageView_is_circle, true);
        xRadius = a.getDimension(R.styleable.CircleImageView_x_radius, 0);
        yRadius = a.getDimension(R.styleable.CircleImageView_y_radius, 0);
        a.recycle();
        // A stroke is centred on its path, which is why onDraw insets the shapes by half the
        // border width.
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
            super.onDraw(canvas);
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The image matrix carries the scaleType mapping, so the clipped picture sits where a
        // plain ImageView would draw it.
        shader.setLocalMatrix(getImageMatrix());
        bitmapPaint.setShader(shader);
        int save = canvas.save();
        // After this translation, (0,0) is the content's top-left corner, and w and h are the size
        // inside the padding.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // With borderWidth 4 the inset is 2, so rect spans 2..w-2 and the stroke's outer edge
        // meets the content edge.
        float inset = borderWidth / 2;
        rect.set(inset, inset, w - inset, h - inset);
        if (circle) {
            // Radius is half the smaller side: content of 100x60 gives r = 30, centred at (50,
            // 30).
            float r = Math.min(w, h) / 2;
            canvas.drawCircle(w / 2, h / 2, r, bitmapPaint);
            // Drawn at r - inset so the outer edge of the border lies on the picture's edge.
            if (borderWidth > 0) canvas.drawCircle(w / 2, h / 2, r - inset, borderPaint);
        } else {
            canvas.drawRoundRect(rect, xRadius, yRadius, bitmapPaint);
            if (borderWidth > 0) canvas.drawRoundRect(rect, xRadius, yRadius, borderPaint);
        }
        // Undoes the padding translation for anything drawn after this view.
        canvas.restoreToCount(save);
    }
}
