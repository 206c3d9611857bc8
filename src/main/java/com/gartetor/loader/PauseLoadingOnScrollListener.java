package com.gartetor.loader;

import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/**
 * Lets callers pause SSImageLoader's underlying library loader while a list scrolls or flings,
 * without touching that loader directly.
 */
public class PauseLoadingOnScrollListener extends PauseOnScrollListener {

	
	/**
	 * Constructor
	 * 
	 * @param pauseOnScroll
	 *            Whether <a
	 *            href="https://developer.android.com/reference/android/widget/AbsListView.OnScrollListener.html#SCROLL_STATE_TOUCH_SCROLL"
	 *            >touch scrolling</a> will pause image loading task
	 * @param pauseOnFling
	 *            Whether <a
	 *            href="https://developer.android.com/reference/android/widget/AbsListView.OnScrollListener.html#SCROLL_STATE_FLING"
	 *            >fling</a> will pause image loading task
	 */
	public PauseLoadingOnScrollListener(SSImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
		// imageLoader must not be null; only its wrapped library loader is kept.
		super(imageLoader.getImageLoader(), pauseOnScroll, pauseOnFling);
	}

	/**
	 * Constructor
	 * 
	 * @param pauseOnScroll
	 *            Whether <a
	 *            href="https://developer.android.com/reference/android/widget/AbsListView.OnScrollListener.html#SCROLL_STATE_TOUCH_SCROLL"
	 *            >touch scrolling</a> will pause image loading task
	 * @param pauseOnFling
	 *            Whether <a
	 *            href="https://developer.android.com/reference/android/widget/AbsListView.OnScrollListener.html#SCROLL_STATE_FLING"
	 *            >fling</a> will pause image loading task
	 * @param customListener
	 *            Your custom {@link AbsListView.OnScrollListener} for
	 *            {@link AbsListView} which want to get listener events
	 */
	public PauseLoadingOnScrollListener(SSImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling, AbsListView.OnScrollListener customListener) {
		// The custom listener still receives every scroll event after the pause handling.
		super(imageLoader.getImageLoader(), pauseOnScroll, pauseOnFling, customListener);
	}

}
