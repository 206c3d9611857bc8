package image;

import android.view.View;

/**
 * Listener for image loading progress.
*/
public interface ImageLoadingProgressListener {
	/**
	 * Is called when image loading progress changed.
	 * 
	 * @param imageUri
	 *            Loading image URI
	 * @param view
	 *            View for image
	 * @param current
	 *            Current progress
	 * @param total
	 *            Total amount
	 */
	void onUpdate(String imageUri, View view, int current, int total);
}
