/*
 * Image watermark sticker. The source bitmap is first scaled to fit a square of the configured
 * tile width. After that, every move and scale updates a Matrix together with the content, border
 * and icon rectangles, so drawing and hit areas stay aligned. draw renders the bitmap through
 * getTransformMatrix, optionally rotated 45 degrees and with border and icons. moveTo,
 * moveContentTo and scale each end with updateControlRects, which recentres the icons on the
 * border corners.
 */
package com.elnoren.imageeditlibrary.watermark.ui.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.elnoren.android.util.DimensionUtils;
import app.bitmap.RectUtils;
import app.bitmapinfo.BitmapResult;
import paint.BasePaints;

import java.util.Locale;

public class ImageSticker extends BaseSticker {
    public BitmapResult imageSource;
    public Matrix transform = new Matrix();
    public float initialScale = 1.0f;

    public ImageSticker(Context context, StickerConfig config, BitmapResult bitmapResult) {
        super(context, config);
        imageSource = bitmapResult;
        int width = imageSource.getWidth();
        int height = imageSource.getHeight();
        float maxLimit = config.getTileWidth() * 1.0f;
        // The fit scale is limited by the longer side. For example, tile width 200 and a 400x100
        // bitmap give min(0.5, 2) = 0.5, so the content is 200x50.
        initialScale = Math.min(maxLimit / width, maxLimit / height);
        contentRect = new RectF(0, 0, width * initialScale, height * initialScale);
        baseWidth = contentRect.width();
        baseHeight = contentRect.height();

        //边框矩形框，上下左右分别增加1dp
        borderRect = new RectF(contentRect);
        // The border ends up 2dp larger than the content in each dimension; getWidth and getHeight
        // measure the border, not the content.
        float borderSize = DimensionUtils.dpToPx(this.context, 1.0f);
        borderRect.left -= borderSize;
        borderRect.right += borderSize;
        borderRect.top -= borderSize;
        borderRect.bottom += borderSize;
    }

    @Override
    public int getWidth() {
        return (int) borderRect.width();
    }

    @Override
    public int getHeight() {
        return (int) borderRect.height();
    }

    @Override
    public int getContentWidth() {
        return (int) contentRect.width();
    }

    @Override
    public int getContentHeight() {
        return (int) contentRect.height();
    }

    @Override
    public BaseSticker copy(float x, float y) {
        // The new sticker recomputes its fit from the same imageSource object, which it shares
        // with this one. It then takes this sticker's transform and rectangles, so only its
        // position differs.
        ImageSticker sticker = new ImageSticker(context, config, imageSource);
        sticker.transform = new Matrix(transform);
        sticker.borderRect = new RectF(borderRect);
        sticker.contentRect = new RectF(contentRect);
        sticker.moveContentTo(x, y);
        sticker.showControls = false;
        return sticker;
    }


    @Override
    public void draw(Canvas canvas, BasePaints paints, boolean drawControls) {
        canvas.save();
        // Rotation is about the border centre so the sticker turns in place; save and restore keep
        // the rotation from affecting later drawing on the canvas.
        if (config != null && config.isRotated() && config.getFormatMode() == StickerConfig.FormatMode.oblique) {
            //非裁剪模式下, 斜向模式才旋转
            if (!config.isClipped() || !config.isTiled()) {
                canvas.rotate(45, borderRect.centerX(), borderRect.centerY());
            }
        }
        if (showControls && drawControls) {
            canvas.drawRect(borderRect, paints.getStrokePaint());
        }
        canvas.drawBitmap(imageSource.getBitmap(), getTransformMatrix(), paints.getFillPaint());
        if (showControls && drawControls) {
            canvas.drawBitmap(replaceIcon, null, replaceIconRect, null);
            canvas.drawBitmap(scaleIcon, null, scaleIconRect, null);
        }
        canvas.restore();
    }

    @Override
    public float getScale() {
        // The reported scale is the displayed content width over the source's original width,
        // times the config scale, rounded to two decimals, e.g. 150 / 600 * 1 = 0.25. Locale.ROOT
        // keeps the decimal separator a dot so parseFloat accepts the string.
        float fixedScale = contentRect.width() / imageSource.getOriginalWidth();
        fixedScale *= config != null ? config.getScale() : 1;
        return Float.parseFloat(String.format(Locale.ROOT, "%.2f", fixedScale));
    }

    @Override
    public void release() {
        if (imageSource != null) {
            imageSource.release();
        }
    }

