/*
 * Shows a text or image watermark sticker over the edited image, or a grid of its copies when
 * tiling is on, and lets the user drag, resize and tap it. Stickers sit in an insertion-ordered
 * map keyed by nextId; adding, updating text and tiling each clear and refill it. setStickerConfig
 * must run first since it builds the renderer used to measure and draw. setMatrixAndClip supplies
 * the transform onDraw applies and the values used to map touches into image space. While
 * operation is true, down picks a mode, move translates or scales, and up can snap the sticker to
 * an anchor and report it through StickerCallback.
 */
package com.elnoren.imageeditlibrary.watermark.ui.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.imageeditlibrary.watermark.bean.WatermarkFont;
import com.elnoren.imageeditlibrary.watermark.ui.sticker.StickerConfig.FormatMode;
import com.elnoren.imageeditlibrary.watermark.ui.sticker.StickerConfig.PosMode;
import com.elnoren.imageeditlibrary.watermark.ui.sticker.StickerConfig.Position;

import app.bitmapinfo.BitmapResult;
import app.player.OperationStateHolder;
import app.util4.CommonUtils2;
import paint.BasePaints;
import paint.OutlinePaints;
import paint.TextOutlinePaints;

import java.io.File;
import java.util.LinkedHashMap;

/**
 * 水印视图
 */
public class WatermarkStickerView extends View implements OperationStateHolder {
    /**
     * 触摸空闲状态
     */
    public static final int MODE_IDLE = 0;
    /**
     * 触摸移动状态
     */
    public static final int MODE_MOVE = 1;
    /**
     * 触摸删除状态
     */
    public static final int MODE_DELETE = 2;
    /**
     * 触摸放大/缩小状态
     */
    public static final int MODE_SCALE = 3;
    /**
     * 触摸误差
     */
    public static final int TOUCH_SLOP = 10;
    /**
     * 标签预览图矩阵
     */
    public Matrix transform;
    /**
     * 标签预览图矩阵值, Scale(缩放) , Transform(位移), Skew(倾斜), Perspective(透视)
     */
    public float[] matrixValues = {1, 0, 0, 0, 1, 0, 0, 0, 1};
    /**
     * 当前贴纸
     */
    public BaseSticker curSticker;
    /**
     * 所有贴纸
     */
    public LinkedHashMap<Integer, BaseSticker> stickers;
    /**
     * 生成下一贴纸id
     */
    public int nextId;
    /**
     * 触摸状态
     */
    public int touchMode;
    /**
     * x/y方向触摸距离
     */
    public float touchX, touchY;
    /**
     * 是点击
     */
    public float downX = 0;
    /**
     * downX and downY keep the raw view coordinates of a press on a sticker body; on release they
     * are compared with TOUCH_SLOP to tell a tap from a drag.
     */
    public float downY = 0;
    /**
     * 标签预览图区域
     */
    public RectF mainImageRect;
    /**
     * View-space clip; null means isInsideBounds accepts every point and clipCanvas does nothing.
     */
    public RectF clipRect;
    /**
     * 水印配置
     */
    public StickerConfig config;
    /**
     * 贴纸绘画
     */
    public BasePaints renderer;
    /**
     * 贴纸回调接口
     */
    public StickerCallback callback;
    /**
     * 贴纸放大缩小阈值
     */
    public ScaleLimit tileBounds;
    /**
     * 编辑操作状态
     */
    public boolean operation = false;

    /**
     * Each constructor allocates the sticker map and starts idle; config, renderer and transform
     * stay null until their setters run.
     */
    public WatermarkStickerView(Context context) {
        super(context);
        stickers = new LinkedHashMap<>();
        resetTouchMode();
    }

