/*
 * A GridView subclass whose attribute constructors reset the inherited columnWidth to 0 after the
 * superclass has set it up. The one-argument constructor leaves it untouched.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.util.AttributeSet;

public class VerticalView extends GridView {

    public VerticalView(Context context) {
        super(context);
    }

    public VerticalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        columnWidth = 0;
    }
    
}
