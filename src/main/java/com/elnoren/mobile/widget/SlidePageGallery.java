/*
 * A Gallery that moves at most one item per fling. onFling ignores the velocities and sends one
 * directional key press to onKeyDown, which steps the selection by a single item.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class SlidePageGallery extends Gallery{
	public SlidePageGallery(Context context) {
		super(context);
	}
	
	public SlidePageGallery(Context context, AttributeSet atts) {
		super(context, atts);
		
	}
	
	public SlidePageGallery(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
	
	/**
	 * Equal x positions count as not rightward.
	 */
	public final boolean isFlingRight(MotionEvent e1, MotionEvent e2)
    {
        return e2.getX() > e1.getX();
    }

	// 每次滑动只翻一页
	@Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY)
    {
        // A rightward swipe maps to DPAD_LEFT and a leftward swipe to DPAD_RIGHT. Returning true
        // marks the fling as handled.
        this.onKeyDown(isFlingRight(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        
        return true;
    }
}
