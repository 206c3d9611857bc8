/*
 * Abstract base for a watermark sticker placed on an image. Subclasses keep a content rectangle, a
 * border rectangle around it and two control-icon rectangles, and they implement sizing, drawing,
 * moving and scaling over them. The two icon bitmaps are static, so the first constructed sticker
 * decodes them and every later instance shares them.
 */
package com.elnoren.imageeditlibrary.watermark.ui.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.elnoren.imageeditlibrary.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import paint.BasePaints;

@NBSInstrumented
public abstract class BaseSticker {
    /**
     * Shared by all stickers and filled lazily in the constructor; ImageSticker draws it centred
     * on the border's top-left corner.
     */
    public static Bitmap replaceIcon;
    public static Bitmap scaleIcon;
    public Context context;
    public StickerConfig config;
    public RectF contentRect = new RectF(); //中间内容区域
    /**
     * Content size at construction. ImageSticker.scale divides the current content width by
     * baseWidth to get the zoom relative to the start, e.g. 30 / 200 = 0.15.
     */
    public float baseWidth;
    public float baseHeight;
    public RectF borderRect = new RectF();
    /**
     * Copies made by ImageSticker.copy set this to false, so draw skips their border and icons
     * even when the caller asks for controls.
     */
    public boolean showControls = true;

    public RectF replaceIconRect;    //替换图标, 记录当前缩放, 平移后的位置
    public RectF replaceIconBaseRect; //替换图标 , 记录平移后的位置

    public RectF scaleIconRect;  //缩放图标, 记录当前缩放, 平移后的位置
    public RectF scaleIconBaseRect; //缩放图标, 记录平移后的位置

    public BaseSticker(Context context, StickerConfig config) {
        // Keeping the application context rather than the caller's means the sticker does not hold
        // on to a shorter-lived context.
        this.context = context.getApplicationContext();
        this.config = config;
        if (replaceIcon == null) {
            replaceIcon = NBSBitmapFactoryInstrumentation.decodeResource(this.context.getResources(), R.drawable.image_edit_icon_watermark_replace);
        }
        // Icon rectangles start at the origin with the bitmap's size; the subclass's
        // updateControlRects later moves them to the border corners without resizing them.
        replaceIconRect = new RectF(0, 0, replaceIcon.getWidth(), replaceIcon.getHeight());
        replaceIconBaseRect = new RectF(replaceIconRect);

        if (scaleIcon == null) {
            scaleIcon = NBSBitmapFactoryInstrumentation.decodeResource(this.context.getResources(), R.drawable.image_edit_icon_watermark_scale);
        }
        scaleIconRect = new RectF(0, 0, replaceIcon.getWidth(), replaceIcon.getHeight());
        scaleIconBaseRect = new RectF(scaleIconRect);
    }

    /**
     * Sizes are whole pixels; ImageSticker truncates its border and content rectangles to produce
     * them.
     */
    public abstract int getWidth();

    public abstract int getHeight();

    public abstract int getContentWidth();

    public abstract int getContentHeight();

    public abstract BaseSticker copy(float x, float y);

    public abstract void draw(Canvas canvas, BasePaints paints, boolean drawControls);

    public abstract float getScale();

    public abstract void moveTo(float x, float y);

    public abstract void moveContentTo(float x, float y);

    public abstract void scale(float x, float y, ScaleLimit scaleLimit);

    public abstract void translate(float dx, float dy);

    public abstract void release();
}
