/*
 * Draws a crop frame over an image: the area outside cropRect is covered by four shadow rectangles
 * drawn with paint, and a handle bitmap sits at each corner. Callers set imageBounds and the
 * starting cropRect through setCropRect or setCropRectRatio. Touch input, accepted only while
 * operation is true, then moves the frame or drags a corner, keeping it inside imageBounds and no
 * smaller than handleSize. With a negative ratio the corners move freely; otherwise width divided
 * by height is held at ratio. getCropRect hands out a copy of the result.
 */
package com.elnoren.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.imageeditlibrary.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import bitmap.PaintFactory;

import app.player.OperationStateHolder;

/**
 * 图片剪切视图
 */
@NBSInstrumented
public class CropImageView extends View implements OperationStateHolder {

	/**
	 * Side length in pixels of each square corner handle, and also the minimum width and height
	 * that the resize checks test against.
	 */
	public int handleSize = 46; // 操作柄
	public static int MODE_NONE = 1;
	public static int MODE_MOVE = 2;
	public static int MODE_RESIZE = 3;

	public Context context;

	/**
	 * dragHandle holds the corner chosen at ACTION_DOWN, numbered 1 top-left, 2 top-right, 3
	 * bottom-left and 4 bottom-right, as returned by hitTestHandle.
	 */
	public int mode = MODE_NONE, dragHandle;
	public Bitmap handleBitmap;
	public Paint paint;
	public RectF topLeftHandle, topRightHandle, bottomLeftHandle,
			bottomRightHandle;

	public RectF shadowTop = new RectF(), shadowLeft = new RectF(),
			shadowRight = new RectF(), shadowBottom = new RectF();

	public RectF cropRect = new RectF();
	public Rect bitmapRect = new Rect();
	/**
	 * Copy of cropRect taken before each move or resize and used to undo changes that break the
	 * limits.
	 */
	public RectF lastRect = new RectF();

	public RectF imageBounds = new RectF();

	/**
	 * lastX and lastY hold the previous touch point for move deltas; a negative ratio means
	 * free-form cropping.
	 */
	public float lastX, lastY, ratio = -1f;

	public boolean operation = false;//是否可操作 默认不可操作