    public WatermarkStickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        stickers = new LinkedHashMap<>();
        resetTouchMode();
    }

    public WatermarkStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        stickers = new LinkedHashMap<>();
        resetTouchMode();
    }

    /**
     * Replaces every sticker, tiles included, with one image sticker placed at config's position
     * inset by the padding. nextId restarts, so the sticker is stored under key 1. It reads the
     * mainImageRect argument, not the field, so the two may differ.
     */
    public void addImageSticker(BitmapResult bitmapResult, RectF mainImageRect) {
        deactivateCurrent();
        int padding = (int) DimensionUtils.dpToPx(getContext(), StickerConfig.DEFAULT_PADDING);
        ImageSticker image = new ImageSticker(getContext(), config, bitmapResult);
        Point point = StickerGeometry.locatePoint(config.getPosition(), mainImageRect, image.getWidth(), image.getHeight(), padding, padding);
        image.moveTo(point.x, point.y);
        curSticker = image;
        nextId = 0;
        stickers.clear();
        stickers.put(++nextId, curSticker);
        invalidate();
    }

    public void addTextSticker(String text, RectF mainImageRect) {
        deactivateCurrent();
        int padding = (int) DimensionUtils.dpToPx(getContext(), StickerConfig.DEFAULT_PADDING);
        TextSticker text2 = new TextSticker(getContext(), config, text);
        // Layout with the renderer's fill paint must come first because the content width and
        // height read next depend on it; renderer therefore has to be set by setStickerConfig.
        text2.layoutSingleLine((TextPaint) renderer.getFillPaint());
        Point point = StickerGeometry.locatePoint(config.getPosition(), mainImageRect, text2.getContentWidth(), text2.getContentHeight(), padding, padding);
        text2.moveContentTo(point.x, point.y);
        curSticker = text2;
        nextId = 0;
        stickers.clear();
        stickers.put(++nextId, curSticker);
        invalidate();
    }

    /**
     * Snaps curSticker to the nearest of posMode.num anchors, stores the chosen anchor in config
     * and reports it to the callback. In oblique mode the content rect is first rotated 45 degrees
     * about its centre. The anchor is chosen for that rotated rect and placed with the padding,
     * and then the unrotated content is centred inside it.
     */
    public final void relocateSticker() {
        PosMode mode = config.getPosMode();
        int ns = mode.num;
        if (curSticker != null) {
            if (config.getFormatMode() == FormatMode.oblique) {
                Matrix matrix = new Matrix();
                matrix.setRotate(45, curSticker.contentRect.centerX(), curSticker.contentRect.centerY());
                RectF sample = new RectF(curSticker.contentRect);
                sample = StickerGeometry.mapRect(sample, matrix);
                Position pos = StickerGeometry.nearestPosition(sample, mainImageRect, ns);
                int padding = (int) DimensionUtils.dpToPx(getContext(), StickerConfig.DEFAULT_PADDING);
                Point point = StickerGeometry.locatePoint(pos, mainImageRect, (int) sample.width(), (int) sample.height(), padding, padding);
                sample.offsetTo(point.x, point.y);
                // Content is centred on the placed rect: a rect centred at (200,150) with 100×40
                // content moves the content to (150,130).
                float cx = sample.centerX() - curSticker.getContentWidth() * 1.0f / 2;
                float cy = sample.centerY() - curSticker.getContentHeight() * 1.0f / 2;

                curSticker.moveContentTo(cx, cy);
                config.setPosition(pos);
                if (callback != null) {
                    callback.onPositionChanged(pos);
                }
            } else {
                Position pos = StickerGeometry.nearestPosition(curSticker.contentRect, mainImageRect, ns);
                int padding = (int) DimensionUtils.dpToPx(getContext(), StickerConfig.DEFAULT_PADDING);
                Point point = StickerGeometry.locatePoint(pos, mainImageRect, curSticker.getContentWidth(), curSticker.getContentHeight(), padding, padding);
                curSticker.moveContentTo(point.x, point.y);
                config.setPosition(pos);
                if (callback != null) {
                    callback.onPositionChanged(pos);
                }
            }
            invalidate();
        }
    }

    /**
     * Hit tests use this matrix only for a single, untiled sticker that is rotated and oblique;
     * null means the unrotated rects are tested as they are.
     */
    public final Matrix rotationMatrixFor(BaseSticker sticker) {
        Matrix rotationMat = null;
        if (config != null && !config.isTiled() && config.isRotated() && config.getFormatMode() == FormatMode.oblique) {
            rotationMat = new Matrix();
            rotationMat.setRotate(45, sticker.borderRect.centerX(), sticker.borderRect.centerY());
        }
        return rotationMat;
    }

    public final boolean isInsideBounds(float x, float y) {
        return clipRect == null || clipRect.contains(x, y);
    }

    /**
     * Clips only when clipRect is set and both clipping and tiling are on; the rect actually
     * clipped is the argument, so getPreviewShot can pass the image rect. In oblique mode w and h
     * are the clip's width and height times √2/2 (200 gives 141). The canvas is shifted up by w
     * and rotated 45 degrees about (left, top + w), then clipped to the four-sided path built from
     * w and h. The translate and rotation stay on the canvas, so later drawing is rotated too and
     * callers must wrap this in save and restore.
     */
    public final void clipCanvas(Canvas canvas, RectF clip) {
        if (clipRect != null && config != null && config.isClipped() && config.isTiled()) {
            if (config.isRotated() && config.getFormatMode() == FormatMode.oblique) {
                int width = (int) (clip.width() * Math.sqrt(2) / 2);
                int height = (int) (clip.height() * Math.sqrt(2) / 2);
                canvas.translate(0, -width);
                canvas.rotate(45, clip.left, clip.top + width);
                Path clipBounds = new Path();
                clipBounds.moveTo(clip.left + width, clip.top);
                clipBounds.lineTo(clip.left, clip.top + width);
                clipBounds.lineTo(clip.left + height, clip.top + width + height);
                clipBounds.lineTo(clip.left + width + height, clip.top + height);
                clipBounds.lineTo(clip.left + width, clip.top);

                canvas.clipPath(clipBounds);
            } else {
                canvas.clipRect(clip);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The matching restore undoes the clip, rotation and view transform so later drawing on
        // this canvas is unaffected.
        canvas.save();
        clipCanvas(canvas, clipRect);
        canvas.concat(transform);
        for (Integer i : stickers.keySet()) {
            BaseSticker sticker = stickers.get(i);
            if (sticker != null) {
                sticker.draw(canvas, renderer, true);
            }
        }
        canvas.restore();
    }

    /**
     * The smallest size is the image rect less the padding on both sides (or 1 when there is no
     * image rect), and the largest is the measured view less the same padding. A 1080 px view at
     * density 3 with 15 dp padding gives maxWidth 1080 − 90 = 990. handleTouchMove computes this
     * once and caches it in tileBounds.
     */
    public final ScaleLimit computeTileBounds() {
        ScaleLimit bounds = new ScaleLimit();
        bounds.minWidth = mainImageRect != null ? mainImageRect.width() - 2 * DimensionUtils.dpToPx(getContext(), StickerConfig.DEFAULT_PADDING) : 1;
        bounds.minHeight = mainImageRect != null ? mainImageRect.height() - 2 * DimensionUtils.dpToPx(getContext(), StickerConfig.DEFAULT_PADDING) : 1;
        bounds.maxWidth = getMeasuredWidth() - 2 * DimensionUtils.dpToPx(getContext(), StickerConfig.DEFAULT_PADDING);
        bounds.maxHeight = getMeasuredHeight() - 2 * DimensionUtils.dpToPx(getContext(), StickerConfig.DEFAULT_PADDING);
        return bounds;
    }

    public float getCommitScale() {
        return curSticker == null ? StickerConfig.DEFAULT_SCALE : curSticker.getScale();
    }

    /**
     * 返回当前贴纸数据
     */
    public BaseSticker getCurSticker() {
        return curSticker;
    }

    @Override
    public Boolean getIsOperation() {
        return operation;
    }

    /**
     * Renders the stickers at image-rect size without the view transform: the canvas is shifted so
     * the rect's top-left lands at the bitmap origin, and the same clip rule as onDraw applies.
     * mainImageRect must be set and at least 1 px in each dimension after truncation, since
     * Bitmap.createBitmap throws otherwise.
     */
    public Bitmap getPreviewShot() {
        Bitmap bitmap = Bitmap.createBitmap((int) mainImageRect.width(), (int) mainImageRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.save();
        canvas.translate(-mainImageRect.left, -mainImageRect.top);
        clipCanvas(canvas, mainImageRect);
        for (Integer i : stickers.keySet()) {
            BaseSticker sticker = stickers.get(i);
            if (sticker != null) {
                sticker.draw(canvas, renderer, false);
            }
        }
        canvas.restore();
        return bitmap;
    }

    /**
     * Returns Typeface.DEFAULT unless there is a config with a font whose path is non-blank and
     * names an existing file.
     */
    public final Typeface loadTypeface() {
        if (config != null && config.getFont() != null && CommonUtils2.isNotBlank(config.getFont().getFontPath()) && new File(config.getFont().getFontPath()).exists()) {
            return Typeface.createFromFile(config.getFont().getFontPath());
        }
        return Typeface.DEFAULT;
    }

    /**
     * Works only when the active sticker is text. It rebuilds the sticker from the new text, keeps
     * whether its controls were showing, re-places it at config's position and clears the map. Any
     * tiles are therefore dropped and only the new sticker remains, under key 1.
     */
    public void updateText(String text) {
        if (curSticker instanceof TextSticker) {
            deactivateCurrent();
            int padding = (int) DimensionUtils.dpToPx(getContext(), StickerConfig.DEFAULT_PADDING);
            TextSticker text2 = new TextSticker(getContext(), config, text);
            text2.layoutSingleLine((TextPaint) renderer.getFillPaint());
            text2.showControls = curSticker.showControls;
            Point point = StickerGeometry.locatePoint(config.getPosition(), mainImageRect, text2.getContentWidth(), text2.getContentHeight(), padding, padding);
            text2.moveContentTo(point.x, point.y);
            curSticker = text2;
            nextId = 0;
            stickers.clear();
            stickers.put(++nextId, curSticker);
            invalidate();
        }
    }

    public final void resetTouchMode() {
        touchMode = MODE_IDLE;
    }

    public final void notifyStickerTouched() {
        StickerCallback cb = callback;
        if (cb != null) {
            cb.onStickerTouched();
        }
    }

    /**
     * Checks stickers in insertion order and, within each, the replace icon before the scale icon
     * before the border; the first hit wins. A replace-icon hit hides the controls, notifies the
     * callback and returns to idle with false. A scale-icon or border hit makes that sticker
     * current, shows its controls and records the start point for the move handler; only a border
     * hit also records the raw down point for tap detection. A miss hides the controls of an idle
     * current sticker.
     */
    public final boolean handleTouchDown(MotionEvent event, float scaledX, float scaledY) {
        for (BaseSticker sticker : stickers.values()) {
            Matrix rotationMatrix = rotationMatrixFor(sticker);
            if (StickerGeometry.containsPoint(sticker.replaceIconBaseRect, scaledX, scaledY, rotationMatrix)) {
                touchMode = MODE_DELETE;
                if (curSticker != null) {
                    curSticker.showControls = false;
                }
                notifyStickerTouched();
                resetTouchMode();
                invalidate();
                return false;
            }
            if (StickerGeometry.containsPoint(sticker.scaleIconBaseRect, scaledX, scaledY, rotationMatrix)) {
                if (curSticker != null) {
                    curSticker.showControls = false;
                }
                curSticker = sticker;
                curSticker.showControls = true;
                touchMode = MODE_SCALE;
                touchX = scaledX;
                touchY = scaledY;
                return true;
            }
            if (StickerGeometry.containsPoint(sticker.borderRect, scaledX, scaledY, rotationMatrix)) {
                downX = event.getX();
                downY = event.getY();
                if (curSticker != null) {
                    curSticker.showControls = false;
                }
                curSticker = sticker;
                curSticker.showControls = true;
                touchMode = MODE_MOVE;
                touchX = scaledX;
                touchY = scaledY;
                invalidate();
                return true;
            }
        }
        if (curSticker != null && curSticker.showControls && touchMode == MODE_IDLE) {
            curSticker.showControls = false;
            invalidate();
        }
        return false;
    }

    /**
     * Works from the delta since the previous event and then moves the reference point, so a drag
     * from (100,100) to (110,104) translates the sticker by (10,4). With P0 a drag is refused and
     * false is returned, leaving touchX and touchY at the down point.
     */
    public final boolean handleTouchMove(MotionEvent event, float scaledX, float scaledY) {
        boolean handled = true;
        switch (touchMode) {
            case MODE_MOVE:
                if (config == null || config.getPosMode() != PosMode.P0) {
                    float transX = scaledX - touchX;
                    float transY = scaledY - touchY;
                    if (curSticker != null) {
                        curSticker.translate(transX, transY);
                        invalidate();
                    }
                    touchX = scaledX;
                    touchY = scaledY;
                } else {
                    handled = false;
                }
                break;
            case MODE_SCALE:
                float activeScale = scaledX - touchX;
                float scaledScaleE = scaledY - touchY;
                if (curSticker != null) {
                    if (tileBounds == null) {
                        tileBounds = computeTileBounds();
                    }
                    if (config != null && config.isRotated() && config.getFormatMode() == FormatMode.oblique) {
                        curSticker.scale(scaledScaleE, activeScale, tileBounds);
                    } else {
                        curSticker.scale(activeScale, scaledScaleE, tileBounds);
                    }
                    invalidate();
                }
                touchX = scaledX;
                touchY = scaledY;
                break;
        }
        return handled;
    }

    /**
     * A release counts as a tap when the raw pointer is within 10 px of the recorded down point on
     * both axes; only a text sticker with its controls showing then triggers onEditClick. The
     * sticker is snapped unless the mode is P0. Touch state is cleared in every case, and the
     * result is always false.
     */
    public final boolean handleTouchUp(MotionEvent event) {
        if (curSticker != null && curSticker.showControls) {
            if (callback != null && curSticker instanceof TextSticker && Math.abs(event.getX() - downX) < TOUCH_SLOP && Math.abs(event.getY() - downY) < TOUCH_SLOP) {
                callback.onEditClick(this);

            }
            if (config != null && config.getPosMode() != PosMode.P0) {
                relocateSticker();
            }
        }
        resetTouchMode();
        touchX = 0;
        touchY = 0;
        return false;
    }

    public void deactivateCurrent() {
        if (curSticker != null) {
            curSticker.release();
        }
    }

    /**
     * Only the scale ([0],[4]) and translation ([2],[5]) cached values are used to map touches, so
     * touch mapping ignores any skew or rotation in mat, while onDraw concatenates the full
     * matrix.
     */
    public void setMatrixAndClip(Matrix mat, RectF clip) {
        transform = mat;
        this.clipRect = clip;
        mat.getValues(matrixValues);
        invalidate();
    }

    /**
     * Adds copies of sticker to the map under keys counting up from nextId, spaced by TILE_GAP dp
     * divided by config scale (40 dp at density 2 and scale 2 gives 40 px). Oblique tiling fills a
     * square from the image's top-left whose side is (width + height)·√2/2, which is 353.6 for a
     * 300×200 image. It steps by content size plus gap, with coordinates truncated to integers.
     * Horizontal tiling centres one cell on the image, then fills columns leftwards and
     * rightwards, each column upwards and downwards, until the image edges are passed.
     */
    public final void tileSticker(BaseSticker sticker, RectF mainImageRect) {
        if (config == null) return;
        int contentWidth = sticker.getContentWidth();
        int contentHeight = sticker.getContentHeight();
        float tileSpacing = DimensionUtils.dpToPx(getContext(), StickerConfig.TILE_GAP) / config.getScale();
        float tileSpacing2 = DimensionUtils.dpToPx(getContext(), StickerConfig.TILE_GAP) / config.getScale();
        if (config.isRotated() && config.getFormatMode() == FormatMode.oblique) {
            float tileFrameSize = (float) (mainImageRect.width() * Math.sqrt(2) / 2 + mainImageRect.height() * Math.sqrt(2) / 2);
            RectF cellRect = new RectF(mainImageRect.left, mainImageRect.top, mainImageRect.left + tileFrameSize, mainImageRect.top + tileFrameSize);

            float y;
            float x = cellRect.left;
            // 坐标先取整, 再比较和生成瓷砖
            while ((x = (int) x) < cellRect.right) {
                y = cellRect.top;
                while ((y = (int) y) < cellRect.bottom) {
                    BaseSticker tileSticker = sticker.copy(x, y);
                    stickers.put(nextId++, tileSticker);
                    y += (contentHeight + tileSpacing2);
                }
                x += (contentWidth + tileSpacing);
            }
        } else {
            float contentHalfW = (contentWidth * 1.0f) / 2;
            float contentHalfH = (contentHeight * 1.0f) / 2;
            //标准矩形(不旋转)
            final RectF pivot = new RectF(mainImageRect.centerX() - contentHalfW, mainImageRect.centerY() - contentHalfH,
                    mainImageRect.centerX() + contentHalfW, mainImageRect.centerY() + contentHalfH);
            float x = pivot.left;
            // With the image spanning x 0..300, 100 px content and a 40 px gap, the pivot column
            // is at 100 and the next at −40 (it still reaches past 0), and −180 ends the loop; the
            // right-side loop then adds 240.
            while (x + contentWidth > mainImageRect.left) {
                // 先从中心点开始,往左填充瓷砖
                float y;
                y = pivot.top - tileSpacing2 - contentHeight;
                while (y + contentHeight > mainImageRect.top) {
                    BaseSticker tileSticker = sticker.copy(x, y);
                    stickers.put(nextId++, tileSticker);
                    y -= (contentHeight + tileSpacing2);
                }
                y = pivot.top;
                while (y < mainImageRect.bottom) {
                    BaseSticker tileSticker = sticker.copy(x, y);
                    stickers.put(nextId++, tileSticker);
                    y += (contentHeight + tileSpacing2);
                }
                x -= (contentWidth + tileSpacing);
            }
            //在中心点右侧生成瓷砖
            x = pivot.right + tileSpacing;
            while (x < mainImageRect.right) {
                float y = pivot.top - tileSpacing2 - contentHeight;
                while (y + contentHeight > mainImageRect.top) {
                    BaseSticker tileSticker = sticker.copy(x, y);
                    stickers.put(nextId++, tileSticker);
                    y -= (contentHeight + tileSpacing2);
                }
                y = pivot.top;
                while (y < mainImageRect.bottom) {
                    BaseSticker tileSticker = sticker.copy(x, y);
                    stickers.put(nextId++, tileSticker);
                    y += (contentHeight + tileSpacing2);
                }
                x += (contentWidth + tileSpacing);
            }
        }
        invalidate();
    }

    /**
     * An int overload, separate from View.setAlpha(float). It does nothing without a config;
     * otherwise it stores the alpha and pushes it into whichever renderer type setStickerConfig
     * created.
     */
    public void setAlpha(int alpha) {
        if (config != null) {
            config.setAlpha(alpha);
            if (renderer instanceof OutlinePaints) {
                ((OutlinePaints) renderer).setAlpha(alpha);
            } else if (renderer instanceof TextOutlinePaints) {
                ((TextOutlinePaints) renderer).setColor2(config.getFontColor(), alpha);
            }
            invalidate();
        }
    }

    public void setFontColor(String fontColor) {
        if (config != null) {
            config.setFontColor(fontColor);
            if (renderer instanceof TextOutlinePaints) {
                ((TextOutlinePaints) renderer).setColor2(fontColor, config.getAlpha());
            }
            invalidate();
        }
    }

    public void setFontFamily(WatermarkFont watermarkFont) {
        if (config != null) {
            config.setFont(watermarkFont);
            if (renderer instanceof TextOutlinePaints) {
                ((TextOutlinePaints) renderer).setTypeface(loadTypeface());
            }
            invalidate();
        }
    }

    /**
     * Does nothing if the mode is unchanged. When clipping and tiling are both on, the grid
     * depends on the mode, so it is rebuilt through setTiled(true); otherwise the single sticker
     * is snapped again.
     */
    public void setFormatMode(FormatMode mode) {
        if (config != null) {
            if (mode == config.getFormatMode()) {
                return;
            }
            config.setFormatMode(mode);
            if (config.isClipped() && config.isTiled()) {
                setTiled(true);
            } else {
                relocateSticker();
            }
        }
    }

    @Override
    public void setIsOperation(boolean isOperation) {
        this.operation = isOperation;
    }

    public void setMainImageFitRectF(RectF fitRectF) {
        this.mainImageRect = fitRectF;
    }

    public void setStickerCallback(StickerCallback cb) {
        this.callback = cb;
    }

    /**
     * Must run before stickers are added, since the add methods measure and draw with the renderer
     * it builds, and config must not be null. Each call replaces the renderer; the font typeface
     * is applied not here but in setFontFamily.
     */
    public void setStickerConfig(StickerConfig config) {
        this.config = config;
        if (config.isImageMode()) {
            renderer = new OutlinePaints(getContext());
            ((OutlinePaints) renderer).setAlpha(config.getAlpha());
        } else {
            renderer = new TextOutlinePaints(getContext());
            ((TextOutlinePaints) renderer).setColor2(config.getFontColor(), config.getAlpha());
            ((TextOutlinePaints) renderer).setTextSize(config.getFontSize());
        }
    }

    /**
     * Needs existing stickers, a config and an active sticker; otherwise nothing changes. Turning
     * tiling on clears operation, so touches are ignored, and fills the map with copies of
     * curSticker keyed from 0, leaving curSticker itself out of the map. Turning it off re-enables
     * touches, restores curSticker alone under key 1 and snaps it.
     */
    public void setTiled(boolean tiled) {
        if (stickers.isEmpty()) {
            return;
        }
        if (config == null || curSticker == null) return;
        config.setTiled(tiled);
        setIsOperation(!tiled);
        nextId = 0;
        stickers.clear();
        if (tiled) {
            tileSticker(curSticker, mainImageRect);
        } else {
            stickers.put(++nextId, curSticker);
            relocateSticker();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!operation) return false;
        boolean handled = super.onTouchEvent(event);
        int action = event.getAction();
        // Maps view coordinates to image space as (x - tx) / sx, truncated. With tx = -50, sx =
        // 2 and x = 150, the result is 100.
        final float scaledX = (int) ((event.getX() - matrixValues[2]) / matrixValues[0]);
        final float scaledY = (int) ((event.getY() - matrixValues[5]) / matrixValues[4]);
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Nothing runs without an active sticker, and because of ||, the down handler runs
                // only when super.onTouchEvent returned false.
                if (curSticker == null) return handled;
                handled = handled || handleTouchDown(event, scaledX, scaledY);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are handled only while the active sticker shows its controls, which
                // handleTouchDown sets on a border or scale-icon hit.
                if (curSticker == null || !curSticker.showControls) return handled;
                handled = handled || handleTouchMove(event, scaledX, scaledY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release and cancel always reset touch state, and their false result replaces
                // whatever super returned.
                handled = handleTouchUp(event);
                break;
        }
        return handled;
    }

    /**
     * onPositionChanged fires after each snap with the chosen anchor, onStickerTouched when the
     * replace icon is pressed, and onEditClick when a text sticker is tapped.
     */
    public interface StickerCallback {
        void onPositionChanged(Position position);

        void onStickerTouched();

        /**
         * 编辑模式
         */
        void onEditClick(View view);
    }
}
