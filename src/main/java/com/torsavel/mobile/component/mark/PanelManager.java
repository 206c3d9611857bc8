/*
 * Keeps a drawing surface in step with a list of finished strokes, using two bitmaps the size of
 * the surface: a base bitmap used as background and a display bitmap that is pushed to the screen.
 * redrawArea repaints part or all of the display bitmap from the base bitmap plus every stroke,
 * then can queue a full-screen rectangle. RedrawThread takes queued rectangles, merges them and
 * copies the display bitmap onto the surface. Both sides hold the one static lock shared by every
 * instance. initSurface must run first, since it creates the bitmaps, the paint, the holder
 * reference and screenRect.
 */
package com.torsavel.mobile.component.mark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

//绘图板管理类,绘图管理类
public class PanelManager {

	public String tag = "PanelManager";

	/**
	 * Started by initSurface and replaced only when absent or no longer alive, so a repeated init
	 * does not start a second consumer of dirtyRects.
	 */
	public RedrawThread redrawThread;

	// 绘图板背景颜色
	public int backgroundColor = 0x00000000;
	public SurfaceHolder surfaceHolder = null;
	// 绘图板的内存画布
	public Canvas baseCanvas = null;
	// 绘图板的显示画布
	public Canvas displayCanvas = null;
	// 緩冲區位圖
	public Bitmap baseBitmap;
	// 显示区位图
	public Bitmap displayBitmap;
	// 显示区域的矩形框
	public Rect screenRect;

	// 笔画集合
	public List<StrokePath> strokes = Collections.synchronizedList(new ArrayList<StrokePath>());

	// 绘图板画笔宽度
	public float strokeWidth = 2;
	// 画笔
	public Paint paint;

	// 脏矩形区域队列
	public BlockingQueue<Rect> dirtyRects = new ArrayBlockingQueue<Rect>(60);
	// 锁
	public static Lock lock = new ReentrantLock();

	/**
	 * initSurface replaces this handler, so the red color and stroke width set there apply only to
	 * the replacement.
	 */
	public TouchStrokeDrawer touchHandler = new TouchStrokeDrawer(this);

	public PanelManager(Context mcontext) {
	}

	public static SurfaceHolder getSurfaceHolder(PanelManager instance) {
		return instance.surfaceHolder;
	}

	public static Paint getPaint(PanelManager instance) {
		return instance.paint;
	}

	public static Bitmap getDisplayBitmap(PanelManager instance) {
		return instance.displayBitmap;
	}

	/**
	 * The lock is static, so every PanelManager shares it; it keeps redrawArea and RedrawThread
	 * from touching the display bitmap at the same time.
	 */
	public static Lock getLock() {
		return lock;
	}

	public Canvas getDisplayCanvas() {
		lock.lock();
		Canvas tmpCanvas = displayCanvas;
		lock.unlock();
		return tmpCanvas;
	}

	/**
	 * offer does not block: once 60 rectangles are queued, the request is dropped. screenRect must
	 * already be set by initSurface, because ArrayBlockingQueue rejects null with
	 * NullPointerException.
	 */
	public void invalidateAll() {
		dirtyRects.offer(screenRect);
	}

	/** Keeps a finished stroke, so every later redraw paints it. */
	public void addStroke(StrokePath stroke) {
		// strokes is a synchronized list, so this add is serialized with the copy that redrawArea
		// takes.
		strokes.add(stroke);
	}

	//重绘脏矩形区域
	public void redrawArea(Rect dirtyRect, boolean useLock) {
		// Does nothing before initSurface or once the display bitmap has been recycled.
		if (displayBitmap == null || displayBitmap.isRecycled()) {
			return;
		}
		if (dirtyRect != null) {
			// An empty or inverted rectangle, e.g. left 10 and right 10, draws nothing, but with
			// the flag set it still queues a full-screen push.
			if (dirtyRect.left >= dirtyRect.right || dirtyRect.top >= dirtyRect.bottom) {
				if (useLock) {
					invalidateAll();
				}
				return;
			}
			// The clip keeps the bitmap copy and the stroke paths inside dirtyRect; the restore
			// further down removes it for the next call.
			displayCanvas.save();
			displayCanvas.clipRect(dirtyRect);
		}

		lock.lock();
		if (dirtyRect != null) {
			// Using the same rectangle as source and destination copies pixels one for one, since
			// both bitmaps share the surface size.
			displayCanvas.drawBitmap(baseBitmap, dirtyRect, dirtyRect, null);
		} else {
			displayCanvas.drawBitmap(baseBitmap, 0, 0, null);
		}
		if (strokes == null) {
			strokes = new ArrayList<StrokePath>();
		}
		// The copy takes the list's contents in one synchronized call, so strokes added from
		// another thread while drawing cannot disturb this loop.
		List<StrokePath> tmpList = new ArrayList<StrokePath>(strokes);
		for (StrokePath strokeCursor : tmpList) {
			// Strokes are painted in insertion order, so later strokes cover earlier ones.
			displayCanvas.drawPath(strokeCursor.path, strokeCursor.paint);
		}
		lock.unlock();

		if (dirtyRect != null) {
			displayCanvas.restore();
		}

		// The flag only chooses whether to queue a full-screen rectangle, so that RedrawThread
		// pushes this result to the surface.
		if (useLock) {
			invalidateAll();
		}
	}

