/*
 * Draws a centred icon in a text cell while the cell has no text, and draws its text as usual once
 * the cell has one.
 */
package com.elnoren.mobile.chat.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@SuppressLint("AppCompatCustomView")
@NBSInstrumented
public class FaceToFaceInputItemView extends TextView {
    /**
     * Decoded once per instance in the constructor and reused on every draw.
     */
    public Bitmap bitmap;

    public FaceToFaceInputItemView(Context context) {
        this(context, null);
    }

    public FaceToFaceInputItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadBitmap();
    }

    public final void loadBitmap() {
        bitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.icon_face_to_face_input);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if ("".equals(getText())) {
            // Integer division runs before the float conversion; for example, a 75 px cell and a
            // 40 px bitmap give an offset of 17.
            float dx = (getWidth() - bitmap.getWidth()) / 2;
            float dy = (getHeight() - bitmap.getHeight()) / 2;
            canvas.drawBitmap(bitmap, dx, dy, null);
        } else {
            super.onDraw(canvas);
        }
    }
}
