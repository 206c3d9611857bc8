/*
 * Holds a fade duration as an ImageDisplayer; the static animate does not read that field and
 * hands the view and its own duration to Universal Image Loader's FadeInBitmapDisplayer.
 */
package image;

import android.view.View;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class ImageAnimationUtil implements ImageDisplayer {
	public int durationMillis;
	
	public ImageAnimationUtil(int durationMillis) {
		this.durationMillis = durationMillis;
	}
	
	public static void animate(View imageView, int durationMillis) {
		FadeInBitmapDisplayer.animate(imageView, durationMillis);
	}

	public int getDuration() {
		return durationMillis;
	}

	public void setDuration(int durationMillis) {
		this.durationMillis = durationMillis;
	}
}