	/**
	 * 初始化界面.
	 * @param width width of the surface to initialized;
	 * @param holder holder of the surface;
	 */
	public void initSurface(SurfaceHolder holder, int width, int height) {
		screenRect = new Rect(0, 0, width, height);

		if (null == this.redrawThread || !this.redrawThread.isAlive()) {
			this.redrawThread = new RedrawThread();
			this.redrawThread.start();
		}

		paint = new Paint();
		// SRC mode makes the copy onto the surface replace the pixels there, alpha included,
		// instead of blending over them.
		PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
		paint.setXfermode(xfermode);

		surfaceHolder = holder;
		displayCanvas = new Canvas();
		// The filter adds anti-aliasing and bitmap filtering to every paint drawn on the display
		// canvas.
		displayCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));// 设置抗锯齿
		displayBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		displayCanvas.setBitmap(displayBitmap);
		// lockCanvas returns null while the surface is not ready; the first push is then skipped.
		Canvas initCanvas = surfaceHolder.lockCanvas();
		if (initCanvas != null) {
			initCanvas.drawBitmap(displayBitmap, 0, 0, paint);
			surfaceHolder.unlockCanvasAndPost(initCanvas);
		}
		touchHandler = new TouchStrokeDrawer(this);
		touchHandler.strokeColor = Color.RED;
		touchHandler.strokeWidth = strokeWidth;

		baseCanvas = new Canvas();
		baseBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		baseCanvas.setBitmap(baseBitmap);

		int colorTmp = 0;
		// baseCanvas was just created, so this branch runs on every init: it fills the display
		// with backgroundColor (fully transparent by default) and queues a full push.
		if (null != PanelManager.this.baseCanvas) {
			colorTmp = this.backgroundColor;
			displayCanvas.drawColor(colorTmp);
			invalidateAll();
		}
		Log.d(tag, "init finish !");
	}

	/**
	 * Handle touch event.
	 * @return if touch event is handle;
	 */
	public boolean onTouchEvent(MotionEvent event) {
		touchHandler.handleEvent(event);
		// Returns true for every event, so the caller treats each one as consumed.
		return true;
	}

	/**
	 * 重绘线程,SurfaceHolder引用切记不可置为null
	 */
	public class RedrawThread extends Thread {
		private boolean running = true;

		private RedrawThread() {
		}

		@Override
		public void run() {
			super.run();
			// Reused across passes as the union of the rectangles taken.
			Rect invalidArea = new Rect();
			/**
			 * 线程执行实质：while(running) { 1、等待直到有脏区域 2、将所有脏区域融合为一个区域（减少各个脏区域重绘需要局部渲染需要次数） 3、重绘（并非重绘整个面板，只是重绘脏区域） ... }
			 * while循环体跳出，标志线程将要结束
			 */
			while (running) {
				Rect invalid = null;
				try {
					invalid = dirtyRects.take();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// take only leaves this null after an InterruptedException, so an interrupt ends
				// the thread here.
				if (null == invalid) {
					return;
				}
				invalidArea.set(invalid);
				// The size is read once, so only the rectangles already queued are merged. For
				// example, queued (0,0,10,10) and (20,20,30,30) merge into (0,0,30,30), which
				// needs one surface lock.
				int sizetag = dirtyRects.size();
				if (sizetag > 0) {// 合并渲染
					for (int i = 0; i < sizetag; i++) {
						try {
							invalid = dirtyRects.take();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (invalid != null) {
							invalidArea.union(invalid);
						}
					}
				}

				// The merged rectangles are dropped when the bitmap is missing or recycled.
				if (PanelManager.getDisplayBitmap(PanelManager.this) == null || PanelManager.getDisplayBitmap(PanelManager.this).isRecycled()) {
					continue;
				}

				// Holding the shared lock across the surface copy stops redrawArea from changing
				// the display bitmap mid-copy.
				PanelManager.getLock().lock();
				Canvas mcanvas = PanelManager.getSurfaceHolder(PanelManager.this).lockCanvas(invalidArea);
				if (null == mcanvas) {
					Log.d(tag, "redrawDirtyArea --- canvas is null!!");
					PanelManager.this.dirtyRects.offer(screenRect); //若有异常则重绘全部

				} else {
					// The locked canvas is clipped to the locked region, so drawing the whole
					// bitmap at the origin updates only that area.
					mcanvas.drawBitmap(PanelManager.getDisplayBitmap(PanelManager.this), 0, 0, PanelManager.getPaint(PanelManager.this));
					PanelManager.getSurfaceHolder(PanelManager.this).unlockCanvasAndPost(mcanvas);
				}
				PanelManager.getLock().unlock();
			}
		}
	}
	
}
