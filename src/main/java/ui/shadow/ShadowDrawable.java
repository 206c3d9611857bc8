/*
 * Draws a rounded rectangle or a circle with a drop shadow behind it, filled with one color or a
 * horizontal gradient. setBounds shrinks the given area by the shadow radius and shifts it against
 * the shadow offset, leaving room for the blur. draw then paints the shape twice into that inner
 * rect, first with the shadow paint and then with the fill paint. Builder holds the defaults, and
 * the static apply helpers build a drawable, put the view on a software layer and set it as the
 * background.
 */
package ui.shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

public class ShadowDrawable extends Drawable {

    /**
     * draw treats any shape value other than SHAPE_ROUNDED_RECT as a circle, not just SHAPE_OVAL.
     */
    public static final int SHAPE_ROUNDED_RECT = 1;
    public static final int SHAPE_OVAL = 2;
    public int shape;
    public int[] colors;// 背景色
    /**
     * Corner radius of the rounded rect only; the circle takes its radius from bounds.
     */
    public int radius;
    public int shadowRadius;
    public int offsetX;
    public int offsetY;

    /**
     * Stays null until setBounds runs, and draw reads it, so the drawable needs bounds before it
     * is drawn.
     */
    public RectF bounds;// 去掉阴影的大小区域
    public Paint shadowPaint;
    public Paint fillPaint;// 绘制背景图形的画笔

    public ShadowDrawable(int shape, @NonNull int[] color, int radius, int
            shadowColor, int shadowRadius, int offsetX, int offsetY) {
        this.shape = shape;
        this.colors = color;
        this.radius = radius;
        this.shadowRadius = shadowRadius;
        this.offsetX = offsetX;
        this.offsetY = offsetY;

        // The shadow paint's own color is transparent; setShadowLayer adds the blurred, offset
        // shadow in shadowColor when a shape is drawn with it.
        shadowPaint = new Paint();
        shadowPaint.setColor(Color.TRANSPARENT);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setShadowLayer(shadowRadius, offsetX, offsetY, shadowColor);
        shadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);

    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // One color gives a solid fill. Several build a gradient with evenly spaced stops, since
        // positions are null, and it is rebuilt on every draw. Both end points share one y value,
        // so the gradient runs left to right across bounds.
        if (colors != null) {
            if (colors.length == 1) {
                fillPaint.setColor(colors[0]);
            } else {
                fillPaint.setShader(new LinearGradient(bounds.left, bounds.height() / 2, bounds.right, bounds.height() / 2, colors, null, Shader.TileMode.CLAMP));
            }
        }

