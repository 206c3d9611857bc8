/*
 * A bare RelativeLayout subclass that the robot cover, list and text content views extend; its
 * three constructors only pass their arguments to the parent.
 */
package com.elnoren.mobile.robot.ui.content;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class BaseContentView extends RelativeLayout {
    public BaseContentView(Context context) {
        super(context);
    }

    public BaseContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
