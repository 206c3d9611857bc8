/*
 * Draws an avatar: a background bitmap from resources, with white text centred on it in a typeface
 * loaded from assets. The length of the text picks the layout. One or two characters are drawn at
 * 14sp, three at 11sp, and four are split into two lines of two at 12.5sp. Any other length,
 * including empty, draws a course logo bitmap instead. The intrinsic size is always that of the
 * current bitmap field.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class TextAvatarDrawable extends Drawable {
    public String       text;
    public Paint        paint;
    public Bitmap       bitmap;
    public Context context;

    public TextAvatarDrawable(Context context, String text) {
        this.context = context;
        this.text = text;
        initPaint();
    }

    /**
     * Loads the font asset and decodes the background bitmap anew for each drawable constructed.
     */
    public final void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        Typeface face= Typeface.createFromAsset(this.context.getAssets(), "font/FZZZHUNHJW.TTF");
        paint.setTypeface(face);
        bitmap = NBSBitmapFactoryInstrumentation.decodeResource(this.context.getResources(), R.drawable.ic_group_chat_bg);
    }

    /**
     * Multiplies by scaledDensity and adds 0.5 so the int cast rounds to nearest. For example,
     * 14sp at scale 1.5 gives 21.5, which becomes 21. With no context, the sp value is simply
     * truncated.
     */
    public final int spToPx(Context context, float sp) {
        if (context == null){
            return (int) sp;
        }
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int)(sp * scale + 0.5f);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Drawn at the canvas origin at the bitmap's own size; getBounds is not consulted.
        canvas.drawBitmap(bitmap, 0, 0, new Paint());
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        canvas.save();
        // All text coordinates below are relative to the bitmap's centre, and restore() undoes the
        // shift.
        canvas.translate(width / 2, height / 2);
        int length = text.length();

        if (length == 1 || length == 2) {
            paint.setTextSize(spToPx(context, 14));
            float measureText = paint.measureText(text);
            // Ascent is negative and descent positive, so half their sum's magnitude is the
            // baseline offset that centres the glyphs vertically. For example, ascent -20 and
            // descent 5 give 7.5, so the glyphs span -12.5 to 12.5.
            float textTop = Math.abs(paint.ascent() + paint.descent()) / 2;
            canvas.drawText(text, -measureText / 2, textTop, paint);
        } else if (length == 3) {
            paint.setTextSize(spToPx(context, 11));
            float measureText = paint.measureText(text);
            float textTop = Math.abs(paint.ascent() + paint.descent()) / 2;
            canvas.drawText(text, -measureText / 2, textTop, paint);
        } else if (length == 4) {
            paint.setTextSize(spToPx(context, 12.5f));
            String line1 = text.substring(0, 2);
            String line2 = text.substring(2);
            int spacing = spToPx(context, 1);

            float measureText1 = paint.measureText(line1);
            float measureText2 = paint.measureText(line2);

            // The first line's descent ends one sp-derived spacing below the centre. The second
            // line's baseline sits one font spacing lower.
            float textTop1 = -paint.descent() + spacing;

            canvas.drawText(text.substring(0, 2), -measureText1 / 2, textTop1, paint);

            canvas.drawText(text.substring(2), -measureText2 / 2, textTop1 + paint.getFontSpacing(), paint);
        }else {
            // Overwrites the bitmap field on every such draw. Later draws and intrinsic size calls
            // then use the logo's dimensions, while width and height here still come from the
            // previous bitmap.
            bitmap = NBSBitmapFactoryInstrumentation.decodeResource(this.context.getResources(), R.drawable.resource_course_logo);

            canvas.drawBitmap(bitmap, -width / 2, -height / 2, new Paint());
        }
        canvas.restore();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    @Override
    public void setAlpha(int alpha) {
        // The alpha and colour filter affect only the text paint. The bitmaps are drawn with a
        // fresh Paint each time.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }
}
