/*
 * Shows an image given by URL, preferring a copy already cached on disk. withImageUrl stores the
 * URL in the arguments, and onCreateView inflates the subclass layout and binds imageView.
 * onActivityCreated maps the URL to a cache path and tries a synchronous local decode. If that
 * fails, it deletes whatever file sits at the path and calls loadImage. loadImage downloads
 * through the shared loader, then shows the bitmap and writes it back to the path, so a later
 * visit hits the cache. Every displayed bitmap passes through applyBitmap, which then calls the
 * overridable applyFitXY. Lifecycle overrides wrap their super calls in NBS tracing.
 */
package com.elnoren.mobile.fragment.abstractFragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.elnoren.mobile.R;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import image.ImageLoadingListener2;

import java.io.File;

import resource.cache.CacheFileUtil;

@NBSInstrumented
public abstract class ImageFromUrlFragment extends Fragment implements
		View.OnClickListener {

	public ImageView imageView;
	/**
	 * Assigned in the constructor, so it is ready before any lifecycle callback uses it.
	 */
	public SSImageLoader imageLoader;
	public NBSTraceUnit traceUnit;
	public static final String IMAGE_URL_KEY = "image_download_url";
	/**
	 * The layout must contain an ImageView with id imageView, because onCreateView casts that view
	 * and calls methods on it.
	 */
	public abstract int getLayoutId();
	/**
	 * The loader is taken once per fragment from the shared SSImageLoader instance.
	 */
	public ImageFromUrlFragment(){
		imageLoader = SSImageLoader.getInstance();
	}
	/**
	 * This method is final, so subclasses change scaling only by overriding applyFitXY. Its scale
	 * type is applied after the bitmap is set, for both the cached and the downloaded image.
	 */
	public final void applyBitmap(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
		applyFitXY();
	}

	/**
	 * This is a hook: a subclass can override it to keep another scale type or to add adjustments
	 * after each bitmap is shown.
	 */
	public void applyFitXY() {
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	/**
	 * Returns the same instance it was given, with its arguments replaced by a Bundle holding only
	 * the URL.
	 */
	public static ImageFromUrlFragment withImageUrl(
			ImageFromUrlFragment fragment, String imageDownloadUrl) {
		Bundle args = new Bundle();
		args.putString(IMAGE_URL_KEY, imageDownloadUrl);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String 	imageUrl = getArguments().getString(IMAGE_URL_KEY);
		// The path may be empty, which the branches below check before touching the file system.
		String path = CacheFileUtil.getImagePath(imageUrl);
		// The decode runs synchronously on the calling thread; a null result covers both a missing
		// file and one that cannot be decoded.
		Bitmap bitmap=imageLoader.loadLocalImageSync(path);
		if(bitmap!=null){
			applyBitmap(bitmap);
		}else{
			if (!StringUtils3.isEmpty(path)) {
				// The unreadable file is removed because loadImage downloads only when no file
				// exists at the path; without this delete, a corrupt cache file would block every
				// reload.
				new File(path).delete();
			}
			loadImage(imageUrl);
		}
	}
	/**
	 * If the URL maps to an empty path, or the file is already present, nothing is requested and
	 * the image stays unset.
	 */
	public final void loadImage(String imageUrl){
		final String path = CacheFileUtil.getImagePath(imageUrl);
		// 如果path不为空且文件不存在才加载
		if (!StringUtils3.isEmpty(path) && !new File(path).exists()) {
			imageLoader.loadImage(imageUrl, new ImageLoadingListener2() {
				@Override
				public void onComplete(String imageUri, View view,
									   Bitmap loadedImage) {
					// The bitmap is shown first and then saved to the captured path, so the next
					// onActivityCreated for this URL decodes it locally.
					applyBitmap(loadedImage);
					ImageLoader2.saveBitmap(loadedImage, path);
				}
			});
		}
	}

	public interface ClickListener{
		void onClick();
	}

	@Override
	public void onCreate(Bundle bundle) {
		NBSTraceEngine.startTracingInFragment(getClass().getName());
		super.onCreate(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
				"com.elnoren.mobile.fragment.abstractFragment.ImageFromUrlFragment", container);
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(getLayoutId(), container, false);
		imageView = (ImageView) v.findViewById(R.id.imageView);
		// The class implements OnClickListener without defining onClick, so taps are handled by
		// the subclass.
		imageView.setOnClickListener(this);
		NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
				"com.elnoren.mobile.fragment.abstractFragment.ImageFromUrlFragment");
		return v;
	}

	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
		super.onPause();
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
				"com.elnoren.mobile.fragment.abstractFragment.ImageFromUrlFragment");
		// The begin and end calls bracket super.onResume.
		super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
				"com.elnoren.mobile.fragment.abstractFragment.ImageFromUrlFragment");
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance()
				.fragmentSessionStarted(getClass().getName(),
				"com.elnoren.mobile.fragment.abstractFragment.ImageFromUrlFragment", this);
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(getClass().getName(),
				"com.elnoren.mobile.fragment.abstractFragment.ImageFromUrlFragment");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
		super.setUserVisibleHint(isVisibleToUser);
	}

}
