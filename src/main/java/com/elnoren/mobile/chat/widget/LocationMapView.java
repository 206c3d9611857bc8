/*
 * Draws the icon_sel_location bitmap centred horizontally with its bottom edge on the view's
 * vertical centre, so the icon's tip marks the middle of whatever lies behind it. Each constructor
 * decodes the bitmap once, and onDraw only positions it.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class LocationMapView extends View {

    public Bitmap iconBitmap;

    public LocationMapView(Context context) {
        super(context);
        loadIcon();
    }

    public LocationMapView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadIcon();
    }

    public LocationMapView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadIcon();
    }

    public final void loadIcon() {
        iconBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.icon_sel_location);
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int x = (getWidth() - iconBitmap.getWidth()) / 2;
        // Example: a 400x300 view with a 40x60 icon draws at x 180 and y 150 - 60 = 90, so the
        // icon spans rows 90 to 150 and ends on the centre line.
        final int y = getHeight() / 2 - iconBitmap.getHeight();
        canvas.drawBitmap(iconBitmap, x, y, null);
    }
}
