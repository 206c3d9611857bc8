/*
 * Static helpers that pull the pointer index out of a MotionEvent action code and post a Runnable
 * to run on a later frame of a View.
 */
package com.elnoren.mobile.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.ViewCompat;

public class AnimationCompat {
	/**
	 * (int) (1000 / 60.0f) truncates 16.67 to 16 ms.
	 */
	public static final int FRAME_DELAY_MS = (int) (1000 / 60.0f);

	public static int getActionPointerIndex(final int action) {
		return getPointerIndex(action);
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public static int getPointerIndexLegacy(final int action) {
		return (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static int getPointerIndex(final int action) {
		// Masks off the low action bits and shifts down: ACTION_POINTER_DOWN for pointer 1 is
		// 0x0105, giving (0x0105 & 0xff00) >> 8 = 1.
		return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	}

	/**
	 * Just like Android 4.1's {@link View#postOnAnimation(Runnable)}
	 */
	public static void postOnNextFrame(View v, Runnable action) {
		ViewCompat.postOnAnimationDelayed(v, action, 1000L / 60);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void postOnAnimation(View v, Runnable action) {
		v.postOnAnimation(action);
	}
}
