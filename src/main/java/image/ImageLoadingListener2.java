/*
 * No-op implementation of every ImageLoadListener callback, so a subclass can override just the
 * events it needs and leave the rest empty.
 */
package image;

import android.graphics.Bitmap;
import android.view.View;

import com.gartetor.loader.LoadingException;

public class ImageLoadingListener2 implements ImageLoadListener {

	@Override
	public void onStarted(String imageUri, View view) {
		
	}

	@Override
	public void onFailed(String imageUri, View view,
			LoadingException loadingException) {
		
	}

	@Override
	public void onComplete(String imageUri, View view, Bitmap loadedImage) {
		
	}

	@Override
	public void onCancelled(String imageUri, View view) {
		
	}

}
