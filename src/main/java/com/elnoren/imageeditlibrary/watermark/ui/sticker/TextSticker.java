/*
 * Lays out a text watermark sticker and draws it on a canvas at an accumulated scale. The sticker
 * keeps a text rect (contentRect) and a padded border rect. A layout method must run first,
 * because it creates contentRect, borderRect and lines. After that, moveTo, moveContentTo, scale
 * and translate shift or resize both rects together, and updateRects re-pins the replace and scale
 * icons to the border corners. scale() turns a drag of the scale icon into a distance ratio, and
 * draw() maps each line's unscaled baseline into scaled space.
 */
package com.elnoren.imageeditlibrary.watermark.ui.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import app.bitmap.RectUtils;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.imageeditlibrary.watermark.ui.sticker.StickerConfig;
import paint.BasePaints;
import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TextSticker extends BaseSticker {
    /**
     * Used in place of the input when inputText is blank; getText then returns an empty string
     * instead of this hint.
     */
    public static final String DEFAULT_HINT = "点击输入文字";

    /**
     * Text as laid out by layoutSingleLine, with newlines removed and possibly cut short.
     */
    public String text = "";
    /**
     * Each line's baseline is measured from the content top in unscaled pixels; while this is
     * null, draw paints no text.
     */
    public List<TextLine> lines;
    public int lineCount = 1;
    /**
     * layoutSingleLine uses only maxWidth; layoutLines also drops lines whose bottom passes
     * maxHeight.
     */
    public int maxWidth;
    public int maxHeight;
    /**
     * Product of every factor applied by scale(); draw() scales the canvas by it.
     */
    public float scale = 1;

    public String inputText;

    public TextSticker(Context context, StickerConfig config, String inputText) {
        super(context, config);
        this.inputText = inputText;
        // The budgets come from the config's tile height and tile spacing, with negative values
        // clamped to zero.
        maxWidth = Math.max(config.getTileHeight(), 0);
        maxHeight = Math.max(config.getTileSpacing(), 0);
    }

    /**
     * Both the API 23+ builder path and the constructor path use the same settings: left-aligned,
     * font padding included, plain line spacing.
     */
    public static StaticLayout createLayout(int width, String text, TextPaint sPaint) {
        if (Build.VERSION.SDK_INT >= 23) {
            StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, 0, text.length(), sPaint, width);
            builder.setAlignment(Layout.Alignment.ALIGN_NORMAL);
            builder.setIncludePad(true);
            builder.setLineSpacing(0, 1f);
            return builder.build();
        } else {
            return new StaticLayout(text, sPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        }
    }

    @Override
    public int getHeight() {
        return (int) borderRect.height();
    }

    @Override
    public int getWidth() {
        return (int) borderRect.width();
    }

    @Override
    public BaseSticker copy(float centerX, float centerY) {
        // The copy gets fresh rects but shares the same lines list object; the layout methods here
        // assign a new list rather than editing it.
        TextSticker textSticker = new TextSticker(context, config, inputText);
        textSticker.text = text;
        textSticker.lines = lines;
        textSticker.lineCount = lineCount;
        textSticker.borderRect = new RectF(borderRect);
        textSticker.contentRect = new RectF(contentRect);
        textSticker.scale = scale;
        textSticker.baseWidth = baseWidth;
        textSticker.baseHeight = baseHeight;
        textSticker.showControls = false;

        // Puts the content's top-left at the given point, with the border following by the same
        // offset.
        textSticker.moveContentTo(centerX, centerY);

        return textSticker;
    }

    @Override
    public void draw(Canvas canvas, BasePaints paints, boolean drawControls) {
        canvas.save();
        // The outer save lets the final restore undo this 45 degree turn, which applies only for a
        // rotated oblique config that is not both clipped and tiled.
        if (config != null && config.isRotated()) {
            if (config.getFormatMode() == StickerConfig.FormatMode.oblique) {
                // 斜排
                if (!config.isClipped() || !config.isTiled()) {
                    // 同时满足原有裁切的时候不旋转
                    canvas.rotate(45, borderRect.centerX(), borderRect.centerY());
                }
            }
        }
        if (showControls && drawControls) {
            canvas.drawRect(borderRect, paints.getStrokePaint());
        }
        canvas.save();
        // Positions are divided by scale to cancel the canvas scale. With scale 2, content at
        // (100, 50) and baseline 20, text is drawn at (50, 45), which lands on screen at (100,
        // 90).
        canvas.scale(scale, scale);
        if (lines != null) {
            for (TextLine line : lines) {
                canvas.drawText(line.text,
                        contentRect.left / scale,
                        (contentRect.top + line.baseline * scale) / scale, paints.getFillPaint());
            }
        }
        canvas.restore();
        if (showControls && drawControls) {
            // Drawn after the inner restore, so the handle keeps its unscaled size.
            canvas.drawBitmap(scaleIcon, null, scaleIconRect, null);
        }
        canvas.restore();
    }

    @Override
    public float getScale() {
        float config1 = 1;
        if (config != null) {
            config1 = config.getScale();
        }
        // Locale.US keeps a dot as the separator so parseFloat can read it back; 1.5 times 0.777
        // gives 1.1655, which becomes 1.17.
        return Float.parseFloat(String.format(Locale.US, "%.2f", config1 * scale));
    }

    @Override
    public int getContentHeight() {
        return (int) contentRect.height();
    }

    @Override
    public void release() {

    }

    @Override
    public void moveTo(float x, float y) {
        // The content moves by the same offset as the border, so the padding between them is
        // unchanged.
        float offsetX = x - borderRect.left;
        float offsetY = y - borderRect.top;
        borderRect.offsetTo(x, y);
        contentRect.offset(offsetX, offsetY);
        updateRects();
    }

    @Override
    public void moveContentTo(float x, float y) {
        float offsetX = x - contentRect.left;
        float offsetY = y - contentRect.top;
        contentRect.offsetTo(x, y);
        borderRect.offset(offsetX, offsetY);
        updateRects();
    }

    @Override
    public void scale(float dx, float dy, ScaleLimit limit) {
        // The factor is the ratio of the handle's distance from the content center after and
        // before the drag: a handle at (30, 40) from the center is 50 away, and after a (30, 40)
        // drag it is 100 away, giving 2.
        float centerX = contentRect.centerX();
        float centerY = contentRect.centerY();
        float ox = scaleIconBaseRect.centerX();
        float oy = scaleIconBaseRect.centerY();

        float obx = ox - centerX;
        float oby = oy - centerY;
        float nbx = (ox + dx) - centerX;
        float nby = (oy + dy) - centerY;
        float r1 = (float) Math.sqrt(obx * obx + oby * oby);
        float r2 = (float) Math.sqrt(nbx * nbx + nby * nby);
        float scale = r2 / r1;

        // Rejects a step that would make the content narrower than 15% of its laid-out width.
        if (contentRect.width() * scale / baseWidth < 0.15F) {
            return;
        }


        // Once either content dimension reaches the limit's min size, enlarging is ignored but
        // shrinking still goes through.
        if (getContentWidth() >= limit.minWidth || getContentHeight() >= limit.minHeight) {
            if (scale > 1) {
                return;
            }
        }

        if (scale > 1) {
            // An enlargement that would reach the max size is replaced by the smaller of the two
            // ratios between the max size and the current border size.
            if (getWidth() * scale >= limit.maxWidth || getHeight() * scale >= limit.maxHeight) {
                float scalW = limit.maxWidth / getWidth();
                float scalH = limit.maxHeight / getHeight();
                scale = Math.min(scalW, scalH);
            }

        }

        this.scale *= scale;
        RectUtils.scaleRectF(contentRect, scale);
        RectUtils.scaleRectF(borderRect, scale);
        updateRects();
    }

    @Override
    public void translate(float dx, float dy) {
        // All rects move by the same amount, so updateRects is not needed here.
        contentRect.offset(dx, dy);
        borderRect.offset(dx, dy);
        replaceIconRect.offset(dx, dy);
        scaleIconRect.offset(dx, dy);

        scaleIconBaseRect.offset(dx, dy);
        replaceIconBaseRect.offset(dx, dy);
    }

    @Override
    public int getContentWidth() {
        return (int) contentRect.width();
    }

    public String getText() {
        // Returns an empty string when there is no input, so the hint laid out as text is never
        // reported as content.
        return CommonUtils2.isBlank(inputText) ? "" : text;
    }

    @Deprecated
    public void layoutLines(TextPaint sPaint) {
        // Wraps the text to maxWidth and stops at the first line ending below maxHeight. Content
        // width is the widest kept line, and height is the bottom of the last kept line. The text
        // field is left unchanged.
        String txt;
        if (CommonUtils2.isNotBlank(inputText)) {
            txt = inputText;
        } else {
            txt = DEFAULT_HINT;
        }
        StaticLayout text = createLayout(maxWidth, txt, sPaint);
        int height = 0;
        lineCount = text.getLineCount();
        lines = new ArrayList<>();
        int width = 0;
        for (int i = 0; i < lineCount; i++) {
            if (text.getLineBottom(i) > maxHeight) {
                break;
            }
            int start = text.getLineStart(i);
            int end = text.getLineEnd(i);

            TextLine line = new TextLine();
            line.text = txt.substring(start, end);
            line.baseline = text.getLineBaseline(i);
            lines.add(line);
            width = (int) Math.max(sPaint.measureText(line.text), width);
            height = text.getLineBottom(i);
        }
        lineCount = lines.size();

        contentRect = new RectF(0f, 0f, width, height);
        baseWidth = contentRect.width();
        baseHeight = contentRect.height();

        borderRect = new RectF(contentRect);

        float padding15 = DimensionUtils.dpToPx(context, 15);
        float padding10 = DimensionUtils.dpToPx(context, 10);

        // The border always ends up maxWidth plus 15 dp per side: with maxWidth 300, 15 dp as 45
        // px and text 200 wide, xDiff is 95 and the border is 390 wide.
        float xDiff = (maxWidth + padding15 * 2 - width) / 2f;

        borderRect.left -= xDiff;
        borderRect.right += xDiff;
        borderRect.top -= padding10;
        borderRect.bottom += padding10;
    }

    public void layoutSingleLine(TextPaint sPaint) {
        String txt;
        if (CommonUtils2.isNotBlank(inputText)) {
            txt = inputText;
        } else {
            txt = DEFAULT_HINT;
        }
        // The regex removes newline characters so the text stays on one line.
        txt = txt.replaceAll("\\n", "");
        int limit = txt.length();
        // find the first prefix length that is wider than maxWidth
        int i = 1;
        // i stops at the first prefix length that overflows, or at limit + 1 when everything fits.
        // The substring keeps i characters, so the min only matters when everything fits.
        for (; i <= limit; i++) {
            if (sPaint.measureText(txt, 0, i) > maxWidth) {
                break;
            }
        }

        txt = txt.substring(0, Math.min(i, limit));

        Rect baseRect = new Rect();
        // Height comes from the tight glyph bounds, width from the paint's advance.
        sPaint.getTextBounds(txt, 0, txt.length(), baseRect);
        float width = sPaint.measureText(txt);
        int height = baseRect.height();
        contentRect = new RectF(0f, 0f, width, height);

        TextLine line = new TextLine();
        line.text = txt;
        // Centers the glyphs vertically: height 40, ascent -30 and descent 8 give a baseline of 20
        // + 11 = 31.
        line.baseline = contentRect.top + contentRect.height() / 2.0f + (Math.abs(sPaint.ascent()) - sPaint.descent()) / 2.0f;

        text = txt;
        lines = new ArrayList<>();
        lines.add(line);
        lineCount = lines.size();

        baseWidth = contentRect.width();
        baseHeight = contentRect.height();

        borderRect = new RectF(contentRect);

        // Here the border hugs the text, with 15 dp of padding at the sides and 10 dp at top and
        // bottom.
        float paddingX = DimensionUtils.dpToPx(context, 15);
        float paddingY = DimensionUtils.dpToPx(context, 10);

        borderRect.left -= paddingX;
        borderRect.right += paddingX;
        borderRect.top -= paddingY;
        borderRect.bottom += paddingY;
    }

    // centers the icon rects on the top-left and bottom-right corners of the border
    public final void updateRects() {
        int halfReplaceIconWidth = replaceIcon.getWidth() >> 1;
        int halfReplaceIconHeight = replaceIcon.getHeight() >> 1;
        replaceIconRect.offsetTo(borderRect.left - halfReplaceIconWidth, borderRect.top - halfReplaceIconHeight);
        // The base rects track the displayed ones, so scale() measures the next drag from the
        // handle's current corner.
        replaceIconBaseRect.offsetTo(borderRect.left - halfReplaceIconWidth, borderRect.top - halfReplaceIconHeight);

        int halfScaleIconWidth = scaleIcon.getWidth() >> 1;
        int halfScaleIconHeight = scaleIcon.getHeight() >> 1;
        scaleIconRect.offsetTo(borderRect.right - halfScaleIconWidth, borderRect.bottom - halfScaleIconHeight);
        scaleIconBaseRect.offsetTo(borderRect.right - halfScaleIconWidth, borderRect.bottom - halfScaleIconHeight);
    }

    /**
     * One drawn line and its baseline offset from the content top, in unscaled pixels.
     */
    public static class TextLine {
        public String text;
        public float baseline;
    }
}
