/*
 * A ScrollView whose fading edges blend into a colour set by the fadeColor attribute. The
 * attribute is read once during construction, and the view reports it to the view system through
 * getSolidColor.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.gartetor.R;

public class XScrollView extends ScrollView {

    /**
     * The one-argument constructor leaves this at 0, which equals Color.TRANSPARENT, the same
     * value the attribute falls back to.
     */
    public int fadeColor;

    public XScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    public XScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public XScrollView(Context context) {
        super(context);
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExtAttribute);
        fadeColor = a.getColor(R.styleable.ExtAttribute_fadeColor, Color.TRANSPARENT);
        a.recycle();
    }

    @Override
    public int getSolidColor() {
        // Android draws fading edges against this solid colour when it is non-zero; 0 keeps the
        // normal fading edge.
        return fadeColor;
    }
}
