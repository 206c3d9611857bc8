package com.torsavel.mobile.smallball.overlays;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The small ball's panel (R.layout.floatview): header, device list and bottom bars, shown inside
 * the FloatingActionButton's window.
 */
public class FloatView extends LinearLayout {

    public FloatView(Context context) {
        super(context);
    }

    public FloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
