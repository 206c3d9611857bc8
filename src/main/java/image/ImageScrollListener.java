package image;

import android.widget.AbsListView;

import com.gartetor.image.loader.ImageLoader2;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/**
 * Hands the loader wrapped by ImageLoader2 to Universal Image Loader's pause listener. The flags
 * choose whether loading pauses while scrolling and while flinging.
 */
public class ImageScrollListener extends PauseOnScrollListener {

	public ImageScrollListener(ImageLoader2 imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
		super(imageLoader.getImageLoader(),
				pauseOnScroll,
				pauseOnFling);
	}
	  
	/**
	 * customListener still receives the scroll events.
	 */
	public ImageScrollListener(ImageLoader2 imageLoader, boolean pauseOnScroll, boolean pauseOnFling,
			AbsListView.OnScrollListener customListener) {
		super(imageLoader.getImageLoader(),
				pauseOnScroll,
				pauseOnFling,
				customListener);
	}

}