        // The shadow is painted first so the fill then covers the shape itself and only the spread
        // and offset of the shadow stay visible.
        if (shape == SHAPE_ROUNDED_RECT) {
            canvas.drawRoundRect(bounds, radius, radius, shadowPaint);
            canvas.drawRoundRect(bounds, radius, radius, fillPaint);
        } else {
            // The circle is centered in bounds with the shorter side as its diameter; bounds of
            // 100 by 60 give a circle of radius 30.
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), Math.min(bounds.width(), bounds.height()) / 2, shadowPaint);
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), Math.min(bounds.width(), bounds.height()) / 2, fillPaint);
        }
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the blurred shadow and the margin around the shape are
        // partly or fully transparent.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Alpha changes only the shadow paint; the fill keeps the alpha of its own color.
     */
    @Override
    public void setAlpha(int alpha) {
        shadowPaint.setAlpha(alpha);
    }

    /**
     * Example: bounds (0,0,200,100) with shadowRadius 18, offsetX 0 and offsetY 6 give the inner
     * rect (18,12,182,76). A shadow moved down 6 and blurred 18 then reaches from 0 to 100,
     * exactly filling the bounds.
     */
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        bounds = new RectF(
                left + shadowRadius - offsetX,
                top + shadowRadius - offsetY,
                right - shadowRadius - offsetX,
                bottom - shadowRadius - offsetY);
    }

    /**
     * The color filter also applies only to the shadow paint.
     */
    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        shadowPaint.setColorFilter(colorFilter);
    }

    public static class Builder {

        /**
         * Defaults are a rounded rect, corner radius 12, shadow radius 18, no offset and a
         * transparent single-color fill.
         */
        public int shape = ShadowDrawable.SHAPE_ROUNDED_RECT;
        public int[] bgColors;
        public int offsetX = 0;
        public int offsetY = 0;
        public int shapeRadius = 12;
        public int shadowRadius = 18;
        public int shadowColor = Color.parseColor("#4d000000");

        public Builder() {
            // A one-element transparent array, so setBgColor can write into index 0 and build()
            // always has colors.
            bgColors = new int[1];
            bgColors[0] = Color.TRANSPARENT;
        }

        public ShadowDrawable build() {
            return new ShadowDrawable(shape, bgColors, shapeRadius, shadowColor, shadowRadius, offsetX, offsetY);
        }

        public Builder setBgColor(@ColorInt int color) {
            // Writes into whatever array is current; after setBgColors this overwrites the first
            // element of the caller's own array.
            this.bgColors[0] = color;
            return this;
        }

        public Builder setBgColors(@ColorInt int[] colors) {
            // The caller's array is kept by reference and read by draw each time, so changing it
            // later changes what is drawn.
            this.bgColors = colors;
            return this;
        }

        public Builder setOffsetX(int offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        public Builder setOffsetY(int offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        public Builder setShape(int shape) {
            this.shape = shape;
            return this;
        }

        public Builder setShadowColor(@ColorInt int shadowColor) {
            this.shadowColor = shadowColor;
            return this;
        }

        public Builder setShadowRadius(int shadowRadius) {
            this.shadowRadius = shadowRadius;
            return this;
        }

        public Builder setShapeRadius(int shapeRadius) {
            this.shapeRadius = shapeRadius;
            return this;
        }
    }

    /**
     * Leaves the transparent default fill, so the drawn result is only the shadow around a rounded
     * rect.
     */
    public static void applyShadow(View view, int radius, int shadowColor, int shadowRadius, int offsetX, int offsetY) {
        ShadowDrawable background = new ShadowDrawable
                .Builder()
                .setShapeRadius(radius)
                .setShadowColor(shadowColor)
                .setShadowRadius(shadowRadius)
                .setOffsetX(offsetX)
                .setOffsetY(offsetY)
                .build();
        // Software rendering is set because, on older Android versions, hardware-accelerated
        // drawing does not render setShadowLayer on shapes.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, background);
    }

    public static void applyColorShadow(View view, int color, int radius, int shadowColor, int shadowRadius, int offsetX, int offsetY) {
        ShadowDrawable background = new ShadowDrawable
                .Builder()
                .setBgColor(color)
                .setShapeRadius(radius)
                .setShadowColor(shadowColor)
                .setShadowRadius(shadowRadius)
                .setOffsetX(offsetX)
                .setOffsetY(offsetY)
                .build();
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, background);
    }

    public static void applyShapeShadow(View view, int shape, int bgColor, int radius, int shadowColor, int shadowRadius, int offsetX, int offsetY) {
        ShadowDrawable background = new ShadowDrawable
                .Builder()
                .setShape(shape)
                .setBgColor(bgColor)
                .setShapeRadius(radius)
                .setShadowColor(shadowColor)
                .setShadowRadius(shadowRadius)
                .setOffsetX(offsetX)
                .setOffsetY(offsetY)
                .build();
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, background);
    }

    /**
     * Sets any drawable on a software layer view, for backgrounds built outside this class.
     */
    public static void applyDrawableBackground(View view, Drawable drawable) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, drawable);
    }

    /**
     * colors feeds the gradient branch of draw; a single entry is treated as a solid fill.
     */
    public static void applyGradientShadow(View view, int[] colors, int radius, int shadowColor, int shadowRadius, int offsetX, int offsetY) {
        ShadowDrawable background = new ShadowDrawable
                .Builder()
                .setBgColors(colors)
                .setShapeRadius(radius)
                .setShadowColor(shadowColor)
                .setShadowRadius(shadowRadius)
                .setOffsetX(offsetX)
                .setOffsetY(offsetY)
                .build();
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, background);
    }
}
