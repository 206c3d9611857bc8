package image;

import android.graphics.Bitmap;
import android.view.View;

import com.gartetor.loader.LoadingException;

/**
 * Listener for image loading process.
 */
public interface ImageLoadListener {
	
	/**
	 * Is called when image loading starts. imageUri is the image being loaded and view is the view
	 * for the image.
	 */
	void onStarted(String imageUri, View view);

	/**
	 * Is called when an error was occurred during image loading
	 * 
	 * @param imageUri
	 *            Loading image URI
	 * @param view
	 *            View for image
	 * @param loadingException
	 *            The reason why image loading was failed
	 */
	void onFailed(String imageUri, View view, LoadingException loadingException);

	/**
	 * Is called when image loading task was complete.
	 * 
	 * @param imageUri
	 *            Loaded image URI
	 * @param view
	 *            View for image
	 * @param loadedImage
	 *            Loaded bitmap
	 */
	void onComplete(String imageUri, View view, Bitmap loadedImage);

	/**
	 * Is called when image loading was cancelled.
	 * 
	 * @param imageUri
	 *            Loading image URI
	 * @param view
	 *            View for image
	 */
	void onCancelled(String imageUri, View view);
}
