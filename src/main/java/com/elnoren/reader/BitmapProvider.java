/*
 * Contract for a page source: current bitmap, page count, touch dispatch and visibility notices.
 */
package com.elnoren.reader;

import android.graphics.Bitmap;
import android.view.MotionEvent;

public interface BitmapProvider
{
	Bitmap getPageBitmap ();

	int getPageCount ();
	
	boolean dispatchTouch (MotionEvent ev);
	
	void onVisibilityChanged(boolean visibility, int from);
	
}
