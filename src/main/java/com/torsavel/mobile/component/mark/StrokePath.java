/*
 * Holds one drawn stroke: its color, width, Paint and Path, plus the last touch point and control
 * point used for smoothing. addPoint extends the path with a cubic segment that ends halfway
 * between the previous and the new point. It returns that segment's bounds, padded by the stroke
 * width, as a dirty rectangle. The constructor builds only the paint, so path must be assigned
 * before addPoint or getBounds is called. The smoothing fields start at 0.
 */
package com.torsavel.mobile.component.mark;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

public class StrokePath {
    public boolean selected = false;
	public int color = Color.RED;
	public float strokeWidth = 2;
	// 路径对象
	public transient Path path;
	public transient Path tempPath;
    // 画笔的属性
	public transient Paint paint;
	// 下面临时的变量用来修正笔画
	public transient float lastX, lastY, controlX, controlY;

	//计算笔画矩形区域用的临时对象
	public static RectF tmpBounds = new RectF();
	//笔画更新后的矩形区域
	public Rect bounds = new Rect(); 
	
	public StrokePath(int strokeColor, float mwidth) {
		color = strokeColor;
		strokeWidth = mwidth;
		initPaint();
	}
	
	public Rect getBounds() {
		path.computeBounds(tmpBounds, false);
		// The padding is the stroke width plus one, truncated: a width of 2 pads by 3, so path
		// bounds (10,10)-(20,20) become (7,7)-(23,23).
		int width = (int)(strokeWidth + 1);
		bounds.set(
			(int)(tmpBounds.left - width),
			(int)(tmpBounds.top - width),
			(int)(tmpBounds.right + width),
			(int)(tmpBounds.bottom + width)
		);
		// Returns a copy, so the caller may keep it while bounds is overwritten by the next call.
		return new Rect(bounds);
	}
	/**
	 * 使用临时Path存储中间结果 :）
	 */
	public Rect addPoint(float mx, float my) {
		// The new segment ends at the midpoint: last (0,0) and new (10,4) give (5,2).
		float tx = (lastX + mx) / 2;
		float ty = (lastY + my) / 2;
		if (tempPath == null) {
			tempPath = new Path();
		}
		tempPath.reset();
		tempPath.moveTo(controlX, controlY);
		// The curve runs from the previous midpoint toward the last touch point and ends at the
		// new midpoint; tempPath holds only this segment.
		tempPath.cubicTo(controlX, controlY, lastX, lastY, tx, ty);
		path.moveTo(controlX, controlY);
		path.cubicTo(controlX, controlY, lastX, lastY, tx, ty);

		lastX = mx;
		lastY = my;
		controlX = tx;
		controlY = ty;
		
		//由绘制中间结果变更导致的脏矩形区域
		tempPath.computeBounds(tmpBounds, false); 
		int width = (int)(strokeWidth + 1);
		bounds.set(
			(int)(tmpBounds.left - width),
			(int)(tmpBounds.top - width),
			(int)(tmpBounds.right + width),
			(int)(tmpBounds.bottom + width)
		);
		return new Rect(bounds);
	}
	
	/** Draws the stroke's newest segment (its temp path) on the canvas. */
	public static void drawCurrentPath(StrokePath stroke, Canvas canvas) {
		// tempPath stays null until the first addPoint call.
		canvas.drawPath(stroke.tempPath, stroke.paint);
	}

	public void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}
	
}
