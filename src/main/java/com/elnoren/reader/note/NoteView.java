/*
 * Turns touch gestures into note annotations drawn over a book page: straight lines, rectangles,
 * freehand lines, underlines and tags. ACTION_DOWN records a start point and starts a
 * PressTimerThread. If the finger neither moves nor lifts within 500 ms, the thread posts to
 * ScreenshotHandler, which captures the root view and enters long-press mode, where onDraw shows a
 * magnified crop beside the finger. On release, clampToPage shifts the gesture into page
 * coordinates, and a NoteLayer or TagLayer is taken from noteContainer's pool with coordinates
 * divided by zoomValue; underline style shows a link dialog first. noteContainer and
 * popViewContainer must be set before touch events arrive, and initBitmaps must run before a
 * long-press preview is drawn.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.util.PopupManager;
import com.elnoren.yunnancountrystudy.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class NoteView extends View {
	/**
	 * Sleeps for the delay on its own thread, then starts long-press mode unless the touch has
	 * moved, been released or this timer was cancelled. Each timer removes itself from timers when
	 * it ends, so the list holds only timers that are still sleeping.
	 */
	public class PressTimerThread extends Thread {
		private int delay;
		private boolean isCancled = false;
		
		public PressTimerThread(int delay) {
			this.delay = delay;
		}
		
		public boolean isCancled() {
			return isCancled;
		}
		
		@Override
		public void run() {
			try {
				Thread.sleep(delay);
				// moved and released are written by onTouchEvent. Checking them after the sleep
				// means a move past 5 px or a lift during the delay suppresses the long press.
				if (!moved && !released && !isCancled) {	
					screenshotHandler.sendEmptyMessage(0);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Synchronized because startPressTimer and cancelTimers use the same list from the UI
			// thread.
			synchronized (timers) {
				timers.remove(this);
			}
		}

		public void setCancled(boolean isCancled) {
			this.isCancled = isCancled;
		}
		
	}

	/**
	 * Created in the constructor, so messages are handled on the thread that built the view, not
	 * on a timer thread.
	 */
	@NBSInstrumented
	public class ScreenshotHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// Frees any earlier captures first, so at most one page screenshot is held at a
				// time.
				if (screenBitmap != null && !screenBitmap.isRecycled()) {
					screenBitmap.recycle();
					screenBitmap = null;
				}
				if (pageBitmap != null && !pageBitmap.isRecycled()) {
					pageBitmap.recycle();
					pageBitmap = null;					
				}
				screenBitmap = null;
				pageBitmap = captureView(getRootView());
				// The next onDraw shows the magnifier preview instead of the note shape.
				longPressed = true;
				invalidate();
			}
		}
	}

	/**
	 * Scale between screen and unscaled page coordinates: stroke widths are multiplied by it, and
	 * note coordinates are divided by it when a layer is bound.
	 */
	public float zoomValue = 1f;

	public float getmPenWidth() {
		return penWidth;
	}

	/**
	 * moved turns true once the finger leaves a 5 px box around the down point. released is false
	 * between down and up. Both are also read by PressTimerThread.
	 */
	public boolean moved = false;
	public boolean released = true;
	/**
	 * Current gesture in view coordinates, until clampToPage shifts it into page coordinates on
	 * release.
	 */
	public float startX;

	public float startY;

	public float endX;

	public float endY;

	/**
	 * End point from the previous touch event, so redraw areas can cover both the old stroke and
	 * the new one.
	 */
	public float lastX;
	public float lastY;

	public Context context;

	/**
	 * Set when a long press is released: onDraw then shows a single point at start, and the next
	 * ACTION_DOWN is ignored.
	 */
	public boolean dotVisible = false;

	public boolean longPressed = false;
	public int paintColor;

	/**
	 * Holds one of the style constants or MODE_SCRIBBLE. lastNoteStyle is the style restored when
	 * MODE_SCRIBBLE is left.
	 */
	public int noteStyle;
	public int lastNoteStyle;
	public HashMap<Integer, Integer> pageInfo;
	public int startPage;

	private static final int CORNORSIZE = 12;

	public Paint paint;

	public NoteContainer noteContainer;
	public NotePopViewContainer popViewContainer;
	public boolean skipDraw = false;
	
	/**
	 * Every PressTimerThread still sleeping. Access is guarded by synchronizing on the list
	 * itself.
	 */
	public LinkedList<PressTimerThread> timers;
	public ScreenshotHandler screenshotHandler;
	
	public static final int POINT_STYLE = 0;
	public static final int LINE_STYLE = 1;
	public static final int INK_STYLE = 2;
	public static final int SQUARE_STYLE = 3;
	public static final int RECTANGEL_STYLE = 4;
	public static final int LIBERAL_STYLE = 5;
	public static final int UNDERLINE_STYLE = 6;

	private static final int PRESS_DELAY = 500;
	/**
	 * Magnifier size. tempBitmap is created at this size, and onDraw crops regions of the same
	 * size.
	 */
	public final int BMP_WIDTH = 100;
	public final int BMP_HEIGHT = 45;

	/**
	 * Starts in POINT_STYLE (0), which onTouchEvent rejects. Touches therefore pass through until
	 * setNoteStyle sets a positive style.
	 */
	public NoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Starting colour: half-transparent red.
		paintColor = 0x80ff0000;
		noteStyle = POINT_STYLE;
		lastNoteStyle = noteStyle;

		paint = new Paint();
		// Round-capped width 10, scaled by zoomValue, which is still 1 here.
		setPaintStyle(Style.STROKE, Cap.ROUND, 10);
		
		timers = new LinkedList<PressTimerThread>();
		screenshotHandler = new ScreenshotHandler();
	}
	
	/**
	 * Uses the top of the visible window frame as the status bar height. A negative top gives 0.
	 */
	public static int getStatusBarHeight(View view) { 
	      Rect frame = new Rect(); 
	      view.getRootView().getWindowVisibleDisplayFrame(frame); 
	      return (frame.top >= 0 ? frame.top : 0);    
	}
	
	/**
	 * Stacks fg over bg with no insets, so both fill the same bounds.
	 */
	public static LayerDrawable createLayeredDrawable(Bitmap bg, Bitmap fg) {
		Drawable[] layers = new Drawable[2];
		BitmapDrawable bgBD = new BitmapDrawable(bg);
		BitmapDrawable fgBD = new BitmapDrawable(fg);
		layers[0] = bgBD;
		layers[1] = fgBD;
		LayerDrawable layerDrawable = new LayerDrawable(layers);
		layerDrawable.setLayerInset(0, 0, 0, 0, 0);
		layerDrawable.setLayerInset(1, 0, 0, 0, 0);
		return layerDrawable;
	}
	
	/**
	 * Draws an opaque rounded rectangle, then draws the bitmap with SRC_IN, so source pixels are
	 * kept only inside the rectangle and the corners become transparent. Returns a new ARGB_8888
	 * bitmap and does not change the input.
	 */
	public static Bitmap roundBitmapCorners(Bitmap bitmap, float roundPX) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPX, roundPX, paint);

		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * Copies the drawing cache into a new bitmap before the cache is disabled, because disabling
	 * it can release the cached bitmap.
	 */
	public static Bitmap captureView(View view) {
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		return bitmap;
	}

	public Bitmap tempBitmap = null;
	public Canvas tempCanvas = null;
	//只初始化Bitmap和Canvas
	public void initBitmaps() {
		// Creates each object only if absent. Calling this again after recycleBitmaps recreates
		// the pair.
		if (tempBitmap == null) {
			tempBitmap = Bitmap.createBitmap(BMP_WIDTH, BMP_HEIGHT, Config.ARGB_8888);
		}
		if (tempCanvas == null) {
			tempCanvas = new Canvas(tempBitmap);
		}
	}
	
	/**
	 * Frees the preview and screenshot bitmaps and nulls them, so initBitmaps and the next long
	 * press build fresh ones.
	 */
	public void recycleBitmaps() {
		if (tempBitmap != null && !tempBitmap.isRecycled()) {
			tempBitmap.recycle();
			tempBitmap = null;
		}
		if (tempCanvas != null) {
			tempCanvas = null;
		}
		if (screenBitmap != null && !screenBitmap.isRecycled()) {
			screenBitmap.recycle();
			screenBitmap = null;
		}
		if (pageBitmap != null && !pageBitmap.isRecycled()) {
			pageBitmap.recycle();
			pageBitmap = null;					
		}
	}
	
	public Bitmap screenBitmap = null;
	public Bitmap pageBitmap = null;
	/**
	 * Subtracted from y whenever pageBitmap is read.
	 */
	public int cropOffsetY = 0;

	/**
	 * Returns a rounded copy of a width-by-height area of the screenshot, with the pen point drawn
	 * at its centre. Returns null when there is no screenshot or the area starts left of or above
	 * it. Areas past the right or bottom edge are shifted back inside: on a 720 px wide capture, x
	 * = 650 with width 100 becomes 620.
	 */
	public final Bitmap cropPageRegion(int x, int y, int width, int height) {
		if (pageBitmap == null) {
			return null;
		}
		if (x < 0 || y - cropOffsetY < 0) {
			return null;
		}
		if (x + width > pageBitmap.getWidth()) {
			x = pageBitmap.getWidth() - width;
		}
		if (y - cropOffsetY + height > pageBitmap.getHeight()) {
			y = pageBitmap.getHeight() - height + cropOffsetY;
		}
		Bitmap region;

		region = Bitmap.createBitmap(pageBitmap, x, y - cropOffsetY, width, height);
		// Draws the crop into the shared tempBitmap and returns that bitmap. The crop is 100 by
		// 45, the same size as tempBitmap, so it covers the previous preview.
		region = drawBitmapWithDot(null, region, width / 2, height / 2);
		// roundBitmapCorners returns a new bitmap, so the caller never holds the shared
		// tempBitmap.
		return roundBitmapCorners(region, CORNORSIZE);
	}

	/**
	 * Classifies by the tangent height/width. It returns 0 when flatter than 45 degrees, 1 when
	 * steeper or vertical, and 2 only at exactly 45 degrees. For example, dx 30 and dy 10 give
	 * 0.33, so 0; dx 10 and dy 30 give 3, so 1. Zero height always gives 0.
	 */
	public final int getLineType(float x1, float y1, float x2, float y2) {
		float width = Math.abs(x2 - x1);
		float height = Math.abs(y2 - y1);
		if (height != 0) {
			// With width 0 this float division gives infinity rather than throwing. The width == 0
			// test then returns 1.
			float tan = height / width;
			if (tan < 1)
				return 0;// 横线
			if (width == 0 || tan > 1)
				return 1;// 竖线

			return 2;// 斜线
		}
		return 0;// 横线
	}

	/* 页内有效 */
	public final boolean clampToPage() {
		// Subtracts the page's left-top point from both ends. Returns false when both x values lie
		// left of the page or both lie right of it. Otherwise each coordinate is clamped into the
		// page size. Y outside the page never rejects; it is only clamped. The fields are changed
		// in place, so this must run once per gesture.
		startX -= noteContainer.getPageLTPoint().x;
		startY -= noteContainer.getPageLTPoint().y;

		endX -= noteContainer.getPageLTPoint().x;
		endY -= noteContainer.getPageLTPoint().y;

		if (startX < 0 && endX < 0)
			return false;
		if (startX > noteContainer.getCurBookWidth()
				&& endX > noteContainer.getCurBookWidth())
			return false;

		if (startX < 0)
			startX = 0;
		if (startX > noteContainer.getCurBookWidth())
			startX = noteContainer.getCurBookWidth();

		if (startY < 0)
			startY = 0;
		if (startY > noteContainer.getCurBookHeight())
			startY = noteContainer.getCurBookHeight();

		if (endX < 0)
			endX = 0;
		if (endY < 0)
			endY = 0;
		if (endX > noteContainer.getCurBookWidth())
			endX = noteContainer.getCurBookWidth();
		if (endY > noteContainer.getCurBookHeight())
			endY = noteContainer.getCurBookHeight();

		return true;
	}
	
	/**
	 * Draws fg at the origin of tempCanvas and then a point with the current paint at (x, y).
	 */
	public final Bitmap drawBitmapWithDot(Bitmap bg, Bitmap fg, int x, int y) {
		if (fg == null) {
			return null;
		}
		tempCanvas.drawBitmap(fg, 0, 0, null);
		tempCanvas.drawPoint(x, y, paint);
		return tempBitmap;
	}

	/**
	 * 设置画笔颜色、样式、宽度（包括加粗线）
	 */
	public void setPaintStyle(Style style, Cap cap, float width) {
		// The colour is reset to paintColor on each call. The width is scaled by zoomValue: 10 at
		// zoom 1.5 gives 15 px.
		paint.setColor(paintColor);
		paint.setAntiAlias(true);
		paint.setDither(false);
		paint.setStyle(style);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(cap);
		paint.setStrokeWidth(width * zoomValue);
	}
	
	/**
	 * The timer is added before it starts, so cancelTimers can always reach it.
	 */
	public final void startPressTimer(int delay) {
		PressTimerThread timer = new PressTimerThread(delay);
		synchronized (timers) {
			timers.add(timer);
		}
		
		timer.start();
	}

	/**
	 * Redraws a 40 by 40 square around start, and only while the dot is shown.
	 */
	public void invalidateDotArea() {
		if (dotVisible) {
			invalidate((int) startX - 20,
					(int) startY - 20, (int) startX + 20,
					(int) startY + 20);
		}
	}

	/**
	 * Point and ink styles keep whatever paint was set last. Line uses a fixed 20, rectangle 10,
	 * underline 5, and square and freehand use penWidth.
	 */
	public void updatePaintForStyle() {
		switch (noteStyle) {
		case POINT_STYLE:
			break;

		case LINE_STYLE:
			// 荧光笔,使用圆头
			setPaintStyle(Style.FILL, Cap.ROUND, 20);
			break;

		case INK_STYLE:
			break;

		case SQUARE_STYLE:
			setPaintStyle(Style.FILL, Cap.SQUARE, penWidth);
			break;

		case RECTANGEL_STYLE:
			setPaintStyle(Style.FILL, Cap.ROUND, 10);
			break;

		case LIBERAL_STYLE:
			setPaintStyle(Style.FILL, Cap.SQUARE, penWidth);
			break;

		case UNDERLINE_STYLE:
			setPaintStyle(Style.STROKE, Cap.ROUND, 5);
			break;
		default:
			break;
		}
	}

	public LiberalLine liberalLine;

	public Handler noteHandler;

	public NoteLinkAction noteLinkPanel;

	public NoteLinkEditDialog dialog;
	
	/**
	 * Takes a layer from noteContainer's pool, refilling the pool when empty, and binds the
	 * gesture divided by zoomValue so the stored note is independent of zoom. For example, x = 300
	 * at zoom 1.5 is stored as 200. Callers reach here after clampToPage, so the coordinates are
	 * in page space.
	 */
	public final void createNoteLayer() {
		if (noteContainer.layerPool.isEmpty()) {
			noteContainer.fillLayerPool();
		}
		NoteLayer layer = noteContainer.layerPool.pop();
		layer.setmLiberalLine(liberalLine);
		layer.setmNoteLink(noteLinkPanel);
		layer.type = noteStyle;
		
		layer.setmZoomCurValue(zoomValue);
		layer.bind(startX / zoomValue, startY / zoomValue, endX / zoomValue, endY
				/ zoomValue, this, null, noteContainer, popViewContainer);
		// Line style always uses the fixed highlighter width of 20, matching updatePaintForStyle
		// and setPenWidth.
		if (noteStyle == LINE_STYLE) {
			layer.setmPaintCurWidth(20);
		} else {
			layer.setmPaintCurWidth(penWidth);
		}
		layer.applyZoom(zoomValue, noteContainer.getLayerOffsetX(), noteContainer.getLayerOffsetY());
		noteContainer.recycleNoteLayer(layer);
	}

	public LiberalLine getmLiberalLine() {
		return liberalLine;
	}

	public void setmLiberalLine(LiberalLine mLiberalLine) {
		this.liberalLine = mLiberalLine;
	}

	public Handler getmNoteHandler() {
		return noteHandler;
	}

	public void setmNoteHandler(Handler mNoteHandler) {
		this.noteHandler = mNoteHandler;
	}

	public void setNoteContainer(NoteContainer ctnr) {
		this.noteContainer = ctnr;
	}

	public void setNotePopViewContainer(NotePopViewContainer ctnr) {
		this.popViewContainer = ctnr;
	}

	/**
	 * 设置当前笔记类型
	 */
	public void setNoteStyle(int style) {
		// Setting both fields means leaving MODE_SCRIBBLE returns to this style.
		this.noteStyle = style;
		this.lastNoteStyle = style;
	}

	/**
	 * In long-press mode, draws only the point and the preview. Otherwise it draws the dot if
	 * shown, honours a one-frame skip, and then draws the shape in progress from start to end.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//长按生成坐标点预览图
		if (longPressed) {
			canvas.drawPoint(startX, startY, paint);

			// Centres the crop on the finger: 50 and 22 are half of BMP_WIDTH and of BMP_HEIGHT in
			// integer division.
			Bitmap bitmap = cropPageRegion((int) startX - 50,
					(int) startY - 22, BMP_WIDTH, BMP_HEIGHT);
			if (bitmap != null) {
				popViewContainer.showPreview(bitmap, (int)startX, (int)startY);
			}
			return;
		}

		if (dotVisible) {
			canvas.drawPoint(startX, startY, paint);
			popViewContainer.hidePreview();
		}
		
		// Set after a tap so the collapsed shape is not drawn. It is cleared here, so only one
		// frame is skipped.
		if (skipDraw) {
			skipDraw = false;
			return;
		}

		switch (noteStyle) {
		case POINT_STYLE:
			break;

		case LINE_STYLE:
		{
			canvas.drawLine(startX, startY, endX, endY, paint);
			}
			break;

		case INK_STYLE:
			break;

		case SQUARE_STYLE:
			canvas.drawLine(startX, startY, endX, endY, paint);
			break;

		case RECTANGEL_STYLE:
			canvas.drawRect(startX, startY, endX, endY, paint);
			break;

		case LIBERAL_STYLE:
			if (liberalLine != null) {
				liberalLine.draw(canvas, paint);
			}
			break;

		case UNDERLINE_STYLE:
			// Draws a 2 px outline, then a translucent yellow fill over the same rectangle. Style
			// and width are left as FILL and penWidth until setPaintStyle next runs.
			paint.setStyle(Style.STROKE);
			paint.setStrokeWidth(2);
			canvas.drawRect(startX, startY, endX, endY, paint);
			
			{
				paint.setStyle(Style.FILL);
				// 使用荧光笔的颜色
				paint.setColor(0x20ffff00);
				
				paint.setStrokeWidth(penWidth);
				canvas.drawRect(startX, startY, endX, endY, paint);
				
				// 恢复
				paint.setColor(paintColor);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Unscaled pen width; the paint's width is penWidth times zoomValue.
	 */
	public float penWidth = 10;

	public float getmZoomCurValue() {
		return zoomValue;
	}

	public void setmZoomCurValue(float mCurZoomValue) {
		this.zoomValue = mCurZoomValue;
	}

	/**
	 * Does nothing while a dialog is showing; otherwise builds a new link panel and dialog. Every
	 * close path collapses end onto start so the preview shape disappears, and dismissal triggers
	 * a redraw. A layer is created only when saveNoteLink returns true.
	 */
	public final void showNoteDialog() {
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		this.noteLinkPanel = new NoteLinkAction(this.getContext());
		noteLinkPanel.setHandler(noteHandler);
		dialog = new NoteLinkEditDialog(context, com.gartetor.R.style.MyDialog);
		
		dialog.setPageInfo(this.pageInfo, this.startPage);
		noteLinkPanel.setType(3);
		dialog.setNoteLink(noteLinkPanel);
		dialog.setOkListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The layer is created while start and end still hold the page coordinates from
				// clampToPage, before they are collapsed.
				if (dialog.saveNoteLink()) {
					createNoteLayer();
				}
				endX = startX;
				endY = startY;
				dialog.dismiss();
			}
		});
		dialog.setCancelListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				endX = startX;
				endY = startY;
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				endX = startX;
				endY = startY;
			}
		});
		dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				invalidate();
			}
		});
		dialog.show();
		PopupManager.getInstance().addDialog(dialog);
	}

	public void setPageInfo(HashMap<Integer, Integer> pageInfo, int startPage) {
		this.pageInfo = pageInfo;
		this.startPage = startPage;
	}

	/**
	 * In line style, the paint stays at 20 and penWidth is not changed, so the call returns false
	 * whenever width differs from the stored penWidth. For example, penWidth 10 and
	 * setPenWidth(15) give false. Other styles store the width and return true.
	 */
	public boolean setPenWidth(float width) {
		boolean applied = true;
		if (noteStyle == LINE_STYLE) {
			paint.setStrokeWidth(20);
		} else {
			this.penWidth = width;
			paint.setStrokeWidth(width * zoomValue);
		}
		if (penWidth != width) {
			applied = false;
		}
		return applied;
	}

	/**
	 * Extends the freehand line to the end point, using the zoom and page offset, and redraws only
	 * the returned dirty area. liberalLine is created on ACTION_DOWN in freehand style.
	 */
	public final void updateLiberalLine() {
		liberalLine.setBorderWidth((int) penWidth);
		Rect rect = liberalLine.extendToWithOffset(endX, endY, zoomValue, noteContainer.getPageLTPoint().x, noteContainer.getPageLTPoint().y);

		if (rect != null) {
			invalidate(rect);
		}
	}
	
	/*直线绘制*/
	public final void updateStraightLine() {

		
		// Ignores moves under 2 px on both axes. Otherwise it snaps the end point: flat lines
		// become horizontal, and steep or exact 45 degree lines become vertical. It then redraws
		// the new line and the previous line, padded by the stroke width, so the old stroke is
		// erased.
		Rect rect;
		if (Math.abs(startX - endX) < 2 && Math.abs(startY - endY) < 2) {
			return;
		}
		rect = new Rect();
		switch (getLineType(startX, startY, endX, endY)) {
		case 0:// 由于画笔宽度的原因，stroke回执区域会超出startY-endY的范围
			endY = startY;
			break;
		case 1:
			endX = startX;
			break;
		case 2:
			endX = startX;
			break;
		}
		rect.set((int) (Math.min(startX, endX) - paint.getStrokeWidth()),
				(int) (Math.min(startY, endY) - paint.getStrokeWidth()),
				(int) (Math.max(startX, endX) + paint.getStrokeWidth()),
				(int) (Math.max(startY, endY) + paint.getStrokeWidth()));
		invalidate(rect);
		rect.set((int) (Math.min(startX, lastX) - paint.getStrokeWidth()),
				(int) (Math.min(startY, lastY) - paint.getStrokeWidth()),
				(int) (Math.max(startX, lastX) + paint.getStrokeWidth()),
				(int) (Math.max(startY, lastY) + paint.getStrokeWidth()));
		invalidate(rect);
	}
	
	/**
	 * Redraws one rectangle, the union of the new and previous shapes padded by the stroke width;
	 * used for rectangle and underline styles.
	 */
	public final void invalidateStrokeArea() {
		Rect rect;
		rect = new Rect();
		rect.set((int) (Math.min(startX, endX) - paint.getStrokeWidth()),
				(int) (Math.min(startY, endY) - paint.getStrokeWidth()),
				(int) (Math.max(startX, endX) + paint.getStrokeWidth()),
				(int) (Math.max(startY, endY) + paint.getStrokeWidth()));
		
		rect.union((int) (Math.min(startX, lastX) - paint.getStrokeWidth()),
				(int) (Math.min(startY, lastY) - paint.getStrokeWidth()),
				(int) (Math.max(startX, lastX) + paint.getStrokeWidth()),
				(int) (Math.max(startY, lastY) + paint.getStrokeWidth()));
		invalidate(rect);
	}
	
	/**
	 * A style of 0 or less clears pending and returns false, so the event goes to views below. A
	 * zero page size consumes the event without acting.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (noteStyle <= 0) {
			noteContainer.pending = false;
			return false;
		}

		if (noteContainer.getmPageHeight() == 0
				|| noteContainer.getmPageWidth() == 0) {
			return true;
		}

		
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			// While the dot from a long press is shown, a new down is ignored.
			if (dotVisible) {
				break;
			}
			
			// A touch after a note tap leaves MODE_SCRIBBLE and resumes the previous style.
			if (noteStyle == MODE_SCRIBBLE) {				
				noteStyle = lastNoteStyle;
			}
			
			if (noteStyle != NoteView.INK_STYLE) {
				popViewContainer.setSelectedNote(null);
			}

			startX = (int) event.getX();
			startY = (int) event.getY();
			endX = startX;
			endY = startY;
			
			lastX = endX;
			lastY = endY;

			if (noteStyle == LIBERAL_STYLE) {
				liberalLine = new LiberalLine();
				liberalLine.startAtWithOffset(startX, startY, zoomValue, noteContainer.getPageLTPoint().x, noteContainer.getPageLTPoint().y);
			}

			moved = false;
			released = false;
			
			// A long press starts if the finger stays within 5 px and is still down after
			// PRESS_DELAY ms.
			startPressTimer(PRESS_DELAY);

			break;
		}

		case MotionEvent.ACTION_MOVE: {
			if (noteStyle == INK_STYLE) {
				break;
			}
			
			// In long-press mode the finger drags the magnifier: start and end both follow it, and
			// the old and new 100 px squares are redrawn together.
			if (longPressed) {
				Rect rect = new Rect((int) startX - 50,
						(int) startY - 50,
						(int) endX + 50,
						(int) endY + 50);

				startX = (int) event.getX();
				startY = (int) event.getY();

				endX = (int) startX;
				endY = (int) startY;

				rect.union((int) startX - 50,
						(int) startY - 50,
						(int) startX + 50,
						(int) startY + 50);

				invalidate(rect);
			} else {
				endX = (int) event.getX();
				endY = (int) event.getY();

				// The threshold is 5 px on either axis. Once it is passed, pending timers are
				// flagged, so no long press follows.
				if (!moved && (Math.abs(startX - endX) > 5 || Math.abs(startY - endY) > 5)) {
					moved = true;
					cancelTimers();
				}

				switch (noteStyle) {
				case SQUARE_STYLE:
				case LINE_STYLE:
					updateStraightLine();
					break;

				case LIBERAL_STYLE:
					updateLiberalLine();
					break;
				case RECTANGEL_STYLE:
				case UNDERLINE_STYLE:
					invalidateStrokeArea();
					break;
				default:
					break;
				}
			}
			
			break;
		}
		case MotionEvent.ACTION_UP:
			released = true;
			cancelTimers();
			
			// Releasing a long press leaves the dot at the chosen point and creates no note. In
			// freehand style the line restarts there.
			if (longPressed) {
				dotVisible = true;
				longPressed = false;
				
				invalidate(new Rect((int) startX - 50,
						(int) startY - 50,
						(int) endX + 50,
						(int) endY + 50));
				
				if (noteStyle == LIBERAL_STYLE) {
					liberalLine = new LiberalLine();
					liberalLine.startAtWithOffset(startX, startY, zoomValue, noteContainer.getPageLTPoint().x, noteContainer.getPageLTPoint().y);
				}
				
			} else {
				// An unmoved tap, while popViewContainer lists notes, selects the first note,
				// opens its menu and switches to MODE_SCRIBBLE.
				if (!moved && popViewContainer.noteList != null && popViewContainer.noteList.size() > 0){
					popViewContainer.setSelectedNote(popViewContainer.noteList.get(0));
					popViewContainer.updateMenu((int)endX, (int)endY, true);
					lastNoteStyle = noteStyle;
					noteStyle = MODE_SCRIBBLE;
				}
				
				// The gesture bounds become the freehand line's bounding box before it is
				// finished.
				if (noteStyle == LIBERAL_STYLE) {
					startX = liberalLine.getMinX();
					startY = liberalLine.getMinY();
					endX = liberalLine.getMaxX();
					endY = liberalLine.getMaxY();
					
					liberalLine.finish(zoomValue, startX, startY);
				}
				
				if (dotVisible) {
					dotVisible = false;
				}

				// A gesture lying entirely left or right of the page creates nothing.
				if (!clampToPage()) {
					break;
				}
				 
				Rect rect = new Rect((int) startX,
						(int) startY,
						(int) endX,
						(int) endY);

				// Ink style places a tag at the end point, unless a popup is showing, in which
				// case the tap only clears the selection.
				if (noteStyle == INK_STYLE) {
					if (!popViewContainer.isPopupShowing()) {
						TagLayer layer = createTagLayer();
						popViewContainer.setSelectedNote(layer);
						popViewContainer.updateMenu(0, 0, true);
					}
					else {
						popViewContainer.setSelectedNote(null);
					}
				} else if (Math.abs(startX - endX) < 5
						&& Math.abs(startY - endY) < 5) {
					rect.union((int) startX - 40,
							(int) startY - 40, (int) endX + 40,
							(int) endY + 40);
					invalidate(rect);

					startX = endX;
					startY = endY;

					skipDraw = true;
				} else {
					// startX plus the page left equals getMinX unless clampToPage clamped it. The
					// offset therefore changes only by the amount cut off the left edge. For
					// example, minX 30 and page left 50 give 0 + 50 - 30 = 20.
					if (noteStyle == LIBERAL_STYLE) {
						liberalLine.setOffsetX(liberalLine.getOffsetX() - (startX + noteContainer.getPageLTPoint().x - liberalLine.getMinX()));
					}
					
					// Underline waits for the dialog. Other styles create the layer now, redraw
					// the area padded by penWidth, and collapse end onto start.
					if (this.noteStyle == UNDERLINE_STYLE) {
						showNoteDialog();
					} else {
						createNoteLayer();
						invalidate((int) (startX - penWidth), (int) (startY - penWidth),
								(int) (endX + penWidth), (int) (endY + penWidth));
						endX = startX;
						endY = startY;
					}
				}
			}
			
			
			break;
		}
		
		// Every event that reaches the switch records its end point here for the next redraw.
		lastX = endX;
		lastY = endY;
		
		return true;
	}
	
	/**
	 * Binds a 40 dp square tag at the end point in unscaled coordinates, shows it at once, and
	 * returns it so the caller can select it.
	 */
	public TagLayer createTagLayer() {
		if (noteContainer.tagPool.isEmpty()) {
			noteContainer.fillTagPool();
		}
		TagLayer layer = noteContainer.tagPool.pop();
		layer.bind(endX / zoomValue, endY / zoomValue,
				endX / zoomValue + DimensionUtils.dpToPx(getContext(), 40),
				endY / zoomValue + DimensionUtils.dpToPx(getContext(), 40),
				zoomValue, "", noteContainer, popViewContainer, this);
		layer.setZoomOffset(zoomValue, noteContainer.getLayerOffsetX(), noteContainer.getLayerOffsetY());
		noteContainer.recycleTagLayer(layer);
		layer.show();
		layer.invalidate();
		return layer;
	}
	
	/**
	 * Used after an unmoved tap selects a note. onDraw draws no shape in this mode, and
	 * ACTION_DOWN swaps it back to lastNoteStyle.
	 */
	public static final int MODE_SCRIBBLE = 7;

	/**
	 * Only flags the timers. Each one still sleeps out its delay and removes itself, so the list
	 * is not cleared here.
	 */
	public final void cancelTimers() {
		synchronized (timers) {
			Iterator<PressTimerThread> iter = timers.iterator();
			while (iter.hasNext()) {
				PressTimerThread timer = iter.next();
				timer.setCancled(true);
			}
		}
	}
	
	/**
	 * Hides the dot and redraws the same 40 by 40 area that invalidateDotArea uses.
	 */
	public void clearDot() {
		if (dotVisible) {
			dotVisible = false;
			invalidate((int) startX - 20,
					(int) startY - 20, (int) startX + 20,
					(int) startY + 20);
		}
	}
}
