/*
 * Provides a SeekBar that draws an animated loading sprite next to the thumb while the secondary
 * (buffered) progress is below the maximum. onDraw draws the normal bar first and then calls
 * drawBuffer, which asks shouldShowBuffer whether to run and place the sprite or stop it. Each
 * sprite frame calls postInvalidate, which keeps the redraw cycle and the animation going.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import drawable.SpriteDrawable;
import loading.LoadingSprite;

/**
 * 带缓存状态的SeekBar
 */
public class BufferedSeekBar extends SeekBar {

    public SpriteDrawable spriteDrawable;
    public boolean enableBuffer = true;
    public boolean showOnBuffing;

    public BufferedSeekBar(Context context) {
        super(context);
        initSprite();
    }

    public BufferedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSprite();
    }

    public BufferedSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSprite();
    }

    public final int dpToPx(float value) {
        // Adding 0.5 rounds to the nearest pixel: at density 2.75, 2dp gives 5.5 + 0.5, which
        // truncates to 6.
        return (int) (getResources().getDisplayMetrics().density * value + 0.5f);
    }

    public void drawBuffer(Canvas canvas) {
        if (shouldShowBuffer()) {
            if (!spriteDrawable.isRunning()) {
                spriteDrawable.start();
            }
            Drawable thumb = getThumb();
            if (thumb != null) {
                Rect bounds = thumb.getBounds();
                int w = getThumb().getIntrinsicWidth();
                // With thumb bounds left 100 and right 140, w 40, offset 20 and density 2, the
                // sprite spans x 120 to 152 and is inset 4 px top and bottom.
                Rect rect = new Rect(bounds.left + w - getThumbOffset(), bounds.top + dpToPx(2), bounds.right + w - getThumbOffset() - dpToPx(4), bounds.bottom - dpToPx(2));
                spriteDrawable.setBounds(rect);
                spriteDrawable.draw(canvas);
            }
        } else {
            // When hidden, the sprite is stopped and not drawn, so its frames no longer trigger
            // redraws.
            spriteDrawable.stop();
        }
    }

    public void initSprite() {
        spriteDrawable = new LoadingSprite() {
            @Override
            public void drawFrame(Canvas canvas) {
                super.drawFrame(canvas);
                // postInvalidate is used because it can be called from a non-UI thread, and it
                // schedules the next onDraw, which draws the next frame.
                BufferedSeekBar.this.postInvalidate();
            }
        };
    }

    public boolean shouldShowBuffer() {
        // If showOnBuffing is false, the sprite appears only when playback has caught up with the
        // buffer: progress 50 with secondary 40 shows it, while progress 30 does not.
        boolean result = enableBuffer && isEnabled() && getSecondaryProgress() < getMax();
        if (result) {
            if (showOnBuffing) {
                return true;
            } else {
                if (getProgress() >= getSecondaryProgress()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBuffer(canvas);
    }

    public void setEnableBuffer(boolean enableBuffer) {
        this.enableBuffer = enableBuffer;
        // Invalidating forces onDraw to recheck shouldShowBuffer, so the sprite starts or stops
        // right away.
        invalidate();
    }

    public void setShowOnBuffing(boolean showOnBuffing) {
        this.showOnBuffing = showOnBuffing;
        invalidate();
    }

    public void setSpriteColor(int color) {
        spriteDrawable.setColor(color);
    }
}
