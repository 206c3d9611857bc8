/*
 * The sticker is described only by the public fields layoutX, layoutY, scale and rotateAngle,
 * which callers may read and set directly. onDraw places the sticker at the view centre on its
 * first laid-out draw, then passes those fields to drawText. Dragging changes only layoutX and
 * layoutY. drawText takes the position, scale and angle as arguments, so a caller can draw the
 * same text onto a different canvas with its own mapped values.
 */
package com.elnoren.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A text put over the editor's picture: drawn at (layoutX, layoutY), its centre, scaled and turned
 * by rotateAngle degrees, on a rounded background when it has a background colour. One finger
 * moves it; drawText draws it onto any canvas (the picture when the edit is applied).
 */
public class TextStickerView extends View {
    /**
     * Both sizes are in dp and are multiplied by the display density where they are used.
     */
    private static final float TEXT_SIZE_DP = 24;
    private static final float PADDING_DP = 6;

    /**
     * The centre in view pixels; it is replaced by the view centre until the first draw after
     * construction or resetView.
     */
    public int layoutX;
    public int layoutY;
    public float scale = 1;
    public float rotateAngle;

    private String text;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 0, which is Color.TRANSPARENT, means no background box.
     */
    private int bgColor;
    private float lastX;
    private float lastY;
    /**
     * False until onDraw has centred the sticker once.
     */
    private boolean placed;

    public TextStickerView(Context context) {
        this(context, null);
    }

    public TextStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // At density 3 the text is 72 px high.
        textPaint.setTextSize(TEXT_SIZE_DP * getResources().getDisplayMetrics().density);
        textPaint.setColor(Color.RED);
        // Centre alignment makes x = 0 the horizontal middle of the text in drawText.
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Sets the text and its colours; bgColor 0 draws no background. */
    public void setText(String text, int textColor, int bgColor) {
        this.text = text;
        textPaint.setColor(textColor);
        this.bgColor = bgColor;
        bgPaint.setColor(bgColor);
        invalidate();
    }

    public String getText() {
        return text;
    }

    public void clearTextContent() {
        // With text null, nothing is drawn and touches pass through.
        text = null;
        invalidate();
    }

    /**
     * Keeps the text and colours; the next draw centres the sticker again.
     */
    public void resetView() {
        placed = false;
        scale = 1;
        rotateAngle = 0;
        invalidate();
    }

    public void drawText(Canvas canvas, int x, int y, float scale, float rotate) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // save and restore keep the translate, scale and rotate from leaking into the caller's
        // canvas.
        canvas.save();
        // The anchor becomes the origin, so scaling and rotating both happen about the text
        // centre.
        canvas.translate(x, y);
        canvas.scale(scale, scale);
        canvas.rotate(rotate);
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        float padding = PADDING_DP * getResources().getDisplayMetrics().density;
        // Centres the glyph box on y = 0. With bounds top −30 and bottom 6, height is 36 and the
        // baseline is 18 − 6 = 12, so the glyphs span −18 to 18.
        float baseline = bounds.height() / 2f - bounds.bottom;
        if (bgColor != 0) {
            // The box is the glyph bounds plus padding on every side, centred on the origin.
            RectF box = new RectF(-bounds.width() / 2f - padding, -bounds.height() / 2f - padding,
                    bounds.width() / 2f + padding, bounds.height() / 2f + padding);
            // The corner radius equals the padding.
            canvas.drawRoundRect(box, padding, padding, bgPaint);
        }
        canvas.drawText(text, 0, baseline, textPaint);
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Width is 0 before layout, so centring waits for the first draw after layout.
        if (!placed && getWidth() > 0) {
            layoutX = getWidth() / 2;
            layoutY = getHeight() / 2;
            placed = true;
        }
        drawText(canvas, layoutX, layoutY, scale, rotateAngle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // Returning true on down is needed to receive the moves that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Each move is rounded to whole pixels while lastX and lastY still advance, so
                // moves under half a pixel add nothing.
                layoutX += Math.round(event.getX() - lastX);
                layoutY += Math.round(event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