	public CropImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initResources(context);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initResources(context);
	}

	public CropImageView(Context context) {
		super(context);
		initResources(context);
	}

	public static void scaleRect(RectF r, float s) {
		scaleRectXY(r, s, s);
	}

	/**
	 * Scales the rectangle about its center. Example: (0,0,100,50) with sx = sy = 0.5 gives deltaX
	 * = -25 and deltaY = -12.5, so the result is (25,12.5,75,37.5).
	 */
	public static void scaleRectXY(RectF r, float sx, float sy) {
		final float w = r.width();
		final float h = r.height();

		float deltaX = ((w * sx) - w) / 2;
		float deltaY = ((h * sy) - h) / 2;

		r.left -= deltaX;
		r.top -= deltaY;

		r.right += deltaX;
		r.bottom += deltaY;
	}

	public final static void translateRect(RectF r, float x, float y) {
		r.left += x;
		r.right += x;
		r.top += y;
		r.bottom += y;
	}

	public final void initResources(Context context) {
		this.context = context;
		paint = PaintFactory.createPaint(context);

		handleBitmap = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(),
				R.drawable.image_edit_sticker_rotate);
		bitmapRect.set(0, 0, handleBitmap.getWidth(), handleBitmap.getHeight());
		topLeftHandle = new RectF(0, 0, handleSize, handleSize);
		topRightHandle = new RectF(topLeftHandle);
		bottomLeftHandle = new RectF(topLeftHandle);
		bottomRightHandle = new RectF(topLeftHandle);
	}

	/**
	 * Handle rects are repositioned in draw, so hits are tested against their last drawn
	 * positions; before the first draw all four sit at (0,0,46,46) and top-left wins. Where
	 * handles overlap on a small frame, the earlier check wins.
	 */
	public final int hitTestHandle(float x, float y) {
		if (topLeftHandle.contains(x, y))
			return 1;
		if (topRightHandle.contains(x, y))
			return 2;
		if (bottomLeftHandle.contains(x, y))
			return 3;
		if (bottomRightHandle.contains(x, y))
			return 4;
		return -1;
	}

	public final void resizeCrop(float x, float y) {
		lastRect.set(cropRect);

		switch (dragHandle) {
		case 1:
			cropRect.left = x;
			cropRect.top = y;
			break;
		case 2:
			cropRect.right = x;
			cropRect.top = y;
			break;
		case 3:
			cropRect.left = x;
			cropRect.bottom = y;
			break;
		case 4:
			cropRect.right = x;
			cropRect.bottom = y;
			break;
		}

		// Free-form case: any dimension below handleSize is restored from lastRect, and edges are
		// then clamped to imageBounds one by one instead of rejecting the whole step.
		if (ratio < 0) {
			clampCropRect();
			invalidate();
			return;
		}

		// The width set by the drag fixes the height: top handles recompute bottom from the new
		// top, and bottom handles recompute top from the new bottom. With ratio 2 and width 200,
		// the height becomes 100.
		switch (dragHandle) {
		case 1:
			cropRect.bottom = cropRect.top + (cropRect.right - cropRect.left)
					/ ratio;
			break;
		case 2:
			cropRect.bottom = cropRect.top + (cropRect.right - cropRect.left)
					/ ratio;
			break;
		case 3:
			cropRect.top = cropRect.bottom - (cropRect.right - cropRect.left)
					/ ratio;
			break;
		case 4:
			cropRect.top = cropRect.bottom - (cropRect.right - cropRect.left)
					/ ratio;
			break;
		}

		// Under a fixed ratio, any breach of the bounds or of the minimum size throws away the
		// whole step by restoring lastRect, so clamping never distorts the ratio.
		if (cropRect.left < imageBounds.left
				|| cropRect.right > imageBounds.right
				|| cropRect.top < imageBounds.top
				|| cropRect.bottom > imageBounds.bottom
				|| cropRect.width() < handleSize
				|| cropRect.height() < handleSize)
			cropRect.set(lastRect);

		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		int w = getWidth(), h = getHeight();
		if (w > 0 && h > 0) {
			//阴影部分绘制
			shadowTop.set(0, 0, w, cropRect.top);
			shadowLeft.set(0, cropRect.top, cropRect.left, cropRect.bottom);
			shadowRight.set(cropRect.right, cropRect.top, w,
					cropRect.bottom);
			shadowBottom.set(0, cropRect.bottom, w, h);

			canvas.drawRect(shadowTop, paint);
			canvas.drawRect(shadowLeft, paint);
			canvas.drawRect(shadowRight, paint);
			canvas.drawRect(shadowBottom, paint);

			// Half the handle size (23 for 46), so each handle square is centered on its corner.
			int mid = handleSize >> 1;

			// top/left
			topLeftHandle.set(cropRect.left - mid, cropRect.top - mid,
					cropRect.left + mid, cropRect.top + mid);
			// top/right
			topRightHandle.set(cropRect.right - mid, cropRect.top - mid,
					cropRect.right + mid, cropRect.top + mid);
			// bottom/left
			bottomLeftHandle.set(cropRect.left - mid, cropRect.bottom - mid,
					cropRect.left + mid, cropRect.bottom + mid);
			// bottom/right
			bottomRightHandle.set(cropRect.right - mid, cropRect.bottom - mid,
					cropRect.right + mid, cropRect.bottom + mid);

			// draw corner handles
			canvas.drawBitmap(handleBitmap, bitmapRect, topLeftHandle, null);
			canvas.drawBitmap(handleBitmap, bitmapRect, topRightHandle, null);
			canvas.drawBitmap(handleBitmap, bitmapRect, bottomLeftHandle, null);
			canvas.drawBitmap(handleBitmap, bitmapRect, bottomRightHandle, null);
		}
	}

	/**
	 * Fixed-ratio start: the frame spans half of the shorter side along that axis, and the other
	 * side follows the ratio. Example: bounds 400x300 with ratio 1 give h = 150 and w = 150, so sx
	 * = 0.375, sy = 0.5 and the frame is a centered 150x150.
	 */
	public void setCropRectRatio(RectF newRect, float ratio) {
		this.ratio = ratio;
		if(ratio<0){
			setCropRect(newRect);
			return;
		}
		imageBounds.set(newRect);
		cropRect.set(newRect);
		float w, h;
		if (cropRect.width() >= cropRect.height()) {
			h = cropRect.height() / 2f;
			w = h * this.ratio;
		} else {
			w = newRect.width() / 2f;
			h = w / this.ratio;
		}

		float sx = w / cropRect.width();
		float sy = h / cropRect.height();
		scaleRectXY(cropRect, sx, sy);
		invalidate();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Translates by the finger delta, then pushes each edge back inside imageBounds without
	 * changing the size. Example: bounds 0..100 and crop 10..60 moved by -30 gives -20..30, then
	 * dx = 20 shifts it to 0..50.
	 */
	public final void moveCrop(float x, float y) {
		lastRect.set(cropRect);
		translateRect(cropRect, x, y);

		float dx = imageBounds.left - cropRect.left;
		if (dx > 0f)
			translateRect(cropRect, dx, 0);

		dx = imageBounds.right - cropRect.right;
		if (dx < 0f)
			translateRect(cropRect, dx, 0);

		float dy = imageBounds.top - cropRect.top;
		if (dy > 0f)
			translateRect(cropRect, 0, dy);

		dy = imageBounds.bottom - cropRect.bottom;
		if (dy < 0f)
			translateRect(cropRect, 0, dy);

		invalidate();
	}

	/**
	 * Returns a copy so callers cannot change the live frame.
	 */
	public RectF getCropRect() {
		return new RectF(cropRect);
	}


	@Override
	public Boolean getIsOperation() {
		return this.operation;
	}

	public float getRatio() {
		return ratio;
	}

	public final void clampCropRect() {
		if (cropRect.width() < handleSize) {
			cropRect.left = lastRect.left;
			cropRect.right = lastRect.right;
		}
		if (cropRect.height() < handleSize) {
			cropRect.top = lastRect.top;
			cropRect.bottom = lastRect.bottom;
		}
		if (cropRect.left < imageBounds.left)
			cropRect.left = imageBounds.left;
		if (cropRect.right > imageBounds.right)
			cropRect.right = imageBounds.right;
		if (cropRect.top < imageBounds.top)
			cropRect.top = imageBounds.top;
		if (cropRect.bottom > imageBounds.bottom)
			cropRect.bottom = imageBounds.bottom;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While not operable it returns false, so the touch is not consumed by this view.
		if (!operation) {
			return operation;
		}

		boolean ret = super.onTouchEvent(event);

		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();

		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// A corner hit takes priority over the body, so pressing a handle that lies inside the
			// frame starts a resize, not a move.
			int handle = hitTestHandle(x, y);
			if (handle > 0) {
				mode = MODE_RESIZE;
				dragHandle = handle;
				ret = true;
			} else if (cropRect.contains(x, y)) {
				mode = MODE_MOVE;
				ret = true;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (mode == MODE_RESIZE)
				resizeCrop(x, y);
			else if (mode == MODE_MOVE)
				moveCrop(x - lastX, y - lastY);

			break;

		case MotionEvent.ACTION_UP:
			mode = MODE_NONE;
			break;

		case MotionEvent.ACTION_CANCEL:
			mode = MODE_NONE;
			break;
		}

		// Updated after every event, including ACTION_DOWN, so the first move delta is measured
		// from the press point.
		lastX = x;
		lastY = y;
		return ret;
	}

	/**
	 * Free-form start: the bounds take the whole rectangle, and the frame is scaled about the
	 * center to half its width and height.
	 */
	public void setCropRect(RectF r) {
		imageBounds.set(r);
		cropRect.set(r);
		scaleRect(cropRect, 0.5f);
		invalidate();
	}

	@Override
	public void setIsOperation(boolean operation) {
		this.operation = operation;
	}

	/**
	 * Only stores the ratio; the current frame is not reshaped until the next resize or
	 * setCropRectRatio call.
	 */
	public void setRatio(float ratio) {
		this.ratio = ratio;
	}
	

}
