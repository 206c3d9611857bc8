/*
 * A FrameLayout that keeps a child's margins when the child arrives with MarginLayoutParams from
 * another kind of parent.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class XFrameLayout extends FrameLayout {
    
    public XFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XFrameLayout(Context context) {
        super(context);
    }

    @Override
    public android.view.ViewGroup.LayoutParams generateLayoutParams(
            android.view.ViewGroup.LayoutParams p) {
        // Copying through the MarginLayoutParams constructor keeps all four margins; any other
        // params take the default FrameLayout conversion.
        if (p instanceof MarginLayoutParams) {
            return new LayoutParams((MarginLayoutParams) p);
        }
        return super.generateLayoutParams(p);
    }

}
