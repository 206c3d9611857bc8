/*
 * Slides a view inside a LinearLayout by animating its bottom margin from its current value to 0,
 * or to minus its height for a slide up, requesting a layout on every frame. The view is made
 * visible when configured and hidden once a slide up ends, and an optional listener gets the
 * margin after each frame.
 */
package com.elnoren.mobile.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.elnoren.android.log.LogFacade;

public class SlideAnimation extends Animation {

	public static final String TAG = "t0";

	public View view = null;
	public LinearLayout.LayoutParams layoutParams = null;

	public int startMargin = 0;
	public int endMargin = 0;
	
	public MarginListener listener;
	
	public static interface MarginListener {
		public void onMarginChanged(int bottomMargin);
	}

	public SlideAnimation(View v) {
		configure(v, 500, false);
	}

	public SlideAnimation(View v, int duration, boolean isUp) {
		configure(v, duration, isUp);
	}

	public SlideAnimation(View v, boolean isUp) {
		configure(v, 500, isUp);
	}

	/**
	 * The view's layout params must be LinearLayout.LayoutParams or the cast throws. The height is
	 * read here, so a view not yet measured has height 0 and a slide up then ends at margin 0.
	 */
	public final void configure(View v, int duration, boolean isSlideUp) {
		setDuration(duration);
		view = v;
		layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		startMargin = layoutParams.bottomMargin;
		if (isSlideUp) {
			endMargin = 0 - v.getHeight();
		} else {
			endMargin = 0;
		}
		LogFacade.createWriter().i(TAG, "mStart:" + startMargin + ", mEnd:" + endMargin);
		v.setVisibility(View.VISIBLE);
	}

	@Override
	public void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1.0f) {
			// Linear interpolation between the margins: start 0, end -200 and interpolatedTime 0.5
			// give -100.
			layoutParams.bottomMargin = startMargin + (int) ((endMargin - startMargin) * interpolatedTime);
			view.requestLayout();
		} else {
			layoutParams.bottomMargin = endMargin;
			view.requestLayout();
			// A nonzero end margin means a slide up has finished, so the view is hidden.
			if (endMargin != 0) {
				view.setVisibility(View.GONE);
			}
		}
		if (listener != null) {
			listener.onMarginChanged(layoutParams.bottomMargin);
		}
	}

	public MarginListener getListener() {
		return listener;
	}

	public void setListener(MarginListener listener) {
		this.listener = listener;
	}

}
