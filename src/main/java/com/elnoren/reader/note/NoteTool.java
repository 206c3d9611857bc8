/*
 * Declares a note tool's operations: show or hide, pen colour and width, selection, clear, commit,
 * and touch handling.
 */
package com.elnoren.reader.note;

import android.view.MotionEvent;

public interface NoteTool {

	public void hide();
	
	public void show();
	
	public void setColor(int color);
	
	public void setPenWidth(int penWidth);
	
	public void setSelected(boolean isSelected);
	
	public void clear();
	
	public void commit();
	
	public boolean onTouchEvent(MotionEvent event);
}