    @Override
    public void moveTo(float x, float y) {
        // Positions the sticker by the border's top-left; the same delta moves the matrix and the
        // content, so both stay inside the border.
        float dx = x - borderRect.left;
        float dy = y - borderRect.top;
        transform.postTranslate(dx, dy);
        borderRect.offsetTo(x, y);
        contentRect.offset(dx, dy);
        updateControlRects();
    }

    @Override
    public void moveContentTo(float x, float y) {
        // Positions the sticker by the content's top-left and shifts the border by the same delta,
        // which keeps the 1dp margin.
        float dx = x - contentRect.left;
        float dy = y - contentRect.top;
        transform.postTranslate(dx, dy);
        contentRect.offsetTo(x, y);
        borderRect.offset(dx, dy);
        updateControlRects();
    }


    @Override
    public void scale(float dx, float dy, ScaleLimit scaleLimit) {
        float px = contentRect.centerX(); //内容中心X
        float py = contentRect.centerY(); //内容中心Y
        float ox = scaleIconBaseRect.centerX();  //控制点X当前位置
        float oy = scaleIconBaseRect.centerY(); //控制点Y当前位置
        // The scale factor is the ratio of the distances from the content centre to the scale icon
        // before and after the drag. For example, an icon 100px from the centre dragged to 150px
        // gives 1.5.
        float oldLength = (float) Math.sqrt((ox - px) * (ox - px) + (oy - py) * (oy - py));

        float nx = ox + dx; //控制点目标位置X
        float ny = oy + dy; //控制点目标位置Y
        float newLength = (float) Math.sqrt((nx - px) * (nx - px) + (ny - py) * (ny - py));
        float scale = newLength / oldLength;

        // 最小缩小比例
        float currentScale = contentRect.width() * scale / baseWidth;

        // The whole step is rejected, not clamped, when the result would fall below 15% of the
        // starting width.
        float MIN_SCALE = 0.15f;
        if (currentScale < MIN_SCALE) {
            return;
        }

        // 内容区域已达到限制且需要放大时不处理
        if (getContentWidth() >= scaleLimit.minWidth || getContentHeight() >= scaleLimit.minHeight) {
            if (scale > 1) {
                return;
            }
        }
        // 放大后超过最大尺寸时限制放大比例
        if (scale > 1) {
            if (getWidth() * scale >= scaleLimit.maxWidth || getHeight() * scale >= scaleLimit.maxHeight) {
                // Growth past the max is clamped so the limiting border side just reaches its max.
                // For example, border 100x50, max 300x300 and scale 4 give min(3, 6) = 3.
                scale = Math.min(scaleLimit.maxWidth / getWidth(), scaleLimit.maxHeight / getHeight());
            }
        }
        // The matrix is scaled about the content centre, read before the rectangles are resized.
        transform.postScale(scale, scale, contentRect.centerX(), contentRect.centerY());
        RectUtils.scaleRectF(contentRect, scale);
        RectUtils.scaleRectF(borderRect, scale);

        updateControlRects();
    }

    public final Matrix getTransformMatrix() {
        // The matrix is built fresh on each call: the fit scale is applied first and the
        // accumulated transform second, so transform works in fitted coordinates.
        Matrix matrix = new Matrix();
        matrix.setScale(initialScale, initialScale);
        matrix.postConcat(transform);
        return matrix;
    }

    @Override
    public void translate(float dx, float dy) {
        // Unlike moveTo, this shifts the icon rectangles directly by the delta instead of
        // recomputing them from the border.
        transform.postTranslate(dx, dy);

        // 偏移后的位置
        contentRect.offset(dx, dy);
        borderRect.offset(dx, dy);

        replaceIconRect.offset(dx, dy);

        scaleIconRect.offset(dx, dy);
        scaleIconBaseRect.offset(dx, dy);

        replaceIconBaseRect.offset(dx, dy);
    }


    public final void updateControlRects() {
        //左上角替换图标
        int leftHalfWidth = replaceIcon.getWidth() >> 1;
        int leftHalfHeight = replaceIcon.getHeight() >> 1;
        replaceIconRect.offsetTo(borderRect.left - leftHalfWidth, borderRect.top - leftHalfHeight);
        replaceIconBaseRect.offsetTo(borderRect.left - leftHalfWidth, borderRect.top - leftHalfHeight);

        //右下角缩放图标
        int rightHalfWidth = scaleIcon.getWidth() >> 1;
        int rightHalfHeight = scaleIcon.getHeight() >> 1;
        scaleIconRect.offsetTo(borderRect.right - rightHalfWidth, borderRect.bottom - rightHalfHeight);
        scaleIconBaseRect.offsetTo(borderRect.right - rightHalfWidth, borderRect.bottom - rightHalfHeight);
    }
}
