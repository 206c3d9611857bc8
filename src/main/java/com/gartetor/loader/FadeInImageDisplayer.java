/*
 * Stores a fade-in duration in milliseconds; SSImageLoader reads getDurationMillis to build the
 * library's FadeInBitmapDisplayer, and animate forwards straight to that library's static fade on
 * any view.
 */
package com.gartetor.loader;

import android.view.View;

import image.ImageDisplayer;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class FadeInImageDisplayer implements ImageDisplayer {
	
	private int durationMillis;
	
	public FadeInImageDisplayer(int durationMillis) {
		this.durationMillis = durationMillis;
	}
	
	public static void animate(View imageView, int durationMillis) {
		FadeInBitmapDisplayer.animate(imageView, durationMillis);
	}

	public int getDurationMillis() {
		return durationMillis;
	}

	public void setDurationMillis(int durationMillis) {
		this.durationMillis = durationMillis;
	}

}
