/*
 * Implements every ImageLoadListener callback as an empty method, so subclasses override only the
 * events they need; SSImageLoader calls them through its library listener wrapper.
 */
package com.gartetor.loader;

import android.graphics.Bitmap;
import android.view.View;

import image.ImageLoadListener;

public class SimpleOnLoadingListener implements ImageLoadListener {
	
	public void onStarted(String imageUri, View view) {
	}

	public void onFailed(String imageUri, View view, LoadingException loadingException) {
	}

	public void onComplete(String imageUri, View view, Bitmap loadedImage) {
	}

	public void onCancelled(String imageUri, View view) {
	}

}
