/*
 * Adds camera zoom gestures to the barcode scanner view: a two-finger pinch steps zoom one level
 * per move, and a double tap switches between low and maximum zoom. handleTouch has to receive the
 * view's touch events for this to work. Zoom changes go through
 * CameraInstance.changeCameraParameters callbacks and are skipped while getCameraInstance returns
 * null. pinchDistance connects pointer-down and move handling, and tapCount together with handler
 * implements the 300 ms double-tap window.
 */
package com.torsavel.mobile.component.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.camera.CameraInstance;
import com.journeyapps.barcodescanner.camera.CameraParametersCallback;

public class ScaleBarcodeView extends BarcodeView {

	public ScaleBarcodeView(Context context) {
		super(context);
	}

	/**
	 * Holds the finger spacing from the previous pinch step; each move compares against it and
	 * then replaces it.
	 */
	public float pinchDistance = 0.0f;
	public int tapCount = 0;
	public Handler handler = new Handler();

	/** 计算两手指间的距离大小 */
	public final float calculateSpacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@SuppressLint("ClickableViewAccessibility")
	public boolean handleTouch(final MotionEvent event) {
		// The action is masked, so ACTION_POINTER_DOWN matches whatever the pointer index.
		final int action = event.getActionMasked();
		if (event.getPointerCount() > 1) {
			if (action == MotionEvent.ACTION_POINTER_DOWN) {
				pinchDistance = calculateSpacing(event);
			} else if (action == MotionEvent.ACTION_MOVE) {
				final CameraInstance cameraInstance = getCameraInstance();
				if (cameraInstance != null) {
					// The callback gets its own copy of the event and recycles it when done, so it
					// does not rely on the caller's event staying valid.
					final MotionEvent moveEvent = MotionEvent.obtain(event);
					cameraInstance.changeCameraParameters(new CameraParametersCallback() {

						@Override
						public Camera.Parameters changeCameraParameters(Camera.Parameters parameters) {
							try {
								pinchZoom(moveEvent, parameters);
							} finally {
								moveEvent.recycle();
							}
							return parameters;
						}
					});
				}
			}
		} else if (event.getPointerCount() == 1 && action == MotionEvent.ACTION_DOWN) {
			tapCount++;
			// Only the first tap's runnable decides: exactly two downs within 300 ms toggle zoom,
			// while one, three or more do not. It then clears every pending runnable, including
			// the second tap's, and resets the count.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (tapCount == 2) {
						final CameraInstance cameraInstance = getCameraInstance();
						if (cameraInstance != null) {
							cameraInstance.changeCameraParameters(new CameraParametersCallback() {

								@Override
								public Camera.Parameters changeCameraParameters(Camera.Parameters parameters) {
									toggleZoom(parameters);
									return parameters;
								}

							});
						}
					}
					handler.removeCallbacksAndMessages(null);
					tapCount = 0;
				}

			}, 300);
		}
		return true;
	}

	private void toggleZoom(Camera.Parameters parameters) {
		int maxZoom = parameters.getMaxZoom();
		// With a maximum of 30, zoom 20 (at least 15) drops to 1, and zoom 10 jumps to 30.
		int targetZoom = parameters.getZoom() >= maxZoom / 2 ? 1 : maxZoom;
		parameters.setZoom(targetZoom);
		
	}

	private void pinchZoom(MotionEvent event, Camera.Parameters parameters) {
		int maxZoom = parameters.getMaxZoom();
		int zoom = parameters.getZoom();
		final float newDist = calculateSpacing(event);
		// With spacing 200 then 220, zoom 5 and maximum 10, zoom becomes 6. Equal spacing leaves
		// zoom unchanged, and the result stays between 0 and the maximum.
		if (newDist > pinchDistance) {
			// 放大
			if (zoom < maxZoom) {
				zoom++;
			}
		} else if (newDist < pinchDistance) {
			// 缩小
			if (zoom > 0) {
				zoom--;
			}
		}
		pinchDistance = newDist;
		parameters.setZoom(zoom);
	}

	public ScaleBarcodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScaleBarcodeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
