package image;

import android.widget.AbsListView;

import com.gartetor.loader.SSImageLoader;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/**
 * Hands the loader wrapped by SSImageLoader to Universal Image Loader's pause listener. The flags
 * choose whether loading pauses while scrolling and while flinging.
 */
public class ImageScrollListener extends PauseOnScrollListener {

	public ImageScrollListener(SSImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
		super(imageLoader.getImageLoader(),
				pauseOnScroll,
				pauseOnFling);
	}
	  
	/**
	 * customListener still receives the scroll events.
	 */
	public ImageScrollListener(SSImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling,
			AbsListView.OnScrollListener customListener) {
		super(imageLoader.getImageLoader(),
				pauseOnScroll,
				pauseOnFling,
				customListener);
	}

}
