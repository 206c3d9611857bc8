/*
 * A transparent SurfaceView that passes each touch event to a PanelManager renderer and to an
 * optional TouchListener. It also hands the surface and its size to the renderer whenever they
 * change. The static annotationEnabled flag, set through setAnnotatoin, is read only in init, so
 * it affects only views built after it is set. When the flag is false, the surface is placed on
 * top of its window as a media overlay.
 */
package com.torsavel.mobile.component.mark;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class PanelView extends SurfaceView implements SurfaceHolder.Callback,
		View.OnTouchListener {
	public String TAG = "PanelView";

	public SurfaceHolder  holder   = null;
	public PanelManager renderer = null;
	public TouchListener listener = null;
	/**
	 * Shared by all instances. It is read once per view, during construction.
	 */
	public static boolean annotationEnabled;

	public PanelView(Context context) {
		super(context);
		new Handler();
		init(context);
	}

	public PanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		new Handler();
		init(context);
	}

	public PanelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		new Handler();
		init(context);
	}

	public static void setAnnotatoin(boolean appSettings) {
		annotationEnabled = appSettings;
	}

	public final void init(Context context) {
		holder = getHolder();
		holder.addCallback(this);

		if (!annotationEnabled) {
			setZOrderOnTop(true);
			setZOrderMediaOverlay(true);
		}

		// 设置背景透明 -2 : PixelFormat.TRANSPARENT(透明) -1 : OPAQUE(不透明)
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		renderer = new PanelManager(context);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (listener != null) {
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				listener.onDown();
			} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				listener.onUp();
			} else {
				listener.onMove(event);
			}
		}
		renderer.onTouchEvent(event);
		return true;
	}

	public interface TouchListener {
		void onDown();

		void onUp();

		void onMove(MotionEvent event);
	}

	public void setPanelTouchStatusListener(TouchListener listener) {
		this.listener = listener;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// The surface and its size reach the renderer only here. SurfaceHolder calls this at least
		// once after surfaceCreated, and again on each size or format change.
		renderer.initSurface(holder, width, height);
		Log.e(TAG, "surfaceChanged --- width = " + width + " , height = " + height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.e(TAG, "surfaceCreated --- ");

		getHolder().getSurface();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.e(TAG, "surfaceDestroyed --- ");
	}
}
