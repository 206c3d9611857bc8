/*
 * Process-wide facade over Universal Image Loader that lets callers use the app's own option, size
 * and listener types. Each public method converts those arguments with a private adapter and then
 * delegates to the library's shared ImageLoader. Every adapter turns null into null, so an omitted
 * argument reaches the library as null. The loadLocalImageSync variants first check the path and
 * rewrite it as a file URI. This class never initializes the library loader itself.
 */
package com.gartetor.loader;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.gartetor.loader.LoadingException.ExceptionType;
import com.gartetor.util.StringUtils3;
import image.CornerRadiusDisplayer;
import image.DisplayImageOptions2;
import image.ImageLoadListener;
import image.ImageSize;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;

public class SSImageLoader {
	
	/**
	 * Created lazily by getInstance, which is synchronized so that only one instance is ever
	 * built.
	 */
	private static SSImageLoader sImageLoader;
	
	/**
	 * The library singleton, fetched once in the constructor; all display, loading and cache
	 * removal go through it.
	 */
	private ImageLoader mImageLoader;
	
	private SSImageLoader() {
		mImageLoader = ImageLoader.getInstance();
	}

	/**
	 * Only FadeInImageDisplayer and CornerRadiusDisplayer are recognized. Any other displayer, or
	 * none, leaves displayer null, and the library default is kept. Each showImage pair passes
	 * both the resource id and the drawable to the builder, leaving the choice between them to the
	 * library.
	 */
	private DisplayImageOptions displayOptions2DisplayImageOptions(DisplayImageOptions2 displayOptions) {
		if (displayOptions == null) {
			return null;
		}
		BitmapDisplayer displayer = null;
		if (displayOptions.getDisplayer() != null) {
			// isInstance also matches subclasses, so a subclass of FadeInImageDisplayer gets a
			// fade too.
			if (FadeInImageDisplayer.class.isInstance(displayOptions.getDisplayer())) {
				FadeInImageDisplayer imageDisplayer = (FadeInImageDisplayer)displayOptions.getDisplayer();
				displayer = new FadeInBitmapDisplayer(imageDisplayer.getDurationMillis());
			} else if (CornerRadiusDisplayer.class.isInstance(displayOptions.getDisplayer())) {
				CornerRadiusDisplayer imageDisplayer = (CornerRadiusDisplayer)displayOptions.getDisplayer();
				displayer = new RoundedBitmapDisplayer(imageDisplayer.getCornerRadius(), imageDisplayer.getMargin());
			}
		}
		DisplayImageOptions options = null;
		// Both builders differ only in the displayer call, so the else branch skips that call
		// instead of passing null.
		if (displayer != null) {
			options = new DisplayImageOptions.Builder()
												.showImageOnLoading(displayOptions.getLoadingImageRes())
												.showImageOnLoading(displayOptions.getLoadingDrawable())
												.showImageForEmptyUri(displayOptions.getStubImageRes())
												.showImageForEmptyUri(displayOptions.getStubDrawable())
												.showImageOnFail(displayOptions.getFailImageRes())
												.showImageOnFail(displayOptions.getFailDrawable())
												.delayBeforeLoading(displayOptions.getDelayMillis())
												.decodingOptions(displayOptions.getDecodingOptions())
												.cacheInMemory(displayOptions.isCacheInMemory())
												.cacheOnDisk(displayOptions.isCacheOnDisk())
												.displayer(displayer)
												.build();
		} else {
			options = new DisplayImageOptions.Builder()
												.showImageOnLoading(displayOptions.getLoadingImageRes())
												.showImageOnLoading(displayOptions.getLoadingDrawable())
												.showImageForEmptyUri(displayOptions.getStubImageRes())
												.showImageForEmptyUri(displayOptions.getStubDrawable())
												.showImageOnFail(displayOptions.getFailImageRes())
												.showImageOnFail(displayOptions.getFailDrawable())
												.delayBeforeLoading(displayOptions.getDelayMillis())
												.decodingOptions(displayOptions.getDecodingOptions())
												.cacheInMemory(displayOptions.isCacheInMemory())
												.cacheOnDisk(displayOptions.isCacheOnDisk())
												.build();
		}
		
		return options;
	}

