/*
 * An ImageView that keeps its own absolute bounds: setPosition derives right and bottom from the
 * stored width and height and lays the view out there, and onDraw reapplies those bounds before
 * drawing, so the view stays where it was last placed.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.widget.ImageView;

public class DynamicImageView extends ImageView{

	public int width = 140;
	public int height = 64;
	public int left = 0;
	public int top = 0;
	public int right = 0;
	public int bottom = 0;

	
	
	public DynamicImageView(Context context) {
		super(context);
	}

	public void setPosition(int x, int y){
		left = x;
		top = y;
		right = width + x;
		bottom = height + y;
		layout(x, y, x + width, y + height);
		invalidate();
	}
	
	/**
	 * Zero leaves that dimension unchanged, and a new size only reaches the bounds on the next
	 * setPosition call.
	 */
	public void setSize(int w, int h){
		if(w != 0)
			width = w;
		if(h != 0)
		    height = h;
	}

	public Point getLeftTopPoint() {
		return new Point(left, top);
	}

	public Point getRightBottomPoint() {
		return new Point(right, bottom);
	}

	public int getmHeight() {
		return height;
	}

	public int getmWidth() {
		return width;
	}

	@Override
	public void onDraw(Canvas canvas) {
		layout(left, top, right, bottom);
		super.onDraw(canvas);
	}

	public void setmHeight(int height) {
		this.height = height;
	}

	public void setmWidth(int width) {
		this.width = width;
	}

	
	
}
