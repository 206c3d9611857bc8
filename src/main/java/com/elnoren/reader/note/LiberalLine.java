/*
 * Records one freehand stroke and redraws it smoothly. A live stroke runs as startAt or
 * startAtWithOffset, then extendTo or extendToWithOffset for each touch point, then finish. Each
 * accepted point adds a quadratic segment to mPath, stores the point in unzoomed coordinates
 * relative to an origin, widens the bounding box and returns the screen area that changed. The
 * three draw methods rebuild a fresh Path from a point list with the same midpoint smoothing, each
 * with its own coordinate mapping.
 */
package com.elnoren.reader.note;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LiberalLine {

	/**
	 * borderWidth sets how far each dirty rectangle reaches past the points it covers; unit is
	 * fixed at 1.0, so a move under one pixel on both axes is dropped.
	 */
	public LiberalLine() {
		mPoints = new ArrayList<PointF>();// 创建容纳点对象的列表
		mPath = new Path();
		borderWidth = 3;
		unit = 1.0f;
	}

	/**
	 * Set by finish to the stroke start in unzoomed units relative to the page's left and top
	 * edges, then added to every stored point when drawSmoothed or drawNormalized maps it to the
	 * screen.
	 */
	public float offsetX = 0;
	public float offsetY = 0;

	public Path mPath; // 自由线的路径
	public List<PointF> mPoints; // 自由线的点列表

	public float minX; // 自由线上所有点的最小X值
	public float maxX;
	public float minY;
	public float maxY;

	public float startX; // 自由线的起点坐标
	public float startY;
	public float lastX; // 自由线最后连接的一个点的坐标
	public float lastY;
	public float midX; // 自由线当前最后绘制的那一段path的终点坐标
	public float midY;

	/**
	 * Stored as an int by drawSmoothed and drawNormalized and read later by hitTest, so hit
	 * testing uses the padding of the most recent draw.
	 */
	public int padding;

	public int borderWidth; // 自由线的线宽

	public final float unit; // 绘制时,点与点之间的间距如果小于该值,会被识别为噪点并舍去

	/**
	 * 设置自由线的路径
	 * 
	 * @param mPath
	 */
	public void setPath(Path mPath) {
		this.mPath = mPath;
	}

	/**
	 * 设置自由线的点列表
	 * 
	 * @param mPoints
	 */
	public void setPoints(List<PointF> mPoints) {
		if (this.mPoints != null)
			this.mPoints.clear();
		this.mPoints = mPoints;
	}

	/**
	 * 偏移自由线
	 * 
	 * @param offsetX
	 * @param offsetY
	 */
	public void offsetPoints(float offsetX, float offsetY) {
		// Changes the PointF objects in mPoints in place, so any holder of the list returned by
		// getPoints sees the shift.
		for (int i = 0; i < mPoints.size(); i++) {
			PointF point = mPoints.get(i);
			point.x = point.x + offsetX;
			point.y = point.y + offsetY;
		}
	}

	/**
	 * 在canvas上绘制自由线
	 * 
	 * @param canvas
	 * @param paint
	 */
	public void draw(Canvas canvas, Paint paint) {
		canvas.drawPath(mPath, paint);
	}

	/**
	 * 通过传入的点列表平滑绘制自由线
	 * 
	 * @param canvas
	 * @param paint
	 * @param pointList
	 * @param padding
	 *            边缘宽度
	 * @param zoom
	 *            缩放比例
	 */
	public void drawSmoothed(Canvas canvas, Paint paint,
			List<PointF> pointList, float padding, float zoom) {
		// Screen position is (point + offset) * zoom + padding; for example pt.x = 10, offsetX =
		// 50, zoom = 2 and padding = 8 give x = 128.
		this.padding = (int) padding;

		if (pointList == null)
			pointList = mPoints;// 默认是绘制当前声明全部线

		float lastX = offsetX * zoom + padding;
		float lastY = offsetY * zoom + padding;

		Path path = new Path();
		path.reset();
		int i = 0;
		int size = pointList.size();
		// Smoothing: each accepted point ends a quadratic segment whose control point is the
		// previous accepted point and whose end is the midpoint between the two. For (0,0),
		// (10,0), (20,0) this gives quadTo((0,0),(5,0)) and quadTo((10,0),(15,0)), and the final
		// lineTo reaches (20,0). An empty list draws an empty path.
		for (PointF pt : pointList) {
			float x = (pt.x + offsetX) * zoom + padding;
			float y = (pt.y + offsetY) * zoom + padding;

			if (i == 0) {
				path.moveTo(x, y);
				lastX = x;
				lastY = y;
			} else {
				float dx = Math.abs(x - lastX);
				float dy = Math.abs(y - lastY);
				// A point is skipped only when both |dx| and |dy| are below unit, and lastX/lastY
				// then stay on the last accepted point, so the next comparison still measures from
				// it.
				if (dx >= unit || dy >= unit) {
					// 使用二次贝塞尔曲线平滑连接线
					path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
					lastX = x;
					lastY = y;
				}
			}
			int is = size - 1;
			// The curve stops at the last midpoint, so this straight piece carries the line on to
			// the last accepted point.
			if (i == is) {
				path.lineTo(lastX, lastY);
			}
			i++;
		}

		canvas.drawPath(path, paint);
	}

	/**
	 * 传入画布和点列表通过将实际坐标值转为相对坐标值绘制自由线
	 * 
	 * @param canvas
	 * @param paint
	 * @param pointList
	 * @param padding
	 * @param zoom
	 */
	public void drawNormalized(Canvas canvas, Paint paint,
			List<PointF> pointList, float padding, float zoom) {
		this.padding = (int) padding;

		List<PointF> pointList2;
		if (pointList == null)
			pointList2 = mPoints;// 默认是绘制当前声明全部线
		else
			pointList2 = pointList;

		float lastX = offsetX * zoom + padding;
		float lastY = offsetY * zoom + padding;

		// Reads the first point, so the list must hold at least one point; subtracting it makes
		// the stroke begin exactly at the offset position.
		float origX = pointList2.get(0).x;
		float origY = pointList2.get(0).y;

		Path path = new Path();
		path.reset();

		int i = 0;
		int size = pointList2.size();
		for (PointF pt : pointList2) {
			float x = (pt.x - origX + offsetX) * zoom + padding;
			float y = (pt.y - origY + offsetY) * zoom + padding;

			if (i == 0) {
				path.moveTo(x, y);
				lastX = x;
				lastY = y;
			} else {
				float dx = Math.abs(x - lastX);
				float dy = Math.abs(y - lastY);
				if (dx >= unit || dy >= unit) {
					// 使用二次贝塞尔曲线平滑连接线
					path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
					lastX = x;
					lastY = y;
				}
			}
			int is = size - 1;
			if (i == is) {
				path.lineTo(lastX, lastY);
			}
			i++;
		}

		canvas.drawPath(path, paint);
	}

	/**
	 * 绘制自由线,传入的zoom用于缩放坐标值
	 * 
	 * @param canvas
	 * @param paint
	 * @param pointList
	 * @param zoom
	 */
	public void drawScaled(Canvas canvas, Paint paint, List<PointF> pointList,
			float zoom) {
		// Maps each point only by zoom, with no offset or padding, so the points are drawn in
		// their own stored coordinate space.
		if (pointList == null)
			pointList = mPoints;

		float lastX = 0;
		float lastY = 0;

		Path path = new Path();
		path.reset();

		int i = 0;
		int size = pointList.size();
		for (PointF pt : pointList) {
			float x = pt.x * zoom;
			float y = pt.y * zoom;

			if (i == 0) {
				path.moveTo(x, y);
				lastX = x;
				lastY = y;
			} else {
				float dx = Math.abs(x - lastX);
				float dy = Math.abs(y - lastY);
				if (dx >= unit || dy >= unit) {
					// 使用二次贝塞尔曲线平滑连接线
					path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
					lastX = x;
					lastY = y;
				}
			}
			int is = size - 1;
			if (i == is) {
				path.lineTo(lastX, lastY);
			}
			i++;
		}

		canvas.drawPath(path, paint);
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	public float getMaxX() {
		return maxX;
	}

	public float getMaxY() {
		return maxY;
	}

	/**
	 * The first call after startAt collapses the box onto the start point, because the limits
	 * begin at ±Float.MAX_VALUE.
	 */
	public final void setBound(float x, float y) {
		if (x < minX)
			minX = x;
		if (x > maxX)
			maxX = x;
		if (y < minY)
			minY = y;
		if (y > maxY)
			maxY = y;
	}

	public float getMinX() {
		return minX;
	}

	public float getMinY() {
		return minY;
	}

	public int getPointCount() {
		return mPoints.size();
	}

	public float getOffsetX() {
		return offsetX;
	}

	public float getOffsetY() {
		return offsetY;
	}

	public Path getPath() {
		return mPath;
	}

	public List<PointF> getPoints() {
		return mPoints;
	}

	/**
	 * Returns null when the move is under unit on both axes, and then nothing changes. Otherwise
	 * it returns the screen rectangle covering the previous midpoint, the control point and the
	 * new midpoint, each grown by borderWidth, which is the region the new segment can touch.
	 */
	public Rect extendTo(float x, float y, float zoom) {
		float lx = lastX, ly = lastY;
		float dx = Math.abs(x - lx);
		float dy = Math.abs(y - ly);
		
		Rect dirty = null;
		if (dx >= unit || dy >= unit) {
			dirty = new Rect();
			dirty.set((int) midX - borderWidth, (int) midY - borderWidth,
					(int) midX + borderWidth, (int) midY + borderWidth);

			midX = (x + lx) / 2;
			midY = (y + ly) / 2;
			mPath.quadTo(lx, ly, midX, midY);

			dirty.union((int) lx - borderWidth, (int) ly - borderWidth,
					(int) lx + borderWidth, (int) ly + borderWidth);
			dirty.union((int) midX - borderWidth, (int) midY - borderWidth,
					(int) midX + borderWidth, (int) midY + borderWidth);

			lastX = x;
			lastY = y;

			// Stored relative to the stroke start and divided by zoom; with start (100,100), x =
			// 140 and zoom = 2 the stored x is 20.
			PointF point = new PointF(((x - startX) / zoom),
					((y - startY) / zoom));
			mPoints.add(point);

			setBound(x, y);
		}

		return dirty;
	}

	/**
	 * Same as extendTo, except each point is stored as (screen − offset) / zoom instead of
	 * relative to the stroke start.
	 */
	public Rect extendToWithOffset(float x, float y, float zoom,
			float mOffsetOverZoomX, float mOffsetOverZoomY) {
		float lx = lastX, ly = lastY;
		float dx = Math.abs(x - lx);
		float dy = Math.abs(y - ly);

		Rect dirty = null;

		if (dx >= unit || dy >= unit) {
			dirty = new Rect();
			dirty.set((int) midX - borderWidth, (int) midY - borderWidth,
					(int) midX + borderWidth, (int) midY + borderWidth);

			midX = (x + lx) / 2;
			midY = (y + ly) / 2;

			mPath.quadTo(lx, ly, midX, midY);

			dirty.union((int) lx - borderWidth, (int) ly - borderWidth,
					(int) lx + borderWidth, (int) ly + borderWidth);
			dirty.union((int) midX - borderWidth, (int) midY - borderWidth,
					(int) midX + borderWidth, (int) midY + borderWidth);

			lastX = x;
			lastY = y;

			mPoints.add(new PointF(((x - mOffsetOverZoomX) / zoom),
					((y - mOffsetOverZoomY) / zoom)));

			setBound(x, y);
		}

		return dirty;
	}

	/**
	 * Must run before extendTo; it resets the path, the point list, the bounding box and the
	 * previous and midpoint state for a new stroke.
	 */
	public void startAt(float x, float y, float zoom) {

		// -Float.MAX_VALUE is used, not Float.MIN_VALUE, because MIN_VALUE is the smallest
		// positive float and would not act as a lower limit.
		minX = Float.MAX_VALUE;
		minY = Float.MAX_VALUE;
		maxX = -Float.MAX_VALUE;
		maxY = -Float.MAX_VALUE;

		mPath.reset();// 清除path中的内容
		mPath.moveTo(x, y);

		mPoints.clear();
		// Points are kept relative to the start, so the first point is always (0,0).
		mPoints.add(new PointF(0.0f, 0.0f));

		lastX = x;
		lastY = y;
		startX = x;
		startY = y;

		setBound(x, y);
		midX = x;
		midY = y;
	}

	/**
	 * 开始绘制一条自由线
	 * 
	 * @param x
	 *            开始绘制时第一个点的x坐标
	 * @param y
	 *            开始绘制时第一个点的y坐标
	 * @param zoom
	 *            缩放比(用于将坐标值转为相对值)
	 * @param mOffsetOverZoomX
	 * @param mOffsetOverZoomY
	 */
	public void startAtWithOffset(float x, float y, float zoom,
			float mOffsetOverZoomX, float mOffsetOverZoomY) {

		minX = Float.MAX_VALUE;
		minY = Float.MAX_VALUE;
		maxX = -Float.MAX_VALUE;
		maxY = -Float.MAX_VALUE;

		mPath.reset();// 清除path中的内容
		mPath.moveTo(x, y);

		mPoints.clear();
		// The first point is stored in the same (screen − offset) / zoom space that
		// extendToWithOffset uses for later points.
		mPoints.add(new PointF((x - mOffsetOverZoomX) / zoom, (y
				- mOffsetOverZoomY) / zoom));

		lastX = x;
		lastY = y;
		startX = x;
		startY = y;

		setBound(x, y);
		midX = x;
		midY = y;
	}

	/**
	 * 将当前线至path中最后一个点连成直线,然后清空path并计算偏移量
	 * 
	 * @param zoom
	 */
	public void finish(float zoom, float left, float top) {
		// Resets the live path, so draw paints nothing until the next start. Example: startX =
		// 120, left = 20, zoom = 2 give offsetX = 50.
		mPath.lineTo(lastX, lastY);

		mPath.reset();
		offsetX = ((startX - left) / zoom);
		offsetY = ((startY - top) / zoom);
	}

	/**
	 * 返回当前自由线每一个点的字符串,格式为(x=12, y=45)
	 */
	@Override
	public String toString() {
		// Produces text such as "LiberalLine [mPoints = -->(x=0.0, y=0.0)-->(x=3.0, y=4.0)]".
		String toString = "LiberalLine [mPoints = ";
		Iterator<PointF> iterator = mPoints.iterator(); // 用iterator进行遍历
		while (iterator.hasNext()) {
			PointF pt = iterator.next();// 取出每个点,把它的x与y拼接到字符串中
			toString += ("-->" + "(x=" + pt.x + ", y=" + pt.y + ")");
		}
		toString += "]";
		return toString;
	}

	public final double distance(double x1, double y1, double x2, double y2) {
		return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}

	/**
	 * Tests each pair of neighbouring stored points as a segment, so (x, y) must be in the stored
	 * point space. A list with fewer than two points never hits.
	 */
	public boolean hitTest(float x, float y) {
		for (int i = 0; i < mPoints.size() - 1; i += 1) {
			PointF p1 = mPoints.get(i);
			PointF p2 = mPoints.get(i + 1);

			double dis = pointToSegmentDistance(p1.x, p1.y, p2.x, p2.y, x
					- padding, y);

			if (dis < 10)// 用于判断手势落点的误差范围
				return true;
		}

		return false;
	}

	public final double pointToSegmentDistance(double x1, double y1, double x2,
			double y2, double x, double y) {
		// d1 is the segment length, and d2 and d3 are the distances from the query point to each
		// end.
		double d1 = distance(x1, y1, x2, y2);
		double d2 = distance(x1, y1, x, y);
		double d3 = distance(x2, y2, x, y);

		// When the detour through the point is within 1 of the direct length, the point counts as
		// lying on the segment.
		if (d2 + d3 - d1 < 1)
			return 0;
		// For a segment of near-zero length the distance to its first end is the answer.
		if (d1 <= 0.000001)
			return d2;

		// obtuse angle at (x1, y1): nearest point is (x1, y1)
		if (d3 * d3 >= d2 * d2 + d1 * d1)
			return d2;

		// obtuse angle at (x2, y2): nearest point is (x2, y2)
		if (d2 * d2 >= d3 * d3 + d1 * d1)
			return d3;

		// Heron's formula gives the triangle's area, and twice the area over the base d1 is the
		// height. For example, segment (0,0)–(4,0) and point (2,3) give area 6 and distance 3.
		double sqr = (d1 + d2 + d3) / 2;

		double area = Math.sqrt(sqr * (sqr - d1) * (sqr - d2) * (sqr - d3));

		return 2 * area / d1;
	}

	public void setOffsetX(float mOffsetX) {
		offsetX = mOffsetX;
	}

	public void setOffsetY(float mOffsetY) {
		offsetY = mOffsetY;
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
	}
}