	/**
	 * Maps each library fail type to the ExceptionType of the same name and keeps the cause. A
	 * type outside the five listed cases leaves type null.
	 */
	private LoadingException failReason2loadingException(FailReason failReason) {
		if (failReason == null) {
			return null;
		}
		ExceptionType type = null;
		switch (failReason.getType()) {
		case DECODING_ERROR:
			type = ExceptionType.DECODING_ERROR;
			break;
		case IO_ERROR:
			type = ExceptionType.IO_ERROR;
			break;
		case NETWORK_DENIED:
			type = ExceptionType.NETWORK_DENIED;
			break;
		case OUT_OF_MEMORY:
			type = ExceptionType.OUT_OF_MEMORY;
			break;
		case UNKNOWN:
			type = ExceptionType.UNKNOWN;
			break;
		default:
			break;
		}
		return new LoadingException(type, failReason.getCause());
	}

	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized SSImageLoader getInstance() {
		if (sImageLoader == null) {
			sImageLoader = new SSImageLoader();
		}
		return sImageLoader;
	}

	/**
	 * Wraps the app listener in a library listener that forwards all four callbacks with the same
	 * uri and view. Only the failure callback converts its argument, going through
	 * failReason2loadingException. A fresh wrapper is built on every call.
	 */
	private ImageLoadingListener onLoadingListener2ImageLoadingListener(final ImageLoadListener onLoadingListener) {
		if (onLoadingListener == null) {
			return null;
		}
		return new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				onLoadingListener.onStarted(imageUri, view);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				onLoadingListener.onFailed(imageUri, view, failReason2loadingException(failReason));
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				onLoadingListener.onComplete(imageUri, view, loadedImage);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				onLoadingListener.onCancelled(imageUri, view);
			}
		};
	}

	/**
	 * Forwards progress unchanged; for example, 512 of 2048 arrives as onUpdate(uri, view, 512,
	 * 2048).
	 */
	private ImageLoadingProgressListener onProgressUpdateListener2ImageLoadingProgressListener(
			final image.ImageLoadingProgressListener onProgressUpdateListener) {
		if (onProgressUpdateListener == null) {
			return null;
		}
		return new ImageLoadingProgressListener() {
			
			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {
				onProgressUpdateListener.onUpdate(imageUri, view, current, total);
			}
		};
	}

	/**
	 * Copies width, height and rotation into the library's ImageSize; a null size stays null for
	 * the library call.
	 */
	private com.nostra13.universalimageloader.core.assist.ImageSize ssImageSize2ImageSize(ImageSize imageSize) {
		if (imageSize == null) {
			return null;
		}
		return new com.nostra13.universalimageloader.core.assist.ImageSize(imageSize.getWidth(), imageSize.getHeight(), imageSize.getRotation());
	}

	/**
	 * No options or listener are given, so the library's default display options apply.
	 */
	public void displayImage(String uri, ImageView imageView) {
		mImageLoader.displayImage(uri, imageView);
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	public void loadImage(String uri, ImageLoadListener onLoadingListener) {
		mImageLoader.loadImage(uri, onLoadingListener2ImageLoadingListener(onLoadingListener));
	}

	public Bitmap loadImageSync(String uri) {
		return mImageLoader.loadImageSync(uri);
	}

	public Bitmap loadLocalImageSync(String path) {
		if (StringUtils3.isEmpty(path)) {
			return null;
		}
		File imageFile = new File(path);
		Bitmap bitmap = null;
		if (imageFile.exists()) {
			bitmap = mImageLoader.loadImageSync(Uri.fromFile(imageFile).toString());
		}
		return bitmap;
	}
	
	/**
	 * Evicts the uri from the library's memory cache first and then from its disk cache, so the
	 * next load fetches the image again.
	 */
	public void remove(String imageUri) {
		MemoryCacheUtils.removeFromCache(imageUri, mImageLoader.getMemoryCache());
		mImageLoader.getDiskCache().remove(imageUri);
	}

	public void displayImage(String uri, ImageView imageView, DisplayImageOptions2 displayOptions) {
		mImageLoader.displayImage(uri, imageView, displayOptions2DisplayImageOptions(displayOptions));
	}

	public void loadImage(String uri, DisplayImageOptions2 displayOptions, ImageLoadListener onLoadingListener) {
		mImageLoader.loadImage(uri, displayOptions2DisplayImageOptions(displayOptions), onLoadingListener2ImageLoadingListener(onLoadingListener));
	}

	public Bitmap loadImageSync(String uri, ImageSize imageSize) {
		return mImageLoader.loadImageSync(uri, ssImageSize2ImageSize(imageSize));
	}

	public Bitmap loadImageSync(String uri, DisplayImageOptions2 displayOptions) {
		return mImageLoader.loadImageSync(uri, displayOptions2DisplayImageOptions(displayOptions));
	}

	public Bitmap loadImageSync(String uri, ImageSize imageSize, DisplayImageOptions2 displayOptions) {
		return mImageLoader.loadImageSync(uri, ssImageSize2ImageSize(imageSize), displayOptions2DisplayImageOptions(displayOptions));
	}

	/**
	 * Same path checks as the one-argument version; the size is converted only after the file is
	 * found to exist.
	 */
	public Bitmap loadLocalImageSync(String path, ImageSize imageSize) {
		if (StringUtils3.isEmpty(path)) {
			return null;
		}
		File imageFile = new File(path);
		Bitmap bitmap = null;
		if (imageFile.exists()) {
			bitmap = mImageLoader.loadImageSync(Uri.fromFile(imageFile).toString(), ssImageSize2ImageSize(imageSize));
		}
		return bitmap;
	}

	/**
	 * Delegates to the five-argument overload with no progress listener.
	 */
	public void displayImage(String uri, ImageView imageView, DisplayImageOptions2 displayOptions, ImageLoadListener onLoadingListener) {
		displayImage(uri, imageView, displayOptions, onLoadingListener, null);
	}

	/**
	 * Delegates to the five-argument overload with no progress listener.
	 */
	public void loadImage(String uri, ImageSize imageSize, DisplayImageOptions2 displayOptions, ImageLoadListener onLoadingListener) {
		loadImage(uri, imageSize, displayOptions, onLoadingListener, null);
	}

	public void displayImage(String uri, ImageView imageView, DisplayImageOptions2 displayOptions, ImageLoadListener onLoadingListener, image.ImageLoadingProgressListener onProgressUpdateListener) {
		mImageLoader.displayImage(uri, imageView, displayOptions2DisplayImageOptions(displayOptions), onLoadingListener2ImageLoadingListener(onLoadingListener), onProgressUpdateListener2ImageLoadingProgressListener(onProgressUpdateListener));
	}

	public void loadImage(String uri, DisplayImageOptions2 displayOptions, ImageLoadListener onLoadingListener, image.ImageLoadingProgressListener onProgressUpdateListener) {
		// Passes a null target size, so this matches the sized overload called with no size.
		mImageLoader.loadImage(uri, null, displayOptions2DisplayImageOptions(displayOptions), onLoadingListener2ImageLoadingListener(onLoadingListener), onProgressUpdateListener2ImageLoadingProgressListener(onProgressUpdateListener));
	}

	public void loadImage(String uri, ImageSize imageSize, DisplayImageOptions2 displayOptions, ImageLoadListener onLoadingListener, image.ImageLoadingProgressListener onProgressUpdateListener) {
		mImageLoader.loadImage(uri, ssImageSize2ImageSize(imageSize), displayOptions2DisplayImageOptions(displayOptions), onLoadingListener2ImageLoadingListener(onLoadingListener), onProgressUpdateListener2ImageLoadingProgressListener(onProgressUpdateListener));
	}

	/**
	 * Same empty-path and missing-file handling as the path-only version; the options are
	 * converted only when the file exists.
	 */
	public Bitmap loadLocalImageSync(String path, DisplayImageOptions2 displayOptions) {
		if (StringUtils3.isEmpty(path)) {
			return null;
		}
		File imageFile = new File(path);
		Bitmap bitmap = null;
		if (imageFile.exists()) {
			bitmap = mImageLoader.loadImageSync(Uri.fromFile(imageFile).toString(), displayOptions2DisplayImageOptions(displayOptions));
		}
		return bitmap;
	}

	/**
	 * Combines both the size and the options, converted only after the file is found; an empty
	 * path or missing file still yields null.
	 */
	public Bitmap loadLocalImageSync(String path, ImageSize imageSize, DisplayImageOptions2 displayOptions) {
		if (StringUtils3.isEmpty(path)) {
			return null;
		}
		File imageFile = new File(path);
		Bitmap bitmap = null;
		if (imageFile.exists()) {
			bitmap = mImageLoader.loadImageSync(Uri.fromFile(imageFile).toString(), ssImageSize2ImageSize(imageSize), displayOptions2DisplayImageOptions(displayOptions));
		}
		return bitmap;
	}

}
