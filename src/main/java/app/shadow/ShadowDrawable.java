/*
 * Paints a view background as a rounded rectangle or circle with a soft drop shadow, filled with
 * one color or a horizontal gradient. Callers usually go through the static apply helpers, which
 * configure a ShadowBuilder, build the drawable, switch the view to a software layer and set the
 * result as the background. setBounds must run before draw, since bounds is assigned only there:
 * it shrinks the view rectangle by the shadow size and shifts it against the offset. draw then
 * paints a shadow pass and a fill pass into that smaller rectangle.
 */
package app.shadow;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

/**
 * 此类用于扩展控件背景的阴影效果，支持圆角和渐变色背景
 *
 */
public class ShadowDrawable extends Drawable {

    /**
     * Shape codes; draw treats any value other than SHAPE_RECT as a circle.
     */
    public static final int SHAPE_RECT = 1;
    public static final int SHAPE_OVAL = 2;

    //背景图形样式
    public int shape;

    //要绘制到背景的颜色，只颜色个数 > 1时，才表现为渐变色
    public int[] colors;
    //圆角半径
    public int radius;
    //阴影层范围大小
    public int shadowRadius;
    //阴影层X轴偏移量
    public int offsetX;
    //阴影层Y轴偏移量
    public int offsetY;
    //阴影效果的画笔
    public Paint shadowPaint;
    //背景绘制的画笔
    public Paint fillPaint;
    //background的显示区域
    public RectF bounds;

    /**
     * Keeps the builder's transparent fill, so only the shadow is painted around the shape.
     */
    public static void applyShadow(
            View view,
            int radius,
            int shadowColor,
            int shadowRadius,
            int offsetX,
            int offsetY
    ) {
        ShadowDrawable.ShadowBuilder shadowBuilder = new ShadowDrawable.ShadowBuilder();
        ShadowDrawable shadowDrawable = shadowBuilder
                .radius(radius)
                .shadowColor(shadowColor)
                .shadowRadius(shadowRadius)
                .offsetX(offsetX)
                .offsetY(offsetY)
                .build();

        // The software layer lets the Paint shadow layer render for non-text shapes; without it
        // the shadow may not appear on hardware-accelerated views.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, shadowDrawable);
    }

