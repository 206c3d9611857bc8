/*
 * Turns touch events into StrokePath objects, drawing each move onto the host PanelManager's
 * display canvas and queuing dirty rectangles for it. A stroke starts on down, gains points on
 * move and is closed with a line on up. On up, every pending stroke is handed to the host with
 * addStroke and the union of their bounds is redrawn. pendingStrokes is guarded by the static
 * LOCK, which all instances share. activeIndex stays 0 in this class, so slot 0 of the arrays
 * holds each stroke.
 */
package com.torsavel.mobile.component.mark;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.ArrayList;

public class TouchStrokeDrawer {
	public PanelManager host;
	public int activeIndex;
	public ArrayList<StrokePath> pendingStrokes;
	public StrokePath[] strokes;
	public int strokeColor = Color.RED;
	public float strokeWidth = 2.0f;
	public float[] pointX;
	public float[] pointY;
	/**
	 * Per-slot flag that is false until a stroke's first move. Later moves are thinned out against
	 * it.
	 */
	public boolean[] pointMoved = new boolean[20];
	public static final Object LOCK = new Object();
	public boolean drawing = false;
	public float lastX;
	public float lastY;

	public TouchStrokeDrawer(PanelManager host) {
		activeIndex = 0;
		pointX = new float[20];
		pointY = new float[20];
		pointMoved = new boolean[20];
		this.host = host;
		strokes = new StrokePath[10];
		pendingStrokes = new ArrayList<StrokePath>();
	}

	/**
	 * 保存点和其他参数
	 */
	public void startStroke(float x, float y) {
		lastX = x;
		lastY = y;
		// Replaces whatever stroke was in the slot. The new stroke is also queued in
		// pendingStrokes until the next up hands it to the host.
		StrokePath s = strokes[activeIndex] = new StrokePath(strokeColor,
				strokeWidth);

		s.lastX = x;
		s.lastY = y;
		s.controlX = x;
		s.controlY = y;
		s.tempPath = new Path();
		s.path = new Path();

		s.path.moveTo(x, y);
		synchronized (LOCK) {
			pendingStrokes.add(strokes[activeIndex]);
		}

		pointX[activeIndex] = x;
		pointY[activeIndex] = y;
		pointMoved[activeIndex] = false;

	}

	public boolean handleEvent(MotionEvent event) {
		// Uses the pointer at the action index, truncated to whole pixels. The raw codes 0, 2 and
		// 1 are ACTION_DOWN, ACTION_MOVE and ACTION_UP. Any other action only returns true.
		int index = event.getActionIndex();
		int x = (int) event.getX(index);
		int y = (int) event.getY(index);
		event.getPressure(index);
		int eventAction = event.getActionMasked();

		switch (eventAction) {
		case 0:
			drawing = true;

			startStroke(x, y);
			break;

		case 2:
			if (!drawing)
				break;
			float touchX = x;
			float touchY = y;

			// A move that arrives before any stroke exists starts a stroke instead of drawing.
			if (strokes == null || strokes[0] == null) {
				startStroke(touchX, touchY);
				break;
			}

			float deltax;
			float deltay;
			deltax = touchX - pointX[activeIndex];
			deltay = touchY - pointY[activeIndex];
			pointX[activeIndex] = touchX;
			pointY[activeIndex] = touchY;

			float d = (float) Math.sqrt(deltax * deltax + deltay * deltay);
			if (pointMoved[activeIndex]) {
				// After the first move, 2 is subtracted from the step length. A step shorter than
				// 0.4 px ends up more than 1.6 away and is skipped: a step of 0.2 gives |0.2 − 2|
				// = 1.8. With whole-pixel input only a zero-length step is dropped, and the last
				// point has already been updated.
				if ((d -= 2.0F) < 0) {
					d = Math.abs(d);

					if (d > Math.abs(2.0F) * 0.8D)
						return true;
				}
			}

			pointMoved[activeIndex] = true;

			// addPoint returns the changed area, which is queued for the host to redraw.
			Rect r = strokes[activeIndex].addPoint(touchX, touchY);

			Canvas offscreenCanvas = host.getDisplayCanvas();

			StrokePath.drawCurrentPath(strokes[activeIndex], offscreenCanvas);
			host.dirtyRects.offer(r);

			break;

		case 1:
			if (!drawing)
				break;

			float touchX1 = x;
			float touchY1 = y;
			lastX = touchX1;
			lastY = touchY1;
			StrokePath currentStroke = strokes[activeIndex];

			// A missing or already finished stroke only ends the drawing state.
			if ((currentStroke == null) || currentStroke.selected) {
				drawing = false;
				break;
			}

			if (pointMoved[activeIndex]) {
				pointMoved[activeIndex] = false;
			}

			// Shifts x by 0.1 when the lift point equals the stroke's last point, so the closing
			// line is not zero-length.
			if (currentStroke.lastX == touchX1
					&& currentStroke.lastY == touchY1) {
				touchX1 += 0.1F;
			}
			currentStroke.tempPath.reset();
			currentStroke.tempPath.moveTo(currentStroke.controlX,
					currentStroke.controlY);
			currentStroke.tempPath.lineTo(touchX1, touchY1);
			currentStroke.path.moveTo(currentStroke.controlX,
					currentStroke.controlY);
			currentStroke.path.lineTo(touchX1, touchY1);
			currentStroke.getBounds();

			StrokePath.drawCurrentPath(strokes[activeIndex],
					host.getDisplayCanvas());
			strokes[activeIndex].selected = true;
			Rect drawRegion = new Rect();
			synchronized (LOCK) {
				// With nothing pending, the whole area is redrawn through a null region. Otherwise
				// the region is the union of the pending bounds: (0,0,10,10) and (20,5,30,15) give
				// (0,0,30,15).
				if (pendingStrokes.isEmpty()) {
					host.redrawArea(null, true);
				} else {
					for (StrokePath s : pendingStrokes) {
						drawRegion.union(s.getBounds());
					}
					for (StrokePath s : pendingStrokes) {
						host.addStroke(s);
					}
					// Cleared under the lock so each stroke is handed to the host only once.
					pendingStrokes.clear();
					host.redrawArea(drawRegion, true);
				}
			}
			drawing = false;
			break;
		}

		return true;
	}
}