    public static void applyBgShadow(
            View view,
            int bgColor,
            int radius,
            int shadowColor,
            int shadowRadius,
            int offsetX,
            int offsetY
    ) {
        ShadowDrawable.ShadowBuilder shadowBuilder = new ShadowDrawable.ShadowBuilder();
        ShadowDrawable shadowDrawable = shadowBuilder
                .bgColor(bgColor)
                .radius(radius)
                .shadowColor(shadowColor)
                .shadowRadius(shadowRadius)
                .offsetX(offsetX)
                .offsetY(offsetY)
                .build();
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, shadowDrawable);
    }

    /**
     * Same as applyBgShadow, but also chooses SHAPE_RECT or SHAPE_OVAL.
     */
    public static void applyShapeShadow(
            View view,
            int shape,
            int bgColor,
            int radius,
            int shadowColor,
            int shadowRadius,
            int offsetX,
            int offsetY
    ) {
        ShadowDrawable.ShadowBuilder shadowBuilder = new ShadowDrawable.ShadowBuilder();
        ShadowDrawable shadowDrawable = shadowBuilder
                .shape(shape)
                .bgColor(bgColor)
                .radius(radius)
                .shadowColor(shadowColor)
                .shadowRadius(shadowRadius)
                .offsetX(offsetX)
                .offsetY(offsetY)
                .build();
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, shadowDrawable);
    }

    /**
     * Sets a drawable built elsewhere, for example by a ShadowBuilder with custom options, using
     * the same software layer.
     */
    public static void applyDrawable(View view, Drawable drawable) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, drawable);
    }

    /**
     * A one-element array fills with a solid color, two or more colors give a left-to-right
     * gradient, and a null array leaves fillPaint's color unchanged.
     */
    public static void applyGradientShadow(
            View view,
            int[] bgGradientColors,
            int radius,
            int shadowColor,
            int shadowRadius,
            int offsetX,
            int offsetY
    ) {
        ShadowDrawable.ShadowBuilder shadowBuilder = new ShadowDrawable.ShadowBuilder();
        ShadowDrawable shadowDrawable = shadowBuilder
                .bgColors(bgGradientColors)
                .radius(radius)
                .shadowColor(shadowColor)
                .shadowRadius(shadowRadius)
                .offsetX(offsetX)
                .offsetY(offsetY)
                .build();
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, shadowDrawable);
    }

    /**
     * Fluent builder whose defaults are a rectangle, corner radius 12, shadow size 18, no offset,
     * and a one-slot transparent fill.
     */
    public static class ShadowBuilder {
        public int shape = SHAPE_RECT;
        public int radius = 12;
        public int shadowColor = Color.parseColor("#4d000000");
        public int shadowRadius = 18;
        public int offsetX = 0;
        public int offsetY = 0;
        public int[] bgColors;

        public ShadowBuilder() {
            bgColors = new int[1];
            bgColors[0] = Color.TRANSPARENT;
        }

        public ShadowDrawable build() {
            return new ShadowDrawable(shape, bgColors, radius, shadowColor, shadowRadius, offsetX, offsetY);
        }

        /**
         * Writes slot 0 of whatever array is current, so if it is called after bgColors it
         * overwrites the first entry of the array passed there.
         */
        public ShadowBuilder bgColor(int bgColor) {
            this.bgColors[0] = bgColor;
            return this;
        }

        /**
         * Stores the caller's array by reference, and the drawable keeps the same reference, so
         * later changes to it show up in drawing.
         */
        public ShadowBuilder bgColors(int[] bgColors) {
            this.bgColors = bgColors;
            return this;
        }

        public ShadowBuilder offsetX(int offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        public ShadowBuilder offsetY(int offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        public ShadowBuilder shadowColor(int shadowColor) {
            this.shadowColor = shadowColor;
            return this;
        }

        public ShadowBuilder shadowRadius(int shadowRadius) {
            this.shadowRadius = shadowRadius;
            return this;
        }

        public ShadowBuilder shape(int shape) {
            this.shape = shape;
            return this;
        }

        public ShadowBuilder radius(int radius) {
            this.radius = radius;
            return this;
        }
    }

    /**
     * @param colors       用来绘制背景的颜色数组，如果只传了一个颜色，说明只用该颜色绘制背景
     * @param radius       圆角背景的半径
     * @param shadowColor  阴影颜色
     * @param shadowRadius 阴影层范围大小，不是半径大小
     * @param offsetX      阴影层X轴偏移量
     * @param offsetY      阴影层Y轴偏移量
     */
    public ShadowDrawable(
            int shape,
            int[] colors,
            int radius,
            int shadowColor,
            int shadowRadius,
            int offsetX,
            int offsetY
    ) {
        // shadowColor is not kept in a field; it lives only in shadowPaint's shadow layer.
        this.shape = shape;
        this.colors = colors;
        this.radius = radius;
        this.shadowRadius = shadowRadius;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // shadowPaint's own color is fully transparent, so its pass contributes only the shadow
        // layer.
        shadowPaint = new Paint();
        shadowPaint.setColor(Color.TRANSPARENT);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setShadowLayer(shadowRadius, offsetX, offsetY, shadowColor);//设置阴影
        shadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Fill paint setup runs on every draw; the gradient shader is rebuilt each time so it
        // follows the current bounds.
        if (colors != null) {
            if (colors.length == 1) {
                //设置单个背景颜色
                fillPaint.setColor(colors[0]);
            } else {
                //设置线性渐变
                fillPaint.setShader(new LinearGradient(
                        bounds.left,
                        bounds.height() / 2,
                        bounds.right,
                        bounds.height() / 2,
                        colors,
                        null,
                        Shader.TileMode.CLAMP));
            }
        }
        if (shape == SHAPE_RECT) {
            //绘制圆角背景颜色时为了填充背景为彩色，需要重新画一次背景颜色
            canvas.drawRoundRect(bounds, radius, radius, shadowPaint);
            canvas.drawRoundRect(bounds, radius, radius, fillPaint);
        } else {
            // The circle's diameter is the shorter side of bounds, centered in it; e.g. bounds of
            // 164 by 64 give a radius of 32.
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), Math.min(bounds.width(), bounds.height()) / 2, shadowPaint);
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), Math.min(bounds.width(), bounds.height()) / 2, fillPaint);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the color filter are applied to the shadow paint only; the fill is unaffected.
        shadowPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        shadowPaint.setColorFilter(colorFilter);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Insets each side by shadowRadius so the blur fits inside the view, then moves the shape
        // opposite to the offset so the shifted shadow stays in view. Example: a view at
        // 0,0,200,100 with shadowRadius 18, offsetX 0 and offsetY 6 gives 18,12,182,76, and the
        // shadow is drawn 6 px lower.
        bounds = new RectF(left + shadowRadius - offsetX, top + shadowRadius - offsetY, right - shadowRadius - offsetX, bottom - shadowRadius - offsetY);
    }
}
